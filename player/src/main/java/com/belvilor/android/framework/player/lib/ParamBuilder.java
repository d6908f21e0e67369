/*
 * Collects query parameters as name-value pairs for the video requests. Every builder starts with
 * a timestamp, a hash entry, a partner id and the device MAC address under sid. Callers chain
 * append calls and pass getParamList to the library, which turns the list into a query string in
 * insertion order.
 */
package com.belvilor.android.framework.player.lib;

import android.text.TextUtils;

import com.belvilor.android.framework.player.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamBuilder {

	private static final String SID = "sid";

	public static final String WID = "wid";

	public static final String PAGE = "page";

	public static final String SIZE = "size";

	public static final String START = "start";

	public static final String TAG = "tag";

	public static final String VID = "vid";

	public static final String SORT = "sort";

	// 请求参数
	private ArrayList<NameValuePair> params;

	public ParamBuilder() {
		params = new ArrayList<NameValuePair>();

		// The value is the current epoch time in milliseconds, so it records when the builder was
		// created, not when the request is sent.
		String ts = String.valueOf(System.currentTimeMillis());

		params.add(new BasicNameValuePair("ts", ts));

		params.add(new BasicNameValuePair("hash", ""));

		params.add(new BasicNameValuePair("pid", "YOUR_PARTNER_ID"));

		params.add(new BasicNameValuePair("sid", DeviceUtil.getMacAddress()));
	}

	/**
	 * Null or empty strings are skipped, so no bare "name=" pair reaches the URL; for example,
	 * append(TAG, "") adds nothing. The numeric overloads always add their pair.
	 */
	public ParamBuilder append(String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			params.add(new BasicNameValuePair(name, value));
		}
		return this;
	}

	public ParamBuilder append(String name, long value) {
		params.add(new BasicNameValuePair(name, String.valueOf(value)));
		return this;
	}

	public ParamBuilder append(String name, int value) {
		params.add(new BasicNameValuePair(name, String.valueOf(value)));
		return this;
	}

	/**
	 * String.valueOf uses Java's double format, so 1 becomes "1.0", not "1".
	 */
	public ParamBuilder append(String name, double value) {
		params.add(new BasicNameValuePair(name, String.valueOf(value)));
		return this;
	}

	public List<NameValuePair> getParamList() {
		return params;
	}

	/**
	 * This also removes the default ts, hash, pid and sid pairs, and nothing adds them back.
	 */
	public ParamBuilder clear() {
		params.clear();
		return this;
	}

}
