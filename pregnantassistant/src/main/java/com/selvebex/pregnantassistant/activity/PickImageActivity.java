package com.selvebex.pregnantassistant.activity;

import java.io.File;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.selvebex.pregnantassistant.util.ImageUtil;

/**
 * The in-app side of ImageUtil's picker and crop (no screen of its own): it passes the pick to the
 * system's picker and answers with the picture's file path (extra "path"); with ACTION_CROP it cuts the
 * picture at extra "path" to 3:4 and answers with the copy's file URI (extra "uri").
 */
public class PickImageActivity extends Activity {

	public static final String ACTION_CROP = "com.selvebex.pregnantassistant.ACTION_CROP_IMAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		if (ACTION_CROP.equals(getIntent().getAction())) {
			crop(getIntent().getStringExtra("path"));
		} else {
			ImageUtil.openLocalImageBySystem(this);
		}
	}

	private void crop(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// the largest 3:4 (width:height) part, centred
			int cw = Math.min(w, h * 3 / 4), ch = Math.min(h, w * 4 / 3);
			try {
				String saved = ImageUtil.save(this,
						Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch), "crop");
				setResult(RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(new File(saved)).toString()));
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, new Intent().putExtra("path", ImageUtil.getImagePathFromUri(this, data.getData())));
		}
		finish();
	}
}
