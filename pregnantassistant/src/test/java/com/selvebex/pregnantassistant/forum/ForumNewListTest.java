/*
 * Checks the newer forum list, the YmtcListFragment tab of MainMenuActivity, which needs an app
 * account besides the forum token. The test first gets an app account from the WeChat login
 * endpoint through HttpUtils. It then opens the tab signed out and expects LoginSetupActivity in
 * login-only mode, with the forum token kept. Once the account is stored and the menu resumes, the
 * RecyclerView lists the newest post first, and a click opens YmtcDetailActivity with that post's
 * YmtcData. Clearing the account again makes a click ask for sign-in.
 */
package com.selvebex.pregnantassistant.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcDetailActivity;
import com.selvebex.pregnantassistant.data.YmtcData;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.views.XRecyclerView;
import com.selvebex.pregnantassistant.ymtc.YmtcListFragment;
import com.selvebex.pregnantassistant.ymtc.YmtcNewListItemAdapter;

import com.selvebex.pregnantassistant.util.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job 27: the newer forum list, a tab of the main menu, signed in with the app account, which the tab asks for. */
@RunWith(RobolectricTestRunner.class)
public class ForumNewListTest {

	@Test
	public void theForumTabListsTheNewestPostsAndOpensTheDetail() throws Exception {
		String me = Forum.newUser();
		String body = "Newer list " + System.nanoTime();
		Forum.server("create_post", Forum.newUser(), "body", body);
		// the app account of a WeChat sign-in (LoginSetupActivity's server) is a forum user too
		List<NameValuePair> code = new ArrayList<NameValuePair>();
		// A code unique to this run is sent to the login endpoint.
		code.add(new BasicNameValuePair("code", "new-list-" + System.nanoTime()));
		JSONObject account = new JSONObject(HttpUtils.httpPost("https://api.app.example/adco/v3/wxLogin", code,
				RuntimeEnvironment.getApplication()));
		// An id of zero and an empty token mean no app account; the tab is opened in this state
		// first.
		UserConfig.getUserData().setAddingAccount(0, "");
		UiConfig.setYmtcWxToken(me);
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		// unsigned, the refused list asks for the app's sign-in; the older forum's token stays
		menu.findViewById(R.id.main_menu_tab_ymtc).performClick();
		Intent[] signIn = new Intent[1];
		// A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
		// a local variable.
		Forum.waitFor(() -> (signIn[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(LoginSetupActivity.class.getName(), signIn[0].getComponent().getClassName());
		assertEquals(LoginSetupActivity.ACTION_LOGIN_ONLY, signIn[0].getAction());
		assertEquals(me, UiConfig.getYmtcWxToken());
		// signed in, the tab lists when the menu is back
		UserConfig.getUserData().setAddingAccount(account.getLong("addingId"), account.getString("addingToken"));
		// After the account is stored, the menu is paused and resumed before the tab is read.
		controller.pause().resume();
		Fragment tab = menu.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
		assertTrue(tab instanceof YmtcListFragment);
		RecyclerView list = ((XRecyclerView) tab.getView().findViewById(R.id.fragment_list)).getRecyclerView();
		YmtcNewListItemAdapter adapter = (YmtcNewListItemAdapter) list.getAdapter();
		// Both the data and a bound view holder at position 0 are awaited, since the click below
		// needs the holder's itemView.
		Forum.waitFor(() -> adapter.getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
		// Newest first: the post made at the start heads the list.
		assertEquals(body, adapter.getData().get(0).getContent());

		// a post opens the detail screen, which reads the newer list's post
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent detail = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(YmtcDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The extra is the YmtcData of the data package, not the date package used by the older
		// timeline tests.
		assertTrue(detail.getParcelableExtra("data") instanceof YmtcData);
		YmtcDetailActivity screen = Robolectric.buildActivity(YmtcDetailActivity.class, detail).setup().get();
		ListView comments = screen.findViewById(R.id.ymtc_detail_listview);
		// No wait is needed: the first row shows the body carried by the passed data.
		assertTrue(Forum.rows(comments).get(0).startsWith(body + "|"));

		// without the app account a post asks for the sign-in
		UserConfig.getUserData().setAddingAccount(0, "");
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginSetupActivity.class.getName(), login.getComponent().getClassName());
		// The action is checked here as its literal string, the same value as ACTION_LOGIN_ONLY
		// above.
		assertEquals("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY", login.getAction());
	}
}
