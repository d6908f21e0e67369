/*
 * Checks the forum's rules at the level of replies, with no screen. The helper code turns a reply
 * into 0 or its error type through CommonUtil.handleYmtcResult. The tests feed it both fixed
 * strings and the replies of Forum.server calls. The second test pages the all timeline with the
 * v2 and v2.2 parameters and checks the hot timeline's order and isHot flag.
 */
package com.selvebex.pregnantassistant.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The forum's rules: replies read as results, the server's error codes, paging and the hot order. */
@RunWith(RobolectricTestRunner.class)
public class ForumRulesTest {

	private static int code(String reply) {
		YmtcResultData result = CommonUtil.handleYmtcResult(reply);
		// Any reply that handleYmtcResult does not mark as an error gives 0, so both an array and
		// a count object count as success.
		return result.isError() ? result.getError_type() : 0;
	}

	@Test
	public void repliesAndErrorCodes() throws Exception {
		// Null and empty replies give the same code as a praise of a missing post, below.
		assertEquals(87517, code(null));
		assertEquals(87517, code(""));
		assertEquals(0, code("[]"));
		assertEquals(0, code("{\"count\":3}"));
		String me = Forum.newUser();
		String postId = new JSONObject(Forum.server("create_post", me, "body", "Rules " + System.nanoTime()))
				.getString("postId");
		// A blank comment body gets the same code as an empty device token, below.
		assertEquals(87513, code(Forum.server("create_comment", me, "postId", postId, "commentbody", " ")));
		// The body is 101 copies of one character: the char array starts all NUL and replace turns
		// each into that character.
		assertEquals(87514, code(Forum.server("create_comment", me, "postId", postId, "commentbody",
				new String(new char[101]).replace("\0", "字"))));
		assertEquals(0, code(Forum.server("create_praise", me, "postId", postId)));
		// A second praise by the same user is refused with its own code.
		assertEquals(87516, code(Forum.server("create_praise", me, "postId", postId)));
		assertEquals(87517, code(Forum.server("create_praise", me, "postId", "999999")));
		assertEquals(87515, code(Forum.server("v2/timeline_all", "no-such-token")));
		assertEquals("[]", Forum.server("get_comment", me, "postId", postId));
		assertEquals(87513, code(Forum.server("regist_device", me, "device_token", "", "device_type", "0")));
		assertTrue(Forum.server("regist_device", me, "device_token", "xg-1", "device_type", "0").contains("result"));
	}

	@Test
	public void pagingKeepsItsAnchorAndHotIsByPraiseAndComments() throws Exception {
		String me = Forum.newUser();
		for (int i = 0; i < 3; i++) {
			Forum.server("create_post", me, "body", "Paging " + i + " " + System.nanoTime());
		}
		// A first page of 2 from start 0.
		JSONArray first = new JSONArray(Forum.server("v2/timeline_all", me, "start", "0", "size", "2"));
		assertEquals(2, first.length());
		// A post added after the first page must not shift the load-more that follows.
		Forum.server("create_post", me, "body", "Newer " + System.nanoTime());
		// v2 load-more: posts up to the first page's first post, after the rows held
		JSONArray more = new JSONArray(Forum.server("v2/timeline_all", me, "start", "2", "size", "2", "postId",
				first.getJSONObject(0).getString("postId")));
		// The first post of more is older than the first page's second post, so the page holds its
		// anchor despite the new post.
		assertTrue(more.getJSONObject(0).getInt("postId") < first.getJSONObject(1).getInt("postId"));
		// v2.2: after the last post held
		JSONArray next = new JSONArray(Forum.server("v2.2/timeline_all", me, "start", "2", "size", "1", "postId",
				first.getJSONObject(1).getString("postId")));
		// v2.2 with the last held postId gives the same next post as v2 with the anchor and start
		// 2.
		assertEquals(more.getJSONObject(0).getInt("postId"), next.getJSONObject(0).getInt("postId"));
		// With postId 1 as the anchor there is nothing older, so the reply is an empty array.
		assertEquals("[]", Forum.server("v2.2/timeline_all", me, "size", "15", "postId", "1"));

		JSONArray hot = new JSONArray(Forum.server("v2/timeline_hot", me, "start", "0", "size", "100"));
		for (int i = 1; i < hot.length(); i++) {
			JSONObject a = hot.getJSONObject(i - 1), b = hot.getJSONObject(i);
			assertTrue(a.getInt("praiseCount") + a.getInt("commentCount") >= b.getInt("praiseCount")
					+ b.getInt("commentCount"));
			// isHot is 1 once praises plus comments reach 5; for example, 3 praises and 2 comments
			// give 1, while 4 and 0 give 0.
			assertEquals(b.getInt("praiseCount") + b.getInt("commentCount") >= 5 ? 1 : 0, b.getInt("isHot"));
			// No row of type 2 appears in the hot timeline.
			assertFalse(b.getInt("type") == 2);
		}
	}
}
