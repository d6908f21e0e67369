/*
 * Builds the session map handed to the web view. It has a single "oauth_token" entry, taken from
 * the stored user data.
 */
package com.selvebex.pregnantassistant.owaction;

import android.text.TextUtils;

import com.selvebex.openwebview.OWSessionProvider;
import com.selvebex.pregnantassistant.settings.UserConfig;

import java.util.HashMap;

public class ADSessionProvider extends OWSessionProvider {

	@Override
	public HashMap<String, String> provider() {
		HashMap<String, String> session = new HashMap<>();
		String oauth_token = UserConfig.getUserData().getAddingToken();
		// An empty token is stored as null rather than as an empty string, so the key is always
		// present but may carry no value.
		if (TextUtils.isEmpty(oauth_token)) {
			oauth_token = null;
		}
		session.put("oauth_token", oauth_token);
		
		return session;
	}

	@Override
	public void setProvider(HashMap<String, String> sessionProvider) {
		super.setProvider(sessionProvider);
	}

}
