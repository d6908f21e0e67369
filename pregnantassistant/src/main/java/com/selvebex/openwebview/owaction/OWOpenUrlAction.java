/*
 * Opens the link named by the web view's page provider, either in a new OWWebViewActivity that
 * carries over this web view's configuration or in the same web view. The choice follows
 * isAutoOpenLinkInNewController. An optional observer gets onStart and onComplete around the work,
 * with onSuccess whenever a web view is set and onFailed when it is not.
 */
package com.selvebex.openwebview.owaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.openwebview.activity.OWWebViewActivity;

import java.util.HashMap;

public class OWOpenUrlAction implements OWAction {
	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWOpenUrlAction() {
		super();
	}

	public OWOpenUrlAction(OWWebView webView, OWObserver owObserver,
			Context context) {
		this.mWebView = webView;
		this.mObserver = owObserver;
		this.mContext = context;

	}

	@Override
	public void perform() {
		if (mObserver != null) {
			mObserver.onStart(null);
		}
		if (mWebView != null) {
			// When this flag is set, the link opens on a new screen. Otherwise targetURL is loaded
			// into the current web view.
			if (mWebView.isAutoOpenLinkInNewController()) {
				// Without a context nothing is started, but the branch still goes on to report
				// onSuccess.
				if (mContext != null) {
					Intent intent = new Intent(mContext,
							OWWebViewActivity.class);
					// These keys match the ones OWWebViewActivity.initIntent reads, so the new
					// screen inherits the agent, actions, menus, scheme, cookie flag and
					// providers. No "url" extra is passed, so the new screen loads the page
					// provider's targetURL.
					intent.putExtra("userAgent", mWebView.getUserAgent());
					intent.putExtra("actions", mWebView.getActions());

					intent.putExtra("menuItems", mWebView.getMenuItems());
					intent.putExtra("menuShareItemNames",
							mWebView.getMenuShareItemNames());
					intent.putExtra("menuActionItemNames",
							mWebView.getMenuActionItemNames());
					intent.putExtra("scheme", mWebView.getScheme());
					intent.putExtra("autoSetCookie",
							mWebView.isAutoSetCookie());
					intent.putExtra("pageProvider", mWebView.getPageProvider());
					intent.putExtra("sessionProvider",
							mWebView.getSessionProvider());
					mContext.startActivity(intent);
				}
			} else {
				// Same-view branch: the provider's targetURL is loaded in place. An empty or
				// missing value is only logged, and onSuccess is still reported.
				HashMap<String, String> page = mWebView.getPageProvider();
				String url = page.get("targetURL");
				if (!TextUtils.isEmpty(url)) {
					mWebView.loadUrl(url);
				}else{
					Log.e("OWOpenUrlAction", "url---empty");	
				}
			}
			if (mObserver != null) {
				mObserver.onSuccess(null);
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
