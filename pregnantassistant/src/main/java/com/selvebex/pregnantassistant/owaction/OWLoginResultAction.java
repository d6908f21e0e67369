/*
 * Applies the login outcome that the web page reports to the web view's session and tells the
 * observer. perform() reads the result from the page provider. On a true result it resets the
 * session to an empty map and then installs a provider built by ADSessionProvider. Any other
 * result, or a missing web view or context, ends in onFailed. The observer always gets onStart
 * first and onComplete last.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;

import java.util.HashMap;

/**
 * 登录后将结果传给web界面
 * 
 */
public class OWLoginResultAction implements OWAction {

	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWLoginResultAction() {}
	
	public OWLoginResultAction(OWWebView webView, OWObserver mObserver,
			Context mContext) {
		super();
		this.mWebView = webView;
		this.mObserver = mObserver;
		this.mContext = mContext;
	}

	@Override
	public void perform() {
		Log.e("OWLoginResultAction", "-------OWLoginResultAction-----");
		if (mObserver != null) {
			mObserver.onStart(null);
		}
		
		if (mWebView != null && mContext!= null) {
			String loginResult = mWebView.getPageProvider().get(OWConstants.OW_LOGIN_RESULT);
			// A missing or empty result is treated as a failed login.
			if(!TextUtils.isEmpty(loginResult)) {
				// Boolean.valueOf gives true only for "true" in any letter case; "1", "yes" or any
				// other text counts as failure.
				boolean isSuccess = Boolean.valueOf(loginResult);
				if (isSuccess) {
					// The session is reset first and the new provider is set after it; onSuccess
					// is sent only once both steps are done.
					mWebView.resetSession(new HashMap<String,String>());
					mWebView.setSessionProvider(new ADSessionProvider().provider());
					if (mObserver != null) {
						mObserver.onSuccess(null);
					}
				} else {
					if (mObserver != null) {
						mObserver.onFailed(null);
					}
				}
			}else {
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
