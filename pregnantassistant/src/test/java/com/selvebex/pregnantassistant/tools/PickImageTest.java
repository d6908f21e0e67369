/*
 * Runs the image picker activity twice under Robolectric. In pick mode it starts the system
 * content chooser and answers with the picked file's path. With the crop action it writes a
 * cropped copy and answers with that copy's URI. A 400×400 PNG in the cache directory is the
 * picture for both runs.
 */
package com.selvebex.pregnantassistant.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.selvebex.pregnantassistant.activity.PickImageActivity;

/** ImageUtil's in-app picker answers with the picked file's path; its crop with a 3:4 copy. */
@RunWith(RobolectricTestRunner.class)
public class PickImageTest {

	@Test
	public void pickGivesThePathAndCropA3To4Copy() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class).setup().get();
		// Started with no action, the activity's first step is to start the chooser for a result.
		Intent system = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
		// The chosen file comes back as a file URI, and the activity turns it into a plain path
		// extra.
		shadowOf(pick).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(picture.getPath(), shadowOf(pick).getResultIntent().getStringExtra("path"));

		Intent crop = new Intent(PickImageActivity.ACTION_CROP).putExtra("path", picture.getPath());
		PickImageActivity cropper = Robolectric.buildActivity(PickImageActivity.class, crop).setup().get();
		String uri = shadowOf(cropper).getResultIntent().getStringExtra("uri");
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Uri.parse(uri).getPath(), o);
		// A square 400×400 source cropped to 3:4 keeps the full height: width 400 × 3 / 4 = 300.
		// Only the bounds are decoded, not the pixels.
		assertEquals("300x400", o.outWidth + "x" + o.outHeight);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
	}
}
