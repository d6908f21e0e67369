/*
 * Holds one playable URL and its numeric type, read from a JSON object; missing keys give 0 and an
 * empty string.
 */
package com.belvilor.android.framework.player.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PlayUrl implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public int type;

	public String url;

	public PlayUrl() {
	}

	public PlayUrl(JSONObject jsonObj) throws Exception {
		type = jsonObj.optInt("type");
		url = jsonObj.optString("url");
	}

}
