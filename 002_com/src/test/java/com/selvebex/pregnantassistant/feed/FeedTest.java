package com.selvebex.pregnantassistant.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.views.XRecyclerView;
import com.selvebex.pregnantassistant.ymkk.YmkkFeedData;
import com.selvebex.pregnantassistant.ymkk.YmkkListItemAdapter;
import com.selvebex.pregnantassistant.ymkk.YmkkNewMainFragment;

import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The main menu and its feed tab against the local server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/** Runs the main looper until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void feedShowsFirstPageThenLoadMoreAppendsTheNext() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		final YmkkNewMainFragment feed = (YmkkNewMainFragment) menu.getSupportFragmentManager()
				.findFragmentById(R.id.main_menu_content);
		final YmkkListItemAdapter adapter = (YmkkListItemAdapter) ((XRecyclerView) feed.getView()
				.findViewById(R.id.fragment_list)).getRecyclerView().getAdapter();
		waitFor(() -> adapter.getItemCount() == 15);
		// the newest article of the main channel first
		assertEquals("Folic acid before and during pregnancy", adapter.getData().get(0).getTitle());
		feed.onLoadMore();
		waitFor(() -> adapter.getItemCount() == 20);
		HashSet<Long> ids = new HashSet<Long>();
		for (YmkkFeedData d : adapter.getData()) {
			ids.add(d.getContentId());
		}
		assertEquals("no article twice", 20, ids.size());
		assertEquals("Postnatal exercise", adapter.getData().get(19).getTitle());
	}
}
