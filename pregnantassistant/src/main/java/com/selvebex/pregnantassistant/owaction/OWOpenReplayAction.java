/*
 * Opens the replay screen for a page by reading the replay id, and an optional token, from the web
 * view's page values and starting MusicActivity with them. The web view, observer and context come
 * from the three-argument constructor or the setters, and perform needs the web view and context
 * to be set first. The observer hears onStart, then either onFailed or onSuccess, then onComplete.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.music.MusicActivity;

/**
 * 说明：打开回放页面
 *
 */
public class OWOpenReplayAction implements OWAction {

	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWOpenReplayAction() {
		super();
	}

	public OWOpenReplayAction(OWWebView webView, OWObserver observer, Context context) {
		super();
		this.mWebView = webView;
		this.mObserver = observer;
		this.mContext = context;
	}

	@Override
	public void perform() {
		// onStart goes out before any check, so both the failure paths and the success path report
		// after it.
		if (mObserver != null)
			mObserver.onStart(null);
		// The context is needed to start the activity and the web view to read the page values; if
		// either is missing, the action fails without building an intent.
		if (mContext != null && mWebView != null) {
			openReplay();
		} else {
			if (mObserver != null) {
				mObserver.onFailed(null);
				mObserver.onComplete(null);
			}
		}
	}

	private void openReplay() {
		Intent intent = new Intent();
		intent.setClass(mContext, MusicActivity.class);
		String replayId = mWebView.getPageProvider().get("targetReplayId");
		// An empty or null value, or the text "null" in any letter case, counts as no id, and no
		// activity is started.
		if(TextUtils.isEmpty(replayId) || replayId.equalsIgnoreCase("null")) {
			if(mObserver != null) {
				mObserver.onFailed(null);
				mObserver.onComplete(null);
			}
			return;
		}
		intent.putExtra("replayId", replayId);
		String token = mWebView.getPageProvider().get("targetReplayToken");
		// The token is optional and is added only when it holds a real value, with the same "null"
		// text rule as the id.
		if(!TextUtils.isEmpty(token) && !token.equalsIgnoreCase("null")) {
			intent.putExtra("token", token);
		}
		mContext.startActivity(intent);
		// Success is reported once startActivity has returned, so it means the launch was
		// requested.
		if (mObserver != null) {
			mObserver.onSuccess(null);
			mObserver.onComplete(null);
		}
	}

	@Override
	public void setWebView(OWWebView webView) {
		this.mWebView = webView;
	}

	@Override
	public void setObserver(OWObserver observer) {
		this.mObserver = observer;
	}

	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}

}
