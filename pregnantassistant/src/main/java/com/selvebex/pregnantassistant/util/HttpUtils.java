package com.selvebex.pregnantassistant.util;

import android.content.Context;

import com.selvebex.pregnantassistant.settings.UserConfig;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** HTTP access to the app's servers. Failures give null, never an exception. */
public class HttpUtils {

	/** POSTs the params form-encoded; the reply body, or null on failure. */
	public static String httpPost(String url, List<NameValuePair> params, Context context) {
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (NameValuePair p : params) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			}
			return new String(request(url, body.toString().getBytes("UTF-8")), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** GETs url and parses the reply as a JSON object; null on failure. */
	public JSONObject httpGet(String url, Context context) {
		String s = httpGetS(url, context);
		try {
			return s == null ? null : new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** GETs url; the reply body, or null on failure. */
	public static String httpGetS(String url, Context context) {
		try {
			return new String(request(url, null), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Saves the page at url into the app's cache folder; the saved file's path, or null on failure. */
	public static String cachePageByUrl(String url, Context context) {
		try {
			byte[] page = request(url, null);
			File file = new File(context.getCacheDir(), "page_" + Integer.toHexString(url.hashCode()) + ".html");
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(page);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/** Query suffix with the user's state for the app's local pages. */
	public static String getWebViewParameterString() {
		UserConfig.UserData user = UserConfig.getUserData();
		return "?mode=" + user.getMode() + "&duedate=" + user.getDuedateString()
				+ "&birthday=" + user.getBirthDayBabyString();
	}

	private static byte[] request(String url, byte[] postBody) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (postBody != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(postBody);
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
