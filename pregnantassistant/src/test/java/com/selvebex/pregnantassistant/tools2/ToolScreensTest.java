/*
 * Drives six tool screens and a few date helpers of CommonUtil through Robolectric. Each test
 * builds its activity with setup(), acts on its views and checks either the visible result or the
 * provider rows behind it. The row helper builds a list row straight from the adapter, so
 * assertions read what a user would see without layout or scrolling. Screens that fill their lists
 * off the main thread are polled with the base class's waitFor, which idles the main looper
 * between checks. The food search, the dream lookup and the movement count are asserted right
 * after the input, so they must update synchronously.
 */
package com.selvebex.pregnantassistant.tools2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.BncMainActivity;
import com.selvebex.pregnantassistant.activity.CjdaMainActivity;
import com.selvebex.pregnantassistant.activity.GsMainActivity;
import com.selvebex.pregnantassistant.activity.TdMainActivity;
import com.selvebex.pregnantassistant.activity.TmjmMainActivity;
import com.selvebex.pregnantassistant.activity.ZyzMainActivity;
import com.selvebex.pregnantassistant.data.TdInfo;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** The tool screens the home opens, each doing its job on the user's input. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest extends Tools2TestBase {

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Builds a fresh row with no view to recycle and reads one TextView of it by id, so the
	 * position need not be on screen.
	 */
	private static String row(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list).findViewById(id));
	}

	@Test
	public void contractionTimerGivesDurationAndInterval() throws Exception {
		GsMainActivity a = Robolectric.buildActivity(GsMainActivity.class).setup().get();
		View start = a.findViewById(R.id.gs_start_btn);
		start.performClick();
		assertEquals(a.getString(R.string.gs_stop_tv), text(start));
		// Robolectric's system clock moves only when advanced, so the two clicks are exactly 30 s
		// apart and the duration reads 00:30.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		start.performClick();
		assertEquals("00:30", text(a.findViewById(R.id.gs_duration_tv)));
		// 270 s more puts the second start 300 s after the first start, which the list shows as an
		// interval of 05:00.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(270));
		Thread.sleep(5);
		start.performClick();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(45));
		start.performClick();
		ListView list = (ListView) a.findViewById(R.id.gs_list);
		// The list fills in asynchronously; two rows mean both contractions were stored.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// newest first: 45 s long, 5 min after the start of the first one, which has no interval
		assertEquals("00:45", row(list, 0, R.id.gs_item_duration_tv));
		assertEquals("05:00", row(list, 0, R.id.gs_item_interval_tv));
		assertEquals("00:30", row(list, 1, R.id.gs_item_duration_tv));
		assertEquals("--", row(list, 1, R.id.gs_item_interval_tv));
	}

	@Test
	public void fetalMovementsCountTodayByHour() {
		// One movement 1 s before today's midnight belongs to yesterday and must not add to
		// today's count.
		ProviderUtil.addTd(cr, 0, CommonUtil.getToadyLongTime() - 1000, 1); // yesterday
		TdMainActivity a = Robolectric.buildActivity(TdMainActivity.class).setup().get();
		TextView count = (TextView) a.findViewById(R.id.td_count_tv);
		// The count label is a fixed prefix plus today's number, and it starts at 0 despite the
		// earlier row.
		assertEquals(a.getString(R.string.td_count_tv) + "0", count.getText().toString());
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.td_click_btn).performClick();
		}
		assertEquals(a.getString(R.string.td_count_tv) + "3", count.getText().toString());
		// the chart's data: today's current hour holds the three
		ArrayList<TdInfo> hours = ProviderUtil.getTdInfosOfDay(cr, CommonUtil.getToadyLongTime());
		assertEquals(1, hours.size());
		assertEquals(3, hours.get(0).getValue());
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The hour is read from characters 11 and 12 of the entry's time text and compared with
		// the current hour of day.
		assertEquals(hour, Integer.parseInt(hours.get(0).getTime().substring(11, 13)));
	}

	@Test
	public void checkArchiveRecordIsListed() throws Exception {
		CjdaMainActivity a = Robolectric.buildActivity(CjdaMainActivity.class).setup().get();
		EditText value1 = (EditText) a.findViewById(R.id.cjda_value1_et);
		// The second value field stays hidden until the type at spinner position 1 is chosen; the
		// spinner's listener runs through the looper, hence the wait.
		assertEquals(View.GONE, value1.getVisibility());
		((Spinner) a.findViewById(R.id.cjda_type_sp)).setSelection(1);
		waitFor(() -> value1.getVisibility() == View.VISIBLE);
		((EditText) a.findViewById(R.id.cjda_value_et)).setText("120");
		// Saving with only the first value shows the error toast and adds no row.
		a.findViewById(R.id.cjda_add_btn).performClick();
		// blood pressure needs both values
		assertEquals(a.getString(R.string.cjda_error_null), ShadowToast.getTextOfLatestToast());
		value1.setText("80");
		a.findViewById(R.id.cjda_add_btn).performClick();
		ListView list = (ListView) a.findViewById(R.id.cjda_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The two values are shown joined by a slash, and the row's type text is entry 1 of the
		// type array.
		assertEquals("120/80", row(list, 0, R.id.cjda_item_value_tv));
		assertEquals(a.getResources().getStringArray(R.array.cjda_types)[1], row(list, 0, R.id.cjda_item_type_tv));
		// The date column holds only the day, as yyyy-MM-dd, of the moment the record was added.
		assertEquals(CommonUtil.LongTime2StringTime("yyyy-MM-dd", System.currentTimeMillis()), row(list, 0, R.id.cjda_item_time_tv));
	}

	@Test
	public void foodListIsSearchable() {
		BncMainActivity a = Robolectric.buildActivity(BncMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.bnc_list);
		// With no search text, every entry of the food array is listed.
		assertEquals(a.getResources().getStringArray(R.array.bnc_foods).length, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.bnc_search_et)).setText("鱼");
		// Only names containing the search text stay, in array order; these counts hold only for
		// the bundled array.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("生鱼片", row(list, 0, R.id.bnc_item_name_tv));
		assertEquals("不能吃", row(list, 0, R.id.bnc_item_verdict_tv));
		assertEquals("三文鱼", row(list, 1, R.id.bnc_item_name_tv));
		((EditText) a.findViewById(R.id.bnc_search_et)).setText("汽水");
		// A text that matches nothing leaves the list empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void confinementTopicShowsItsText() {
		ZyzMainActivity a = Robolectric.buildActivity(ZyzMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.zyz_list);
		// Position and id are both 2, and the content view must then show entry 2 of the texts
		// array, the same index.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(a.getResources().getStringArray(R.array.zyz_texts)[2], text(a.findViewById(R.id.zyz_content_tv)));
	}

	@Test
	public void dreamKeywordGivesItsReading() {
		TmjmMainActivity a = Robolectric.buildActivity(TmjmMainActivity.class).setup().get();
		EditText key = (EditText) a.findViewById(R.id.tmjm_keyword_et);
		TextView result = (TextView) a.findViewById(R.id.tmjm_result_tv);
		// The keyword sits inside a longer sentence, so the lookup must find a known key within
		// the input; the reading starts with that key and a full-width colon.
		key.setText("梦见一条大蛇");
		a.findViewById(R.id.tmjm_search_btn).performClick();
		assertTrue(result.getText().toString().startsWith("蛇："));
		key.setText("汽车");
		a.findViewById(R.id.tmjm_search_btn).performClick();
		// An input containing no known key gives the none message.
		assertEquals(a.getString(R.string.tmjm_none_tv), result.getText().toString());
		key.setText("");
		a.findViewById(R.id.tmjm_search_btn).performClick();
		// An empty input gives the prompt to type something instead of a lookup.
		assertEquals(a.getString(R.string.tmjm_input_tv), result.getText().toString());
	}

	@Test
	public void weekLabelsAndDiaryDate() {
		long day = CommonUtil.dayTimeInMillis;
		// The first day is 280 days before the due date: for 2026-10-10 that is 2026-01-03, which
		// the last assertion also relies on.
		long first = CommonUtil.StringTime2LongTime("yyyy-MM-dd", "2026-10-10") - 280 * day;
		assertEquals("孕0周0天", CommonUtil.getDueDate(first, "2026-10-10"));
		// 73 days and 15 hours after the first day is 10 whole weeks and 3 days; hours within a
		// day do not change the label.
		assertEquals("孕10周3天", CommonUtil.getDueDate(first + 73 * day + 15 * 3600000, "2026-10-10"));
		// 279 days and 23 hours is the last moment that still gets a label, 39 weeks 6 days.
		assertEquals("孕39周6天", CommonUtil.getDueDate(first + 279 * day + 23 * 3600000, "2026-10-10"));
		// outside the pregnancy: no label
		assertEquals("", CommonUtil.getDueDate(first - 1, "2026-10-10"));
		// Labels therefore cover the half-open range from the first day to 280 days later; 1 ms
		// before it, or day 280 itself, gives an empty string.
		assertEquals("", CommonUtil.getDueDate(first + 280 * day, "2026-10-10"));
		// The diary format prints year, month and day with a 24-hour time, so 15 hours after the
		// first day reads 15:00 on 2026-01-03.
		assertEquals("2026年01月03日 15:00", CommonUtil.LongTime2YmrjTime(first + 15 * 3600000));
	}
}
