package com.selvebex.pregnantassistant.forum;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.util.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Helpers of the forum tests: waiting for the app's network answers, and asking the local server directly. */
final class Forum {
	private static final AtomicInteger codes = new AtomicInteger();

	private Forum() {
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** POSTs to /lightforum/path with the token and name/value pairs; the reply text. */
	static String server(String path, String token, String... nameValues) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("oauth_token", token));
		for (int i = 0; i < nameValues.length; i += 2) {
			values.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		}
		return HttpUtils.httpPost("https://api.forum.example/lightforum/" + path, values,
				RuntimeEnvironment.getApplication());
	}

	/** A new forum user of its own (signed in with a fresh WeChat code); its token. */
	static String newUser() throws Exception {
		String reply = server("wx_login", "", "code", "test-" + System.nanoTime() + "-" + codes.incrementAndGet());
		return new org.json.JSONObject(reply).getString("oauth_token");
	}

	/** The texts shown in the list's rows, each row's texts joined by "|". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) >= 0) {
				rows.add(texts(adapter.getView(i, null, list)));
			}
		}
		return rows;
	}

	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				b.append(texts(g.getChildAt(i)));
			}
		}
		return b.toString();
	}
}
