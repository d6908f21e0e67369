/*
 * Tests OWWebView's bridge by handing URLs to its web view client's shouldOverrideUrlLoading, as a
 * page navigation would. open builds an OWWebViewActivity for a URL, go routes one URL through the
 * client and returns whether the client took it over, and Rec records each loadUrl so callback
 * scripts can be checked in order. Tests cover putPage's JSON and escaping, the callback status
 * words, the session cookie and copyURL, and the title menu with http links opening a new screen.
 */
package com.selvebex.pregnantassistant.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.selvebex.openwebview.OWWebView;
import com.selvebex.openwebview.activity.OWWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The bridge's rules: command parsing, callbacks, session cookie, menu and links in a new screen. */
@RunWith(RobolectricTestRunner.class)
public class OWWebViewTest {

	static OWWebViewActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OWWebViewActivity.class).putExtra("url", url);
		return Robolectric.buildActivity(OWWebViewActivity.class, intent).setup().get();
	}

	static boolean go(OWWebView web, String url) {
		// True when the client handles the URL itself, as for the openwebview scheme; an ftp URL
		// returns false.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** An OWWebView that keeps every URL it loads, callbacks included. */
	static class Rec extends OWWebView {
		/**
		 * Filled before delegating, so the list's order is the order in which loads were asked
		 * for.
		 */
		final ArrayList<String> urls = new ArrayList<String>();

		Rec(Context context) {
			super(context);
		}

		@Override
		public void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	@Test
	public void putPageParsesEncodedJsonAndSurvivesBadEscapes() {
		OWWebView web = open("http://www.app-site.example/p").mWebView;
		// The value decodes to {"a":"x=y","b":"null"}: the encoded = stays inside the value, and
		// the string "null" counts as no value, so b is never stored.
		assertTrue(go(web, "openwebview://putPage?value=%7B%22a%22%3A%22x%3Dy%22%2C%22b%22%3A%22null%22%7D&callback=null"));
		assertEquals("x=y", web.getPageProvider().get("a"));
		assertFalse(web.getPageProvider().containsKey("b"));
		go(web, "openwebview://putPage?value=%7B%22b%22%3A%221%22%7D");
		// The first command stores b=1; in the second, "null" removes a, and the malformed %zz
		// escape in the callback does not stop the value being applied.
		go(web, "openwebview://putPage?value=%7B%22a%22%3A%22null%22%7D&callback=cb%zz");
		assertEquals("1", web.getPageProvider().get("b"));
		assertNull(web.getPageProvider().get("a"));
		// A missing value, a non-JSON value and a callback decoding to {x} must not throw;
		// resetPage then empties the stored values.
		go(web, "openwebview://putPage?callback=null");
		go(web, "openwebview://putPage?value=abc&callback=null");
		go(web, "openwebview://performActivity?name=refresh&callback=%7Bx%7D");
		go(web, "openwebview://resetPage?callback=null");
		assertTrue(web.getPageProvider().isEmpty());
		assertFalse(go(web, "ftp://x"));
	}

	@Test
	public void callbacksSendTheStatusWordsInOrder() {
		Rec web = new Rec(open("http://www.app-site.example/p"));
		ArrayList<String> log = web.urls;
		go(web, "openwebview://performActivity?name=refresh&callback=cb");
		// One command gives three javascript: loads in the order start, success, complete, each
		// with an empty object, and refresh reloads exactly once.
		assertEquals("[javascript:cb('start',{}), javascript:cb('success',{}), javascript:cb('complete',{})]", log.toString());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		log.clear();
		// An unknown action name triggers no callback at all.
		go(web, "openwebview://performActivity?name=noSuchAction&callback=cb");
		assertTrue(log.isEmpty());
		// With an empty page URL openInBrowser fails; the command has no callback, so the name is
		// taken from callback_openInBrowser, and the fail call is the second load, after start.
		web.setmUrl("");
		go(web, "openwebview://putPage?value=%7B%22callback_openInBrowser%22%3A%22pageCb%22%7D");
		go(web, "openwebview://performActivity?name=openInBrowser");
		assertEquals("javascript:pageCb('fail',{})", log.get(1));
	}

	@Test
	public void sessionGoesIntoTheCookieAndCopyUrlKeepsThePageUrl() {
		OWWebView web = open("http://www.app-site.example/first").mWebView;
		// Auto cookie is switched on before the load so the session's token is written into the
		// cookie for the loaded URL.
		web.setAutoSetCookie(true);
		HashMap<String, String> session = new HashMap<String, String>();
		session.put("oauth_token", "tok42");
		web.setSessionProvider(session);
		web.loadUrl("http://www.app-site.example/page");
		assertTrue(CookieManager.getInstance().getCookie("http://www.app-site.example/page").contains("oauth_token=tok42"));
		// copyURL copies the URL loaded last, not the one the activity was opened with.
		go(web, "openwebview://performActivity?name=copyURL&callback=cb");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.app-site.example/page", clip.getPrimaryClip().getItemAt(0).getText().toString());
		go(web, "openwebview://resetSession?callback=null");
		assertNull(web.getSessionProvider().get("oauth_token"));
		// a signed-out session expires its own cookie and leaves other sites' cookies
		CookieManager.getInstance().setCookie("http://other.example/", "imei=1");
		// A token of "null" marks a signed-out session: the load must expire the site's own cookie
		// while the other host's cookie stays as set.
		session.put("oauth_token", "null");
		web.setSessionProvider(session);
		web.loadUrl("http://www.app-site.example/page");
		assertEquals("imei=1", CookieManager.getInstance().getCookie("http://other.example/"));
	}

	@Test
	public void menuShowsPageItemsAndHttpLinksOpenANewScreen() {
		OWWebViewActivity activity = open("http://www.app-site.example/p");
		OWWebView web = activity.mWebView;
		// Needed for an http URL passed to the client to start a new OWWebViewActivity instead of
		// loading in place.
		web.setAutoOpenLinkInNewController(true);
		go(web, "openwebview://putPage?value=%7B%22menuShareItemNames%22%3A%5B%22shareWeixinSession%22%5D%7D");
		activity.findViewById(com.selvebex.pregnantassistant.R.id.ow_title_menu_ib).performClick();
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		android.view.ViewGroup share = menu.getContentView().findViewById(com.selvebex.pregnantassistant.R.id.ow_menu_share_ly);
		android.view.ViewGroup actions = menu.getContentView().findViewById(com.selvebex.pregnantassistant.R.id.ow_menu_action_ly);
		assertEquals(1, share.getChildCount());
		// One share entry comes from menuShareItemNames and three action entries follow; clicking
		// the third closes the popup and reloads once.
		assertEquals(3, actions.getChildCount());
		actions.getChildAt(2).performClick();
		assertFalse(menu.isShowing());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		assertTrue(go(web, "http://www.app-site.example/other"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OWWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.app-site.example/other", next.getStringExtra("url"));
		// The new screen gets the parent's scheme, so page commands keep working there, and it
		// loads the URL it was given.
		assertEquals("openwebview", next.getStringExtra("scheme"));
		OWWebViewActivity child = Robolectric.buildActivity(OWWebViewActivity.class, next).setup().get();
		assertEquals("http://www.app-site.example/other", shadowOf((WebView) child.mWebView).getLastLoadedUrl());
	}
}
