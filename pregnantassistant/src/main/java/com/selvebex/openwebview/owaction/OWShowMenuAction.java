/*
 * Rebuilds and shows the web view's menu from item names the current page supplies. perform checks
 * for a context and a web view, and then initMenu reads the share and action name lists from the
 * page provider. It stores either those lists or the web view's defaults, and only then asks the
 * web view to build and show the menu. An optional observer is notified around the work.
 */
package com.selvebex.openwebview.owaction;

import android.content.Context;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWMenu;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OWShowMenuAction implements OWAction {
	private OWMenu owMenu;
	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWShowMenuAction() {
		super();
	}

	public OWShowMenuAction(OWWebView webView, OWObserver owObserver,
			Context context) {
		this.mWebView = webView;
		this.mObserver = owObserver;
		this.mContext = context;

	}

	@Override
	public void perform() {
		if (mObserver != null) {
			mObserver.onStart(null);
		}
		if (mContext != null && mWebView != null) {
			initMenu();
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

	/**
	 * Parses a JSON array of names and drops empty entries and the literal "null". For example,
	 * ["a","","null","b"] gives [a, b]. Text that is not a JSON array prints a stack trace and
	 * yields an empty list.
	 */
	private ArrayList<String> getItemts(String menu) {
		ArrayList<String> res = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(menu);
			for (int i = 0; i < array.length(); i++) {
				String name = array.getString(i);
				if (!TextUtils.isEmpty(name)
						&& !name.equalsIgnoreCase("null")) {
					res.add(name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;

	}

	private void initMenu() {

		// menu_share
		String menu_share = mWebView.getPageProvider().get(
				"menuShareItemNames");
		// A missing, empty or literal "null" value selects the default share names. Any other
		// value is parsed, so an unparsable value leaves an empty share list rather than the
		// defaults.
		if (!TextUtils.isEmpty(menu_share)) {
			if (menu_share.equalsIgnoreCase("null")) {
				mWebView.setMenuShareItemNames(mWebView
						.getDefaultMenuShareItemNames());
			} else {
				mWebView.setMenuShareItemNames(getItemts(menu_share));
			}
		} else {
			mWebView.setMenuShareItemNames(mWebView
					.getDefaultMenuShareItemNames());
		}
		// menu_action
		String menu_action = mWebView.getPageProvider().get(
				"menuActionItemNames");
		// The action names follow the same rules as the share names above.
		if (!TextUtils.isEmpty(menu_action)) {
			if (menu_action.equalsIgnoreCase("null")) {
				mWebView.setMenuActionItemNames(mWebView
						.getDefaultMenuActionItemNames());
			} else {
				mWebView.setMenuActionItemNames(getItemts(menu_action));
			}
		} else {
			mWebView.setMenuActionItemNames(mWebView
					.getDefaultMenuActionItemNames());
		}
		// The name lists are set before this call so the menu is built from them, and it is built
		// before showMenu displays it.
		mWebView.initMenu();
		mWebView.showMenu();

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
