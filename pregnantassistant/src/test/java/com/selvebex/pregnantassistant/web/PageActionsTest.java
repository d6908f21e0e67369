/*
 * Runs each action registered in PaApplication.actionMap from a page command inside a plain host
 * activity. page() builds a recording web view set up with the adding scheme, the app's actions,
 * menu items and session provider, attaches it to the host so actions that need a parent or an
 * activity have one, and loads PAGE. put URL-encodes a JSON object into a putPage command; tests
 * then send performActivity and check the started intent, the callback scripts Rec recorded, the
 * session and cookie, or the requests gathered in the share SDKs' sentRequests lists. Actions that
 * finish on another thread or after a server answer are checked with MusicServiceTest.waitFor.
 */
package com.selvebex.pregnantassistant.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.search.SearchActivity;
import com.selvebex.pregnantassistant.ymkk.SubscribeChannelArticleListActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkArticalActivity;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.owaction.OwShareWbActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.selvebex.pregnantassistant.application.PaApplication;
import com.selvebex.pregnantassistant.owaction.ADSessionProvider;
import com.selvebex.pregnantassistant.settings.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each registered action run from a page's performActivity, in a web view set up as the app's hosts do. */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

	static final String PAGE = "http://www.app-site.example/course";

	/**
	 * JUnit builds a new test instance per test method, so each test gets its own host and no
	 * started intent carries over to the next test.
	 */
	Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	OWWebViewTest.Rec page() {
		OWWebViewTest.Rec web = new OWWebViewTest.Rec(host);
		// All settings precede loadUrl so the first load already writes the session cookie and
		// page commands use the adding scheme.
		web.setAutoSetCookie(true);
		web.setAutoOpenLinkInNewController(true);
		web.setScheme("adding");
		web.setActions(PaApplication.actionMap);
		web.setMenuItems(PaApplication.items);
		web.setSessionProvider(new ADSessionProvider().provider());
		FrameLayout frame = new FrameLayout(host);
		frame.addView(web);
		// Setting the frame as content gives the web view a parent, which showContentAd adds its
		// banner to.
		host.setContentView(frame);
		web.loadUrl(PAGE);
		return web;
	}

	static void put(OWWebViewTest.Rec web, String json) throws Exception {
		// Encoding the whole JSON keeps quotes, & and % inside the value; {"a":"1"} becomes
		// %7B%22a%22%3A%221%22%7D.
		OWWebViewTest.go(web, "adding://putPage?value=" + java.net.URLEncoder.encode(json, "UTF-8") + "&callback=null");
	}

	@Test
	public void openToolOpensTheToolScreen() throws Exception {
		OWWebViewTest.Rec web = page();
		put(web, "{\"targetToolId\":\"100016\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=openTool&callback=cb");
		Intent tool = shadowOf(host).getNextStartedActivity();
		assertEquals("com.selvebex.pregnantassistant.activity.WebViewActivity", tool.getComponent().getClassName());
		// The tool id put on the page decides which action the tool screen's intent carries.
		assertEquals("com.selvebex.pregnantassistant.ACTION_TOOL_YUNQIJISUANQI", tool.getAction());
		// Only the last load is checked: complete is the final status word after the earlier ones.
		assertEquals("javascript:cb('complete',{})", web.urls.get(web.urls.size() - 1));
	}

	@Test
	public void adcoInitAndFollowResultReportThePageState() throws Exception {
		OWWebViewTest.Rec web = page();
		OWWebViewTest.go(web, "adding://performActivity?name=adcoInit&callback=init");
		// Either key order is accepted, since the order in which the JSON object's keys come out
		// is not fixed.
		assertTrue(web.urls.contains("javascript:init('success',{\"follow\":\"0\",\"commentCount\":\"1\"})")
				|| web.urls.contains("javascript:init('success',{\"commentCount\":\"1\",\"follow\":\"0\"})"));
		// The command has no callback, so the name comes from callback_followResult, and
		// targetFollow is echoed back as follow.
		put(web, "{\"targetFollow\":\"1\",\"callback_followResult\":\"onFollow\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=followResult");
		assertTrue(web.urls.contains("javascript:onFollow('success',{\"follow\":\"1\"})"));
	}

	@Test
	public void loginResultPutsTheNewTokenIntoThePageSession() throws Exception {
		OWWebViewTest.Rec web = page();
		// The account must exist before loginResult, which copies its token into the session
		// provider and the cookie for PAGE.
		UserConfig.getUserData().setAddingAccount(7, "token-after-login");
		put(web, "{\"loginResult\":\"true\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=loginResult&callback=cb");
		assertEquals("token-after-login", web.getSessionProvider().get("oauth_token"));
		assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("oauth_token=token-after-login"));
		assertTrue(web.urls.contains("javascript:cb('success',{})"));
	}
	@Test
	public void contentLinksOpenTheirScreens() throws Exception {
		OWWebViewTest.Rec web = page();
		// searchQ is itself percent-encoded inside the value and is decoded once more before
		// becoming the keyword extra.
		put(web, "{\"targetContentId\":\"11\",\"targetMediaId\":\"2\",\"searchQ\":\"%E5%AD%95%E6%9C%9F\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=openContent");
		Intent article = shadowOf(host).getNextStartedActivity();
		assertEquals(YmkkArticalActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(11L, article.getLongExtra(YmkkArticalActivity.EXTRA_CONTENT_ID, 0));
		OWWebViewTest.go(web, "adding://performActivity?name=openContentComment");
		// openContentComment reuses targetContentId, passing it under the extra
		// artical_content_id.
		assertEquals(11L, shadowOf(host).getNextStartedActivity().getLongExtra("artical_content_id", 0));
		OWWebViewTest.go(web, "adding://performActivity?name=openMedia");
		Intent media = shadowOf(host).getNextStartedActivity();
		assertEquals(SubscribeChannelArticleListActivity.class.getName(), media.getComponent().getClassName());
		assertEquals(2L, media.getLongExtra("mediaId", 0));
		OWWebViewTest.go(web, "adding://performActivity?name=search");
		Intent search = shadowOf(host).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("孕期", search.getStringExtra("keyword"));
	}

	@Test
	public void followMediaReportsWhatTheServerDid() throws Exception {
		// A logged-in account is needed before the follow request is sent.
		UserConfig.getUserData().setAddingAccount(8, "follower-token");
		final OWWebViewTest.Rec web = page();
		put(web, "{\"targetMediaId\":\"2\",\"targetFollow\":\"1\",\"callback_followResult\":\"onFollow\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=followMedia&callback=cb");
		MusicServiceTest.waitFor(() -> web.urls.contains("javascript:onFollow('success',{\"follow\":\"1\"})"));
		// put merges keys, so targetFollow is still 1 and the callback name is kept; media 999
		// still reports follow 0, so the reported state follows the server's answer, not the
		// page's request.
		put(web, "{\"targetMediaId\":\"999\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=followMedia&callback=cb");
		MusicServiceTest.waitFor(() -> web.urls.contains("javascript:onFollow('success',{\"follow\":\"0\"})"));
	}

	@Test
	public void shareToTimelineReachesWeChatWithThePageTitleAndUrl() throws Exception {
		// sentRequests is a static list shared by all tests, so it is cleared before this one
		// reads its first entry.
		WXAPIFactory.sentRequests.clear();
		OWWebViewTest.Rec web = page();
		OWWebViewTest.go(web, "adding://performActivity?name=shareWeixinTimeline&callback=cb");
		shadowOf(Looper.getMainLooper()).idle();
		// Without a share title on the page, the action first injects a script that gathers title,
		// description and thumbnail and hands them back through HTMLOUT.
		assertTrue(web.urls.get(web.urls.size() - 1).startsWith("javascript:( function () {"));
		// what the injected script hands back for a page titled 课堂 without a description
		((OWWebView.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).pugPageAndPerformActivity(
				"adding://putPage?value={\"tempShareTitle\":\"课堂\",\"tempShareDescription\":\"\",\"tempShareThumbImageURL\":\"\"}&callback=null",
				"adding://performActivity?name=shareWeixinTimeline&callback=cb");
		MusicServiceTest.waitFor(() -> !WXAPIFactory.sentRequests.isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("课堂", req.message.title);
		assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The thumbnail URL handed back is empty, yet thumb data is still attached.
		assertTrue(req.message.thumbData.length > 0);
		assertTrue(web.urls.contains("javascript:cb('success',{})"));
	}

	@Test
	public void menuShareItemSharesToAWeChatFriend() throws Exception {
		WXAPIFactory.sentRequests.clear();
		OWWebViewTest.Rec web = page();
		put(web, "{\"shareTitle\":\"课堂\",\"shareDescription\":\"PowerNote\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=showMenu");
		ViewGroup share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ow_menu_share_ly);
		assertEquals("微信好友", ((TextView) share.getChildAt(0).findViewById(R.id.menu_tv)).getText().toString());
		// The first share entry is the friend share, which sends with the session scene instead of
		// the timeline.
		share.getChildAt(0).performClick();
		MusicServiceTest.waitFor(() -> !WXAPIFactory.sentRequests.isEmpty());
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0)).scene);
	}

	@Test
	public void showContentAdAsksForTheBannerAndReportsDone() throws Exception {
		OWWebViewTest.Rec web = page();
		FrameLayout parent = (FrameLayout) web.getParent();
		put(web, "{\"adAgId\":\"1\",\"adPosType\":\"2\",\"adPosId\":\"p1\",\"adHeight\":\"50\",\"adWidth\":\"320\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=showContentAd&callback=cb");
		// The banner becomes the frame's second child next to the web view, and complete is the
		// last callback.
		assertEquals(2, parent.getChildCount());
		assertEquals("javascript:cb('complete',{})", web.urls.get(web.urls.size() - 1));
	}
	@Test
	public void shareToWeiboGoesThroughTheShareScreen() throws Exception {
		WeiboShareSDK.sentRequests.clear();
		OWWebViewTest.Rec web = page();
		put(web, "{\"shareTitle\":\"课堂\",\"shareDescription\":\"PowerNote\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=shareWeibo&callback=cb");
		// Weibo sharing first starts OwShareWbActivity; the request reaches the SDK only once that
		// screen is set up.
		Intent share = shadowOf(host).getNextStartedActivity();
		assertEquals(OwShareWbActivity.class.getName(), share.getComponent().getClassName());
		Robolectric.buildActivity(OwShareWbActivity.class, share).setup();
		MusicServiceTest.waitFor(() -> !WeiboShareSDK.sentRequests.isEmpty());
		WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests.get(0)).multiMessage;
		assertEquals("课堂", message.textObject.text);
		assertEquals(PAGE, ((WebpageObject) message.mediaObject).actionUrl);
	}
	@Test
	public void loginFromAPageBringsTheTokenToThePage() throws Exception {
		final OWWebViewTest.Rec web = page();
		put(web, "{\"loginTitle\":\"登录后关注\",\"callback_loginResult\":\"onLogin\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=login&callback=cb");
		Intent login = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginSetupActivity.ACTION_LOGIN_ONLY, login.getAction());
		assertEquals("登录后关注", login.getStringExtra("login_description"));
		Activity screen = Robolectric.buildActivity(LoginSetupActivity.class, login).setup().get();
		screen.findViewById(R.id.login_setup_wx_btn).performClick();
		// Idling lets the login click send its request, and the activity it starts next is built
		// as WXEntryActivity.
		shadowOf(Looper.getMainLooper()).idle(); // WeChat answers the app's WXEntryActivity
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
		MusicServiceTest.waitFor(() -> web.urls.contains("javascript:onLogin('success',{})"));
		String token = UserConfig.getUserData().getAddingToken();
		// The token comes from the login flow instead of a preset, so only that it is non-empty
		// and matches the session and the cookie is checked.
		assertFalse(token.isEmpty());
		assertEquals(token, web.getSessionProvider().get("oauth_token"));
		assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("oauth_token=" + token));
	}

	@Test
	public void missingOrBadIdsFailTheRequest() throws Exception {
		UserConfig.getUserData().setAddingAccount(8, "follower-token");
		OWWebViewTest.Rec web = page();
		put(web, "{\"targetMediaId\":\"2\"}");
		// With no targetFollow on this fresh page the follow fails at once, before any server
		// call.
		OWWebViewTest.go(web, "adding://performActivity?name=followMedia&callback=follow");
		assertTrue(web.urls.contains("javascript:follow('fail',{})"));
		// openContent with no id, and with the non-numeric id abc, each fail and start no
		// activity.
		OWWebViewTest.go(web, "adding://performActivity?name=openContent&callback=open");
		put(web, "{\"targetContentId\":\"abc\"}");
		OWWebViewTest.go(web, "adding://performActivity?name=openContent&callback=bad");
		assertTrue(web.urls.contains("javascript:open('fail',{})"));
		assertFalse(web.urls.contains("javascript:open('success',{})"));
		assertTrue(web.urls.contains("javascript:bad('fail',{})"));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void shareOfAPageWithoutTitleAsksThePageOnceThenFails() throws Exception {
		for (String name : new String[] { "shareWeixinTimeline", "shareWeixinSession", "shareWeibo" }) {
			OWWebViewTest.Rec web = page();
			OWWebViewTest.go(web, "adding://performActivity?name=" + name + "&callback=cb");
			shadowOf(Looper.getMainLooper()).idle();
			((OWWebView.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).pugPageAndPerformActivity(
					"adding://putPage?value={\"tempShareTitle\":\"\",\"tempShareDescription\":\"\",\"tempShareThumbImageURL\":\"\"}&callback=null",
					"adding://performActivity?name=" + name + "&callback=cb");
			shadowOf(Looper.getMainLooper()).idle();
			// The script is injected once only: the second performActivity, carrying an empty
			// title, fails instead of asking the page again.
			assertEquals(name, 1, web.urls.stream().filter(u -> u.startsWith("javascript:( function")).count());
			// the page's values go into the putPage link encoded, so an & or % in a title stays in the value
			assertTrue(name, web.urls.stream().anyMatch(u -> u.contains("encodeURIComponent(JSON.stringify(")));
			assertTrue(name, web.urls.contains("javascript:cb('fail',{})"));
		}
	}
}
