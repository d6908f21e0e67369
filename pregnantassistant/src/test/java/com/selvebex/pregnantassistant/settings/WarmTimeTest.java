/*
 * Robolectric tests for the warm-time web screen and its share screen. A share link found in the
 * loaded page is passed to the screen's WebViewClient, which opens the share screen; that screen's
 * two buttons send WeChat requests, and these are read from the list that WXAPIFactory keeps.
 * Other tests cover in-page links, the title-bar share button, back navigation from a detail page
 * and from the 404 page, link parsing with encoded parameters, and the home badge that counts
 * items newer than the last visit. Because sentRequests is static, each test clears it before
 * clicking and then removes requests in order through nextRequest.
 */
package com.selvebex.pregnantassistant.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.MainActivity;
import com.selvebex.pregnantassistant.activity.WarmTimeActivity;
import com.selvebex.pregnantassistant.activity.WarmTimeShareActivity;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WarmTimeTest {

	/**
	 * The start page that the warm-time screen loads when no "url" extra is given; back navigation
	 * also returns to it.
	 */
	private static final String HOME = "http://www.warm-content.example/pa/content?from=pa";

	/** The page's share link opens the share screen, whose two buttons send the item to WeChat. */
	@Test
	public void shareLinkOfThePageReachesWeChat() throws Exception {
		WarmTimeActivity warm = Robolectric.buildActivity(WarmTimeActivity.class).setup().get();
		WebView web = warm.findViewById(R.id.webViewwarmtime);
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		// The test fetches the same page itself so it can take a real share link from the page's
		// HTML rather than build one.
		String page = HttpUtils.httpGetS(HOME, warm);
		// The capture group takes the whole href value up to the closing quote, so all of its
		// query parameters are kept.
		Matcher link = Pattern.compile("href=\"(adding://share/wx\\?[^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// Calling the client directly acts like a tap on the link inside the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		Intent intent = shadowOf(warm).getNextStartedActivity();
		assertEquals(WarmTimeShareActivity.class.getName(), intent.getComponent().getClassName());

		WarmTimeShareActivity share = Robolectric.buildActivity(WarmTimeShareActivity.class, intent).setup().get();
		// Clearing the list first means that the next request removed belongs to this click.
		WXAPIFactory.sentRequests.clear();
		share.findViewById(R.id.share_center_rl_ib1).performClick();
		SendMessageToWX.Req req = nextRequest();
		// The first button sends to a chat session, and the second, below, sends to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The newest warm item comes first on the page.
		assertEquals("Sleeping on the left side", req.message.title);
		assertEquals("Why the left side helps in late pregnancy", req.message.description);
		assertEquals("http://www.warm-content.example/pa/content/detail?id=3",
				((com.tencent.mm.sdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl);
		// A non-empty thumbnail shows that the item's image was fetched and attached.
		assertTrue(req.message.thumbData.length > 0);

		share.findViewById(R.id.share_center_rl_ib2).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, nextRequest().scene);
	}

	/**
	 * Waits up to 10 s, in 100 ms steps, for a request to be recorded, without running the main
	 * looper during the wait; it idles the looper once afterwards. Removing index 0 consumes
	 * requests in the order they were sent, so consecutive calls return consecutive requests. If
	 * nothing arrives, remove(0) throws on the empty list.
	 */
	private static SendMessageToWX.Req nextRequest() throws InterruptedException {
		for (int i = 0; i < 100 && WXAPIFactory.sentRequests.isEmpty(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return (SendMessageToWX.Req) WXAPIFactory.sentRequests.remove(0);
	}

	/** Links: share offers the title bar button, other pages load in place; back goes home, then closes. */
	@Test
	public void linksAndBack() {
		WarmTimeActivity warm = Robolectric.buildActivity(WarmTimeActivity.class).setup().get();
		WebView web = warm.findViewById(R.id.webViewwarmtime);
		WebViewClient client = shadowOf(web).getWebViewClient();
		View shareButton = warm.findViewById(R.id.tools_addtomain_ib);

		String page = "http://www.warm-content.example/pa/content/detail?id=1";
		// An ordinary http link is loaded in the same WebView instead of opening another screen.
		client.shouldOverrideUrlLoading(web, page);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		String setShare = "adding://setShare/wx?title=T&description=D&url=http://x.example/p&image=http://x.example/i";
		// A setShare link does not navigate; it only makes the title-bar share button visible.
		client.shouldOverrideUrlLoading(web, setShare);
		assertEquals(View.VISIBLE, shareButton.getVisibility());
		shareButton.performClick();
		// The button passes the whole setShare link to the share screen in the "url" extra.
		assertEquals(setShare, shadowOf(warm).getNextStartedActivity().getStringExtra("url"));

		// The first back press, made on a detail page, reloads the start page and hides the share
		// button again.
		warm.onBackPressed();
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, shareButton.getVisibility());
		assertFalse(warm.isFinishing());
		// Back on the start page closes the screen.
		warm.onBackPressed();
		assertTrue(warm.isFinishing());
	}

	/** The share screen finds the title in the decoded link, also after an encoded parameter before it. */
	@Test
	public void titleAfterAnEncodedParameter() throws Exception {
		// The image value is percent-encoded, so it contains no raw "&" or "=" that could be taken
		// as parameter boundaries before decoding.
		String image = "http%3A%2F%2Fwww.warm-content.example%2Fpa%2Fimage%3Fid%3D1";
		WarmTimeShareActivity share = Robolectric.buildActivity(WarmTimeShareActivity.class, new Intent().putExtra("url",
				"adding://share/wx?from=%E6%9A%96%E5%BF%83&title=Hello&description=Day&url=http://x.example/p&image=" + image))
				.setup().get();
		WXAPIFactory.sentRequests.clear();
		share.findViewById(R.id.share_center_rl_ib1).performClick();
		// The title is still found after the encoded "from" parameter that comes before it.
		assertEquals("Hello", nextRequest().message.title);
		// a link without its description shares nothing, and the button stays usable
		share = Robolectric.buildActivity(WarmTimeShareActivity.class, new Intent().putExtra("url",
				"adding://share/wx?title=T&url=http://x.example/p&image=http://x.example/i")).setup().get();
		// This link has no description parameter; the click is checked right away, without
		// waiting.
		share.findViewById(R.id.share_center_rl_ib1).performClick();
		assertTrue(share.findViewById(R.id.share_center_rl_ib1).isEnabled());
		// The earlier request was already removed by nextRequest, so an empty list means this
		// click sent nothing.
		assertTrue(WXAPIFactory.sentRequests.isEmpty());
	}

	/** A failed page shows the 404 page; back there closes the screen without loading home first. */
	@Test
	public void backOn404Closes() {
		WarmTimeActivity warm = Robolectric.buildActivity(WarmTimeActivity.class,
				new Intent().putExtra("url", "http://www.warm-content.example/pa/content/detail?id=2")).setup().get();
		WebView web = warm.findViewById(R.id.webViewwarmtime);
		assertEquals("http://www.warm-content.example/pa/content/detail?id=2", shadowOf(web).getLastLoadedUrl());
		// Reporting a load error on the current page makes the screen switch to its bundled 404
		// page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", shadowOf(web).getLastLoadedUrl());
		warm.onBackPressed();
		// Back on the 404 page finishes the screen, and the last loaded URL staying at the 404
		// asset shows that the start page was not loaded first.
		assertTrue(warm.isFinishing());
		assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
	}

	/** The home's badge counts the warm items published since the last visit (seconds); opening clears it. */
	@Test
	public void homeBadgeCountsItemsSinceTheLastVisit() throws Exception {
		// A due date 100 days ahead gives the home a valid pregnancy, so it shows its normal
		// layout with the badge.
		UiConfig.setDueDate(CommonUtil.LongTime2StringTime("yyyy-MM-dd", CommonUtil.getToadyLongTime() + 100 * CommonUtil.dayTimeInMillis));
		// The last-visit time is stored in seconds, the unit that the check at the end also uses.
		UiConfig.setLastWTCTime(1765400000L); // after the first of core.json's three warm items
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = home.findViewById(R.id.main_nuanxin_tv);
		// The count comes from background work; each pass sleeps 100 ms and moves the main
		// looper's clock 500 ms ahead, for at most 100 passes.
		for (int i = 0; i < 100 && !"2".equals(badge.getText().toString()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals("2", badge.getText().toString());
		// The badge gets its background drawable only when it shows a count.
		assertEquals(R.drawable.nuanxinshike_dan_bg, shadowOf(badge.getBackground()).getCreatedFromResId());

		badge.performClick();
		assertEquals(WarmTimeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Opening the warm-time screen clears the badge text at once.
		assertEquals("", badge.getText().toString());
		// The stored time is compared with now in seconds; 60 s of slack allows for the test's run
		// time.
		assertTrue(Math.abs(UiConfig.getLastWTCTime() - System.currentTimeMillis() / 1000) < 60);
	}
}
