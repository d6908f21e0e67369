package com.selvebex.openwebview;

import android.content.Context;

/**
 * Action run by perform(); web view, context and observer come in through setters.
 */
public interface OWAction {

	/**
	 * perform action
	 */
	void perform();

	/**
	 * set OWWebView
	 * 
	 * @param webView
	 */
	void setWebView(OWWebView webView);

	/**
	 * set context
	 * 
	 * @param context
	 */
	void setContext(Context context);

	/**
	 * set observer
	 * 
	 * @param observer
	 */
	void setObserver(OWObserver observer);
}
