/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the settings' version check and of the warm-time pages (www.warm-content.example/pa/...), whose
 * items are the warm items of core.json.
 */
class SettingsRoutes {

	static final JSONObject data = Data.load("settings.json");

	static final String WARM = "http://www.warm-content.example/pa/";

	static void register() {
		// Whether the server's version is newer than the app's (?version=); if so its name and download address.
		LocalServer.route("/pregnantAssistant/version/check_update", r -> {
			JSONObject latest = data.getJSONObject("version");
			JSONObject reply = new JSONObject();
			if (compareVersions(latest.getString("name"), r.param("version")) > 0) {
				reply.put("update", 1).put("version", latest.getString("name"))
						.put("download_url", latest.getString("download_url"));
			} else {
				reply.put("update", 0);
			}
			return Reply.json(reply);
		});
		// The warm-time home page: every warm item, newest first, with its page and share links.
		LocalServer.route("/pa/content", r -> {
			JSONArray warm = CoreRoutes.data.getJSONArray("warm");
			StringBuilder page = new StringBuilder("<html><body><h1>暖心时刻</h1>");
			for (int i = warm.length() - 1; i >= 0; i--) {
				JSONObject item = warm.getJSONObject(i);
				page.append("<p><a href=\"").append(itemPage(item)).append("\">").append(item.getString("title"))
						.append("</a> <a href=\"").append(shareLink("share", item)).append("\">分享</a></p>");
			}
			return Reply.html(page.append("</body></html>").toString());
		});
		// One warm item's page; it offers itself for sharing through the title bar.
		LocalServer.route("/pa/content/detail", r -> {
			JSONObject item = findWarm(r.longParam("id", -1));
			if (item == null) {
				return Reply.status(404, "no warm item " + r.param("id"));
			}
			return Reply.html("<html><body><h1>" + item.getString("title") + "</h1><p>" + item.getString("description")
					+ "</p><script>location.href=\"" + shareLink("setShare", item) + "\";</script></body></html>");
		});
		// A warm item's picture: a solid square whose colour follows the id.
		LocalServer.route("/pa/image", r -> new Reply(200, "image/png",
				MusicRoutes.png((int) (0x40A0C0 + r.longParam("id", 0) * 0x303010) & 0xFFFFFF)));
	}

	static JSONObject findWarm(long id) throws Exception {
		JSONArray warm = CoreRoutes.data.getJSONArray("warm");
		for (int i = 0; i < warm.length(); i++) {
			if (warm.getJSONObject(i).getLong("id") == id) {
				return warm.getJSONObject(i);
			}
		}
		return null;
	}

	static String itemPage(JSONObject item) throws Exception {
		return WARM + "content/detail?id=" + item.getLong("id");
	}

	/** adding://<command>/wx?title=..&description=..&url=<page>&image=<picture>, each value URL-encoded. */
	static String shareLink(String command, JSONObject item) throws Exception {
		return "adding://" + command + "/wx?title=" + URLEncoder.encode(item.getString("title"), "UTF-8")
				+ "&description=" + URLEncoder.encode(item.getString("description"), "UTF-8")
				+ "&url=" + URLEncoder.encode(itemPage(item), "UTF-8")
				+ "&image=" + URLEncoder.encode(WARM + "image?id=" + item.getLong("id"), "UTF-8");
	}

	/** Compares dotted version names part by part as numbers ("1.10" is after "1.9"). */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int d = Integer.compare(part(pa, i), part(pb, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
