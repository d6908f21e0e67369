/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Paths of the home screen and the app's side screens (warm time, version check). */
class CoreRoutes {

	static final JSONObject data = Data.load("core.json");

	static void register() {
		// Number of warm-time items published after lastTime (seconds).
		LocalServer.route("/pregnantAssistant/content/get_published_count", r -> {
			long lastTime = r.longParam("lastTime", 0);
			JSONArray warm = data.getJSONArray("warm");
			int count = 0;
			for (int i = 0; i < warm.length(); i++) {
				if (warm.getJSONObject(i).getLong("publishTime") > lastTime) {
					count++;
				}
			}
			return Reply.json(new JSONObject().put("count", String.valueOf(count)));
		});
	}
}
