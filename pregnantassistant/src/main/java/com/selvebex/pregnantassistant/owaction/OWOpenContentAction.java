/*
 * Opens the article screen for one content id when the web page asks. perform() reads the id from
 * the page provider, parses it to a long and passes it to openContent(), which starts
 * YmkkArticalActivity. The web view, observer and context come from the constructor or the
 * setters, and a missing web view or context ends in onFailed. On every path the observer gets
 * onStart first and one onComplete at the end.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.ymkk.YmkkArticalActivity;

public class OWOpenContentAction implements OWAction{

	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;
	
	public OWOpenContentAction() {
	}
	
	public OWOpenContentAction(OWWebView webView, OWObserver mObserver,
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
			// The id must be decimal text that fits a long; anything else fails without opening any
			// screen.
			String content = mWebView.getPageProvider().get(OWConstants.OW_CONTENT_ID);
			// An empty id or the literal text "null" fails without opening any screen.
			if(TextUtils.isEmpty(content) || content.equalsIgnoreCase("null")) {
				if (mObserver != null) {
					mObserver.onFailed(null);
				}
			}else {
				long contentId;
				try {
					contentId = Long.valueOf(content);
				} catch (NumberFormatException e) {
					// Returning here skips the final onComplete, so this path sends it before the
					// return.
					if (mObserver != null) {
						mObserver.onFailed(null);
						mObserver.onComplete(null);
					}
					return;
				}
				openContent(contentId);
				// Success is reported as soon as the screen is asked to start. For example, "1024"
				// reaches the article screen as 1024L.
				if (mObserver != null) {
					mObserver.onSuccess(null);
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
	
	private void openContent(long contentId) {
		if(mContext != null) {
			Intent intent = new Intent(mContext, YmkkArticalActivity.class);
			// Passed as a long under "artical_content_id", the key OWOpenCommentAction also uses.
			intent.putExtra("artical_content_id", contentId);
			mContext.startActivity(intent);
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
