/*
 * The update and cancel buttons both call finish, so the screen closes whichever one is chosen.
 * The update button goes through the platform's ACTION_VIEW, which opens the address in whatever
 * app handles it.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;

/**
 * Dialog telling of a newer version (extras "version" and "download_url"): update opens the download
 * address in the browser, cancel closes it.
 */
public class NewVersionDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_version_dialog);

		// Read once and captured as final, so the update listener opens the address the activity
		// was launched with.
		final String downloadUrl = getIntent().getStringExtra("download_url");
		((TextView) findViewById(R.id.new_version_tv)).setText(
				getString(R.string.new_version_found_tv, getIntent().getStringExtra("version")));
		findViewById(R.id.new_version_update_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				// Finishing after the view intent closes this screen behind the app that opens the
				// address.
				finish();
			}
		});
		findViewById(R.id.new_version_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
