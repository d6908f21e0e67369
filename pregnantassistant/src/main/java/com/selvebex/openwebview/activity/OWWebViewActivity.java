/*
 * Hosts one OWWebView under a custom title bar with back, close and menu buttons and a progress
 * bar. onCreate inflates the layout, initView looks up the views and installs the progress and
 * title callbacks, and initIntent then copies the launch extras onto the web view and loads the
 * starting URL. The progress bar appears while a page loads and is hidden through the handler 500
 * ms after progress reaches 100. Back presses step through the web view's history before
 * finishing, and resume, pause and destroy are passed on to the web view.
 */
package com.selvebex.openwebview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvebex.openwebview.OWMenuItemData;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.openwebview.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OWWebViewActivity extends Activity {
	private Context mContext;

	private LinearLayout mOwTitleView;
	private TextView mOwTitleTv;
	private ImageButton mOwTitleBackIb;
	private View mOwTitleClostIb;
	private ImageButton mOwTitleMenuIb;
	private ProgressBar mOwPb;

	public OWWebView mWebView;

	private String titleString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ow_main);
		mContext = this;
		// initView must run first, because initIntent dereferences mWebView, which only initView
		// assigns.
		initView();
		initIntent();
	}

	@SuppressWarnings("unchecked")
	private void initIntent() {
		Intent intent = getIntent();
		// If neither the pageProvider targetURL nor the "url" extra supplies a URL, this empty
		// string is what gets loaded.
		String url = "";
		Log.e("sss", "useragent0---->---empty");
		if (intent.hasExtra("userAgent")) {
			String useragent = intent.getStringExtra("userAgent");
			Log.e("sss", "useragent1---->" + useragent);
			// The literal text "null" counts as absent, so a null that was turned into a string
			// never becomes the user agent.
			if (!TextUtils.isEmpty(useragent)
					&& !useragent.equalsIgnoreCase("null")) {
				Log.e("sss", "useragent2---->" + useragent);
				mWebView.getSettings().setUserAgentString(useragent);
			}

		}

		// Each extra is applied only when it is present and non-empty, so the web view keeps its
		// own values for anything the caller left out.
		if (intent.hasExtra("actions")) {
			HashMap<String, String> mActions = (HashMap<String, String>) intent
					.getSerializableExtra("actions");
			if (null != mActions && !mActions.isEmpty()) {
				mWebView.setActions(mActions);
			}
		}

		if (intent.hasExtra("menuItems")) {
			HashMap<String, OWMenuItemData> menuItems = (HashMap<String, OWMenuItemData>) intent
					.getSerializableExtra("menuItems");
			if (null != menuItems && !menuItems.isEmpty()) {
				mWebView.setMenuItems(menuItems);
			}
		}

		if (intent.hasExtra("menuShareItemNames")) {
			ArrayList<String> menuShareItemNames = intent
					.getStringArrayListExtra("menuShareItemNames");
			if (null != menuShareItemNames && !menuShareItemNames.isEmpty()) {
				mWebView.setMenuShareItemNames(menuShareItemNames);
			}
		}

		if (intent.hasExtra("menuActionItemNames")) {
			ArrayList<String> menuActionItemNames = intent
					.getStringArrayListExtra("menuActionItemNames");
			if (null != menuActionItemNames && !menuActionItemNames.isEmpty()) {
				mWebView.setMenuActionItemNames(menuActionItemNames);
			}
		}

		if (intent.hasExtra("scheme")) {
			String scheme = intent.getStringExtra("scheme");
			if (!TextUtils.isEmpty(scheme)) {
				mWebView.setScheme(scheme);
			}
		}

		// Unlike the other extras, this one is applied whenever it is present, even when it is
		// false.
		if (intent.hasExtra("autoSetCookie")) {
			boolean autoSetCookie = intent.getBooleanExtra("autoSetCookie",
					false);
			mWebView.setAutoSetCookie(autoSetCookie);
		}

		if (intent.hasExtra("pageProvider")) {
			HashMap<String, String> page = (HashMap<String, String>) intent
					.getSerializableExtra("pageProvider");
			if (null != page && !page.isEmpty()) {
				url = page.get("targetURL");
				mWebView.setPageProvider(page);
			}

		}

		if (intent.hasExtra("sessionProvider")) {
			HashMap<String, String> session = (HashMap<String, String>) intent
					.getSerializableExtra("sessionProvider");
			if (null != session && !session.isEmpty()) {
				mWebView.setSessionProvider(session);
			}
		}

		// The "url" extra is read last, so it wins over the pageProvider's targetURL when both are
		// given.
		if (intent.hasExtra("url")) {
			url = intent.getStringExtra("url");
		}
		mWebView.loadUrl(url);
	}

	private void initView() {
		mOwTitleView = (LinearLayout) findViewById(R.id.ow_title);
		mOwTitleTv = (TextView) findViewById(R.id.ow_title_tv);
		mOwTitleBackIb = (ImageButton) findViewById(R.id.ow_title_back_ib);
		mOwTitleClostIb = findViewById(R.id.ow_title_close_ib);
		mOwTitleMenuIb = (ImageButton) findViewById(R.id.ow_title_menu_ib);
		mOwTitleBackIb.setOnClickListener(listener);
		mOwTitleClostIb.setOnClickListener(listener);
		mOwTitleMenuIb.setOnClickListener(listener);
		mOwPb = (ProgressBar) findViewById(R.id.ow_progressbar);
		mWebView = (OWWebView) findViewById(R.id.ow_webview);
		// Loading progress runs from 0 to 100. The first update makes the bar visible, and
		// reaching 100 schedules its removal.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mOwPb.setVisibility(View.VISIBLE);
				mOwPb.setProgress(newProgress);
				if (newProgress == 100) {
					// The bar stays full for 500 ms, and then message 0 reaches the handler, which
					// hides it.
					handler.sendEmptyMessageDelayed(0, 500);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A page title replaces the bar text only while titleString is empty.
				if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(titleString)) {
					mOwTitleTv.setText(title);
				}
			}

		});
	}

	@Override
	public void onBackPressed() {
		// After going back, the close button is shown so the user can leave the screen in one tap
		// instead of stepping through the whole history.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			mOwTitleClostIb.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	/**
	 * One listener serves all three title buttons and tells them apart by view id.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ow_title_back_ib) {
				onBackPressed();
			} else if (v.getId() == R.id.ow_title_close_ib) {
				finish();
			} else if (v.getId() == R.id.ow_title_menu_ib) {
				// The menu button does not build a menu itself. It passes a request whose "name"
				// is "showMenu" to the web view's performActivity.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("name", "showMenu");
				mWebView.performActivity(hashMap);
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, which
	 * is the UI thread, so hiding the bar here is done on the thread that owns the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mOwPb.setVisibility(View.GONE);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initView has assigned the web view.
		if (null != mWebView) {
			mWebView.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mWebView) {
			mWebView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != mWebView) {
			mWebView.onPause();
		}
	}
}
