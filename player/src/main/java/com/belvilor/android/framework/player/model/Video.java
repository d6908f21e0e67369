/*
 * Video record built from one JSON object of the server response. Each field is read through opt
 * accessors, so absent keys give empty strings or zero instead of failing. The urls list is filled
 * by building a PlayUrl from each element of the urls array.
 */
package com.belvilor.android.framework.player.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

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

	public int watchCount;

	public int duration;

	public long createTime;
	
	public long fileSize;
	
	public List<PlayUrl> urls;

	public Video() {
	}

	public Video(JSONObject jsonObj) throws Exception {

		id = jsonObj.optString("id");
		wid = jsonObj.optString("wid");
		title = jsonObj.optString("title");
		desc = jsonObj.optString("desc");
		tag = jsonObj.optString("tag");
		imgUrl = jsonObj.optString("imgUrl");
		// source comes from the "site" key and previewUrl from "preview", not from keys matching
		// the field names.
		source = jsonObj.optString("site");
		previewUrl = jsonObj.optString("preview");
		videoSize = jsonObj.optString("videoSize");
		partnerId = jsonObj.optString("partnerId");
		watchCount = jsonObj.optInt("watchCount");
		duration = jsonObj.optInt("duration");
		createTime = jsonObj.optLong("createTime");
		fileSize = jsonObj.optLong("fileSize");
		
		JSONArray jsonArray = jsonObj.optJSONArray("urls");
		// urls stays null when the array is missing or empty, so callers must check for null
		// before iterating.
		if (jsonArray != null && jsonArray.length() > 0) {
			int size = jsonArray.length();
			urls = new ArrayList<PlayUrl>(size);
			for (int i = 0; i < size; i++) {
				// getJSONObject throws when an element is not an object, which aborts this
				// constructor; parseAsJSONArray then drops the whole video.
				urls.add(new PlayUrl(jsonArray.getJSONObject(i)));
			}
		}

	}

}
