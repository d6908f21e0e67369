/*
 * Starts WebViewActivity with tool actions and checks the asset page its web view loads, its
 * title, the back key, and the add-to-home button. That button writes into the seven home slots
 * kept as JSON in UiConfig. The last test goes through CommonUtil.toolsClick, which maps a tool id
 * to the screen and extras to start.
 */
package com.selvebex.pregnantassistant.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.WebViewActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;

/** The web tools: each action loads its page, the 40-week one with the week; "add to home" fills a slot. */
@RunWith(RobolectricTestRunner.class)
public class ToolWebViewTest {

	/**
	 * Each action is the package name plus a suffix; a week of -1 means no week extra is put.
	 */
	private WebViewActivity start(String action, int week) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		it.setAction("com.selvebex.pregnantassistant." + action);
		if (week != -1) {
			it.putExtra("week", week);
		}
		return Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
	}

	private static String url(Activity a) {
		// The URL is the last one passed to loadUrl, read from the shadow, since nothing is
		// rendered.
		return shadowOf((WebView) a.findViewById(R.id.maindetail_bottom_webview)).getLastLoadedUrl();
	}

	@Test
	public void actionLoadsItsPageAndBackLeaves() throws Exception {
		WebViewActivity a = start("ACTION_TOOLS_TOOL_HCG", -1);
		assertEquals("file:///android_asset/hcg.html", url(a));
		assertEquals("孕妈HCG参考", ((TextView) a.findViewById(R.id.tools_title_tv)).getText().toString());
		// The asset list is non-empty and hcg.html opens, so the loaded URL points to a packaged
		// file.
		assertTrue(a.getAssets().list("").length > 0);
		a.getAssets().open("hcg.html").close();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void fortyWeekPageGetsTheWeek() {
		// The week extra becomes the page's query parameter.
		assertEquals("file:///android_asset/fayutu.html?week=12", url(start("ACTION_TOOL_TAIERFAYUTU", 12)));
		// an action that names no tool shows the 404 page, and back leaves it
		WebViewActivity a = start("ACTION_NONE", -1);
		assertEquals("file:///android_asset/404.html", url(a));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void addToHomeFillsTheFirstEmptySlot() throws Exception {
		// Slots 0 to 6, where -1 marks an empty slot. Slot 1 is the first -1, and slot 2 holds 0,
		// which is not treated as empty.
		UiConfig.setTools("{\"0\":100005,\"1\":-1,\"2\":0,\"3\":-1,\"4\":-1,\"5\":-1,\"6\":-1}");
		WebViewActivity a = start("ACTION_TOOL_YUNTONG", -1);
		assertTrue(a.findViewById(R.id.tools_addtomain_ib).isEnabled());
		a.findViewById(R.id.tools_addtomain_ib).performClick();
		JSONObject tools = new JSONObject(UiConfig.getTools());
		// The tool's id, 100002, goes into slot 1, and slot 2 keeps its 0.
		assertEquals(100002, tools.getInt("1"));
		assertEquals(0, tools.getInt("2"));
		// Once the tool is on the home screen, the button is disabled so it cannot be added twice.
		assertFalse(a.findViewById(R.id.tools_addtomain_ib).isEnabled());
		// a full home takes no more
		UiConfig.setTools("{\"0\":1,\"1\":2,\"2\":3,\"3\":4,\"4\":5,\"5\":6,\"6\":7}");
		start("ACTION_TOOL_BCHAODAN", -1).findViewById(R.id.tools_addtomain_ib).performClick();
		// With no -1 left, the JSON string stays exactly as it was set.
		assertEquals("{\"0\":1,\"1\":2,\"2\":3,\"3\":4,\"4\":5,\"5\":6,\"6\":7}", UiConfig.getTools());
	}

	@Test
	public void toolsClickOpensTheToolWithTheWeek() {
		Application app = RuntimeEnvironment.getApplication();
		// 100 days before the due date is 280 - 100 = 180 days along, which is 25 weeks and 5
		// days, so the whole weeks passed are 25.
		UiConfig.setDueDate(CommonUtil.LongTime2StringTime("yyyy-MM-dd",
				CommonUtil.getToadyLongTime() + 100 * CommonUtil.dayTimeInMillis));
		// 100011 opens the 40-week page with that week; 100004 opens a native screen, the hospital
		// bag.
		CommonUtil.toolsClick(app, 100011);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERFAYUTU", it.getAction());
		assertEquals(25, it.getIntExtra("week", -1));
		CommonUtil.toolsClick(app, 100004);
		assertEquals("com.selvebex.pregnantassistant.dcb.DcbMainActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
