/*
 * Serializable holder for one video's metadata, filled from a JSON object by the second
 * constructor. Missing keys take the optString, optInt and optLong defaults of empty string or 0.
 * The "site" and "preview" keys are stored as source and previewUrl. urls stays null unless the
 * reply carries a non-empty "urls" array.
 */
package com.belvilor.android.framework.player.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频对象
 */
public class Video implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    public String id;
    public String wid;
    public String title;
    public String desc;
    public String tag;
    public String imgUrl;
    public String source;
    public String previewUrl;
    public String videoSize;
    public String partnerId;
    public List<PlayUrl> urls;
    public int watchCount;
    public int duration;
    public long fileSize;
    public long createTime;

    public Video() {

    }

    /**
     * Throws when an element of "urls" is not a JSON object, because getJSONObject throws there.
     * VideoWebAPI catches this and drops that video.
     */
    public Video(JSONObject jb) throws Exception {
        this.id = jb.optString("id");
        this.wid = jb.optString("wid");
        this.title = jb.optString("title");
        this.desc = jb.optString("desc");
        this.tag = jb.optString("tag");
        this.imgUrl = jb.optString("imgUrl");
        this.source = jb.optString("site");
        this.previewUrl = jb.optString("preview");
        this.videoSize = jb.optString("videoSize");
        this.partnerId = jb.optString("partnerId");
        this.watchCount = jb.optInt("watchCount");
        this.duration = jb.optInt("duration");
        this.createTime = jb.optLong("createTime");
        this.fileSize = jb.optLong("fileSize");

        JSONArray jsonUrl = jb.optJSONArray("urls");
        // An absent or empty "urls" array leaves urls null rather than an empty list, so readers
        // must check for null.
        if (jsonUrl != null && jsonUrl.length() > 0) {
            this.urls = new ArrayList<PlayUrl>(jsonUrl.length());
            for (int j = 0; j < jsonUrl.length(); j++) {
                this.urls.add(new PlayUrl(jsonUrl.getJSONObject(j)));
            }
        }
    }
}
