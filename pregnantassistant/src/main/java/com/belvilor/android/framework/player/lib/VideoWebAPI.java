/*
 * Builds GET URLs from a parameter list, fetches them through HttpRequester and turns the JSON
 * reply into Video objects. getVideoInfo and getVideoList differ only in endpoint and parse mode.
 * For a single video the reply is read as an array, and a bare object is wrapped first. For a list
 * the reply's "datas" array is read. If the top-level reply fails to parse, the error is logged
 * and the result is an empty list rather than an exception.
 */
package com.belvilor.android.framework.player.lib;

import com.belvilor.android.framework.player.model.Video;
import com.belvilor.android.framework.player.net.HttpRequester;
import com.belvilor.android.framework.player.utils.CommonUtil;
import com.belvilor.android.framework.player.utils.LogUtil;
import com.belvilor.android.framework.player.utils.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求API
 */
class VideoWebAPI {
    private static final String HOST = "http://203.0.113.10:7082/";
    private static final String LIST_VIDEO = HOST + "v3/partner/video/list.json";
    private static final String VIDEO_INFO = HOST + "v3/partner/video/info.json";

    /**
     * Parse modes for parseAsJSONArray: both build a Video per element and differ only in how the
     * top-level reply is unwrapped.
     */
    private static final int PARSE_VIDEO = 0;
    private static final int PARSE_VIDEO_LIST = 1;

    /**
     * 获取视频信息
     */
    Video getVideoInfo(List<NameValuePair> params) {
        String result = HttpRequester.get(parseGetUrl(VIDEO_INFO, params));
        ArrayList<Video> vs = parseAsJSONArray(PARSE_VIDEO, result);
        // Takes the first parsed video, or null when nothing could be parsed.
        return CommonUtil.isEmpty(vs) ? null : vs.get(0);
    }

    /**
     * 获取视频列表信息
     */
    List<Video> getVideoList(List<NameValuePair> params) {
        String result = HttpRequester.get(parseGetUrl(LIST_VIDEO, params));
        // Unchecked generic cast of an ArrayList, which may be empty but is never null.
        return parseAsJSONArray(PARSE_VIDEO_LIST, result);
    }

    public String parseGetUrl(String url, List<NameValuePair> params) {
        StringBuffer sBuffer = new StringBuffer();
        // A null or empty url per StringUtil leaves only the query string in the result.
        if (!StringUtil.isNull(url)) {
            sBuffer.append(url);
        }
        if (!CommonUtil.isEmpty(params)) {
            int count = params.size();
            NameValuePair p = null;
            for (int i = 0; i < count; i++) {
                p = params.get(i);
                // Example: pairs (ts,"1") and (page,"2") give url?ts=1&page=2. Values go through
                // the one-argument URLEncoder.encode, which uses the platform default charset,
                // while names are appended unencoded.
                if (i == 0) {
                    sBuffer.append("?");
                } else {
                    sBuffer.append("&");
                }
                sBuffer.append(p.getName()).append("=").append(URLEncoder.encode(p.getValue()));
            }
            url = sBuffer.toString();
            LogUtil.d("request url ------> " +url);
            return url;
        } else {
            return sBuffer.toString();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T parseAsJSONArray(int t, String content) {
        JSONArray jsonArray = null;
        ArrayList<Object> retList = new ArrayList<Object>();
        switch (t) {
            case PARSE_VIDEO:
                try {
                    // The reply is wrapped only when it neither starts with "[" nor ends with "]",
                    // so {"id":"1"} becomes [{"id":"1"}]. A null reply throws here and is logged.
                    if (!content.startsWith("[") && !content.endsWith("]")) {
                        content = "[" + content + "]";//修复网络数据不规范问题
                    }
                    jsonArray = new JSONArray(content);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                break;
            case PARSE_VIDEO_LIST:
                try {
                    // optJSONArray gives null when "datas" is missing or not an array, and the
                    // method then returns an empty list.
                    jsonArray = new JSONObject(content).optJSONArray("datas");
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                break;
        }
        if (jsonArray != null) {
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                try {
                    // getJSONObject throws when an element is not an object. The catch below skips
                    // only that element, so the rest still parse.
                    JSONObject jb = jsonArray.getJSONObject(i);
                    Object object = null;
                    if (jb != null) {
                        switch (t) {
                            case PARSE_VIDEO:
                                object = new Video(jb);
                                break;
                            case PARSE_VIDEO_LIST:
                                object = new Video(jb);
                                break;
                        }
                    } else {
                        continue;
                    }
                    if (object != null) {
                        retList.add(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // T is inferred from the caller's assignment. Both callers receive this ArrayList of
        // Video.
        return (T) retList;
    }
}
