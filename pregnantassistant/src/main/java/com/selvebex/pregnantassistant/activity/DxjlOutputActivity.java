/*
 * Builds one bitmap from the "uri" extra in onCreate, shows it, and keeps it in output for save
 * and onDestroy. compose reverses the list and places the photos in a near-square grid of
 * CELL-pixel cells. Each photo is downsampled, then center-cropped into its cell. A file that
 * cannot be decoded leaves its cell white. save hands the bitmap to ImageUtil.save and toasts
 * either the returned path or a failure.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.ImageUtil;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

/**
 * "合成照片": puts the belly photos given as file URIs in the "uri" extra (newest first, as listed)
 * into one picture, oldest first, in a square grid. The right button saves it as a JPEG in the
 * app's files.
 */
public class DxjlOutputActivity extends Activity {

	/** Side of one photo's cell, px. */
	static final int CELL = 240;
	/**
	 * Stays null when onCreate finishes early, which is why onDestroy checks it.
	 */
	private Bitmap output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dxjl_output);
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.dxjl_output_tv));
		TextView tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		tools_right_tv.setText(getString(R.string.dxjl_save_tv));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tools_back_ib:
					onBackPressed();
					break;
				case R.id.tools_right_tv:
					save();
					break;
				}
			}
		};
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		tools_right_tv.setOnClickListener(listener);
		ArrayList<String> uris = getIntent().getStringArrayListExtra("uri");
		// compose needs at least one URI: with n = 0, cols would be 0 and the rows formula would
		// divide by it.
		if (uris == null || uris.isEmpty()) {
			finish();
			return;
		}
		output = compose(uris);
		((ImageView) findViewById(R.id.dxjl_output_iv)).setImageBitmap(output);
	}

	private static Bitmap compose(ArrayList<String> uris) {
		int n = uris.size();
		// For n = 5, cols = ceil(2.236) = 3 and rows = (5 + 2) / 3 = 2, giving a 720x480 bitmap.
		// For n = 4 the grid is 2x2.
		int cols = (int) Math.ceil(Math.sqrt(n));
		int rows = (n + cols - 1) / cols;
		Bitmap result = Bitmap.createBitmap(cols * CELL, rows * CELL, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < n; i++) {
			// Index n-1-i, so cell 0 takes the last URI in the list.
			String path = Uri.parse(uris.get(n - 1 - i)).getPath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A first pass reads only the size. A 3000x4000 photo gives 3000 / 240 = 12, which the
			// decoder rounds down to 8 (375x500). An unreadable file reports -1, and the max then
			// keeps the sample size at 1.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / CELL);
			options.inJustDecodeBounds = false;
			Bitmap photo = BitmapFactory.decodeFile(path, options);
			// Skipped files leave their cell on the white background.
			if (photo == null) {
				continue;
			}
			// The middle square of the photo fills the cell.
			int side = Math.min(photo.getWidth(), photo.getHeight());
			// For 375x500, side = 375, left = 0 and top = 62, which crops 62 px off the top and
			// bottom.
			int left = (photo.getWidth() - side) / 2, top = (photo.getHeight() - side) / 2;
			// Cells fill row by row. With cols = 3, i = 4 lands at (240, 240).
			int x = (i % cols) * CELL, y = (i / cols) * CELL;
			canvas.drawBitmap(photo, new Rect(left, top, left + side, top + side), new Rect(x, y, x + CELL, y + CELL), null);
			// Recycling each photo once drawn keeps only one decoded photo in memory at a time.
			photo.recycle();
		}
		return result;
	}

	private void save() {
		try {
			// A failed write throws IOException and shows the failure toast instead of a path.
			String path = ImageUtil.save(this, output, "dxjl");
			ToastUtils.showMytoast(this, getString(R.string.dxjl_saved_tv) + path);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.showMytoast(this, "保存失败");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the composed bitmap together with the screen.
		if (output != null) {
			output.recycle();
		}
	}
}
