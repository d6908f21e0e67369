/*
 * Walks the hospital-bag screens: the category list adds its first item to the user's bag, the bag
 * screen ticks it, and a fresh bag screen reads the tick back from the provider. Each screen is
 * built from the intent the previous one started. Store writes are awaited by polling, or by a
 * fixed pause with the main looper run. The bag screen reports a change through its result code,
 * so the test checks that the code is set after a tick and not on a plain reopen.
 */
package com.selvebex.pregnantassistant.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.DcbMyListActivity;
import com.selvebex.pregnantassistant.dcb.DcbDetailListActivity;
import com.selvebex.pregnantassistant.dcb.DcbMainActivity;
import com.selvebex.pregnantassistant.provider.ProviderUtil;

/** The hospital bag: put an item in my bag, tick it, and it is still ticked when the bag is opened again. */
@RunWith(RobolectricTestRunner.class)
public class DcbTest {

	/**
	 * Up to 100 polls 50 ms apart, about 5 s, running the main looper each time; the final assert
	 * fails the test if the condition never held.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/**
	 * Waits until both rows exist, because the list fills only after its data has loaded.
	 */
	private static CheckBox firstItemBox(final ListView list) throws Exception {
		// row 0 is the category title, row 1 the item
		waitFor(() -> list.getChildCount() == 2);
		return (CheckBox) list.getChildAt(1).findViewById(R.id.dcb_content_listitem_cb);
	}

	@Test
	public void tickedItemStaysTickedAfterReopening() throws Exception {
		DcbMainActivity main = Robolectric.buildActivity(DcbMainActivity.class).setup().get();
		main.findViewById(R.id.dcb_zhuyuanqingdan_tv).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		DcbDetailListActivity detail = Robolectric.buildActivity(DcbDetailListActivity.class, it).setup().get();
		ListView items = (ListView) detail.findViewById(R.id.dcb_detaillist_list);
		assertEquals("身份证", ((TextView) items.getChildAt(0).findViewById(R.id.dcb_detaillist_item_name_tv)).getText());
		items.getChildAt(0).findViewById(R.id.dcb_detaillist_item_addone_ib).performClick();
		// The item is stored under type "110001" for user "0"; exactly one row shows that the
		// click added it once.
		waitFor(() -> ProviderUtil.getDcbByType(detail.getContentResolver(), "110001", "0").size() == 1);

		main.findViewById(R.id.dcb_mylist_tv).performClick();
		it = shadowOf(main).getNextStartedActivity();
		assertEquals(DcbMyListActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<DcbMyListActivity> bag = Robolectric.buildActivity(DcbMyListActivity.class, it).setup();
		ListView list = (ListView) bag.get().findViewById(R.id.dcb_mylist);
		final CheckBox box = firstItemBox(list);
		assertEquals("住院清单", ((TextView) list.getChildAt(0)).getText());
		assertTrue(!box.isChecked());
		box.performClick();
		// the list reloads from the store after the write: the tick stays
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// The row is looked up again instead of reusing box, since the reload may rebind or
		// replace the row view.
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.dcb_content_listitem_cb)).isChecked());
		// A tick is a change to the bag, reported to the caller as RESULT_CODE_SYNC.
		assertEquals(DcbMainActivity.RESULT_CODE_SYNC, shadowOf(bag.get()).getResultCode());
		// The first bag screen is torn down, so the next one starts from the stored state alone.
		bag.pause().stop().destroy();

		// Built with no intent, unlike the first bag screen.
		DcbMyListActivity again = Robolectric.buildActivity(DcbMyListActivity.class).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.dcb_mylist);
		waitFor(() -> list2.getChildCount() == 2
				&& ((CheckBox) list2.getChildAt(1).findViewById(R.id.dcb_content_listitem_cb)).isChecked());
		// showing the ticked item is no change of the bag
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}
