package com.selvebex.pregnantassistant.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.selvebex.pregnantassistant.application.PaApplication;
import com.selvebex.pregnantassistant.owaction.ADSessionProvider;
import com.selvebex.pregnantassistant.settings.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each registered action run from a page's performActivity, in a web view set up as the app's hosts do. */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

	static final String PAGE = "http://www.app-site.example/course";

	Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	OWWebViewTest.Rec page() {
		OWWebViewTest.Rec web = new OWWebViewTest.Rec(host);
		web.setAutoSetCookie(true);
		web.setAutoOpenLinkInNewController(true);
		web.setScheme("adding");
		web.setActions(PaApplication.actionMap);
		web.setMenuItems(PaApplication.items);
		web.setSessionProvider(new ADSessionProvider().provider());
		web.loadUrl(PAGE);
		return web;
	}

	static void put(OWWebViewTest.Rec web, String json) throws Exception {
		OWWebViewTest.go(web, "adding://putPage?value=" + java.net.URLEncoder.encode(json, "UTF-8") + "&callback=null");
	}

	@Test
	public void openToolOpensTheToolScreen() throws Exception {
		OWWebViewTest.Rec web = page();
		put(web, "{\"targetToolId\":\"100016\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=openTool&callback=cb");
		Intent tool = shadowOf(host).getNextStartedActivity();
		assertEquals("com.selvebex.pregnantassistant.activity.WebViewActivity", tool.getComponent().getClassName());
		assertEquals("com.selvebex.pregnantassistant.ACTION_TOOL_YUNQIJISUANQI", tool.getAction());
		assertEquals("javascript:cb('complete',{})", web.urls.get(web.urls.size() - 1));
	}

	@Test
	public void adcoInitAndFollowResultReportThePageState() throws Exception {
		OWWebViewTest.Rec web = page();
		OWWebViewTest.go(web, "adding://performActivity?name=adcoInit&callback=init");
		assertTrue(web.urls.contains("javascript:init('success',{\"follow\":\"0\",\"commentCount\":\"1\"})")
				|| web.urls.contains("javascript:init('success',{\"commentCount\":\"1\",\"follow\":\"0\"})"));
		put(web, "{\"targetFollow\":\"1\",\"callback_followResult\":\"onFollow\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=followResult");
		assertTrue(web.urls.contains("javascript:onFollow('success',{\"follow\":\"1\"})"));
	}

	@Test
	public void loginResultPutsTheNewTokenIntoThePageSession() throws Exception {
		OWWebViewTest.Rec web = page();
		UserConfig.getUserData().setAddingAccount(7, "token-after-login");
		put(web, "{\"loginResult\":\"true\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=loginResult&callback=cb");
		assertEquals("token-after-login", web.getSessionProvider().get("oauth_token"));
		assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("oauth_token=token-after-login"));
		assertTrue(web.urls.contains("javascript:cb('success',{})"));
	}
}
