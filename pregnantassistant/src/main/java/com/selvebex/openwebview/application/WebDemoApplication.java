/*
 * An Application subclass whose onCreate only calls the superclass.
 */
package com.selvebex.openwebview.application;

import android.app.Application;

public class WebDemoApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
