/*
 * A Robolectric test that walks a fresh install from the splash guide through FirstEntryActivity,
 * LoginSetupActivity and the due-date picker to the home screen. Each screen is built from the
 * intent that the previous one started, so every step also checks its routing. The due date is set
 * 100 days ahead so that the home's week, day, size and weight texts can be checked against a
 * known pregnancy day.
 */
package com.selvebex.pregnantassistant.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.FirstEntryActivity;
import com.selvebex.pregnantassistant.activity.MainActivity;
import com.selvebex.pregnantassistant.activity.SettingDuedateActivity;
import com.selvebex.pregnantassistant.activity.SplashActivity;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A fresh install from the launcher to the home, with the due date picked on the way. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends StartTestBase {

	@Test
	public void freshInstallReachesHomeWithTheDueDateSet() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.splash_viewpager);
		// The guide has four pages; index 3 is the last one, the only page that shows the enter
		// button.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// The pager creates the last page's view after the page change, so the test waits until
		// lookup finds its button.
		waitFor(() -> lastPageButton(pager) != null);
		lastPageButton(pager).performClick();
		// Pressing the enter button clears the first-splash flag, so later launches skip the
		// guide.
		assertFalse(UiConfig.isFirstShowSplash());
		Intent intent = next(splash);
		assertEquals(FirstEntryActivity.class.getName(), intent.getComponent().getClassName());

		FirstEntryActivity entry = Robolectric.buildActivity(FirstEntryActivity.class, intent).setup().get();
		intent = next(entry);
		assertEquals(LoginSetupActivity.ACTION_SETUP_WITH_LOGIN, intent.getAction());

		LoginSetupActivity setup = Robolectric.buildActivity(LoginSetupActivity.class, intent).setup().get();
		// Skipping the login leads on to the choice between pregnant and baby-born.
		setup.findViewById(R.id.login_setup_skip_btn).performClick();
		setup.findViewById(R.id.login_setup_pregnant_btn).performClick();
		// Mode 1 is what the pregnant choice stores; the install time is set at the same step.
		assertEquals(1, UserConfig.getUserData().getMode());
		assertTrue(UiConfig.getInstallTime() > 0);
		intent = next(setup);
		assertEquals(SettingDuedateActivity.class.getName(), intent.getComponent().getClassName());

		// due in 100 days: today is day 180 of 280, week 25 day 5
		String due = dayFromToday(100);
		SettingDuedateActivity picker = Robolectric.buildActivity(SettingDuedateActivity.class, intent).setup().get();
		((DatePicker) picker.findViewById(R.id.setting_duedate_datepicker)).updateDate(
				Integer.parseInt(due.substring(0, 4)), Integer.parseInt(due.substring(5, 7)) - 1,
				Integer.parseInt(due.substring(8)));
		// The picker mirrors the chosen date into its text field in the same format as the due
		// string.
		assertEquals(due, text(picker, R.id.settinglogin_center_l1_et_date));
		picker.findViewById(R.id.settinglogin_center_l1_ib).performClick();
		intent = next(picker);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The due date is stored in UserConfig's user data, which is read back here as a string.
		assertEquals(due, UserConfig.getUserData().getDuedateString());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("25", text(home, R.id.main_week_week_tv));
		assertEquals("5", text(home, R.id.main_week_day_tv));
		// This field shows days left until the due date, 100, not days passed.
		assertEquals("100", text(home, R.id.main_day_day_tv));
		assertEquals("35.3", text(home, R.id.main_height_value_tv));
		assertEquals("731", text(home, R.id.main_weight_value_tv));
		assertEquals("宝宝跟一棵花椰菜一样大", text(home, R.id.main_babyshape_tv));
	}

	/** The button of the guide page that shows it (only the last page does). */
	static View lastPageButton(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.findViewById(R.id.splash_ly).getVisibility() == View.VISIBLE) {
				return page.findViewById(R.id.splash_ib);
			}
		}
		return null;
	}
}
