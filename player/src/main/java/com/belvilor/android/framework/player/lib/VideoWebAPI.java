/*
 * Builds GET URLs for the video info and video list endpoints, fetches them through HttpRequester,
 * and turns the JSON responses into Video objects. Both calls share parseAsJSONArray. It treats
 * the info response as one object or an array, and the list response as an object whose datas
 * array holds the videos. Parse errors are logged and give an empty list instead of an exception.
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

@SuppressWarnings("unchecked")
class VideoWebAPI {

	private static final String HOST = "http://203.0.113.10:7082/";

	private static final String VIDEO_INFO = HOST + "v3/partner/video/info.json";

	private static final String LIST_VIDEO = HOST + "v3/partner/video/list.json";

	/**
	 * These select the response shape in parseAsJSONArray.
	 */
	private static final int PARSE_VIDEO = 0;

	private static final int PARSE_VIDEO_LIST = 1;

	/**
	 * Returns the first parsed Video, or null when parsing produced none.
	 */
	Video getVideoInfo(List<NameValuePair> params) {
		ArrayList<Video> videos = parseAsJSONArray(PARSE_VIDEO,
				HttpRequester.get(parseGetUrl(VIDEO_INFO, params)));
		return CommonUtil.isEmpty(videos) ? null : videos.get(0);
	}

	/**
	 * The result can be empty but is never null, because parseAsJSONArray always returns its list.
	 */
	List<Video> getVideoList(List<NameValuePair> params) {
		ArrayList<Video> videos = parseAsJSONArray(PARSE_VIDEO_LIST,
				HttpRequester.get(parseGetUrl(LIST_VIDEO, params)));
		return videos;

	}

	/**
	 * Pairs are appended in list order, the first after "?" and the rest after "&". Only values
	 * are URL-encoded; for example, [ts=5, pid=a b] gives url?ts=5&pid=a+b. With no params, the
	 * bare URL is returned without logging.
	 */
	public String parseGetUrl(String url, List<NameValuePair> params) {
		StringBuilder sBuffer = new StringBuilder();
		if (!StringUtil.isNull(url)) {
			sBuffer.append(url);
		}
		if (CommonUtil.isEmpty(params)) {
			return sBuffer.toString();
		}
		int size = params.size();
		NameValuePair param = null;
		for (int i = 0; i < size; i++) {
			param = params.get(i);
			if (i == 0) {
				sBuffer.append("?");
			} else {
				sBuffer.append("&");
			}
			sBuffer.append(param.getName()).append("=")
					.append(URLEncoder.encode(param.getValue()));
		}

		String formatedUrl = sBuffer.toString();
		LogUtil.d("request url ------> " + formatedUrl);

		return formatedUrl;
	}

	private <T> T parseAsJSONArray(int type, String result) {
		ArrayList<Object> objs = new ArrayList<Object>();
		JSONArray jsonArray = null;
		try {
			switch (type) {
			case PARSE_VIDEO:
				// A single-object response such as "{...}" is wrapped into "[{...}]" so that both
				// shapes parse as an array.
				if (!result.startsWith("[") && !result.endsWith("]")) {
					result = "[" + result + "]";
				}
				jsonArray = new JSONArray(result);
				break;
			case PARSE_VIDEO_LIST:
				JSONObject object = new JSONObject(result);
				// optJSONArray gives null when datas is absent, which leads to an empty result.
				jsonArray = object.optJSONArray("datas");
				break;
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}
		if (jsonArray != null) {
			int size = jsonArray.length();
			JSONObject jsonObject = null;
			Object obj = null;
			for (int i = 0; i < size; i++) {
				// Each element has its own try, so one malformed entry is skipped and the others
				// are kept.
				try {
					jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject != null) {
						obj = new Video(jsonObject);
						if (obj != null) {
							objs.add(obj);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The unchecked cast hands back the ArrayList of Video as whatever type the caller assigns
		// it to.
		return (T) objs;
	}

}
