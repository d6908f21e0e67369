/*
 * Reads the versionName of the app's own package from PackageManager and shows it with a "V"
 * prefix; the back button only finishes the screen.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;

/** About screen: the app's name and installed version. */
public class SettingAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);

		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			version = "";
		}
		((TextView) findViewById(R.id.about_version_tv)).setText("V" + version);
		findViewById(R.id.about_back_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
