/*
 * Checks the forum bind screen in both states of WeChat on the device. With a package of that name
 * installed, a click on the bind button sends a WeChat auth request. The answer is replayed into
 * WXEntryActivity, and the test follows the token and user name into UiConfig, then on to the
 * forum server and the forum home. Without the package, the same click only shows a toast and
 * starts nothing.
 */
package com.selvebex.pregnantassistant.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcBindActivity;
import com.selvebex.pregnantassistant.activity.YmtcMainActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 22: binding the forum with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ForumBindTest {

	@Test
	public void bindWithWeChatStoresTheForumTokenAndOpensTheForum() {
		// Registering a package under WeChat's name with Robolectric's package manager is what
		// sends the bind screen down its WeChat path; the second test leaves it out.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		ActivityController<YmtcBindActivity> bind = Robolectric.buildActivity(YmtcBindActivity.class).setup();
		bind.get().findViewById(R.id.ymtc_bind_btn).performClick();
		Forum.waitFor(() -> true);
		// The last entry of sentRequests is the auth request this click sent; earlier entries may
		// be left from before.
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		assertEquals("snsapi_userinfo", req.scope);
		// WeChat answers the app's WXEntryActivity, which turns the code into the forum token at the server
		Intent answer = shadowOf(bind.get()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// The bind screen is paused while the entry activity runs and is resumed only after the
		// token is stored.
		bind.pause();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		Forum.waitFor(() -> entry.isFinishing());
		assertTrue(UiConfig.getYmtcWxToken().startsWith("wx-code-"));
		assertTrue(UiConfig.getWechartLoginUserName().startsWith("WeChat user"));
		// A reply with no error_type shows the server accepts the newly stored token.
		assertFalse(Forum.server("v2/timeline_all", UiConfig.getYmtcWxToken()).contains("error_type"));
		// The start of YmtcMainActivity and the finish of the bind screen are expected only after
		// this resume.
		bind.resume();
		assertEquals(YmtcMainActivity.class.getName(),
				shadowOf(bind.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(bind.get().isFinishing());
	}

	@Test
	public void withoutWeChatTheBindButtonSaysSo() {
		YmtcBindActivity bind = Robolectric.buildActivity(YmtcBindActivity.class).setup().get();
		bind.findViewById(R.id.ymtc_bind_btn).performClick();
		assertEquals("请安装微信后再使用微信登陆！", ShadowToast.getTextOfLatestToast());
		// Without WeChat, no activity is started at all, not even the entry screen.
		assertEquals(null, shadowOf(bind).getNextStartedActivity());
	}
}
