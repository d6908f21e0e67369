/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The app account (adding id and token) behind a WeChat sign-in. */
class LoginRoutes {

	/** Accounts by WeChat code: the same code gives the same account. */
	private static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();

	private static long nextId = 10001;

	static void register() {
		LocalServer.route("/adco/v3/wxLogin", r -> {
			String code = r.param("code");
			if (code.isEmpty()) {
				return Reply.json(new JSONObject().put("result", -1).put("message", "no code"));
			}
			synchronized (accounts) {
				JSONObject account = accounts.get(code);
				if (account == null) {
					long id = nextId++;
					account = new JSONObject().put("result", 0).put("addingId", id)
							.put("addingToken", "adding-" + id + "-" + Integer.toHexString(code.hashCode()));
					accounts.put(code, account);
					// the same account signs in to the forum's newer list
					ForumRoutes.putUser(account.getString("addingToken"), id, "Mother " + id);
				}
				return Reply.json(account);
			}
		});
	}
}
