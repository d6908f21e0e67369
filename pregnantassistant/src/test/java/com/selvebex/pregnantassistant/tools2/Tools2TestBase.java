package com.selvebex.pregnantassistant.tools2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the tools2 tests share: the resolver, a bounded wait for the loaders' and tasks' threads, a picture file. */
abstract class Tools2TestBase {

	final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/** Runs the main looper until done holds, for at most 10 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A w x h JPEG the camera or gallery would hand back, modified at modified (ms). */
	static File picture(String name, int w, int h, long modified) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		file.setLastModified(modified);
		return file;
	}
}
