/*
 * Checks the video section's home screen against the live server: the paged list of latest videos,
 * pull to refresh, the categories tab, the collection button and the offline case. Paging is
 * driven through the list's footer and refreshing through synthetic touch events on the custom
 * XListView. Videos.rows counts only the wrapped adapter's video rows, without the header and
 * footer. A separate test builds the screen from a saved state bundle and destroys it.
 */
package com.selvebex.pregnantassistant.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmkkMainActivity;
import com.selvebex.pregnantassistant.activity.YmkkTypeDetailActivity;
import com.selvebex.pregnantassistant.views.XListView;

import org.robolectric.android.controller.ActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The video section's home: the latest videos page by page, pull to refresh, and all categories. */
@RunWith(RobolectricTestRunner.class)
public class YmkkMainTest {

	@Test
	public void latestVideosInOrderLoadMoreAppendsUntilTheEnd() {
		Activity a = Videos.openFromHome();
		XListView list = (XListView) a.findViewById(R.id.fragment_list);
		Videos.waitFor(() -> Videos.rows(list) > 0);
		// the server's 35 videos, newest first, 30 a page
		assertEquals(30, Videos.rows(list));
		assertEquals("胎教视频 34", Videos.title(list, 0));
		assertEquals("营养视频 33", Videos.title(list, 1));
		assertEquals("65次播放", Videos.text(list, 29, R.id.ymkk_viedo_count_tv)); // video 5
		assertEquals("01:35", Videos.text(list, 29, R.id.ymkk_viedo_vtime_tv));

		// The footer tap fetches page 2 and appends it after page 1, so rows 30 to 34 are the five
		// oldest videos.
		Videos.loadMore(list);
		Videos.waitFor(() -> Videos.rows(list) > 30);
		assertEquals(35, Videos.rows(list));
		assertEquals("胎教视频 34", Videos.title(list, 0));
		assertEquals("辅食视频 4", Videos.title(list, 30));
		assertEquals("播放器演示", Videos.title(list, 34));

		// A further tap with nothing left shows the end toast and adds no rows.
		Videos.loadMore(list);
		Videos.waitFor(() -> "没有更多视频了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(35, Videos.rows(list));

		// pulled down at the top and released, the list starts again at the first page
		long t = SystemClock.uptimeMillis();
		// Touches go straight to onTouchEvent: down at y 100, a 300-pixel drag downward, then up,
		// all at the same x.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		// A refresh replaces the list with page 1, so the count drops from 35 back to 30.
		Videos.waitFor(() -> Videos.rows(list) == 30);
		assertEquals(30, Videos.rows(list));
	}

	@Test
	public void aScreenRestoredAfterRotationClosesCleanly() {
		ActivityController<YmkkMainActivity> c = Robolectric.buildActivity(YmkkMainActivity.class).setup();
		Bundle state = new Bundle();
		c.saveInstanceState(state);
		// A second screen is created from the first screen's saved bundle and destroyed without
		// being started; it must then report that it is finishing.
		YmkkMainActivity restored = Robolectric.buildActivity(YmkkMainActivity.class).create(state).destroy().get();
		assertTrue(restored.isFinishing());
	}

	@Test
	public void categoriesShowServerTypesAndChildOpensItsList() {
		Activity a = Videos.openFromHome();
		a.findViewById(R.id.ymkk_title_right_tv).performClick();
		// The selected tab's title turns opaque red.
		assertEquals(0xffff0000, ((TextView) a.findViewById(R.id.ymkk_title_right_tv)).getCurrentTextColor());
		ExpandableListView all = (ExpandableListView) a.findViewById(R.id.fragment_expandablelist);
		Videos.waitFor(() -> all.getExpandableListAdapter().getGroupCount() > 0);
		// The server's categories arrive as three groups, with the first one shown expanded.
		assertEquals(3, all.getExpandableListAdapter().getGroupCount());
		assertTrue(all.isGroupExpanded(0));
		// The child view is built straight from the adapter, with no view to recycle.
		TextView count = (TextView) all.getExpandableListAdapter().getChildView(0, 0, false, null, all)
				.findViewById(R.id.ymkk_subclass_count_tv);
		assertEquals("9个视频", count.getText().toString());

		// In flat positions, group 0's header is 0 and its children are 1 and 2, which is why
		// position 2 picks its second child.
		all.performItemClick(null, 2, 0); // group 0, its second child
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(YmkkTypeDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(YmkkTypeDetailActivity.YMKK_TYPE_SUBTYPE, it.getIntExtra("type", 0));
		assertEquals(1, it.getIntExtra("groupType", 0));
		// The child's group number, subtype number and name are passed on to the category list.
		assertEquals(102, it.getIntExtra("subType", 0));
		assertEquals("孕期运动", it.getStringExtra("name"));

		a.findViewById(R.id.ymkk_right_ib).performClick();
		// The right image button opens the same category screen in collection mode.
		assertEquals(YmkkTypeDetailActivity.YMKK_TYPE_COLLECTION, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
	}

	@Test
	public void offlineSaysSoAndListsNothing() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the screen must list nothing and only report the error.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity a = Videos.openFromHome();
		// Waits for any toast, then checks that it is the error code 5 message.
		Videos.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.error_code_5), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Videos.rows((XListView) a.findViewById(R.id.fragment_list)));
	}
}
