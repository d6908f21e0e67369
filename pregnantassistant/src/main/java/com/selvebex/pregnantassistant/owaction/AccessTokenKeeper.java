package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo sign-in token between shares, in the app's preferences.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static final String KEY_ACCESS_TOKEN = "access_token";

	/** The stored token; its text is empty when none was stored. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		return token;
	}

	/** Stores the token; a null token is not kept. */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).apply();
	}
}
