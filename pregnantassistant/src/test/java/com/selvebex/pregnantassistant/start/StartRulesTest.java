/*
 * Robolectric tests for the start rules outside the fresh-install path. The splash screen needs
 * two back presses to close while its guide shows, and finishes at once once the guide has been
 * seen. FirstEntryActivity picks its next screen from the install time, the user's mode and the
 * baby's gender, which route() sets before each launch. The typed due-date screen refuses to close
 * without a date, rejects an impossible date with a toast and stores a valid one.
 */
package com.selvebex.pregnantassistant.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.FirstEntryActivity;
import com.selvebex.pregnantassistant.activity.SettingDuedateETActivity;
import com.selvebex.pregnantassistant.activity.SplashActivity;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Later launches, the first entry's routing, leaving with back, the typed due date. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest extends StartTestBase {

	@Test
	public void laterLaunchGoesStraightOnAndBackTwiceWithin2sCloses() throws Exception {
		SplashActivity first = Robolectric.setupActivity(SplashActivity.class);
		first.onBackPressed();
		// The first back press only shows the exit toast and keeps the screen open.
		assertEquals(first.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		first.onBackPressed();
		// A second press soon after the first closes the screen.
		assertTrue(first.isFinishing());

		UiConfig.setFirstShowSplash(false);
		SplashActivity later = Robolectric.setupActivity(SplashActivity.class);
		// With the guide already seen, the splash finishes during setup and forwards to the first
		// entry screen.
		assertTrue(later.isFinishing());
		assertEquals(FirstEntryActivity.class.getName(), next(later).getComponent().getClassName());
	}

	/** Where the first entry goes, for the given install time, mode and baby gender. */
	private static Intent route(long installTime, int mode, int gender) throws Exception {
		// The three values are stored before the activity is built, because FirstEntryActivity
		// reads them during setup.
		UiConfig.setInstallTime(installTime);
		UserConfig.getUserData().setMode(mode);
		UserConfig.getUserData().setGenderBaby(gender);
		return next(Robolectric.setupActivity(FirstEntryActivity.class));
	}

	@Test
	public void firstEntryRoutesBySetupState() throws Exception {
		// Install time 0 means setup never finished, so login and setup both run.
		assertEquals(LoginSetupActivity.ACTION_SETUP_WITH_LOGIN, route(0, 0, 0).getAction());
		// A pregnancy setup, mode 1, needs nothing more and goes to the main menu.
		assertEquals(MainMenuActivity.class.getName(), route(1, 1, 0).getComponent().getClassName());
		// Mode 2 with a baby gender set is complete and goes to the main menu too.
		assertEquals(MainMenuActivity.class.getName(), route(1, 2, 1).getComponent().getClassName());
		// Mode 2 without a gender is incomplete and is sent back to setup only.
		assertEquals(LoginSetupActivity.ACTION_SETUP_ONLY_WITH_UPGRADE, route(1, 2, 0).getAction());
		// A set install time with mode 0 also goes to setup only.
		assertEquals(LoginSetupActivity.ACTION_SETUP_ONLY_WITH_UPGRADE, route(1, 0, 0).getAction());
	}

	@Test
	public void typedDueDateIsCheckedThenStored() throws Exception {
		SettingDuedateETActivity et = Robolectric.buildActivity(SettingDuedateETActivity.class,
				new Intent("com.selvebex.pregnantassistant.ACTION_NORMAL_SETTINGDUEDATE")).setup().get();
		// Without a date yet, back leaves the screen open.
		et.onBackPressed(); // no due date yet: stays
		assertFalse(et.isFinishing());
		((EditText) et.findViewById(R.id.sd_year_et)).setText("15");
		((EditText) et.findViewById(R.id.sd_month_et)).setText("2");
		((EditText) et.findViewById(R.id.sd_day_et)).setText("29"); // 2015 is no leap year
		et.findViewById(R.id.sd_confirm_btn).performClick();
		// The date is checked as a whole: 29 February fails for 2015, and the screen stays with an
		// error toast.
		assertEquals("请按照格式输入正确的预产期", ShadowToast.getTextOfLatestToast());
		((EditText) et.findViewById(R.id.sd_day_et)).setText("7");
		et.findViewById(R.id.sd_confirm_btn).performClick();
		// A valid date finishes the screen after storing, so the test waits for the finish.
		assertTrue(waitFor(() -> et.isFinishing()));
		assertEquals("2015-02-07", UserConfig.getUserData().getDuedateString());
	}
}
