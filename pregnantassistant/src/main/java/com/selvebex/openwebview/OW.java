package com.selvebex.openwebview;

/**
 * OpenWebView constants: the scheme a new web view answers, the error text of an action that can't be
 * made, and the page-provider key prefix under which a page names the callback of an action it does
 * not call itself (key = prefix + action name, e.g. "callback_followResult").
 */
public class OW {

	static final String DefaultScheme = "openwebview";

	static final String OWActivityErrorNonExistentActivity = "non-existent activity";

	static final String OWActivityDefaultCallbackPrefix = "callback_";
}
