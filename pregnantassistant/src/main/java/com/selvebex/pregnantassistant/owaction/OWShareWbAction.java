/*
 * Collects a share link, title, description and thumbnail from the web view's page values and
 * launches OwShareWbActivity with them. When the title or description is missing, it injects a
 * script that scrapes the document title, the meta description and the first image into temporary
 * page values. The script then asks the web view to run this action again. The static isStart flag
 * links the two runs, so the second run fails instead of scraping again. Worked example: the page
 * sets no shareTitle, so the first run injects the script. The second run finds tempShareTitle,
 * reuses it as the description and shares.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;

public class OWShareWbAction implements OWAction {

	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;
	/**
	 * This flag is static, so all instances of this class share it. It is true between the first
	 * run that injects the scraping script and the run that finishes.
	 */
	private static boolean isStart = false;
	/**
	 * The action name and callback name are built into the injected script so that the page calls
	 * back into this same action.
	 */
	private String name = "";
	private String callback = "";

	public OWShareWbAction() {
		super();
	}

	public OWShareWbAction(OWWebView webView, OWObserver observer, Context context) {
		super();
		this.mWebView = webView;
		this.mObserver = observer;
		this.mContext = context;
	}

	@Override
	public void perform() {
		if (mWebView != null && mContext != null) {
			if (NetWorkHelper.isNetworkConnected(mContext)) {
				getParams();
			} else {
				// Without a network only a toast is shown, and the observer gets no call.
				ToastUtils.showMyToastCenter(mContext, mContext.getString(R.string.network_error));
			}
		} else {
			if (mObserver != null)
				mObserver.onFailed(null);
		}
	}

	private void getParams() {
		// This value is captured before the flag is set. It is true only when an earlier run
		// injected the script, which marks this run as the retry.
		boolean retried = isStart;
		if (!isStart) {
			if (mObserver != null)
				mObserver.onStart(null);
			isStart = true;
		}
		String url = mWebView.getPageProvider().get("shareURL");
		if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
			// When the page set no share link, the web view's current URL is used instead.
			url = mWebView.getmUrl();
		}
		if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
			ToastUtils.showMyToastCenter(mContext, mContext.getString(R.string.share_error));
			if (mObserver != null)
				mObserver.onFailed(null);
			isStart = false;
			return;
		}
		String title = mWebView.getPageProvider().get("shareTitle");
		if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("null")) {
			// The temp keys are the values that the injected script scraped on an earlier run.
			title = mWebView.getPageProvider().get("tempShareTitle");
		}
		String des = mWebView.getPageProvider().get("shareDescription");
		if (TextUtils.isEmpty(des) || des.equalsIgnoreCase("null")) {
			des = mWebView.getPageProvider().get("tempShareDescription");
		}
		// A page without a description: once its title was read, the title stands in for it.
		if (TextUtils.isEmpty(des) && mWebView.getPageProvider().containsKey("tempShareTitle"))
			des = title;
		String img = mWebView.getPageProvider().get("shareThumbImageURL");
		if (TextUtils.isEmpty(img) || img.equalsIgnoreCase("null")) {
			img = mWebView.getPageProvider().get("tempShareThumbImageURL");
		}
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(des) || TextUtils.isEmpty(url)) {
			// On the retry the scraped values were still not enough. Failing here and clearing the
			// flag stops the action from injecting the script again.
			if (retried) {
				ToastUtils.showMyToastCenter(mContext, mContext.getString(R.string.share_error));
				if (mObserver != null)
					mObserver.onFailed(null);
				isStart = false;
				return;
			}
			/*
			 * 提取页面Title数据（title，description，thumbimage）保存
			 */
			name = mWebView.getActionKey(OWShareWbAction.class.getName());
			// When the web view has no registered key for this class, a fixed default action name
			// is used.
			if (TextUtils.isEmpty(name))
				name = "shareWeibo";
			if (mObserver != null) {
				callback = mObserver.getmCallbackFunctionName();
			}
			// The literal "null" is placed into the callback parameter of the script's URL when
			// the observer has no callback name.
			if (TextUtils.isEmpty(callback)) {
				callback = "null";
			}
			// The script is posted to the web view's thread, where loadUrl runs.
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					// The script reads document.title, the content attribute of
					// meta[name=description] and the src of the first img, using '' when an
					// element is absent. It builds a putPage URL carrying them as JSON and a
					// performActivity URL naming this action, and passes both to the HTMLOUT
					// bridge.
					mWebView.loadUrl("javascript:( function () { var title = document.title; var des = document.querySelector( 'meta[name=description]' ); var description = des==null?'':des.getAttribute('content'); var img = document.querySelector( 'img' ); var imageUrl = img==null?'':img.getAttribute('src'); var putpage = '" + mWebView.getScheme()
							+ "://putPage?value=' + encodeURIComponent(JSON.stringify({tempShareTitle:title,tempShareDescription:description,tempShareThumbImageURL:imageUrl})) + '&callback=null';  var performActivity = '" + mWebView.getScheme() + "://performActivity?name=" + name + "&callback=" + callback + "';window.HTMLOUT.pugPageAndPerformActivity(putpage,performActivity); } ) ()");
				}
			});
		} else {
			share(url, title, des, img);
		}
	}

	private void share(String url, String title, String des, String img) {
		// The flag is cleared before reporting, so the next share starts with a fresh onStart.
		isStart = false;
		if (mObserver != null)
			mObserver.onSuccess(null);
		if (mObserver != null)
			mObserver.onComplete(null);
		// The thumbnail can be null here, because only the title, description and link are
		// required.
		Intent intent = new Intent(mContext, OwShareWbActivity.class);
		intent.putExtra("shareTitle", title);
		intent.putExtra("shareDescription", des);
		intent.putExtra("shareUrlImage", img);
		intent.putExtra("shareUrl", url);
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
