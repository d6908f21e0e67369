/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the local server: method, path, and the query and form parameters together. */
public class Request {
	public final String method;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final byte[] body;

	Request(String method, URI uri, String contentType, byte[] body) {
		this.method = method;
		this.path = uri.getPath();
		this.body = body;
		parse(uri.getRawQuery());
		if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parse(String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				params.put(k, v);
			}
		}
	}

	/** The parameter, or "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public long longParam(String name, long otherwise) {
		try {
			return Long.parseLong(param(name).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	public int intParam(String name, int otherwise) {
		return (int) longParam(name, otherwise);
	}
}
