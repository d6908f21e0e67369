/*
 * Reads the follow flag and the comment count from the web view's page data and reports them to
 * the observer, filling in defaults when either is absent. The observer gets onStart first. It
 * then gets either onSuccess with both values followed by onComplete, or onFailed when the web
 * view or context is unset. The fields come from the three-argument constructor or from the
 * setters, and must be set before perform.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;

import java.util.HashMap;

public class OWAdcoInitAction implements OWAction{

	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	/**
	 * Leaves all three fields null. Without the setters, perform reports onFailed, if an observer
	 * is set.
	 */
	public OWAdcoInitAction() {}

	public OWAdcoInitAction(OWWebView webView, OWObserver mObserver,
			Context mContext) {
		super();
		this.mWebView = webView;
		this.mObserver = mObserver;
		this.mContext = mContext;
	}

	@Override
	public void perform() {
		if (mObserver != null) {
			mObserver.onStart(null);
		}

		if (mWebView != null && mContext != null) {
			String follow = mWebView.getPageProvider().get(OWConstants.OW_MEDIA_FOLLOW);
			// Empty text, a missing value or the literal "null" in any case counts as absent.
			// Follow then becomes "0", and the comment count becomes "1" on the next check.
			if(TextUtils.isEmpty(follow) || follow.equalsIgnoreCase("null")) {
				follow = "0";
			}
			String comment = mWebView.getPageProvider().get(OWConstants.OW_COMMENT_NUMBER);
			if(TextUtils.isEmpty(comment) || comment.equalsIgnoreCase("null")) {
				comment = "1";
			}
			HashMap<String,String> map = new HashMap<>();
			map.put(OWConstants.OW_MEDIA_FOLLOW, follow);
			map.put(OWConstants.OW_COMMENT_NUMBER, comment);
			Log.e("sss", follow + "---OWAdcoInitAction---" + comment);
			// With no observer, the map is built and logged but reaches no one.
			if (mObserver != null) {
				mObserver.onSuccess(map);
				mObserver.onComplete(null);
			}
		}else {
			if (mObserver != null) {
				mObserver.onFailed(null);
			}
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
