/*
 * Follows a video from the section's latest list into its detail screen and checks playback, the
 * server's play count, related videos, the category hand-back and collecting. Rows are opened by
 * clicking their inner layout and reading the Intent the list screen started, which Videos.start
 * then turns into a running activity. Each video must be registered with Videos.addMedia under
 * MEDIA plus its wid and .mp4 before the player asks for it. Play counts are read live from the
 * server before and after a play.
 */
package com.selvebex.pregnantassistant.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmkkDetailActivity;
import com.selvebex.pregnantassistant.activity.YmkkTypeDetailActivity;
import com.selvebex.pregnantassistant.date.YmkkData;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A video's screen: it plays through the player, counts one play, shows related videos, collects. */
@RunWith(RobolectricTestRunner.class)
public class YmkkDetailTest {

	/**
	 * Media URL prefix; a video's file URL is this plus its wid and .mp4.
	 */
	private static final String MEDIA = "http://media.ymkk.example/ymkk/video/";

	/** Taps row i of the latest videos. */
	private static Intent tapLatest(Activity main, int i) {
		XListView list = (XListView) main.findViewById(R.id.fragment_list);
		Videos.waitFor(() -> Videos.rows(list) > 0);
		// The click handler sits on the row's inner layout, not on the list item, so the row is
		// built from the adapter and that view is clicked.
		Videos.row(list, i).findViewById(R.id.ymkk_viedo_ly).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.ymkk_title_tv)).getText().toString();
	}

	private static int collectIcon(Activity a) {
		// Compares icons by the drawable resource they were created from, as recorded by
		// Robolectric's drawable shadow.
		return shadowOf(((ImageView) a.findViewById(R.id.ymkk_collect_iv)).getDrawable()).getCreatedFromResId();
	}

	private static ArrayList<YmkkData> collection() {
		return ProviderUtil.getYmkkCollections(RuntimeEnvironment.getApplication().getContentResolver());
	}

	@Test
	public void tappedVideoPlaysAndTheServerCountsOnePlay() throws Exception {
		Activity main = Videos.openFromHome();
		int before = Videos.playCount("ymkkvideo_32");
		// Row 2 of the newest-first list is video 32.
		Intent it = tapLatest(main, 2);
		assertEquals(YmkkDetailActivity.class.getName(), it.getComponent().getClassName());
		// 284000 ms is 4 min 44 s, hence /04:44.
		Videos.addMedia(MEDIA + "ymkkvideo_32.mp4", 284000);
		Activity detail = Videos.start(it);
		Videos.waitFor(() -> Videos.playerTime(detail).endsWith("/04:44"));
		// playing from the start (the test's clock may have moved a second on)
		assertTrue(Videos.playerTime(detail), Videos.playerTime(detail).matches("00:0\\d/04:44"));
		// The loading dialog must be dismissed once the player is prepared.
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		assertEquals("辅食视频 32", title(detail));
		assertEquals("辅食添加", ((TextView) detail.findViewById(R.id.ymkk_subclass_tv)).getText().toString());
		Videos.waitFor(() -> Videos.playCount("ymkkvideo_32") > before);
		// After the count rises, a short wait gives a duplicate count time to arrive, so the next
		// check catches a video counted twice.
		Thread.sleep(300);
		assertEquals(before + 1, Videos.playCount("ymkkvideo_32"));

		// related videos of the same category; a tapped one is fetched, counted once and played
		ListView links = (ListView) detail.findViewById(R.id.ymkk_detail_link_listview);
		assertEquals(3, links.getAdapter().getCount());
		int linkBefore = Videos.playCount("ymkkvideo_25");
		Videos.addMedia(MEDIA + "ymkkvideo_25.mp4", 235000);
		// Related row 0 is video 25; it plays in the same screen, so the title and player switch
		// in place, and 235000 ms reads as 03:55.
		links.performItemClick(null, 0, 0);
		Videos.waitFor(() -> Videos.playerTime(detail).endsWith("/03:55"));
		assertEquals("辅食视频 25", title(detail));
		Thread.sleep(300);
		assertEquals(linkBefore + 1, Videos.playCount("ymkkvideo_25"));

		// its category label hands the category back, and the section opens that category
		detail.findViewById(R.id.ymkk_subclass_tv).performClick();
		// The label finishes the screen with result code 10219; the test hands that result to the
		// list screen itself, under the Intent that started the detail.
		assertEquals(10219, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(it, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		Intent category = shadowOf(main).getNextStartedActivity();
		assertEquals(YmkkTypeDetailActivity.class.getName(), category.getComponent().getClassName());
		// The main screen opens the category taken from the result's data, here group 2 and
		// subtype 202.
		assertEquals(202, category.getIntExtra("subType", 0));
		assertEquals(2, category.getIntExtra("groupType", 0));
	}

	@Test
	public void collectedVideoOpensFromMyCollectionMarkedAndUncollects() {
		Activity main = Videos.openFromHome();
		// Row 5 of the latest list is video 29.
		Activity detail = Videos.start(tapLatest(main, 5));
		assertEquals("运动视频 29", title(detail));
		detail.findViewById(R.id.ymkk_collect_iv).performClick();
		// Collecting answers with a toast after a background write, so the test waits for that
		// toast text.
		Videos.waitFor(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.ymkk_collected, collectIcon(detail));
		assertEquals("ymkkvideo_29", collection().get(0).getWid());

		// opened from my collection the video is fetched again by its wid and still shows as collected
		main.findViewById(R.id.ymkk_right_ib).performClick();
		Activity mine = Videos.start(shadowOf(main).getNextStartedActivity());
		XListView list = (XListView) mine.findViewById(R.id.fragment_list);
		Videos.waitFor(() -> Videos.rows(list) > 0);
		Videos.row(list, 0).findViewById(R.id.ymkk_viedo_ly).performClick();
		Intent it = shadowOf(mine).getNextStartedActivity();
		// Rows of my collection start the detail with the collection type, which makes it fetch
		// the video again by wid; the title stays empty until that reply.
		assertEquals(YmkkDetailActivity.YMKK_DETAIL_TYPE_COLLECTION, it.getIntExtra("type", 0));
		Activity again = Videos.start(it);
		Videos.waitFor(() -> title(again).length() > 0);
		assertEquals("运动视频 29", title(again));
		assertEquals(R.drawable.ymkk_collected, collectIcon(again));
		again.findViewById(R.id.ymkk_collect_iv).performClick();
		Videos.waitFor(() -> "已取消收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Uncollecting removes the only stored collection row.
		assertEquals(0, collection().size());
	}
}
