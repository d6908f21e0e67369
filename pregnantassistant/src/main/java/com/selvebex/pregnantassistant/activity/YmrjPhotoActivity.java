/*
 * Shows one picture from YmrjDetailActivity's shared static selectBitmap list and lets the user
 * drop it. The index comes from the intent, and an index outside the list closes the screen before
 * any view is filled. Both title-bar buttons share one listener. Only the right button calls
 * YmrjDetailActivity.removePic with that index, and both buttons then finish.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.umeng.analytics.MobclickAgent;

/**
 * One picture of the diary entry being written or edited, at grid position "ID" of
 * YmrjDetailActivity's pictures; the right button removes it from the entry.
 */
public class YmrjPhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymrj_photo);
		final int id = getIntent().getIntExtra("ID", -1);
		// Guards selectBitmap.get below. A missing extra gives -1 and also ends here. For example,
		// with 3 pictures an ID of 3 finishes without showing anything.
		if (id < 0 || id >= YmrjDetailActivity.selectBitmap.size()) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.assistants_yunmariji_tv));
		TextView tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		tools_right_tv.setText(getString(R.string.ymrj_delete_tv));
		((ImageView) findViewById(R.id.ymrj_photo_iv)).setImageBitmap(YmrjDetailActivity.selectBitmap.get(id));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The removal happens before finish. The back button only closes the screen and
				// leaves the list untouched.
				if (v.getId() == R.id.tools_right_tv) {
					YmrjDetailActivity.removePic(id);
				}
				finish();
			}
		};
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		tools_right_tv.setOnClickListener(listener);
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
}
