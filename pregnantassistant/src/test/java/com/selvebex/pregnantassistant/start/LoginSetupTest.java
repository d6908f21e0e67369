/*
 * Robolectric tests for LoginSetupActivity in two of its modes. The login-only mode sends a WeChat
 * auth request, reads that request back from WXAPIFactory's list, and feeds the answer through
 * WXEntryActivity until the login screen finishes, a single success broadcast is heard and the app
 * account is stored in UserConfig. The setup-only mode checks that the baby-born branch refuses to
 * save without a gender, then stores the mode, gender and birthday and opens the main menu.
 */
package com.selvebex.pregnantassistant.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.DatePicker;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.owaction.OWConstants;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in through WeChat into the app account, and the baby-born setup. */
@RunWith(RobolectricTestRunner.class)
public class LoginSetupTest extends StartTestBase {

	@Test
	public void wechatSignInGivesTheAppAccountAndBroadcastsSuccess() throws Exception {
		// Collects the action of each broadcast received, so the test can count how many success
		// broadcasts were sent.
		List<String> heard = new ArrayList<String>();
		// The receiver is registered before the flow starts, so a broadcast sent during sign-in is
		// not missed.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter(OWConstants.BROADCAST_ACTION_LOGIN_SUCCESS), Context.RECEIVER_NOT_EXPORTED);
		LoginSetupActivity login = Robolectric.buildActivity(LoginSetupActivity.class,
				new Intent(LoginSetupActivity.ACTION_LOGIN_ONLY)).setup().get();
		login.findViewById(R.id.login_setup_wx_btn).performClick();
		// The last request in the list is the one this click sent; get leaves it in the list
		// rather than removing it.
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		// The state marks the request as an app sign-in, the case the answer handling is checked
		// against here.
		assertEquals(LoginSetupActivity.STATE_APP_LOGIN, req.state);

		Intent answer = next(login); // WeChat answers the app's WXEntryActivity
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building WXEntryActivity with the answer intent stands in for WeChat calling back into
		// the app.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertTrue(waitFor(() -> login.isFinishing()));
		// Exactly one success broadcast is expected for one sign-in.
		assertEquals(1, heard.size());
		assertTrue(UserConfig.getUserData().getAddingId() > 0);
		assertTrue(UserConfig.getUserData().getAddingToken().startsWith("adding-"));
	}

	@Test
	public void babyBornSetupNeedsTheGenderThenOpensTheMainMenu() throws Exception {
		LoginSetupActivity setup = Robolectric.buildActivity(LoginSetupActivity.class,
				new Intent(LoginSetupActivity.ACTION_SETUP_ONLY_WITH_UPGRADE)).setup().get();
		setup.findViewById(R.id.login_setup_born_btn).performClick();
		((DatePicker) setup.findViewById(R.id.login_setup_birthday_dp)).updateDate(2026, 10, 3);
		setup.findViewById(R.id.login_setup_born_confirm_btn).performClick();
		// Mode 0 is the unset value, so it shows that the first confirm, made before a gender was
		// picked, saved nothing.
		assertEquals(0, UserConfig.getUserData().getMode()); // no gender yet: refused
		setup.findViewById(R.id.login_setup_girl_rb).performClick();
		setup.findViewById(R.id.login_setup_born_confirm_btn).performClick();
		UserConfig.UserData user = UserConfig.getUserData();
		// Mode 2 is the value the baby-born branch stores, and gender 2 is what the girl button
		// stores.
		assertEquals(2, user.getMode());
		assertEquals(2, user.getGenderBaby());
		assertEquals("2026-11-03", user.getBirthDayBabyString());
		assertTrue(UiConfig.getInstallTime() > 0);
		assertEquals(MainMenuActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}
}
