/* Stand-in for the Weibo SDK's sign-in token. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String token = "";

    public Oauth2AccessToken() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Reads "access_token" from a sign-in result; null for a null bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        Oauth2AccessToken parsed = new Oauth2AccessToken();
        parsed.setToken(values.getString("access_token", ""));
        return parsed;
    }
}
