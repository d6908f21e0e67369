/*
 * Downloads one URL into a file. It opens an HTTP connection and turns any answer other than 200
 * into an IOException naming the URL and code. It then copies the body in 8 KB chunks to
 * localDir/fileName and always disconnects.
 */
package com.selvebex.pregnantassistant.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

/** Plain HTTP downloads. */
public class MyHTTPHelper {

	/** Saves what url answers as localDir/fileName. */
	public static void downloadFile(String localDir, String url, String fileName, Context context) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Checked before the file is opened, so a refused answer leaves no empty file behind.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(localDir, fileName));
			try {
				byte[] buffer = new byte[8192];
				// read gives -1 at end of stream, and each pass writes only the n bytes it got.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
