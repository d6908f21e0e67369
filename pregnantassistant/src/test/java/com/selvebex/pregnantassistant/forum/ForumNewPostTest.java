/*
 * Writes a post with a photo on YmtcNewActivity and follows it to the server and to the viewer.
 * First the screen's prefilled topic and its refusal of an empty body are checked. Then a small
 * PNG is served for a content URI through Robolectric's content resolver and returned as the
 * result of the screen's ACTION_GET_CONTENT pick. After sending, the post shows in
 * YmtcMineActivity, and the photo's URL from the server returns the same bytes. The grid cell
 * opens YmtcPhotoActivity at "1/1".
 */
package com.selvebex.pregnantassistant.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcMineActivity;
import com.selvebex.pregnantassistant.activity.YmtcNewActivity;
import com.selvebex.pregnantassistant.activity.YmtcPhotoActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.HttpUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

/** Jobs 26 and 25: a new post with a photo, seen in my posts, its photo in the viewer and at the server. */
@RunWith(RobolectricTestRunner.class)
public class ForumNewPostTest {

	@Test
	public void aNewPostWithAPhotoShowsInMyPosts() throws Exception {
		String me = Forum.newUser();
		UiConfig.setYmtcWxToken(me);
		YmtcNewActivity write = Robolectric.buildActivity(YmtcNewActivity.class,
				new Intent().putExtra("topic", "My first kick")).setup().get();
		// The topic extra prefills the editor.
		assertEquals("My first kick", ((EditText) write.findViewById(R.id.ymtc_new_et)).getText().toString());
		((EditText) write.findViewById(R.id.ymtc_new_et)).setText("");
		write.findViewById(R.id.ymtc_new_send_tv).performClick();
		assertEquals(write.getString(R.string.ymtc_new_empty), ShadowToast.getTextOfLatestToast());

		// A 4x4 ARGB bitmap encoded as PNG gives real image bytes; the same array is compared with
		// the uploaded image below.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		byte[] photo = png.toByteArray();
		// The URI names no real provider; registerInputStreamSupplier makes each open of it return
		// a fresh stream over the PNG bytes.
		Uri uri = Uri.parse("content://com.example.gallery/photos/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(photo));
		write.findViewById(R.id.ymtc_new_photo_ib).performClick();
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// receiveResult delivers the pick's answer as RESULT_OK with the URI as data, as a gallery
		// would.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// One grid cell for the one picked photo.
		assertEquals(1, ((GridView) write.findViewById(R.id.ymtc_new_gv)).getAdapter().getCount());
		String body = "My first kick at week " + System.nanoTime();
		((EditText) write.findViewById(R.id.ymtc_new_et)).setText(body);
		write.findViewById(R.id.ymtc_new_send_tv).performClick();
		Forum.waitFor(() -> write.isFinishing());
		// 10822 is the same result code the detail screen returns on back.
		assertEquals(10822, shadowOf(write).getResultCode());

		// my posts: only mine, with the photo
		YmtcMineActivity mine = Robolectric.buildActivity(YmtcMineActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.ymtc_mine_list_listview);
		Forum.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The user is new, so this one post is the only row.
		assertEquals(1, Forum.rows(list).size());
		assertTrue(Forum.rows(list).get(0).startsWith(body + "|"));
		// imageUrl is a JSON array stored as a string, so it is parsed a second time.
		String urls = new JSONArray(Forum.server("get_post_by_auth", me)).getJSONObject(0).getString("imageUrl");
		String url = new JSONArray(urls).getString(0);
		InputStream in = new URL(url).openStream();
		assertArrayEquals(photo, in.readAllBytes());
		in.close();

		// its photo opens in the viewer
		GridView grid = list.getAdapter().getView(0, null, list).findViewById(R.id.ymtc_gv);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent view = shadowOf(mine).getNextStartedActivity();
		assertEquals(YmtcPhotoActivity.class.getName(), view.getComponent().getClassName());
		YmtcPhotoActivity photos = Robolectric.buildActivity(YmtcPhotoActivity.class, view).setup().get();
		// "1/1" means the first photo of one.
		assertEquals("1/1", ((TextView) photos.findViewById(R.id.ymtc_photo_index_tv)).getText().toString());
	}
}
