/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video section ("看看": latest videos, categories, a video with its related ones and its play count)
 * and the player's partner API (video info and list), with the pictures and video files they point at.
 * Videos are seeded from videos.json; play counts go up in memory.
 */
class VideoRoutes {

	static final JSONObject data = Data.load("videos.json");

	/** Plays counted here, by wid, on top of the seeded playCount. */
	private static final Map<String, Integer> plays = new ConcurrentHashMap<String, Integer>();

	/** Related videos given with a video. */
	private static final int LINKS = 3;

	static void register() {
		// Categories: the groups, each sub-type with its number of videos and the latest issue time.
		LocalServer.route("/pregnantAssistant/read/get_types", r -> {
			JSONArray groups = new JSONArray();
			JSONArray types = data.getJSONArray("types");
			for (int i = 0; i < types.length(); i++) {
				JSONObject g = types.getJSONObject(i);
				JSONArray subs = new JSONArray();
				for (int j = 0; j < g.getJSONArray("type").length(); j++) {
					JSONObject t = g.getJSONArray("type").getJSONObject(j);
					List<JSONObject> vs = videos(String.valueOf(t.getInt("type")));
					subs.put(new JSONObject().put("parentType", g.getInt("parentType")).put("type", t.getInt("type"))
							.put("typeName", t.getString("typeName")).put("count", vs.size())
							.put("issueTime", vs.isEmpty() ? 0 : vs.get(0).getLong("issueTime")));
				}
				groups.put(new JSONObject().put("parentType", g.getInt("parentType"))
						.put("parentTypeName", g.getString("parentTypeName")).put("type", subs));
			}
			return Reply.json(groups);
		});
		// Newest first, one sub-type when type is given, from start, size of them.
		LocalServer.route("/pregnantAssistant/read/get_reads", r -> {
			List<JSONObject> vs = videos(r.param("type"));
			JSONArray page = new JSONArray();
			int start = r.intParam("start", 0);
			for (int i = start; i >= 0 && i < vs.size() && i < start + r.intParam("size", 30); i++) {
				page.put(video(vs.get(i), true));
			}
			return Reply.json(page);
		});
		// Counts a play of wid and answers the video with its related ones.
		LocalServer.route("/pregnantAssistant/read/play", r -> {
			JSONObject v = find(r.param("wid"));
			if (v == null) {
				return Reply.json(new JSONArray());
			}
			plays.merge(v.getString("wid"), 1, Integer::sum);
			return Reply.json(new JSONArray().put(video(v, true)));
		});
		// The player's partner API.
		LocalServer.route("/v3/partner/video/info.json", r -> {
			JSONObject v = find(r.param("wid"));
			return Reply.json(v == null ? new JSONArray() : playerVideo(v));
		});
		LocalServer.route("/v3/partner/video/list.json", r -> {
			List<JSONObject> vs = new ArrayList<JSONObject>();
			for (JSONObject v : "1".equals(r.param("sort")) ? videos("") : all()) {
				if (r.param("tag").isEmpty() || r.param("tag").equals(v.getString("tag"))) {
					vs.add(v);
				}
			}
			JSONArray datas = new JSONArray();
			int start = r.intParam("start", 0);
			for (int i = start; i >= 0 && i < vs.size() && i < start + r.intParam("size", 10); i++) {
				datas.put(playerVideo(vs.get(i)));
			}
			return Reply.json(new JSONObject().put("datas", datas));
		});
		// Pictures and video files (the player's demo file too): small made bytes.
		LocalServer.route("/ymkk/img/", r -> new Reply(200, "image/png", Data.bytes("video.png")));
		LocalServer.route("/ymkk/video/", r -> media(r));
		LocalServer.route("/is/v/", r -> media(r));
	}

	private static Reply media(Request r) {
		return new Reply(200, "video/mp4", ("video " + r.path).getBytes(StandardCharsets.UTF_8));
	}

	private static List<JSONObject> all() throws JSONException {
		List<JSONObject> vs = new ArrayList<JSONObject>();
		JSONArray a = data.getJSONArray("videos");
		for (int i = 0; i < a.length(); i++) {
			vs.add(a.getJSONObject(i));
		}
		return vs;
	}

	/** The videos of one sub-type ("" for all), newest first. */
	private static List<JSONObject> videos(String type) throws JSONException {
		List<JSONObject> vs = new ArrayList<JSONObject>();
		for (JSONObject v : all()) {
			if (type.isEmpty() || type.equals(String.valueOf(v.getInt("type")))) {
				vs.add(v);
			}
		}
		vs.sort((a, b) -> Long.compare(b.optLong("issueTime"), a.optLong("issueTime")));
		return vs;
	}

	private static JSONObject find(String wid) throws JSONException {
		for (JSONObject v : all()) {
			if (v.getString("wid").equals(wid)) {
				return v;
			}
		}
		return null;
	}

	/** A video as the app reads it; with links, the newest others of its sub-type. */
	private static JSONObject video(JSONObject v, boolean links) throws JSONException {
		int type = v.getInt("type");
		JSONObject o = new JSONObject().put("id", v.getInt("id")).put("wid", v.getString("wid"))
				.put("title", v.getString("title")).put("picUrl", picUrl(v)).put("description", v.getString("title"))
				.put("videoUrl", videoUrl(v)).put("type", type).put("duration", v.getLong("duration"))
				.put("createTime", v.getLong("issueTime")).put("isIssue", 1).put("issueTime", v.getLong("issueTime"))
				.put("playCount", playCount(v)).put("deleted", 0);
		JSONArray groups = data.getJSONArray("types");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray subs = groups.getJSONObject(i).getJSONArray("type");
			for (int j = 0; j < subs.length(); j++) {
				if (subs.getJSONObject(j).getInt("type") == type) {
					o.put("typeName", subs.getJSONObject(j).getString("typeName"))
							.put("parentType", groups.getJSONObject(i).getInt("parentType"))
							.put("parentTypeName", groups.getJSONObject(i).getString("parentTypeName"));
				}
			}
		}
		JSONArray related = new JSONArray();
		if (links) {
			for (JSONObject other : videos(String.valueOf(type))) {
				if (other != v && related.length() < LINKS) {
					related.put(video(other, false));
				}
			}
		}
		return o.put("links", related);
	}

	/** A video in the player's form; duration in seconds. */
	private static JSONObject playerVideo(JSONObject v) throws JSONException {
		return new JSONObject().put("id", String.valueOf(v.getInt("id"))).put("wid", v.getString("wid"))
				.put("title", v.getString("title")).put("desc", v.getString("title")).put("tag", v.getString("tag"))
				.put("imgUrl", picUrl(v)).put("site", "ymkk").put("preview", picUrl(v)).put("videoSize", "")
				.put("partnerId", "").put("watchCount", playCount(v)).put("duration", v.getLong("duration") / 1000)
				.put("createTime", v.getLong("issueTime")).put("fileSize", ("video /ymkk/video/" + v.getString("wid") + ".mp4").length())
				.put("urls", new JSONArray().put(new JSONObject().put("type", 0).put("url", videoUrl(v))));
	}

	private static int playCount(JSONObject v) throws JSONException {
		return v.getInt("playCount") + plays.getOrDefault(v.getString("wid"), 0);
	}

	private static String picUrl(JSONObject v) throws JSONException {
		return "http://img.ymkk.example/ymkk/img/" + v.getString("wid") + ".png";
	}

	private static String videoUrl(JSONObject v) throws JSONException {
		return "http://media.ymkk.example/ymkk/video/" + v.getString("wid") + ".mp4";
	}
}
