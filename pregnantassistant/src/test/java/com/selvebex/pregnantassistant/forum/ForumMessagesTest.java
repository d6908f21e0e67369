/*
 * Follows one praise and one comment by a reader to the post's author. The forum home shows 2
 * unread. The remind entry of its top-right popup opens YmtcMessageActivity, and the server's
 * count then drops to zero. The message list shows both messages with the post's body. A click on
 * a message opens YmtcDetailActivity by postId and records that message as read in the app's
 * provider.
 */
package com.selvebex.pregnantassistant.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcDetailActivity;
import com.selvebex.pregnantassistant.activity.YmtcMainActivity;
import com.selvebex.pregnantassistant.activity.YmtcMessageActivity;
import com.selvebex.pregnantassistant.date.YmtcMessageData;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 25: the unread count and the messages a praise and a comment raise. */
@RunWith(RobolectricTestRunner.class)
public class ForumMessagesTest {

	@Test
	public void praiseAndCommentReachTheAuthorsMessages() throws Exception {
		String author = Forum.newUser(), reader = Forum.newUser();
		String postId = new JSONObject(Forum.server("create_post", author, "body", "Messages " + System.nanoTime()))
				.getString("postId");
		Forum.server("create_praise", reader, "postId", postId);
		Forum.server("create_comment", reader, "postId", postId, "commentbody", "nice");
		UiConfig.setInstallTime(1000);
		UiConfig.setYmtcWxToken(author);

		// the forum home shows 2 unread; opening the messages clears the count at the server
		YmtcMainActivity main = Robolectric.buildActivity(YmtcMainActivity.class).setup().get();
		// Two unread messages: the praise and the comment.
		Forum.waitFor(() -> Forum.texts(main.getWindow().getDecorView()).contains("2|"));
		main.findViewById(R.id.ymtc_right_ib).performClick();
		// The menu is a PopupWindow, which Robolectric tracks on the application's shadow, not
		// among the activity's views.
		android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		window.getContentView().findViewById(R.id.ymtc_pop_remind_ly).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(YmtcMessageActivity.class.getName(), next.getComponent().getClassName());
		// The count is cleared at the server by the time the message screen is started, before the
		// activity itself is built here.
		Forum.waitFor(() -> Forum.server("v2/get_message_count", author).equals("{\"count\":0}"));

		// The message screen is built from the very intent the home screen started.
		YmtcMessageActivity messages = Robolectric.buildActivity(YmtcMessageActivity.class, next).setup().get();
		ListView list = messages.findViewById(R.id.ymtc_mine_list_listview);
		// The adapter check comes first, because rows cannot be read before an adapter is set.
		Forum.waitFor(() -> list.getAdapter() != null && Forum.rows(list).size() == 2);
		List<String> rows = Forum.rows(list);
		// Each row holds a type label, then "+1", then the post's body.
		assertTrue(rows.get(0), rows.get(0).startsWith(messages.getString(R.string.ymtc_ht_hf) + "|+1|Messages "));
		assertTrue(rows.get(1), rows.get(1).startsWith(messages.getString(R.string.ymtc_ht_bz) + "|+1|Messages "));

		// a message opens its post and is stored as read
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertEquals(YmtcDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(postId), detail.getIntExtra("postId", 0));
		// findYmtcMessageInfo gets a one-item list, and the read state shows once its result holds
		// this message's id.
		YmtcMessageData first = (YmtcMessageData) list.getAdapter().getItem(0);
		ArrayList<YmtcMessageData> one = new ArrayList<YmtcMessageData>();
		one.add(first);
		Forum.waitFor(() -> ProviderUtil.findYmtcMessageInfo(messages.getContentResolver(), one)
				.contains(first.getMessageListId()));
	}
}
