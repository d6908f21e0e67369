/*
 * Drives whole screens through Robolectric against the local server: the main menu with its feed
 * and discovery tabs, an article with its collect, share and comment buttons, search, a comment
 * list, a media's article list and the in-app browser. Network work finishes on background threads
 * and posts back to the main looper. So each action is followed by waitFor, which polls a view or
 * data condition and idles that looper in between. waitFor is package-visible because
 * FeedRulesTest uses it too.
 */
package com.selvebex.pregnantassistant.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.discovery.DiscoveryFragment;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.search.SearchActivity;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.views.XRecyclerView;
import com.selvebex.pregnantassistant.ymkk.AddYmkkCollectionAsyncTask;
import com.selvebex.pregnantassistant.ymkk.SubscribeChannelArticleListActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkArticalActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkCommentListActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkFeedData;
import com.selvebex.pregnantassistant.ymkk.YmkkListItemAdapter;
import com.selvebex.pregnantassistant.ymkk.YmkkNewMainFragment;
import com.selvebex.pregnantassistant.ymkk.YmkkShareActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkWebViewActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main menu and its feed tab against the local server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/** Runs the main looper until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline from the first call.
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any sleep, so a condition that already holds returns at
		// once.
		while (!condition.call()) {
			// On timeout the assertion fails the test with "timed out" instead of looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping gives the background threads time to finish their requests.
			Thread.sleep(20);
			// Idling runs the callbacks they posted, such as onPostExecute. Without it, results
			// would never reach the views.
			ShadowLooper.idleMainLooper();
		}
	}

	/** The feed title bar's left button opens the categories drawer. */
	private static void openDrawer(YmkkNewMainFragment feed) {
		// This relies on the layout order: title_view's first child is a group, and that group's
		// first child is the left button.
		ViewGroup bar = (ViewGroup) ((ViewGroup) feed.getView().findViewById(R.id.title_view)).getChildAt(0);
		bar.getChildAt(0).performClick();
	}

	@Test
	public void feedShowsFirstPageThenLoadMoreAppendsTheNext() throws Exception {
		// setup() takes the activity through create, start and resume, so the feed fragment is
		// already attached in main_menu_content.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		final YmkkNewMainFragment feed = (YmkkNewMainFragment) menu.getSupportFragmentManager()
				.findFragmentById(R.id.main_menu_content);
		final YmkkListItemAdapter adapter = (YmkkListItemAdapter) ((XRecyclerView) feed.getView()
				.findViewById(R.id.fragment_list)).getRecyclerView().getAdapter();
		// The first page holds 15 items.
		waitFor(() -> adapter.getItemCount() == 15);
		// the newest article of the main channel first
		assertEquals("Folic acid before and during pregnancy", adapter.getData().get(0).getTitle());
		// Load more appends the next page: 15 + 5 = 20.
		feed.onLoadMore();
		waitFor(() -> adapter.getItemCount() == 20);
		HashSet<Long> ids = new HashSet<Long>();
		for (YmkkFeedData d : adapter.getData()) {
			ids.add(d.getContentId());
		}
		// Twenty distinct content ids among 20 rows means that no article appears twice.
		assertEquals("no article twice", 20, ids.size());
		assertEquals("Postnatal exercise", adapter.getData().get(19).getTitle());
		// the categories drawer comes from the server; category 1 is my subscriptions (none yet)
		final ListView types = (ListView) feed.getView().findViewById(R.id.ymkk_type_listview);
		// The drawer's six categories arrive from the server, so the test waits for them.
		waitFor(() -> types.getAdapter().getCount() == 6);
		// A fresh account is signed in before the category is picked, so category 1 has no
		// subscriptions.
		UserConfig.getUserData().setAddingAccount(31, "token-drawer-" + System.nanoTime());
		openDrawer(feed);
		assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.ymkk_type_ly).getVisibility());
		// Position 1 is chosen; the null view and id 0 are not needed to select the category.
		types.performItemClick(null, 1, 0);
		waitFor(() -> adapter.getItemCount() == 0);
		// With no items, the content layout still stays visible.
		assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.ymkk_content_ly).getVisibility());
		feed.reloadAllData();
		// Reloading fills the list again with a 15-item page.
		waitFor(() -> adapter.getItemCount() == 15);
	}

	private static boolean collected(String actionCommand) {
		// Queries the collection table for rows with this action command. A row count above zero
		// means the item is collected.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Provider.YmkkFeedCollectionColumns.CONTENT_URI, null, "action_command=?", new String[] { actionCommand }, null);
		try {
			return c.getCount() > 0;
		} finally {
			// The cursor is closed in finally, so a failed assertion does not leave it open.
			c.close();
		}
	}

	@Test
	public void openArticleCollectItAndItIsInMyCollection() throws Exception {
		// Content id 107 is passed as a long extra, the type the article screen reads.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), YmkkArticalActivity.class)
				.putExtra(YmkkArticalActivity.EXTRA_CONTENT_ID, 107L);
		final YmkkArticalActivity article = Robolectric.buildActivity(YmkkArticalActivity.class, open).setup().get();
		final View bookmark = article.findViewById(R.id.ymkkartical_bottom_bookmark_ly);
		final WebView web = (WebView) article.findViewById(R.id.ymkk_artical_webview);
		// fetched by id, its page saved and shown, its state known
		waitFor(() -> bookmark.isEnabled() && shadowOf(web).getLastLoadedUrl() != null);
		// A file: URL shows that the page was saved locally and then loaded from disk.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:"));
		// The action command is built from the content id, so the check looks for exactly this
		// article.
		assertFalse(collected("adding://adco/content?contentId=107"));
		bookmark.performClick();
		// The test waits until the bookmark is enabled again before it reads the collection table.
		waitFor(() -> bookmark.isEnabled());
		assertTrue(collected("adding://adco/content?contentId=107"));
		// The icon's source resource switches to the collected drawable.
		assertEquals(R.drawable.ymkkartical_bottom_collected_iv,
				shadowOf(((ImageView) article.findViewById(R.id.tools_bookmark_ib)).getDrawable()).getCreatedFromResId());
		// the share button opens its screen, which sends the article with its cover to a WeChat friend
		article.findViewById(R.id.ymkkartical_bottom_share_ly).performClick();
		// getNextStartedActivity takes the recorded intent off the shadow's queue.
		Intent share = shadowOf(article).getNextStartedActivity();
		assertEquals(YmkkShareActivity.class.getName(), share.getComponent().getClassName());
		// The shared static list is cleared first, so get(0) is this share's request and not one
		// left from earlier.
		WXAPIFactory.sentRequests.clear();
		Robolectric.buildActivity(YmkkShareActivity.class, share).setup().get().findViewById(R.id.share_friend_rl).performClick();
		waitFor(() -> !WXAPIFactory.sentRequests.isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals("Preparing the hospital bag", req.message.title);
		// The shared link ends with the article's path carrying id 107.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/adco/v3/article/?id=107"));
		// the comment button opens its screen
		article.findViewById(R.id.ymkkartical_bottom_comment_ly).performClick();
		Intent comments = shadowOf(article).getNextStartedActivity();
		assertEquals(YmkkCommentListActivity.class.getName(), comments.getComponent().getClassName());
		// The comment screen receives the same content id under the article screen's extra key.
		assertEquals(107L, comments.getLongExtra(YmkkArticalActivity.EXTRA_CONTENT_ID, 0));
	}

	@Test
	public void searchFindsACollectedArticleByAWordOfItsTitleAndRefusesAnEmptyKeyword() throws Exception {
		// collected under a title the server does not know, so only the collection can find it
		YmkkFeedData data = new YmkkFeedData();
		data.setContentId(110);
		data.setTitle("Zebra stripes and baby sleep");
		data.setActionCommand("adding://adco/content?contentId=110");
		final boolean[] done = new boolean[1];
		new AddYmkkCollectionAsyncTask(data, RuntimeEnvironment.getApplication()) {
			protected void onPostExecute(Integer result) {
				// The task's Integer result must be positive for the insert to count as done.
				done[0] = result > 0;
			}
		}.execute();
		waitFor(() -> done[0]);
		// The keyword arrives as an extra, so the search runs when the screen is created.
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(SearchActivity.EXTRA_KEYWORD, "Zebra");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		// the search home, which gets the device's id as a cookie, comes over https
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.search_webview)).getLastLoadedUrl().startsWith("https://"));
		final RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_result_list);
		waitFor(() -> results.getAdapter().getItemCount() > 0);
		// Exactly one result: only the collected item matches the keyword.
		assertEquals(1, results.getAdapter().getItemCount());
		// Measuring and laying out the list makes the RecyclerView create its child views; before
		// that, getChildAt(0) has no view to return.
		results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		results.layout(0, 0, 480, 800);
		assertEquals("Zebra stripes and baby sleep",
				((TextView) results.getChildAt(0).findViewById(R.id.search_item_title_tv)).getText().toString());
		// an empty keyword searches nothing: the button leaves
		((EditText) activity.findViewById(R.id.search_box)).setText("");
		activity.findViewById(R.id.search_btn).performClick();
		// With an empty box, the button finishes the activity instead of searching.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void discoveryTabShowsTheSavedPageClearsItsBadgeAndItsToolLinkOpensTheTool() throws Exception {
		// A fresh main menu with the feed tab showing.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// the discovery tab's badge counts the server's discovery items never seen, until the page is shown
		final TextView badge = (TextView) menu.findViewById(R.id.main_menu_discovery_count);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// Three discovery items have not been seen yet.
		assertEquals("3", badge.getText().toString());
		// The feed tab's badge stays hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.main_menu_ymkk_count).getVisibility());
		menu.findViewById(R.id.main_menu_tab_discovery).performClick();
		// Idling lets the tab click's fragment change take effect before the content is looked up.
		ShadowLooper.idleMainLooper();
		Fragment tab = menu.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
		assertTrue(tab instanceof DiscoveryFragment);
		final RecyclerView list = ((XRecyclerView) tab.getView().findViewById(R.id.discovery_list)).getRecyclerView();
		// The discovery list shows a single row holding the page.
		waitFor(() -> list.getChildCount() == 1);
		WebView page = (WebView) list.getChildAt(0).findViewById(R.id.discovery_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:"));
		// Once the page is shown, the badge hides.
		assertEquals(View.GONE, badge.getVisibility());
		// The WebViewClient is called directly with an app link; the tool screen it names is
		// checked through the started intent.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "adding://adco/adTool?toolId=100005");
		assertEquals("com.selvebex.pregnantassistant.activity.CjrlMainActivity",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		tab.getView().findViewById(R.id.discovery_search_btn).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainMenuTabsAndBackTwiceToLeave() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		YmkkNewMainFragment feed = (YmkkNewMainFragment) menu.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
		// the category drawer is closed by back first
		View drawer = feed.getView().findViewById(R.id.ymkk_type_ly);
		openDrawer(feed);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		menu.onBackPressed();
		// The first back press only closes the drawer.
		assertEquals(View.GONE, drawer.getVisibility());
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		// The second back press still leaves the activity open.
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		// Only the third back press finishes it.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void commentsOfAnArticleAreListedAndOneIsWrittenButNotAnEmptyOne() throws Exception {
		// Opens the comment list of article 113 through the article screen's extra key.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), YmkkCommentListActivity.class)
				.putExtra(YmkkArticalActivity.EXTRA_CONTENT_ID, 113L);
		YmkkCommentListActivity comments = Robolectric.buildActivity(YmkkCommentListActivity.class, open).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.comment_list);
		final TextView empty = (TextView) comments.findViewById(R.id.comment_empty_tv);
		// The wait ends when the empty-list text shows the "no comments" string, which means the
		// load has finished.
		waitFor(() -> empty.getText().toString().equals(comments.getString(R.string.ymkk_comment_none)));
		int before = list.getAdapter().getCount();
		comments.findViewById(R.id.comment_send_btn).performClick();
		// Sending with an empty box adds nothing.
		assertEquals(before, list.getAdapter().getCount());
		((EditText) comments.findViewById(R.id.comment_box)).setText("Thank you, very clear");
		comments.findViewById(R.id.comment_send_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == before + 1);
		// The new comment goes first in the list, as a JSON object whose "content" is the typed
		// text.
		assertEquals("Thank you, very clear", ((org.json.JSONObject) list.getAdapter().getItem(0)).getString("content"));
		assertEquals(YmkkArticalActivity.RESULT_COMMENT_COUNT_CODE, shadowOf(comments).getResultCode());
		// The activity's result carries the new count, before + 1, for the article screen.
		assertEquals(before + 1, shadowOf(comments).getResultIntent().getIntExtra(YmkkArticalActivity.EXTRA_COMMENT_NUMBER, 0));
	}

	@Test
	public void aMediaListShowsItsArticlesAndSubscribes() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SubscribeChannelArticleListActivity.class)
				.putExtra(SubscribeChannelArticleListActivity.EXTRA_MEDIA_ID, 3L);
		SubscribeChannelArticleListActivity media = Robolectric.buildActivity(SubscribeChannelArticleListActivity.class, open)
				.setup().get();
		final TextView rss = (TextView) media.findViewById(R.id.media_rss_btn);
		final RecyclerView list = ((XRecyclerView) media.findViewById(R.id.fragment_list)).getRecyclerView();
		// The test waits for both the articles and the subscribe button, which is only clickable
		// once it is enabled.
		waitFor(() -> list.getAdapter().getItemCount() > 0 && rss.isEnabled());
		assertEquals("Baby Steps", ((TextView) media.findViewById(R.id.media_title_tv)).getText().toString());
		for (YmkkFeedData d : ((YmkkListItemAdapter) list.getAdapter()).getData()) {
			// Every article listed belongs to media 3.
			assertEquals(3, d.getMediaId());
		}
		String before = rss.getText().toString();
		rss.performClick();
		waitFor(() -> rss.isEnabled());
		// Subscribing changes the button's text.
		assertFalse(before.equals(rss.getText().toString()));
		// The screen's result code becomes 1.
		assertEquals(1, shadowOf(media).getResultCode());
	}

	@Test
	public void theInAppBrowserLoadsTheLinkAndCopiesIt() throws Exception {
		String url = "http://www.sample-site.example/web/discover";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), YmkkWebViewActivity.class).putExtra("url", url)
				.putExtra(YmkkArticalActivity.EXTRA_CONTENT_ID, 101L);
		YmkkWebViewActivity browser = Robolectric.buildActivity(YmkkWebViewActivity.class, open).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webViewwarmtime);
		// The WebView loads the URL exactly as it was passed.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The user agent contains " PregnantAssistant" with its leading space, so the name follows
		// the WebView's own agent string.
		assertTrue(web.getSettings().getUserAgentString().contains(" PregnantAssistant"));
		browser.findViewById(R.id.ymkk_webview_copy_rl).performClick();
		ClipboardManager clip = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the page's URL on the clipboard as its first item.
		assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
