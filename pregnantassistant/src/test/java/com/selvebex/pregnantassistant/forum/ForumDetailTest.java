/*
 * Drives the post detail screen against the forum server. The server is first seeded through
 * Forum.server with a post and comments by other users. The screen is then opened as if from the
 * timeline, with a YmtcData built from the post's reply. The first test comments, praises, reports
 * and shares through the screen's views and checks each effect both in the list rows and at the
 * server. The second test opens the same screen with plain-http proxying pointed at port 1.
 */
package com.selvebex.pregnantassistant.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcDetailActivity;
import com.selvebex.pregnantassistant.activity.YmtcShareActivity;
import com.selvebex.pregnantassistant.date.YmtcData;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 24 (post detail: comments, comment, praise, report) and the share of job 25. */
@RunWith(RobolectricTestRunner.class)
public class ForumDetailTest {

	@Test
	public void commentPraiseReportAndShareAPost() throws Exception {
		// Three users are needed: the author, a commenter and the signed-in reader, so the
		// reader's praise and comment stay apart from the author's.
		String op = Forum.newUser(), other = Forum.newUser(), me = Forum.newUser();
		JSONObject post = new JSONObject(Forum.server("create_post", op, "body", "Detail " + System.nanoTime()));
		String postId = post.getString("postId");
		Forum.server("create_comment", other, "postId", postId, "commentbody", "first");
		Forum.server("create_comment", op, "postId", postId, "commentbody", "from the op");
		// The screen signs its requests with the stored token, so the token must be set before the
		// activity is built.
		UiConfig.setYmtcWxToken(me);
		// Only the ids and body are real here; the other fields are empty, false or zero, and the
		// image list is the empty JSON array "[]".
		YmtcData data = new YmtcData(post.getInt("postId"), post.getInt("uid"), post.getString("body"), "", "", "",
				false, false, false, false, 0, 0, "[]", 0, false, "");
		Intent start = new Intent().putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE).putExtra("data", data)
				.putExtra("index", 3);
		ActivityController<YmtcDetailActivity> controller = Robolectric.buildActivity(YmtcDetailActivity.class, start)
				.setup();
		YmtcDetailActivity detail = controller.get();
		ListView list = detail.findViewById(R.id.ymtc_detail_listview);
		// Three rows: the post header at 0, then the two comments, with the author's own comment
		// last and marked as such.
		Forum.waitFor(() -> Forum.rows(list).size() == 3);
		assertTrue(Forum.rows(list).get(2), Forum.rows(list).get(2).startsWith("楼主|"));

		// an empty comment is refused
		detail.findViewById(R.id.ymtc_detail_add_bottom_send).performClick();
		assertEquals(detail.getString(R.string.ymtc_comment_empty), ShadowToast.getTextOfLatestToast());

		((EditText) detail.findViewById(R.id.ymtc_detail_add_bottom_et)).setText("hi there");
		detail.findViewById(R.id.ymtc_detail_add_bottom_send).performClick();
		// The count goes from 3 to 4 once the new comment arrives.
		Forum.waitFor(() -> Forum.rows(list).size() == 4);
		assertTrue(Forum.rows(list).get(3).contains("|hi there|"));
		assertTrue(Forum.server("get_comment", me, "postId", postId).contains("\"hi there\""));

		// praise the post in the header, then take it back
		list.getAdapter().getView(0, null, list).findViewById(R.id.ymtc_ratings_ly).performClick();
		// The server's count is awaited before the row text, which shows the count as "|1|".
		Forum.waitFor(() -> praises(me, postId) == 1);
		Forum.waitFor(() -> Forum.rows(list).get(0).contains("|1|"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.ymtc_ratings_ly).performClick();
		Forum.waitFor(() -> praises(me, postId) == 0);

		// report the first comment
		list.getAdapter().getView(1, null, list).findViewById(R.id.ymtc_comment_listitem_report_iv).performClick();
		Forum.waitFor(() -> detail.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));

		// share: the WeChat stand-in gets the post's page
		detail.findViewById(R.id.ymtc_detail_right_ib).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(YmtcShareActivity.class.getName(), share.getComponent().getClassName());
		YmtcShareActivity shareScreen = Robolectric.buildActivity(YmtcShareActivity.class, share).setup().get();
		// Clearing sentRequests leaves the share request at index 0.
		WXAPIFactory.sentRequests.clear();
		shareScreen.findViewById(R.id.share_center_rl_ib1).performClick();
		Forum.waitFor(() -> shareScreen.isFinishing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		// WXSceneSession is the SDK's scene for sending to a chat.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://www.service.example/pa/lightforum?postId=" + postId,
				((WXWebpageObject) req.message.mediaObject).webpageUrl);

		// back: the timeline gets the changes for its row
		detail.onBackPressed();
		// On back, the screen returns result code 10822. comment_increment counts the one comment
		// sent here, and index echoes the 3 passed in.
		assertEquals(10822, shadowOf(detail).getResultCode());
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("comment_increment", 0));
		assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("index", 0));
	}

	@Test
	public void aPostOpensSignedInWithPlainHttpCutOff() throws Exception {
		String me = Forum.newUser();
		JSONObject post = new JSONObject(Forum.server("create_post", me, "body", "Secure " + System.nanoTime()));
		Forum.server("create_comment", me, "postId", post.getString("postId"), "commentbody", "first");
		UiConfig.setYmtcWxToken(me);
		YmtcData data = new YmtcData(post.getInt("postId"), post.getInt("uid"), post.getString("body"), "", "", "",
				false, false, false, false, 0, 0, "[]", 0, false, "");
		Intent start = new Intent().putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE).putExtra("data", data);
		// the user's token goes to the forum over https alone: plain http leads nowhere here
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			ListView list = Robolectric.buildActivity(YmtcDetailActivity.class, start).setup().get()
					.findViewById(R.id.ymtc_detail_listview);
			// Two rows, the post header and its one comment, must still load with plain http cut
			// off.
			Forum.waitFor(() -> Forum.rows(list).size() == 2);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/**
	 * Reads praiseCount from the first object of get_post's JSON array. Any failure is rethrown
	 * unchecked, so the method can sit inside a lambda condition.
	 */
	private static int praises(String token, String postId) {
		try {
			return new JSONArray(Forum.server("get_post", token, "postId", postId)).getJSONObject(0).getInt("praiseCount");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
