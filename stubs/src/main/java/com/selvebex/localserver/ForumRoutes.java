package com.selvebex.localserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Paths of the forum (lightforum): its users, posts and the messages they get. */
class ForumRoutes {

	static final JSONObject data = Data.load("forum.json");

	static void register() {
		// Unread messages of the user whose token is oauth_token (none for an unknown token).
		LocalServer.route("/lightforum/v2/get_message_count", r -> {
			int count = 0;
			synchronized (data) {
				JSONObject user = userByToken(r.param("oauth_token"));
				JSONArray messages = data.getJSONArray("messages");
				for (int i = 0; user != null && i < messages.length(); i++) {
					JSONObject m = messages.getJSONObject(i);
					if (m.getLong("toUser") == user.getLong("id") && !m.getBoolean("read")) {
						count++;
					}
				}
			}
			return Reply.json(new JSONObject().put("count", count));
		});
	}

	/** The forum user holding that token, or null. */
	static JSONObject userByToken(String token) throws Exception {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; !token.isEmpty() && i < users.length(); i++) {
			if (token.equals(users.getJSONObject(i).getString("token"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
