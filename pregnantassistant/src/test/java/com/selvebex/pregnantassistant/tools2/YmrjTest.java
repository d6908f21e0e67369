/*
 * Runs a diary entry through its whole life on the list, entry and photo screens, checking the
 * diary provider directly after each step. newEntryWithPhoto opens a new-entry screen by its
 * action and answers its gallery request with a file URI, then waits for the photo grid to grow.
 * Entry screens share static picture lists, so each test closes every entry screen it opened
 * before opening the next, in pause, stop, destroy order. The edit and delete steps reuse the
 * Intent the list screen started, with its parcelled YmrjData, so they act on the stored row.
 */
package com.selvebex.pregnantassistant.tools2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmrjDetailActivity;
import com.selvebex.pregnantassistant.activity.YmrjMainActivity;
import com.selvebex.pregnantassistant.activity.YmrjPhotoActivity;
import com.selvebex.pregnantassistant.date.YmrjData;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The diary: a new entry with a photo, read back, edited, deleted; a photo removed before saving. */
@RunWith(RobolectricTestRunner.class)
public class YmrjTest extends Tools2TestBase {

	/** A NEW entry screen with one photo picked from the gallery. */
	private ActivityController<YmrjDetailActivity> newEntryWithPhoto(File photo) throws Exception {
		// An entry screen opened with the new-entry action starts empty, its grid holding only the
		// add tile.
		ActivityController<YmrjDetailActivity> c = Robolectric.buildActivity(YmrjDetailActivity.class,
				new Intent("com.selvebex.pregnantassistant.YQRJ_ACTION_NEW")).setup();
		YmrjDetailActivity a = c.get();
		GridView grid = (GridView) a.findViewById(R.id.ymrj_noScrollgridview);
		assertEquals(1, grid.getAdapter().getCount());
		// the add tile opens the camera/gallery popup; the gallery answers with the picture's uri
		grid.performItemClick(null, 0, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity sa = shadowOf(a);
		// The popup's gallery choice starts an activity for a result; answering that same Intent
		// with RESULT_OK and a file URI is what the gallery would do.
		Intent gallery = sa.getNextStartedActivityForResult().intent;
		sa.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The picture loads off the main thread; two tiles mean the photo plus the add tile.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		return c;
	}

	/**
	 * Every diary row, unfiltered; callers must close the cursor.
	 */
	private Cursor entries() {
		return cr.query(Provider.YmrjColumns.CONTENT_URI, null, null, null, null);
	}

	@Test
	public void entryWithPhotoIsWrittenEditedAndDeleted() throws Exception {
		// The header label must equal getDueDate for now with this due date, so the due date is
		// set before the screen opens.
		UiConfig.setDueDate("2026-08-01");
		ActivityController<YmrjDetailActivity> ca = newEntryWithPhoto(picture("diary.jpg", 400, 300, 0));
		YmrjDetailActivity a = ca.get();
		assertEquals(CommonUtil.getDueDate(System.currentTimeMillis(), "2026-08-01"),
				((TextView) a.findViewById(R.id.ymrj_detail_duedate_tv)).getText().toString());
		a.findViewById(R.id.tools_right_tv).performClick();
		// Saving with no text is refused with a toast, and the screen stays open.
		assertEquals(a.getString(R.string.ymrj_error_null), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.ymrj_detail_content_et)).setText("abc");
		a.findViewById(R.id.tools_right_tv).performClick();
		// The save finishes the screen; closing it afterwards clears the static picture list
		// before the next screen opens.
		waitFor(a::isFinishing);
		close(ca);
		Cursor c = entries();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("abc", c.getString(c.getColumnIndex("content")));
		// The path column holds JSON whose path array lists picture files; the first one must
		// exist on disk.
		String pic = new JSONObject(c.getString(c.getColumnIndex("path"))).getJSONArray("path").getString(0);
		c.close();
		assertTrue(new File(pic).exists());

		// the list opens it for editing
		YmrjMainActivity main = Robolectric.buildActivity(YmrjMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.ymrj_main_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// A tap on the row starts the entry screen with the row parcelled as ymrjData.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		YmrjData data = edit.getParcelableExtra("ymrjData");
		assertEquals("abc", data.getContent());
		ActivityController<YmrjDetailActivity> ce = Robolectric.buildActivity(YmrjDetailActivity.class, edit).setup();
		YmrjDetailActivity e = ce.get();
		EditText text = (EditText) e.findViewById(R.id.ymrj_detail_content_et);
		assertEquals("abc", text.getText().toString());
		// Opened with data, the entry is read-only: the first tap on the right title text turns on
		// editing and the second one saves.
		assertFalse(text.isEnabled());
		// Waits until the stored picture has been loaded into the first image view.
		waitFor(() -> e.findViewById(R.id.ymrj_detail_iv1).getVisibility() == View.VISIBLE);
		e.findViewById(R.id.tools_right_tv).performClick();
		assertTrue(text.isEnabled());
		text.setText("abcd");
		e.findViewById(R.id.tools_right_tv).performClick();
		// The update is written off the main thread, so the test polls the provider until the new
		// text is there.
		waitFor(() -> {
			Cursor u = entries();
			u.moveToFirst();
			boolean done = "abcd".equals(u.getString(u.getColumnIndex("content")));
			u.close();
			return done;
		});
		assertTrue(e.isFinishing());
		close(ce);

		// delete: the row and its picture go
		data.setContent("abcd");
		ActivityController<YmrjDetailActivity> cd = Robolectric.buildActivity(YmrjDetailActivity.class,
				new Intent(edit).putExtra("ymrjData", data)).setup();
		YmrjDetailActivity d = cd.get();
		// Delete is reached in edit mode, entered through the right title text; the delete button
		// removes the row and its picture file and finishes at once, with no wait.
		d.findViewById(R.id.tools_right_tv).performClick();
		d.findViewById(R.id.ymrj_detail_delete_ib).performClick();
		assertTrue(d.isFinishing());
		c = entries();
		assertEquals(0, c.getCount());
		c.close();
		assertFalse(new File(pic).exists());
		close(cd);
	}

	@Test
	public void photoIsRemovedFromTheEntry() throws Exception {
		ActivityController<YmrjDetailActivity> c = newEntryWithPhoto(picture("remove.jpg", 100, 100, 0));
		YmrjDetailActivity a = c.get();
		GridView grid = (GridView) a.findViewById(R.id.ymrj_noScrollgridview);
		// With a photo picked, position 0 is that photo, so the tap opens the photo screen with ID
		// 0 instead of the popup.
		grid.performItemClick(null, 0, 0);
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(YmrjPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(0, photo.getIntExtra("ID", -1));
		YmrjPhotoActivity p = Robolectric.buildActivity(YmrjPhotoActivity.class, photo).setup().get();
		// The photo screen's right title text removes photo 0 and closes; the entry's grid is back
		// to the add tile alone without any wait.
		p.findViewById(R.id.tools_right_tv).performClick();
		assertTrue(p.isFinishing());
		assertEquals(1, grid.getAdapter().getCount());
		close(c);
	}

	/** The pictures lists are static: an entry screen must be gone before the next one opens. */
	private static void close(ActivityController<?> c) {
		c.pause().stop().destroy();
	}
}
