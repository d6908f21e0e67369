/*
 * Drives the check-up calendar screens and the alarm receiver under Robolectric, then checks the
 * results in the content provider, the alarm manager, toasts and notifications. Before each test
 * the due date is set 100 days from today, and the check-up day is 10 days from today, so week
 * labels and reminder times follow from those two offsets. Background work is awaited with
 * waitFor, which polls, sleeping and running the main looper between checks. The last test inserts
 * vaccination rows straight through the provider and runs the scheduling task on them.
 */
package com.selvebex.pregnantassistant.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.CjrlDetailActivity;
import com.selvebex.pregnantassistant.activity.CjrlMainActivity;
import com.selvebex.pregnantassistant.activity.CjrlMyListActivity;
import com.selvebex.pregnantassistant.data.CjrlData;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.receiver.AlarmReceiver;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.Constants;

/** The check-up calendar: add a check-up, see it, the same day refused; its reminders and their notification. */
@RunWith(RobolectricTestRunner.class)
public class CjrlTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final long today = CommonUtil.getToadyLongTime();
	/**
	 * Ten days ahead puts the check-up in the future, so its evening-before reminder also lies
	 * ahead.
	 */
	private final long day = today + 10 * CommonUtil.dayTimeInMillis;

	@Before
	public void dueDate() {
		// The pregnancy week shown for a check-up is counted back from this date: 100 days before
		// the due date means 280 - 100 = 180 days along today.
		UiConfig.setDueDate(CommonUtil.LongTime2StringTime("yyyy-MM-dd", today + 100 * CommonUtil.dayTimeInMillis));
	}

	/**
	 * Polls up to 100 times, 50 ms apart, running the main looper each time, so about 5 s in all.
	 * The final assert fails the test if the condition never held, and a condition already true
	 * skips all waiting.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/**
	 * Sets the popup's date picker to the given time and confirms it; Calendar.MONTH is
	 * zero-based, as updateDate expects, so no month adjustment is made.
	 */
	private static void pickAndConfirm(android.view.View pop, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		((DatePicker) pop.findViewById(R.id.styled_date_picker_dp)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		pop.findViewById(R.id.confirm_ib).performClick();
	}

	@Test
	public void addACheckupSeeItAndTheSameDayIsRefused() throws Exception {
		final CjrlMyListActivity a = Robolectric.buildActivity(CjrlMyListActivity.class).setup().get();
		a.findViewById(R.id.cjrl_add_bottom_ib).performClick();
		// The popup window is found through the application's shadow, and its content view is kept
		// for the second add below.
		final android.view.View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pickAndConfirm(pop, day);
		final ListView list = (ListView) a.findViewById(R.id.cjrl_mylist_list);
		// Waiting on the child count as well makes sure the row is laid out, so getChildAt(0) is
		// not null.
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		String row = ((TextView) list.getChildAt(0).findViewById(R.id.cjrl_detaillist_item_name_tv)).getText().toString();
		// The check-up lies 90 days before the due date: 280 - 90 = 190 days, which is 27 weeks
		// and 1 day.
		assertEquals(CommonUtil.LongTime2StringTime("yyyy-MM-dd", day) + "  孕27周1天", row);
		// its reminders: the evening before at 20:00, the morning of the day at 7:00
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// day is midnight of the check-up day, so minus 4 h is 20:00 the evening before and plus 7
		// h is 07:00. Taking min and max makes the check independent of the order in which the
		// alarms were scheduled.
		assertEquals(java.util.Arrays.asList(day - 4 * 3600000L, day + 7 * 3600000L), java.util.Arrays.asList(
				Math.min(set.get(0).getTriggerAtMs(), set.get(1).getTriggerAtMs()),
				Math.max(set.get(0).getTriggerAtMs(), set.get(1).getTriggerAtMs())));

		a.findViewById(R.id.cjrl_add_bottom_ib).performClick();
		pickAndConfirm(pop, day);
		// The text is read from the app's own toast layout, not from a plain toast message.
		waitFor(() -> ShadowToast.getLatestToast() != null && "已有该日产检提醒,不可重复添加!".equals(
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
		// The refused add leaves the list at its one entry.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void mainScreenShowsTheNextCheckupAndItsDetails() throws Exception {
		// Inserted directly, without the add popup, so the main screen has one upcoming check-up
		// to show.
		ProviderUtil.addCjrlData(app.getContentResolver(), new CjrlData(0, String.valueOf(day)));
		final CjrlMainActivity a = Robolectric.buildActivity(CjrlMainActivity.class).setup().get();
		final TextView next = (TextView) a.findViewById(R.id.cjrl_mynextcj_tv);
		waitFor(() -> next.getText().toString().equals("下次产检：" + CommonUtil.LongTime2StringTime("yyyy-MM-dd", day)));
		// The fifth check-up item opens the detail screen, whose text must equal row 4
		// (zero-based), column 3 of the detail table.
		a.findViewById(R.id.cjrl_5cj_tv).performClick();
		// The started intent is passed unchanged to a new detail activity, so the extras the main
		// screen put in it are what select the text.
		Intent it = shadowOf(a).getNextStartedActivity();
		CjrlDetailActivity d = Robolectric.buildActivity(CjrlDetailActivity.class, it).setup().get();
		assertEquals(Constants.CJRL_WEEK_DEATIL[4][3],
				((TextView) d.findViewById(R.id.cjrl_detail_center_context)).getText().toString());
	}

	@Test
	public void reminderGivesANotificationThatOpensTheApp() throws Exception {
		ProviderUtil.addCjrlData(app.getContentResolver(), new CjrlData(0, String.valueOf(day)));
		// The broadcast is built by hand with the type extra of the check-up day's own reminder,
		// and the receiver is called directly instead of through the alarm manager.
		Intent alarm = new Intent("com.selvebex.pregnantassistant.CJRL_ALARM");
		alarm.putExtra("type", "com.selvebex.pregnantassistant.CJRL_NOTIFICATION_SECOND");
		new AlarmReceiver().onReceive(app, alarm);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.cjrl_noti_second_tv), shadowOf(n).getContentText().toString());
		// From Android 8 on a notification must name a channel; "reminders" is the one the
		// receiver posts to.
		assertEquals("reminders", n.getChannelId());
		// The target is read from the intent saved inside the notification's PendingIntent.
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// after the check-up day's reminder, the next check-up's are set
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Two alarms are both reminders of the one stored check-up, which is still ahead. The
		// scheduling may finish later, hence the wait.
		waitFor(() -> alarms.getScheduledAlarms().size() == 2);
	}

	@Test
	public void nextVaccinationReminderIsSetFromTheTable() throws Exception {
		long now = System.currentTimeMillis();
		// The first row is past and the second already given (status 1), so the first one still to
		// come and not given is the fourth at now + 2000000, earlier than the third at now +
		// 3000000. Because the rows are out of time order, the task must pick by time, not by row
		// order.
		Object[][] rows = { { "乙肝疫苗", 0, now - 1000 }, { "卡介苗", 1, now + 1000000 }, { "脊灰疫苗", 0, now + 3000000 },
				{ "百白破疫苗", 0, now + 2000000 } };
		for (Object[] row : rows) {
			android.content.ContentValues v = new android.content.ContentValues();
			v.put("name", (String) row[0]);
			v.put("status", (Integer) row[1]);
			v.put("notification_time", String.valueOf(row[2]));
			app.getContentResolver().insert(com.selvebex.pregnantassistant.provider.Provider.BbymColumns.CONTENT_URI, v);
		}
		// Only one alarm is expected, for the next vaccination alone.
		new com.selvebex.pregnantassistant.bbym.SchaduleYiMiaoAlarmTask(app).execute();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		waitFor(() -> alarms.getScheduledAlarms().size() == 1);
		// the first one still to come that is not given yet
		ShadowAlarmManager.ScheduledAlarm next = alarms.getScheduledAlarms().get(0);
		assertEquals(now + 2000000, next.getTriggerAtMs());
		// Firing the saved broadcast through the receiver gives the notification that names the
		// fourth row's vaccine.
		Intent fired = shadowOf(next.operation).getSavedIntent();
		new AlarmReceiver().onReceive(app, fired);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("宝宝该接种百白破疫苗了", shadowOf(n).getContentText().toString());
	}
}
