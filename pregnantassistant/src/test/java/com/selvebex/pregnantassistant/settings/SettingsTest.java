/*
 * Robolectric tests that drive the settings screen and the screens it opens, then check what each
 * one stores or shows. A due date picked through the date picker is saved in UiConfig, shown again
 * in its settings row after a resume, and turned into the home screen's week. The update check is
 * run once while the package's version is older than the server's and once after it matches. The
 * account row is checked logged out and logged in, and the about row is checked for the version.
 * Two helpers read a row's detail text and poll the main looper for background results.
 */
package com.selvebex.pregnantassistant.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.MainActivity;
import com.selvebex.pregnantassistant.activity.NewVersionDialogActivity;
import com.selvebex.pregnantassistant.activity.SettingAboutActivity;
import com.selvebex.pregnantassistant.activity.SettingDuedateActivity;
import com.selvebex.pregnantassistant.activity.SettingsActivity;
import com.selvebex.pregnantassistant.activity.UserAccountActivity;
import com.selvebex.pregnantassistant.activity.YmtcBindActivity;
import com.selvebex.pregnantassistant.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Each settings row has its own settings_detail child, so the lookup first finds the row by
	 * the given id and then searches only inside that row.
	 */
	private static String detail(Activity a, int item) {
		return ((TextView) a.findViewById(item).findViewById(R.id.settings_detail)).getText().toString();
	}

	/** Waits (at most 10 s) for a background task's answer to reach the main thread. */
	private static <T> T await(Supplier<T> result) throws InterruptedException {
		// A null from the supplier means "not yet", so callers map a false result to null, as in
		// `isFinishing() ? true : null`.
		T value = null;
		// The loop runs at most 100 times with a 100 ms sleep, which gives the 10 s limit; on
		// timeout the last value, null, is returned.
		for (int i = 0; i < 100 && value == null; i++) {
			Thread.sleep(100);
			// Idling the main looper runs the callbacks that background work has posted, so the
			// supplier can see their effects.
			shadowOf(Looper.getMainLooper()).idle();
			value = result.get();
		}
		return value;
	}

	/** A due date picked from the settings is stored, shown on return and gives the home its week. */
	@Test
	public void changedDueDateReachesTheHome() throws Exception {
		// The row is checked against this stored value before anything is changed, which shows
		// that the screen reads UiConfig on setup.
		UiConfig.setDueDate("2030-01-01");
		// The controller is kept so that the same activity can be paused and resumed later, making
		// it reload its rows.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		assertEquals("2030-01-01", detail(settings, R.id.settings_item_duedate));
		settings.findViewById(R.id.settings_item_duedate).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingDuedateActivity.class.getName(), intent.getComponent().getClassName());
		// The picker is then built from this very intent, so it runs with the action the settings
		// row sent.
		assertEquals("com.selvebex.pregnantassistant.ACTION_NORMAL_SETTINGDUEDATE", intent.getAction());

		// Due in 137 days: day 143 of 280, week 20.
		Calendar due = Calendar.getInstance();
		// Adding 137 whole days to today's time keeps the arithmetic in days; the formatted string
		// is the value the picker must store.
		due.setTimeInMillis(CommonUtil.getToadyLongTime() + 137 * CommonUtil.dayTimeInMillis);
		String dueText = CommonUtil.LongTime2StringTime("yyyy-MM-dd", due.getTimeInMillis());
		// Calendar.MONTH is zero-based, which is the same convention DatePicker.updateDate uses,
		// so the month is passed unchanged.
		final SettingDuedateActivity picker = Robolectric.buildActivity(SettingDuedateActivity.class, intent).setup().get();
		((DatePicker) picker.findViewById(R.id.setting_duedate_datepicker)).updateDate(due.get(Calendar.YEAR),
				due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.settinglogin_center_l1_ib).performClick();
		// The confirm button finishes the picker only after its work is done, so the test polls
		// instead of checking right after the click.
		assertTrue(await(() -> picker.isFinishing() ? true : null));
		assertEquals(dueText, UiConfig.getDueDate());

		// Pausing and resuming makes the settings screen read the stored due date again.
		controller.pause().resume();
		assertEquals(dueText, detail(settings, R.id.settings_item_duedate));
		// A new home activity reads the same stored date, so its week label follows from the 137
		// days left.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("20", ((TextView) home.findViewById(R.id.main_week_week_tv)).getText().toString());
	}

	/** The update check opens the new-version dialog while the server has a newer version, else says so. */
	@Test
	public void updateCheck() throws Exception {
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// This text is read from the installed package's version before any server answer arrives.
		assertEquals("V1.0", detail(settings, R.id.settings_item_checkupdate));
		settings.findViewById(R.id.settings_item_checkupdate).performClick();
		// The server check runs in the background, so the dialog's intent only appears after
		// polling.
		Intent dialog = await(() -> shadowOf(settings).getNextStartedActivity());
		assertEquals(NewVersionDialogActivity.class.getName(), dialog.getComponent().getClassName());
		// The dialog gets the server's version as a "version" extra and builds its heading from
		// it.
		assertEquals("1.1", dialog.getStringExtra("version"));
		NewVersionDialogActivity newVersion = Robolectric.buildActivity(NewVersionDialogActivity.class, dialog).setup().get();
		assertEquals("发现新版本 V1.1", ((TextView) newVersion.findViewById(R.id.new_version_tv)).getText().toString());
		newVersion.findViewById(R.id.new_version_update_btn).performClick();
		Intent download = shadowOf(newVersion).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.app.example/download/pregnantassistant-1.1.apk", download.getDataString());

		// Editing Robolectric's package info makes the app's next read of its own version return
		// 1.1, which equals the server's version.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.1";
		settings.findViewById(R.id.settings_item_checkupdate).performClick();
		// With equal versions, no dialog is started; a toast is shown instead, and it is awaited
		// because it also follows the background check.
		assertEquals("当前版本已为最新版本", await(ShadowToast::getTextOfLatestToast));
	}

	/** Account opens the bind screen (then the account) until logged in, the account screen after; about shows the version. */
	@Test
	public void accountAndAboutRows() {
		// An empty token counts as logged out for the account row.
		UiConfig.setYmtcWxToken("");
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		assertEquals(settings.getString(R.string.settings_account_not_login_tv), detail(settings, R.id.settings_item_account));
		settings.findViewById(R.id.settings_item_account).performClick();
		Intent bind = shadowOf(settings).getNextStartedActivity();
		assertEquals(YmtcBindActivity.class.getName(), bind.getComponent().getClassName());
		// The bind screen gets the class name of the screen to open after binding as the
		// "login_jump" extra.
		assertEquals(UserAccountActivity.class.getName(), bind.getStringExtra("login_jump"));

		UiConfig.setYmtcWxToken("token-b");
		UiConfig.setWechartLoginUserName("Mia");
		// The resume makes the account row read the new token and user name again, so it shows the
		// name instead of the not-logged-in text.
		controller.pause().resume();
		assertEquals("Mia", detail(settings, R.id.settings_item_account));
		settings.findViewById(R.id.settings_item_account).performClick();
		assertEquals(UserAccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.settings_item_about).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingAboutActivity.class.getName(), about.getComponent().getClassName());
		SettingAboutActivity aboutScreen = Robolectric.buildActivity(SettingAboutActivity.class, about).setup().get();
		// The about screen shows the same version text as the update row.
		assertEquals("V1.0", ((TextView) aboutScreen.findViewById(R.id.about_version_tv)).getText().toString());
	}
}
