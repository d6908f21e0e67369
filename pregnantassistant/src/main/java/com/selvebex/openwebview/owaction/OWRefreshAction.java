/*
 * Reloads the web view's current page and reports the outcome to an optional observer.
 * Dependencies come from the constructor or the setters. Of them, perform reads only the web view
 * and the observer.
 */
package com.selvebex.openwebview.owaction;

import android.content.Context;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;

public class OWRefreshAction implements OWAction {
	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	/**
	 * With the no-argument constructor, setWebView must be called first, or perform reports
	 * onFailed.
	 */
	public OWRefreshAction() {
		super();
	}

	public OWRefreshAction(OWWebView webView,OWObserver owObserver, Context context) {
		this.mWebView = webView;
		this.mObserver = owObserver;
		this.mContext = context;

	}

	/**
	 * Without a web view this sends onFailed, otherwise onSuccess. Whenever an observer is set, it
	 * also gets onStart and onComplete.
	 */
	@Override
	public void perform() {
		if (mObserver != null) {
			mObserver.onStart(null);
		}
		if(mWebView!=null){
			mWebView.reload();
			if (mObserver != null) {
				mObserver.onSuccess(null);
			}
		}else{
			if (mObserver != null) {
				mObserver.onFailed(null);
			}
		}
		if (mObserver != null) {
			mObserver.onComplete(null);
		}

	}

	@Override
	public void setWebView(OWWebView mWebView) {
		this.mWebView = mWebView;
	}

	@Override
	public void setObserver(OWObserver mObserver) {
		this.mObserver = mObserver;
	}

	@Override
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

}
