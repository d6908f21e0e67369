/*
 * Calls the feed's tasks and adapter directly against the local server. Each task is subclassed
 * inline so that its onPostExecute writes the result into a one-slot array. FeedTest.waitFor then
 * runs the main looper until that slot is filled, because onPostExecute runs on the main thread.
 * The tests check which items a category or page returns, what the cache keeps, how often a
 * channel change is reported, and how an opened item's title colour changes.
 */
package com.selvebex.pregnantassistant.feed;
import static com.selvebex.pregnantassistant.feed.FeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.ymkk.AddOrUpdateYmkkFeedCacheAsyncTask;
import com.selvebex.pregnantassistant.ymkk.AddYmkkRssAsyncTask;
import com.selvebex.pregnantassistant.ymkk.GetArticalListAsyncTask;
import com.selvebex.pregnantassistant.ymkk.GetCachedArticalListAsyncTask;
import com.selvebex.pregnantassistant.ymkk.GetYmkkChannelListAsyncTask;
import com.selvebex.pregnantassistant.ymkk.YmkkArticalActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkFeedData;
import com.selvebex.pregnantassistant.ymkk.YmkkListItemAdapter;
import com.selvebex.pregnantassistant.ymkk.YmkkPregnancyData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed's rules: subscriptions category, cache reuse, channel changes, recently read. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
	/**
	 * The Robolectric application. Every task and content-resolver query in these tests uses it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Runs a page request of the main channel and gives its items (null on failure). */
	private ArrayList<YmkkFeedData> page(int start, int category) throws Exception {
		// Three states: null means still running, a list means success, and the string "failed"
		// means the task reported false. The string lets a failure end the wait instead of timing
		// out.
		final Object[] out = new Object[1];
		// dataList is the task's own field, read inside onPostExecute once the request has
		// finished.
		new GetArticalListAsyncTask(start, 0, 1, app, category) {
			protected void onPostExecute(Boolean result) {
				out[0] = result ? dataList : "failed";
			}
		}.execute();
		waitFor(() -> out[0] != null);
		// A failure comes back as null, so a caller that calls size() on it fails with a
		// NullPointerException rather than an assertion.
		return out[0] instanceof ArrayList ? (ArrayList<YmkkFeedData>) out[0] : null;
	}

	@Test
	public void mySubscriptionsCategoryHoldsTheSubscribedMediaOnly() throws Exception {
		// The nanoTime suffix makes the token new on each run, so the subscriptions category
		// starts empty for this account.
		UserConfig.getUserData().setAddingAccount(4242, "token-rules-" + System.nanoTime());
		// Category 1 with no subscriptions gives an empty list, not a failure.
		assertEquals(0, page(0, 1).size());
		final Boolean[] done = new Boolean[1];
		// Subscribes to media 2. done is a Boolean[] so that null can mean "not finished yet".
		new AddYmkkRssAsyncTask(2, app) {
			protected void onPostExecute(Boolean result) {
				done[0] = result;
			}
		}.execute();
		waitFor(() -> done[0] != null);
		assertTrue(done[0]);
		assertTrue("the subscription list is to be reloaded", UiConfig.isNeedRefreshRssArticleList());
		ArrayList<YmkkFeedData> mine = page(0, 1);
		assertFalse(mine.isEmpty());
		// Every item in category 1 must come from media 2, checked through both its media id and
		// its source.
		for (YmkkFeedData d : mine) {
			assertEquals(2, d.getMediaId());
			assertEquals(2, d.getSource());
		}
		// a topic category: only its articles; the whole feed pages by 15 without repeats
		for (YmkkFeedData d : page(0, 12)) {
			// The title is the assertion message, so a failure names the item that broke the rule.
			assertTrue(d.getTitle(), d.getContentId() % 4 == 3);
		}
		// The whole feed holds 20 items: starting at 15 gives the last 5, and starting at 30 gives
		// none.
		assertEquals(5, page(15, 0).size());
		assertEquals(0, page(30, 0).size());
	}

	@Test
	public void cachedFeedIsReusedWithItsMediaAndWithoutPregnancyNotices() throws Exception {
		UserConfig.getUserData().setAddingAccount(777, "");
		ArrayList<YmkkFeedData> list = page(0, 0);
		YmkkPregnancyData notice = new YmkkPregnancyData();
		notice.setLayoutType(6);
		notice.setFeedType(5);
		// The notice is inserted at index 1, so the list now holds 16 items, the first page's 15
		// plus the notice.
		list.add(1, notice);
		final Integer[] stored = new Integer[1];
		// The same value 1 is passed to the cached read below, so that read returns what this call
		// writes.
		new AddOrUpdateYmkkFeedCacheAsyncTask(list, 1, app) {
			protected void onPostExecute(Integer result) {
				stored[0] = result;
			}
		}.execute();
		waitFor(() -> stored[0] != null);
		// 15 stored out of 16 given: the pregnancy notice is dropped.
		assertEquals(15, (int) stored[0]);
		final Object[] cached = new Object[1];
		new GetCachedArticalListAsyncTask(1, app) {
			protected void onPostExecute(Boolean result) {
				cached[0] = result ? dataList : "none";
			}
		}.execute();
		waitFor(() -> cached[0] != null);
		ArrayList<YmkkFeedData> back = (ArrayList<YmkkFeedData>) cached[0];
		assertEquals(15, back.size());
		// Removing the notice realigns the indices, so the cached list must match the original
		// page item by item.
		list.remove(1);
		for (int i = 0; i < 15; i++) {
			assertEquals(list.get(i).getTitle(), back.get(i).getTitle());
			assertEquals(list.get(i).getMediaId(), back.get(i).getMediaId());
			assertEquals(list.get(i).getActionCommand(), back.get(i).getActionCommand());
		}
		// the cached list binds in the feed adapter
		YmkkListItemAdapter adapter = new YmkkListItemAdapter();
		adapter.setData(back);
		// Item 1's own view type picks the layout, so the cached data goes through the same
		// create/bind path as a live feed.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(1));
		adapter.bindViewHolder(holder, 1);
	}

	@Test
	public void channelListIsStoredAndAChangeReportedOnce() throws Exception {
		final int[] changes = new int[1];
		// One done flag per run. Otherwise the second wait could pass on the first run's flag.
		final boolean[] done = new boolean[2];
		for (int run = 0; run < 2; run++) {
			final int r = run;
			new GetYmkkChannelListAsyncTask(app) {
				protected void onChannelChanged() {
					changes[0]++;
				}

				protected void onPostExecute(Boolean changed) {
					// super.onPostExecute still runs, and done[r] is set after it, so any
					// onChannelChanged call from this run has already been counted.
					super.onPostExecute(changed);
					done[r] = true;
				}
			}.execute();
			waitFor(() -> done[r]);
		}
		// Two fetches of the same list give one change: the first run stores it, and the second
		// finds nothing new.
		assertEquals(1, changes[0]);
		// The channel list is read back from the content provider, not from the task.
		assertEquals("孕育小站", ProviderUtil.getYmkkChannelList(app.getContentResolver()).get(0).getChannel_name());
	}

	@Test
	public void anOpenedItemIsRecentlyRead() throws Exception {
		// A set-up Activity hosts the row, so the click's startActivity is recorded by its shadow.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		YmkkFeedData item = page(0, 0).get(2);
		ArrayList<YmkkFeedData> list = new ArrayList<YmkkFeedData>();
		list.add(item);
		YmkkListItemAdapter adapter = new YmkkListItemAdapter();
		adapter.setData(list);
		// The parent uses the host's context, so the row's views and their click see the host
		// activity.
		FrameLayout parent = new FrameLayout(host);
		RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
		adapter.bindViewHolder(holder, 0);
		TextView title = (TextView) holder.itemView.findViewById(R.id.ymkk_title_tv);
		// Before the click, the title has the unread colour.
		assertEquals(app.getResources().getColor(R.color.ymkk_listitem_title_color_unread), title.getCurrentTextColor());
		holder.itemView.findViewById(R.id.ymkk_content_rl).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(YmkkArticalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(item.getContentId(), open.getLongExtra(YmkkArticalActivity.EXTRA_CONTENT_ID, 0));
		// The item counts as recently read by its action command, not by its content id.
		assertTrue(UiConfig.isItemRecentlyRead(item.getActionCommand()));
		// Binding again is needed, because the colour is only chosen when the row is bound.
		adapter.bindViewHolder(holder, 0);
		assertEquals(app.getResources().getColor(R.color.ymkk_listitem_title_color_read), title.getCurrentTextColor());
	}
}
