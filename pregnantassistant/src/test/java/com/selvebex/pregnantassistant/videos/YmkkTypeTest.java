/*
 * Drives the video screens under Robolectric: each test opens the video home with
 * Videos.openFromHome, reaches a category through category(), and checks the started activity's
 * list rows, icons and toasts. category() needs the main video activity and returns the category
 * activity only once its list has rows or has been hidden, so later assertions see loaded data.
 * The second test also relies on stored state: a collect click in one screen must show in a
 * refetched list, in the collection screen and in ProviderUtil's stored collections, and
 * uncollecting there must empty all three.
 */
package com.selvebex.pregnantassistant.videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One category's videos, and my collection: collect in a list, find it in the collection, uncollect it there. */
@RunWith(RobolectricTestRunner.class)
public class YmkkTypeTest {

	/** Opens the category at this flat position of the categories page. */
	private static Activity category(Activity main, int group, int position) {
		// The right title button switches main to the categories page, which fills its adapter
		// later, so the wait on the group count has to come before expandGroup or the expand would
		// act on an empty adapter.
		main.findViewById(R.id.ymkk_title_right_tv).performClick();
		ExpandableListView all = (ExpandableListView) main.findViewById(R.id.fragment_expandablelist);
		Videos.waitFor(() -> all.getExpandableListAdapter().getGroupCount() > 0);
		all.expandGroup(group);
		// The position is a flat position over the visible rows, so it counts group header rows as
		// well as the children of expanded groups.
		all.performItemClick(null, position, 0);
		Activity type = Videos.start(shadowOf(main).getNextStartedActivity());
		// The wait ends on either loaded rows or a list set to GONE, because an empty category
		// hides its list instead of filling it.
		Videos.waitFor(() -> Videos.rows(list(type)) > 0 || list(type).getVisibility() == View.GONE);
		return type;
	}

	private static XListView list(Activity a) {
		return (XListView) a.findViewById(R.id.fragment_list);
	}

	/**
	 * Returns the drawable resource the row's collect icon was created from, which tells the
	 * collected image from the plain one.
	 */
	private static int collectIcon(XListView list, int i) {
		return shadowOf(((ImageView) Videos.row(list, i).findViewById(R.id.ymkk_collect_iv)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void categoryListsOnlyItsVideosNewestFirst() {
		Activity main = Videos.openFromHome();
		Activity type = category(main, 0, 1);
		assertEquals("孕期营养", ((TextView) type.findViewById(R.id.ymkk_title_tv)).getText().toString());
		XListView list = list(type);
		// Nine rows, with the first and last titles pinning the order from newest to oldest and
		// every row's subclass naming this category.
		assertEquals(9, Videos.rows(list));
		assertEquals("营养视频 33", Videos.title(list, 0));
		assertEquals("营养视频 5", Videos.title(list, 8));
		for (int i = 0; i < 9; i++) {
			assertEquals("孕期营养", Videos.text(list, i, R.id.ymkk_subclass_tv));
		}
		// a category without videos shows the no-record picture
		Activity empty = category(main, 2, 6);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.fragment_norecord_iv).getVisibility());
		assertEquals(View.GONE, list(empty).getVisibility());
	}

	@Test
	public void collectedInAListIsInMyCollectionAndStaysMarked() {
		Activity main = Videos.openFromHome();
		Activity type = category(main, 1, 5); // 新生儿护理
		XListView list = list(type);
		assertEquals("护理视频 31", Videos.title(list, 0));
		// Clicking the first row's collect icon collects it; the toast is awaited because the
		// collect finishes after the click returns.
		Videos.row(list, 0).findViewById(R.id.ymkk_collect_iv).performClick();
		Videos.waitFor(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.ymkk_collected, collectIcon(list, 0));

		// fetched again, the list still knows it is collected
		Activity again = category(main, 1, 5);
		assertEquals(R.drawable.ymkk_collected, collectIcon(list(again), 0));
		assertEquals(R.drawable.ymkk_collect, collectIcon(list(again), 1));

		// main's right image button opens the collection screen, whose list also loads later,
		// hence the wait for a row.
		main.findViewById(R.id.ymkk_right_ib).performClick();
		Activity mine = Videos.start(shadowOf(main).getNextStartedActivity());
		assertEquals("我的收藏", ((TextView) mine.findViewById(R.id.ymkk_title_tv)).getText().toString());
		XListView collection = list(mine);
		Videos.waitFor(() -> Videos.rows(collection) > 0);
		assertEquals(1, Videos.rows(collection));
		assertEquals("护理视频 31", Videos.title(collection, 0));

		Videos.row(collection, 0).findViewById(R.id.ymkk_collect_iv).performClick();
		// Uncollecting inside the collection removes the row; once the list is empty, the
		// no-record picture shows and the provider returns no collections, so the uncollect
		// reached storage.
		Videos.waitFor(() -> Videos.rows(collection) == 0);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.fragment_norecord_iv).getVisibility());
		assertEquals(0, ProviderUtil.getYmkkCollections(RuntimeEnvironment.getApplication().getContentResolver()).size());
	}
}
