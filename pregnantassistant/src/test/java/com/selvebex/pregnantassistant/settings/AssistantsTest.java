/*
 * Checks that each tile on the assistants screen starts the activity and action listed in TILES,
 * and that the 40-week chart gets a week number worked out from the stored due date. Each check
 * stores a due date through UiConfig, builds the screen, clicks a tile and reads the start
 * Robolectric recorded. Because reading a start consumes it, every click yields that tile's own
 * intent.
 */
package com.selvebex.pregnantassistant.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.AssistantsActivity;
import com.selvebex.pregnantassistant.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssistantsTest {

	/**
	 * This prefix is prepended to both the class names and the action names in TILES before they
	 * are compared.
	 */
	private static final String A = "com.selvebex.pregnantassistant.";

	/** Tile id, the screen it opens, and the action for the tool pages (null for the others). */
	private static final Object[][] TILES = {
			{ R.id.assistants_hcgcankao_ly, "activity.WebViewActivity", "ACTION_TOOLS_TOOL_HCG" },
			{ R.id.assistants_yuntong_ly, "activity.WebViewActivity", "ACTION_TOOL_YUNTONG" },
			{ R.id.assistants_taiertizhong_ly, "activity.WebViewActivity", "ACTION_TOOL_TAIERTIZHONG" },
			{ R.id.assistants_bichaodan_ly, "activity.WebViewActivity", "ACTION_TOOL_BCHAODAN" },
			{ R.id.assistants_yunqitizhong_ly, "activity.WebViewActivity", "ACTION_TOOL_YUNQITIZHONG" },
			{ R.id.assistants_taierfayupingce_ly, "activity.WebViewActivity", "ACTION_TOOL_TAIERFAYUPINGCE" },
			{ R.id.assistants_yunqijisuanqi_ly, "activity.WebViewActivity", "ACTION_TOOL_YUNQIJISUANQI" },
			{ R.id.assistants_shengnanshengnv_ly, "activity.WebViewActivity", "ACTION_MEASURE_SHENGNANSHENGNV" },
			{ R.id.assistants_tangshaicha_ly, "activity.WebViewActivity", "ACTION_MEASURE_TANGSHAICHA" },
			{ R.id.assistants_sishizhoufayu_ly, "activity.WebViewActivity", "ACTION_TOOL_TAIERFAYUTU" },
			{ R.id.assistants_yunmariji_ly, "activity.YmrjMainActivity", null },
			{ R.id.assistants_daichanbao_ly, "dcb.DcbMainActivity", null },
			{ R.id.assistants_chanjianrili_ly, "activity.CjrlMainActivity", null },
			{ R.id.assistants_bunengchi_ly, "activity.BncMainActivity", null },
			{ R.id.assistants_gongsuo_ly, "activity.GsMainActivity", null },
			{ R.id.assistants_duxingjilu_ly, "activity.DxjlMainActivity", null },
			{ R.id.assistants_zuoyuezi_ly, "activity.ZyzMainActivity", null },
			{ R.id.assistants_taidong_ly, "activity.TdMainActivity", null },
			{ R.id.assistants_cjda_ly, "activity.CjdaMainActivity", null },
			{ R.id.assistants_ymtc_ly, "activity.YmtcBindActivity", null },
			{ R.id.assistants_ymkk_ly, "activity.YmkkMainActivity", null },
			{ R.id.assistants_taimengjiemeng_ly, "activity.TmjmMainActivity", null } };

	/**
	 * This returns null if the click started nothing, and the caller's getComponent then throws.
	 */
	private static Intent click(AssistantsActivity tools, int tile) {
		tools.findViewById(tile).performClick();
		return shadowOf(tools).getNextStartedActivity();
	}

	/** Every tile opens its declared screen; the tool pages are told apart by the action. */
	@Test
	public void everyTileOpensItsScreen() throws PackageManager.NameNotFoundException {
		// The due date is stored as a yyyy-MM-dd string 137 days past today, so 280 - 137 = 143
		// days have passed, and 143 / 7 rounds down to week 20.
		UiConfig.setDueDate(CommonUtil.LongTime2StringTime("yyyy-MM-dd", CommonUtil.getToadyLongTime() + 137 * CommonUtil.dayTimeInMillis));
		AssistantsActivity tools = Robolectric.buildActivity(AssistantsActivity.class).setup().get();
		for (Object[] tile : TILES) {
			Intent intent = click(tools, (Integer) tile[0]);
			assertEquals(A + tile[1], intent.getComponent().getClassName());
			// getActivityInfo throws NameNotFoundException for an undeclared component, which
			// fails the test, so each target must be in the manifest.
			assertNotNull(tools.getPackageManager().getActivityInfo(intent.getComponent(), 0));
			// Tiles with a null action expect the intent to carry no action at all.
			assertEquals(tile[2] == null ? null : A + tile[2], intent.getAction());
		}
		// Due in 137 days: day 143 of the 280, week 20.
		assertEquals(20, click(tools, R.id.assistants_sishizhoufayu_ly).getIntExtra("week", -1));
	}

	/** Outside the 280 days of the pregnancy (due date passed) the 40-week chart opens at week 40. */
	@Test
	public void weekFortyOutsideThePregnancy() {
		// A due date three days ago puts today at day 283, past the 280 days, which is the case
		// the week-40 fallback covers.
		UiConfig.setDueDate(CommonUtil.LongTime2StringTime("yyyy-MM-dd", CommonUtil.getToadyLongTime() - 3 * CommonUtil.dayTimeInMillis));
		AssistantsActivity tools = Robolectric.buildActivity(AssistantsActivity.class).setup().get();
		assertEquals(40, click(tools, R.id.assistants_sishizhoufayu_ly).getIntExtra("week", -1));
	}
}
