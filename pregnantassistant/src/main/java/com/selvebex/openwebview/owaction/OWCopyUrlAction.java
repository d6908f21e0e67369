/*
 * Copies the web view's current URL to the system clipboard as plain text labelled "url",
 * reporting each step to an optional observer. The web view, observer and context come from the
 * three-argument constructor or from the setters, and all must be set before perform runs.
 */
package com.selvebex.openwebview.owaction;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;

public class OWCopyUrlAction implements OWAction{
	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;
	/**
	 * An instance built with this constructor starts with every dependency null, so perform
	 * reports onFailed until setWebView and setContext have been called.
	 */
	public OWCopyUrlAction() {
		super();
	}

	public OWCopyUrlAction(OWWebView webView,OWObserver owObserver, Context context) {
		this.mWebView = webView;
		this.mObserver = owObserver;
		this.mContext = context;

	}

	/**
	 * The observer gets onStart first, then onFailed if the context or web view is missing or
	 * onSuccess otherwise, then onComplete in every case.
	 */
	@Override
	public void perform() {

		if (mObserver != null) {
			mObserver.onStart(null);
		}
		if(mContext!=null&&mWebView!=null){
			//获取剪贴板管理服务  
			ClipboardManager clip = (ClipboardManager)mContext.getSystemService (Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板
			
			ClipData textCd = ClipData.newPlainText("url", mWebView.getmUrl());
			// This replaces whatever the clipboard held before.
			clip.setPrimaryClip(textCd);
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
