/*
 * Opens the comment list for one piece of content when the web page asks, after logging an
 * analytics event. perform() reads the content id from the page provider, parses it to a long and
 * passes it to openComment(), which starts YmkkCommentListActivity. The web view, observer and
 * context come from the constructor or the setters, and perform() fails at once if the web view or
 * context is missing. On every path the observer gets onStart first and exactly one onComplete at
 * the end.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.ymkk.YmkkCommentListActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 进入评论
 *
 */
public class OWOpenCommentAction implements OWAction {

    private OWWebView mWebView;
    private OWObserver mObserver;
    private Context mContext;

    public OWOpenCommentAction() {
    }

    public OWOpenCommentAction(OWWebView webView, OWObserver mObserver,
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
            if (TextUtils.isEmpty(content) || content.equalsIgnoreCase("null")) {
                if (mObserver != null) {
                    mObserver.onFailed(null);
                }
            } else {
                long id;
                try {
                    id = Long.valueOf(content);
                } catch (NumberFormatException e) {
                    // This path returns early and skips the shared onComplete at the end, so it
                    // sends onComplete itself and the observer still gets it exactly once.
                    if (mObserver != null) {
                        mObserver.onFailed(null);
                        mObserver.onComplete(null);
                    }
                    return;
                }
                openComment(id);
                // onSuccess reports only that the screen was started, not what it loads. For
                // example, the text "42" becomes 42L and opens that comment list.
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

    /**
     * Logs an analytics event, then opens the comment list for this content.
     */
    private void openComment(long contentId) {
        // This repeats the context check in perform(), so openComment() does nothing if it is
        // reached while no context is set.
        if (mContext != null) {
            MobclickAgent.onEvent(mContext, "adco_content_normal_comment_load");
            Intent intent = new Intent(mContext, YmkkCommentListActivity.class);
            // Same extra key and long type that OWOpenContentAction uses when opening an article.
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
