/*
 * Drives the belly-record screens. A photo from the camera or the album goes through the in-app
 * crop and becomes a stored record. The main list shows records newest first with their date and
 * pregnancy week, and the detail screen shares through the WX API or deletes. The output path
 * picks photos and composes them into one picture. cr, picture and waitFor come from
 * Tools2TestBase. Screens are chained by feeding each started intent into the next activity and
 * returning results through receiveResult.
 */
package com.selvebex.pregnantassistant.tools2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.DxjlDetailActivity;
import com.selvebex.pregnantassistant.activity.DxjlImagescanDetailActivity;
import com.selvebex.pregnantassistant.activity.DxjlMainActivity;
import com.selvebex.pregnantassistant.activity.DxjlOutputActivity;
import com.selvebex.pregnantassistant.activity.PickImageActivity;
import com.selvebex.pregnantassistant.date.DxjlData;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** The belly record: a photo by its date into the list, its detail, share and delete, the composed picture. */
@RunWith(RobolectricTestRunner.class)
public class DxjlTest extends Tools2TestBase {

	/**
	 * Parsed in local time; every date checked below is counted from it.
	 */
	private static final long MAR_1 = CommonUtil.StringTime2LongTime("yyyy-MM-dd HH:mm", "2026-03-01 10:00");

	/**
	 * Builds the row view straight from the adapter, so the check does not depend on the list
	 * having laid out its children.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void photoFromTheCameraIsWrittenThroughTheUriItIsGranted() throws Exception {
		DxjlMainActivity a = Robolectric.buildActivity(DxjlMainActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		a.findViewById(R.id.dxjl_camera_ib).performClick();
		Intent camera = sa.getNextStartedActivityForResult().intent;
		// the camera app may write only to a content URI that it is granted, not into this app's files
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		// The test writes through the granted URI itself, as the camera app would.
		try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
			Files.copy(picture("shot.jpg", 300, 400, MAR_1).toPath(), out);
		}
		// The data intent is null, as cameras that wrote to EXTRA_OUTPUT return it, so the
		// activity must read the photo from the URI it handed out.
		sa.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals(PickImageActivity.ACTION_CROP, crop.getAction());
		// A non-empty file at the crop path shows the photo was copied out of the content URI into
		// a file the crop can read.
		assertTrue(new File(crop.getStringExtra("path")).length() > 0);
	}

	@Test
	public void photoFromAlbumIsListedByItsDate() throws Exception {
		UiConfig.setDueDate("2026-08-01");
		// An older record, 30 days before MAR_1; with 28 days in February 2026 that is 2026-01-30.
		ProviderUtil.addDxjl(cr, new DxjlData(1, String.valueOf(MAR_1 - 30 * CommonUtil.dayTimeInMillis), "file:///old.jpg", ""));
		DxjlMainActivity a = Robolectric.buildActivity(DxjlMainActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		File photo = picture("belly.jpg", 300, 400, MAR_1);
		// the album hands back a path; its time (no EXIF date: the file's) goes with the cropped picture
		a.findViewById(R.id.dxjl_album_ib).performClick();
		Intent pick = sa.getNextStartedActivityForResult().intent;
		// The in-app picker answers with a path extra, as PickImageActivity does in pick mode.
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		String uri = Uri.fromFile(photo).toString();
		// The original file's URI is returned as the crop result, so the stored record points at
		// it.
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("uri", uri));
		ListView list = (ListView) a.findViewById(R.id.dxjl_main_list);
		// Two rows: the older record plus the new one.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// newest first, with the pregnancy week of that day
		assertEquals("26-03-01", rowText(list, 0, R.id.ymrj_listitem_time_tv));
		assertEquals(CommonUtil.getDueDate(MAR_1, "2026-08-01"), rowText(list, 0, R.id.ymrj_listitem_duedate_tv));
		assertEquals("26-01-30", rowText(list, 1, R.id.ymrj_listitem_time_tv));
		assertTrue(a.findViewById(R.id.dxjl_output_ib).isEnabled());
		// A tap on the newest row opens its detail, carrying that record's URI.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = sa.getNextStartedActivity();
		assertEquals(DxjlDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(uri, detail.getStringExtra("uri"));
		a.findViewById(R.id.dxjl_output_ib).performClick();
		Intent output = sa.getNextStartedActivity();
		assertEquals(DxjlOutputActivity.class.getName(), output.getComponent().getClassName());
		// With two records, the output button goes straight to the composer with every URI; with
		// 41 records it opens a picker first, as the last test shows.
		assertEquals(2, output.getStringArrayListExtra("uri").size());
	}

	@Test
	public void detailSharesAndDeletes() throws Exception {
		File photo = picture("detail.jpg", 200, 200, MAR_1);
		ProviderUtil.addDxjl(cr, new DxjlData(1, String.valueOf(MAR_1), Uri.fromFile(photo).toString(), ""));
		android.database.Cursor c = cr.query(Provider.DxjlColumns.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		// The detail screen needs the record's _id to delete the row.
		String id = c.getString(c.getColumnIndex("_id"));
		c.close();
		Intent intent = new Intent().putExtra("id", id).putExtra("uri", Uri.fromFile(photo).toString());
		DxjlDetailActivity a = Robolectric.buildActivity(DxjlDetailActivity.class, intent).setup().get();
		a.findViewById(R.id.dxjl_share_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.dxjl_detail_share_ly).getVisibility());
		// sentRequests is static and may hold requests from earlier tests, so the count before the
		// tap is kept and only the new request is checked.
		int sent = WXAPIFactory.sentRequests.size();
		a.findViewById(R.id.dxjl_detail_share_wx_ib).performClick();
		assertEquals(sent + 1, WXAPIFactory.sentRequests.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(sent);
		// The request goes to the timeline scene, not to a chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		a.findViewById(R.id.dxjl_delete_btn).performClick();
		assertTrue(a.isFinishing());
		// Delete removes both the image file and the provider row, and closes the screen.
		assertFalse(photo.exists());
		c = cr.query(Provider.DxjlColumns.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void manyPhotosArePickedThenComposed() throws Exception {
		for (int i = 0; i < 41; i++) {
			// Times are MAR_1 + i ms, so p40 has the latest time.
			ProviderUtil.addDxjl(cr, new DxjlData(1, String.valueOf(MAR_1 + i), "file:///sdcard/p" + i + ".jpg", ""));
		}
		DxjlMainActivity main = Robolectric.buildActivity(DxjlMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.dxjl_main_list);
		waitFor(() -> list.getAdapter().getCount() == 41);
		main.findViewById(R.id.dxjl_output_ib).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(DxjlImagescanDetailActivity.class.getName(), scan.getComponent().getClassName());
		// The 41 records go to a picker screen instead, newest first, with their file URIs reduced
		// to paths.
		assertEquals("/sdcard/p40.jpg", scan.getStringArrayListExtra("path").get(0));
		// two real photos instead, the second ticked and unticked again
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture("p1.jpg", 100, 100, MAR_1).getPath());
		paths.add(picture("p2.jpg", 100, 100, MAR_1).getPath());
		paths.add(picture("p3.jpg", 100, 100, MAR_1).getPath());
		DxjlImagescanDetailActivity a = Robolectric.buildActivity(DxjlImagescanDetailActivity.class,
				new Intent().putStringArrayListExtra("path", paths)).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.dxjl_imagescan_gv);
		// Item 1 is ticked and then unticked, leaving items 2 and 0 ticked.
		for (int p : new int[] { 2, 0, 1, 1 }) {
			grid.performItemClick(null, p, p);
		}
		a.findViewById(R.id.tools_right_tv).performClick();
		Intent output = shadowOf(a).getNextStartedActivity();
		ArrayList<String> uris = output.getStringArrayListExtra("uri");
		assertEquals(2, uris.size());
		// Although item 2 was ticked first, the first URI is item 0's, so the order follows the
		// grid, not the order of the clicks.
		assertEquals(Uri.fromFile(new File(paths.get(0))).toString(), uris.get(0));
		// composed: 2 photos side by side, saved on the right button
		DxjlOutputActivity out = Robolectric.buildActivity(DxjlOutputActivity.class, output).setup().get();
		ImageView iv = (ImageView) out.findViewById(R.id.dxjl_output_iv);
		// Two 100×100 photos come out 480 wide and 240 high: two 240 squares side by side.
		assertEquals(480, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		assertEquals(240, ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight());
		out.findViewById(R.id.tools_right_tv).performClick();
		// The toast is the saved string followed by the file path, so cutting off the prefix
		// leaves the path.
		String saved = ShadowToast.getTextOfLatestToast().substring(out.getString(R.string.dxjl_saved_tv).length());
		assertTrue(new File(saved).length() > 0);
	}
}
