/*
 * Passes the final follow state to the observer once a follow or unfollow has finished. perform
 * reads targetFollow from the page data. When the value is present, it reports it under the key
 * follow with onSuccess and then onComplete. Otherwise, or when the web view or context is unset,
 * it reports onFailed. OWMediaFollowAction's dealResult triggers it through the followResult
 * action name.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;

import java.util.HashMap;

/**
 * 关注后返回结果
 *
 */
public class OWMediaFollowResultAction implements OWAction{

	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWMediaFollowResultAction() {}

	public OWMediaFollowResultAction(OWWebView webView, OWObserver mObserver,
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

		if (mContext != null && mWebView != null) {
			String result = mWebView.getPageProvider().get(OWConstants.OW_MEDIA_ISFOLLOW);
			// The literal "null" in any case counts as absent, as it does in the other actions.
			if(TextUtils.isEmpty(result) || result.equalsIgnoreCase("null")) {
				if (mObserver != null) {
					mObserver.onFailed(null);
				}
			}else {
				if (mObserver != null) {
					HashMap<String, String> map = new HashMap<>();
					// The value moves from targetFollow to follow, the same key OWAdcoInitAction
					// uses for the starting state.
					map.put(OWConstants.OW_MEDIA_FOLLOW, result);
					mObserver.onSuccess(map);
					mObserver.onComplete(null);
				}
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
