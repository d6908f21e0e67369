/*
 * Opens an in-app tool chosen by the page. It reads the tool id from the web view's page values,
 * parses it as an integer and passes it with the context to CommonUtil.toolsClick. The observer
 * gets onStart, then onFailed or onSuccess, and then onComplete, which is sent once on each path.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.util.CommonUtil;

public class OWOpenToolAction implements OWAction {

	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWOpenToolAction() {
		super();
	}

	public OWOpenToolAction(OWWebView webView, OWObserver observer, Context context) {
		super();
		this.mWebView = webView;
		this.mObserver = observer;
		this.mContext = context;
	}

	@Override
	public void perform() {
		if (mObserver != null)
			mObserver.onStart(null);
		if (mContext != null && mWebView != null) {
			// The page stores the id as text, and a missing value or the text "null" in any letter
			// case sends the action to the failure branch.
			String id = mWebView.getPageProvider().get("targetToolId");
			if(!TextUtils.isEmpty(id) && !id.equalsIgnoreCase("null")) {
				// The id must be a decimal integer string, e.g. "12" gives 12; anything else fails.
				int toolId;
				try {
					toolId = Integer.valueOf(id);
				} catch (NumberFormatException e) {
					if (mObserver != null) {
						mObserver.onFailed(null);
						mObserver.onComplete(null);
					}
					// This early return skips the shared onComplete at the end of perform, so
					// onComplete is sent just above instead.
					return;
				}
				openTool(toolId);
				// Success is reported once toolsClick has returned, and its outcome is not
				// checked.
				if (mObserver != null)
					mObserver.onSuccess(null);
			} else {
				if(mObserver != null) {
					mObserver.onFailed(null);
				}
			}
		} else {
			if (mObserver != null)
				mObserver.onFailed(null);
		}
		// This is the single onComplete for the paths that fall through: success, a missing id,
		// and a missing context or web view.
		if (mObserver != null) {
			mObserver.onComplete(null);
		}
	}

	private void openTool(int id) {
		if(mContext != null) {
			CommonUtil.toolsClick(mContext, id);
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
