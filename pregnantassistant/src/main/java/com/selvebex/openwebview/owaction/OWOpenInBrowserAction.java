/*
 * Opens the web view's current URL in an external app through an ACTION_VIEW intent. The web view,
 * observer and context come from the constructor or the setters. The observer is optional, and
 * every callback is guarded against a null observer.
 */
package com.selvebex.openwebview.owaction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;

/**
 * 在浏览器中打开
 *
 */
public class OWOpenInBrowserAction implements OWAction {
	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWOpenInBrowserAction() {
		super();
	}

	/**
	 * The constructor only stores its arguments and does no checking. Nulls are caught later, in
	 * perform.
	 */
	public OWOpenInBrowserAction(OWWebView webView,OWObserver owObserver, Context context) {
		this.mWebView = webView;
		this.mObserver = owObserver;
		this.mContext = context;

	}

	/**
	 * Passes the current URL to whichever app handles ACTION_VIEW. An empty URL or a missing
	 * context or web view sends onFailed instead of onSuccess, and onComplete follows either way.
	 */
	@Override
	public void perform() {
		if (mObserver != null) {
			mObserver.onStart(null);
		}
		if(mContext != null && mWebView != null) {
			String url = mWebView.getmUrl();
			if (!TextUtils.isEmpty(url)){
				// Uri.parse does not validate the string. If no installed app accepts the
				// resulting intent, startActivity throws, and neither onSuccess nor onComplete is
				// reached.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
				if (mObserver != null) {
					mObserver.onSuccess(null);
				}
			}else{
				if (mObserver != null) {
					mObserver.onFailed(null);
				}
			}
		} else {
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
