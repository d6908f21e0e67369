/*
 * Reads a search keyword that the page stored in its page provider, opens SearchActivity with it
 * and reports the result to the observer. perform checks that a context and a web view are set,
 * hands the keyword to openSearch and then calls the observer in a fixed order: onStart, then
 * onSuccess or onFailed, then onComplete.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.search.SearchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 说明：搜索
 *
 */
public class OWSearchAction implements OWAction {

	/**
	 * Opens SearchActivity, pre-filled with the page's "searchQ" keyword when one is given.
	 */
	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWSearchAction() {
		super();
	}

	public OWSearchAction(OWWebView webView, OWObserver observer, Context context) {
		super();
		this.mWebView = webView;
		this.mObserver = observer;
		this.mContext = context;
	}

	@Override
	public void perform() {
		// onStart comes before the null check, so a missing context or web view still gives
		// onStart, onFailed and onComplete in that order.
		if (mObserver != null)
			mObserver.onStart(null);
		if (mContext != null && mWebView != null) {
			String keyword = mWebView.getPageProvider().get("searchQ");
			// A null or empty keyword still opens the search screen, just without the "keyword"
			// extra.
			openSearch(keyword);
			if (mObserver != null)
				mObserver.onSuccess(null);
		} else {
			if (mObserver != null)
				mObserver.onFailed(null);
		}
		if (mObserver != null) {
			mObserver.onComplete(null);
		}
	}

	private void openSearch(String keyword) {
		try {
			Intent intent = new Intent(mContext, SearchActivity.class);
			if (!TextUtils.isEmpty(keyword))
				intent.putExtra("keyword", URLDecoder.decode(keyword, "utf-8"));
			mContext.startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The setters let an instance built with the no-argument constructor be filled in before
	 * perform is called.
	 */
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
