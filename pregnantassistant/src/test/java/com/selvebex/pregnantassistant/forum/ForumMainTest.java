/*
 * Runs the forum home, YmtcMainActivity, against the forum server. Posts and praises are made
 * through Forum.server before the activity is built. The pager's pages are then read through page,
 * which finds a page's ListView, and row, which reads YmtcData from the adapter wrapped by the
 * header adapter. The tests cover the all timeline with a praise, the hot tab's order and unread
 * red point, and a refused token that clears itself and returns to bind.
 */
package com.selvebex.pregnantassistant.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.application.TestPaApplication;
import com.selvebex.pregnantassistant.activity.YmtcBindActivity;
import com.selvebex.pregnantassistant.activity.YmtcDetailActivity;
import com.selvebex.pregnantassistant.activity.YmtcMainActivity;
import com.selvebex.pregnantassistant.activity.YmtcMessageActivity;
import com.selvebex.pregnantassistant.activity.YmtcNewActivity;
import com.selvebex.pregnantassistant.date.YmtcData;
import com.selvebex.pregnantassistant.settings.UiConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 23: the forum home, its all and hot timelines from the server, praise, unread count, new post. */
@RunWith(RobolectricTestRunner.class)
public class ForumMainTest {

	/**
	 * Finds the list inside the pager's child at index; findViewById gives null while that child
	 * holds no such list, which is why the waits test for null first.
	 */
	private static ListView page(Activity main, int index) {
		android.support.v4.view.ViewPager pager = main.findViewById(R.id.ymtc_viewpager);
		return ((android.view.ViewGroup) pager.getChildAt(index)).findViewById(R.id.fragment_list);
	}

	/**
	 * The list has header views, so its adapter is a HeaderViewListAdapter. Item i of the wrapped
	 * adapter sits below the headers: the clicks on view position 1 act on row(all, 0).
	 */
	private static YmtcData row(ListView list, int i) {
		return (YmtcData) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	@Test
	public void allTimelineShowsTheServersPostsAndPraiseCountsThere() throws Exception {
		String token = Forum.newUser();
		String body = "All timeline " + System.nanoTime();
		// The cityName sent with the post appears as the row's second field.
		Forum.server("create_post", Forum.newUser(), "body", body, "cityName", "Ningbo");
		UiConfig.setYmtcWxToken(token);
		YmtcMainActivity main = Robolectric.buildActivity(YmtcMainActivity.class).setup().get();
		// More than one row means the server's feed has loaded, not only the new post.
		Forum.waitFor(() -> page(main, 0) != null && Forum.rows(page(main, 0)).size() > 1);
		ListView all = page(main, 0);
		List<String> rows = Forum.rows(all);
		assertTrue(rows.get(0), rows.get(0).startsWith(body + "|Ningbo|赞|0|评论|0|"));
		// This post is already on the server before the test runs.
		assertTrue(rows.toString().contains("Which week did the nausea stop for you?"));

		// praise the new post: the server counts it, the row shows 1
		View item = all.getAdapter().getView(1, null, all);
		item.findViewById(R.id.ymtc_ratings_ly).performClick();
		// The wait is on the data model first; the row text built from it is checked next.
		Forum.waitFor(() -> row(all, 0).getRatings() == 1);
		assertTrue(row(all, 0).isRatinged());
		assertTrue(Forum.rows(all).get(0).startsWith(body + "|Ningbo|赞|1|评论|0|")); // city, praises, comments
		JSONObject atServer = new JSONArray(Forum.server("get_post", token, "postId",
				String.valueOf(row(all, 0).getPostId()))).getJSONObject(0);
		assertEquals(1, atServer.getInt("praiseCount"));
		assertEquals(1, atServer.getInt("isPraise"));

		// a row opens the post's detail for result
		all.performItemClick(all.getAdapter().getView(1, null, all), 1, 0);
		// Index 0 is the data position of the row clicked at view position 1, so the detail can
		// hand its changes back to that row.
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(YmtcDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, detail.getIntExtra("index", -1));
	}

	@Test
	public void hotTabLoadsTheHotTimelineAndTheRedPointCountsUnreadMessages() throws Exception {
		String me = Forum.newUser();
		String postId = new JSONObject(Forum.server("create_post", me, "body", "Hot " + System.nanoTime()))
				.getString("postId");
		// A praise by another user gives the author one unread message.
		Forum.server("create_praise", Forum.newUser(), "postId", postId);
		UiConfig.setInstallTime(1000);
		UiConfig.setYmtcWxToken(me);
		YmtcMainActivity main = Robolectric.buildActivity(YmtcMainActivity.class).setup().get();
		// The title's right text switches to the hot timeline, read from the pager's page 1.
		main.findViewById(R.id.ymtc_title_right_tv).performClick();
		Forum.waitFor(() -> page(main, 1) != null && Forum.rows(page(main, 1)).size() > 1);
		ListView hot = page(main, 1);
		// Hot order: each row's praises plus comments are at least those of the next row.
		for (int i = 1; i < ((HeaderViewListAdapter) hot.getAdapter()).getWrappedAdapter().getCount(); i++) {
			YmtcData a = row(hot, i - 1), b = row(hot, i);
			assertTrue(a.getRatings() + a.getComments() >= b.getRatings() + b.getComments());
		}
		// one unread message (the praise): a red point "1" stands on the top-right button
		View anchor = main.findViewById(R.id.ymtc_right_ib);
		// The button's parent is expected to show only the count 1.
		Forum.waitFor(() -> Forum.texts((View) anchor.getParent()).equals("1|"));

		// Opening the top-right button and then the bottom add button leads to YmtcNewActivity,
		// started for result.
		main.findViewById(R.id.ymtc_right_ib).performClick();
		main.findViewById(R.id.ymrj_add_bottom_ib).performClick();
		assertEquals(YmtcNewActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(anchor.isShown());
	}

	@Test
	public void aRefusedTokenClearsItAndGoesBackToBind() {
		// The server knows no such token, so it refuses the screen's requests.
		UiConfig.setYmtcWxToken("expired-token");
		YmtcMainActivity main = Robolectric.buildActivity(YmtcMainActivity.class).setup().get();
		// every request that the screen sent is answered and its refusal handled within this test: the token
		// they clear is the app's stored one, which would by then be the next test's
		Forum.waitFor(() -> main.isFinishing() && !TestPaApplication.working(YmtcMainActivity.class.getName()));
		// Idling the main looper runs any posted callbacks before the stored token and the started
		// activities are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", UiConfig.getYmtcWxToken());
		Intent next = shadowOf(main).getNextStartedActivity();
		// Other activities may have been started first; they are skipped until the bind screen is
		// found.
		while (next != null && !YmtcBindActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(main).getNextStartedActivity();
		}
		assertTrue(next != null);
	}
}
