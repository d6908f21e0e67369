/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Reads the server's seed data files from resources/localserver. */
public class Data {

	public static JSONObject load(String name) {
		try {
			return new JSONObject(new String(bytes(name), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("bad data file " + name, e);
		}
	}

	public static byte[] bytes(String name) throws java.io.IOException {
		InputStream in = Data.class.getResourceAsStream("/localserver/" + name);
		if (in == null) {
			throw new java.io.FileNotFoundException(name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
