/*
 * Opens the login-only screen when the web page asks for it and tells the page's observer how the
 * hand-off went. The web view, observer and context come from the constructor or from the three
 * setters, and perform() needs the web view and context set before it runs. perform() reads an
 * optional title from the page provider; login() then registers the web view for the two login
 * broadcast actions and starts LoginSetupActivity with the login-only action.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;

import java.util.ArrayList;

/**
 * 登录
 * 
 */
public class OWLoginAction implements OWAction {

	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWLoginAction() {}
	
	public OWLoginAction(OWWebView webView, OWObserver mObserver,
			Context mContext) {
		super();
		this.mWebView = webView;
		this.mObserver = mObserver;
		this.mContext = mContext;
	}

	/**
	 * onSuccess means only that the login screen was started, not that the user logged in; the
	 * observer gets onComplete afterwards on both the success and the failure path.
	 */
	@Override
	public void perform() {
		if (mObserver != null) {
			mObserver.onStart(null);
		}
		
		if (mWebView != null && mContext!= null) {
			String loginTitle = mWebView.getPageProvider().get(OWConstants.OW_LOGIN_TITLE);
			login(loginTitle);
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
	
	private void login(String title) {
		ArrayList<String> brodcastActons = new ArrayList<>();
		brodcastActons.add(OWConstants.BROADCAST_ACTION_LOGIN_SUCCESS);
		brodcastActons.add(OWConstants.BROADCAST_ACTION_LOGIN_FAILED);
		// Registered before startActivity so the web view is listening for both outcomes before
		// the login screen can finish.
		mWebView.registerReceiver(brodcastActons);
		Intent intent = new Intent();
		// The title is passed as "login_description" only when it is present and not the literal
		// text "null"; otherwise the screen gets no such extra.
		if(!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("null")) {
			Log.e("sss", title);
			intent.putExtra("login_description", title);
		}
		// The explicit class picks the screen, and the action string goes with it as the
		// login-only request.
		intent.setClass(mContext, LoginSetupActivity.class);
		intent.setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY");
		mContext.startActivity(intent);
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
