package com.selvebex.pregnantassistant.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the app's own pages (article, discovery): scripts and storage on. */
public class XXWebView extends WebView {

	public XXWebView(Context context) {
		super(context);
		init();
	}

	public XXWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XXWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}
}
