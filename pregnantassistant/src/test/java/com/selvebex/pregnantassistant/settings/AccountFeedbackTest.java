/*
 * Two Robolectric tests drive the account and settings screens directly. The first stores a WeChat
 * login in UiConfig, builds the account screen, runs two seconds of main-looper time, then logs
 * out and checks that the stored values are emptied. The second follows settings into feedback.
 * Robolectric only records each activity start, so the test reads the recorded intent and builds
 * the next screen from it. It then checks that an empty submit is refused and a filled one becomes
 * a mail intent.
 */
package com.selvebex.pregnantassistant.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.FeedBackActivity;
import com.selvebex.pregnantassistant.activity.SettingsActivity;
import com.selvebex.pregnantassistant.activity.UserAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountFeedbackTest {

	/** The account shows the WeChat name; after the indicators fill in, logout clears the login. */
	@Test
	public void logoutClearsTheLogin() {
		// The login must be stored before the screen is built, since its setup reads the name
		// shown in nick_name.
		UiConfig.setYmtcWxToken("token-a");
		UiConfig.setWechartLoginUserName("Lily");
		UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		assertEquals("Lily", ((TextView) account.findViewById(R.id.nick_name)).getText().toString());
		View logout = account.findViewById(R.id.logout_btn);
		// The logout button's visibility and the indicator children come from work posted to the
		// main looper, so these checks hold only after the two simulated seconds run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, logout.getVisibility());
		assertTrue(((LinearLayout) account.findViewById(R.id.logout_indicator_container)).getChildCount() > 0);

		logout.performClick();
		assertEquals("", UiConfig.getYmtcWxToken());
		assertEquals("", UiConfig.getWechartLoginUserName());
		assertTrue(account.isFinishing());
	}

	/** Settings' feedback opens its screen; it goes out by mail with the text and contact; empty text is refused. */
	@Test
	public void feedbackByMail() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_item_feedback).performClick();
		// The start is only recorded, not performed, so the feedback screen is built below from
		// this same intent.
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(), open.getComponent().getClassName());
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
		View submit = feedback.findViewById(R.id.settingfeedback_top_submit);
		// The first submit has empty content and contact fields.
		submit.performClick();
		assertEquals(feedback.getString(R.string.setting_feedback_advice),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
		// No recorded start and no finish means the empty submit sent nothing and the screen
		// stayed open.
		assertNull(shadowOf(feedback).getNextStartedActivity());
		assertFalse(feedback.isFinishing());

		((TextView) feedback.findViewById(R.id.feedback_content)).setText("Too many ads");
		((TextView) feedback.findViewById(R.id.feedback_address)).setText("lily@mail.example");
		submit.performClick();
		// getNextStartedActivity consumes what it returns, and the earlier call found nothing, so
		// this returns the mail intent from the second submit.
		Intent mail = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@company.example", mail.getDataString());
		// The subject carries the contact field's text, and the body starts with the content
		// followed by a newline.
		assertEquals("FeedBack from: lily@mail.example", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Too many ads\n"));
		assertTrue(feedback.isFinishing());
	}
}
