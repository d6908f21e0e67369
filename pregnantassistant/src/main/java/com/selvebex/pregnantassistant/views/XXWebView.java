package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.util.AttributeSet;

import com.selvebex.openwebview.OWWebView;

/**
 * The web view of the app's own pages (article, discovery): an OWWebView (scripts, storage, the page
 * bridge), whose owner puts its own client for the adding://adco links.
 */
public class XXWebView extends OWWebView {

	public XXWebView(Context context) {
		super(context);
	}

	public XXWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XXWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
