/*
 * Robolectric tests for the home screen's rules, each set up by storing a due date in UiConfig so
 * that today falls on a chosen day of a 280-day pregnancy. They check which tool id fills each of
 * the seven slots by pregnancy stage, how the user's saved tools and tools marked new come first,
 * what tapping a slot opens, how stepping days stops at both ends, and the counts loaded from the
 * server.
 */
package com.selvebex.pregnantassistant.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.MainActivity;
import com.selvebex.pregnantassistant.activity.WebViewActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.views.RecommendationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home's rules: tool slots by stage and by the user's choice, stepping days, the server's counts. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends StartTestBase {

	/**
	 * The seven tool image views in slot order; an index into this array is the slot number used
	 * by slot().
	 */
	private static final int[] SLOTS = { R.id.main_tool_1_iv, R.id.main_tool_2_iv, R.id.main_tool_3_iv,
			R.id.main_tool_4_iv, R.id.main_tool_5_iv, R.id.main_tool_6_iv, R.id.main_tool_7_iv };

	/** Home with today on day index `day` of the pregnancy. */
	private static MainActivity homeOnDay(int day) {
		// The due date lies 280 minus `day` days ahead, so `day` days have passed; for day 30 it
		// is 250 days ahead, and 30 / 7 gives week 4.
		UiConfig.setDueDate(dayFromToday(280 - day));
		return Robolectric.setupActivity(MainActivity.class);
	}

	private static int slot(MainActivity home, int i) {
		// Returns the tool id that the slot's view was given, not anything drawn on screen.
		return ((RecommendationView) home.findViewById(SLOTS[i])).getType();
	}

	@Test
	public void toolSlotsFollowTheStageAtItsBounds() {
		// week: first tool of its stage set (stage sets begin at weeks 12, 20, 28)
		int[][] cases = { { 11, 100001 }, { 12, 100018 }, { 19, 100018 }, { 20, 100006 }, { 27, 100006 },
				{ 28, 100015 } };
		for (int[] c : cases) {
			// Each week is turned into days by multiplying by 7; for week 11 the due date is 203
			// days ahead, so week 11 falls just before the first stage bound.
			assertEquals("week " + c[0], c[1], slot(homeOnDay(c[0] * 7), 0));
		}
	}

	@Test
	public void usersToolsComeFirstAndNewToolsOnTop() {
		// The JSON maps slot indexes to tool ids, and -1 marks a slot the user left empty.
		UiConfig.setTools("{\"0\":100019,\"1\":100002,\"2\":-1,\"3\":-1,\"4\":-1,\"5\":-1,\"6\":-1}");
		MainActivity home = homeOnDay(30); // week 4: FIRST_TOOLS, which hold 100002 too
		// The two saved tools come first; the stage's own set fills the other five slots, and
		// 100002 appears only once although both lists hold it.
		int[] expected = { 100019, 100002, 100001, 100005, 100007, 100003, 100011 };
		for (int i = 0; i < 7; i++) {
			assertEquals("slot " + i, expected[i], slot(home, i));
		}
		// Setting both first times to now puts the two new tools, 100022 and 100023, ahead of the
		// saved tools, which move down by two slots.
		UiConfig.setTopYmtcFirstTime(System.currentTimeMillis());
		UiConfig.setTopYmkkFirstTime(System.currentTimeMillis());
		home = homeOnDay(30);
		assertEquals(100022, slot(home, 0));
		assertEquals(100023, slot(home, 1));
		assertEquals(100019, slot(home, 2));
		assertEquals(home.getString(R.string.tool_yunmatucao_tv), text(home, R.id.main_tool_1_tv));
		// the forum's time on top is over, the video section's is not
		UiConfig.setTopYmtcFirstTime(System.currentTimeMillis() - 1000L * 86400000);
		assertEquals(100023, slot(homeOnDay(30), 0));
	}

	@Test
	public void slotOpensItsTool() throws Exception {
		MainActivity home = homeOnDay(30);
		home.findViewById(R.id.main_tool_1_ly).performClick(); // HCG, a bundled web tool
		Intent intent = next(home);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.selvebex.pregnantassistant.ACTION_TOOLS_TOOL_HCG", intent.getAction());
		home.findViewById(R.id.main_tool_6_ly).performClick(); // 40-week development, with the week
		intent = next(home);
		assertEquals("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERFAYUTU", intent.getAction());
		// The extra is the current week, 30 / 7 = 4.
		assertEquals(4, intent.getIntExtra("week", -1));
	}

	@Test
	public void steppingDaysStopsAtTheEndsOfThePregnancy() {
		// Day 0 is the first day, so 280 days are left and the week is 0.
		MainActivity first = homeOnDay(0);
		assertEquals("0", text(first, R.id.main_week_week_tv));
		assertEquals("280", text(first, R.id.main_day_day_tv));
		assertEquals("0.0", text(first, R.id.main_height_value_tv));
		View prior = first.findViewById(R.id.main_date_prior_ib);
		prior.performClick();
		// Stepping back from day 0 is refused: the button is disabled and the day count stays at
		// 280.
		assertFalse(prior.isEnabled());
		assertEquals("280", text(first, R.id.main_day_day_tv));
		first.findViewById(R.id.main_date_posterior_ib).performClick();
		assertEquals("279", text(first, R.id.main_day_day_tv));
		// One step forward leaves day 0, so stepping back is allowed again.
		assertTrue(prior.isEnabled());

		// Day 279 is the last day with a step left: 280 - 279 = 1 day remaining.
		MainActivity last = homeOnDay(279);
		assertEquals("1", text(last, R.id.main_day_day_tv));
		View posterior = last.findViewById(R.id.main_date_posterior_ib);
		posterior.performClick();
		// Stepping to day 280 gives 280 / 7 = week 40.
		assertEquals("40", text(last, R.id.main_week_week_tv));
		assertEquals("51.6", text(last, R.id.main_height_value_tv));
		posterior.performClick();
		// A further step past day 280 disables the button and leaves the week unchanged.
		assertFalse(posterior.isEnabled());
		assertEquals("40", text(last, R.id.main_week_week_tv));
	}

	@Test
	public void homeShowsTheServersCounts() throws Exception {
		UiConfig.setYmtcWxToken("forum-token-1"); // two unread messages in forum.json
		MainActivity home = homeOnDay(100);
		assertTrue(waitFor(() -> "3".equals(text(home, R.id.main_nuanxin_tv)))); // three warm-time items
		// The unread count is drawn as a second child next to the first slot's icon, so the test
		// looks in the icon's parent for a child at index 1.
		ViewGroup badgeHolder = (ViewGroup) home.findViewById(R.id.main_tool_1_iv).getParent();
		assertTrue(waitFor(() -> badgeHolder.getChildCount() == 2
				&& "2".equals(((TextView) badgeHolder.getChildAt(1)).getText().toString())));
	}
}
