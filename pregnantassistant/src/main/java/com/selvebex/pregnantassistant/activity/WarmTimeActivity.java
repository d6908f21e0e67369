package com.selvebex.pregnantassistant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WarmTimeActivity extends FragmentActivity {

	private WebView mWebView;
	/**暖心时刻 地址*/
	private String Url = "http://www.warm-content.example/pa/content?from=pa";
	/**
	 * Set from the "url" extra; when not null it replaces Url as the first page loaded.
	 */
	private String intentUrl;
	
	private ImageButton warmtime_top_ib;
	
	/**
	 * Header button used here as the share button: hidden at start, shown after a setShare link,
	 * hidden again whenever the default page is reloaded.
	 */
	private View tools_addtomain_ib;
	
	public static final String SHARE_ACTION_STRING = "com.selvebex.pregnantassistant.activity.SHARE_ACTION_STRING";
	public static final String SHARE_ACTION_JSON = "com.selvebex.pregnantassistant.activity.SHARE_ACTION_JSON";
	
	/**
	 * Last setShare link the page sent; while it is null or empty, tapping the share button does
	 * nothing.
	 */
	private String shareUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it is called first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nuanxin_main);
		
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.tools_back_ib).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.nxsk_title_tv));
		
		tools_addtomain_ib = findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setVisibility(View.GONE);
		tools_addtomain_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(shareUrl)) {
					Intent mIntent = new Intent();
					mIntent.putExtra("url", shareUrl);
					mIntent.setClass(getApplicationContext(), WarmTimeShareActivity.class);
					startActivity(mIntent);
				}
			}
		});
		
		mWebView = (WebView) findViewById(R.id.webViewwarmtime);
		// 获取WebView设置
		WebSettings webSettings = mWebView.getSettings();
		// 设置WebView支持javascript取得的权限，默认是禁止
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 如果用户由javascript脚本打开新窗口，允许其打开新窗口，默认不允许
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置WebView不支持文件读取权限（android_asset 仍可访问）
		webSettings.setAllowFileAccess(false);
		// 设置WebView支持缩放功能
		webSettings.setSupportZoom(true);
		// 表示WebView使用自带的缩放功能（即+/-），默认为false.
		webSettings.setBuiltInZoomControls(true);
		// 使HTML5本地存储API可用,默认为false
		webSettings.setDomStorageEnabled(true);
		// 启用数据库存储API
		webSettings.setDatabaseEnabled(true);
		// 为 WebView 设置支持 JavaScript 脚本的 WebChromeClient ,这是辅助 WebView 处理 Javascript 的对话框,网站图标,网站标题等.
		mWebView.setWebChromeClient(new WebChromeClient());
		
		intentUrl = getIntent().getStringExtra("url");
		if (intentUrl != null) {
			mWebView.loadUrl(intentUrl);
		} else {
			mWebView.loadUrl(Url);
		}
		
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				try {
					URLDecoder.decode(url,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (url.contains("adding://share/wx?")) {
					Intent mIntent = new Intent();
					mIntent.putExtra("url", url);
					mIntent.setClass(getApplicationContext(), WarmTimeShareActivity.class);
					startActivity(mIntent);
				} else if (url.contains("adding://setShare/wx?")) {
					shareUrl = url;
					tools_addtomain_ib.setVisibility(View.VISIBLE);
				} else {
					// Every other link loads in this same WebView, and landing exactly on the
					// default address hides the share button again.
					view.loadUrl(url);
					if (url.equals(Url)) {
						tools_addtomain_ib.setVisibility(View.GONE);
					}
				}
				
				return true;
            }
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// Any exception from the base handler is logged and swallowed, so a
					// page-finish error cannot crash the activity.
					super.onPageFinished(view, url);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("WarmTimeActivity", "暖心时刻onPageFinished 空指针");
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error swaps in the bundled 404 page; onBackPressed checks for that page
				// and closes the activity instead of reloading.
				view.loadUrl("file:///android_asset/404.html");
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with XGPushManager.onActivityStoped in onPause.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        Log.d("TPush", "onResumeXGPushClickedResult:" + click);
        if (click != null) {//判断是否来自信鸽的打开方式
        	String customC = click.getCustomContent();
            if (!TextUtils.isEmpty(customC)) {
        		try {
    				JSONObject jsonObject = new JSONObject(customC);
    				String type = jsonObject.optString("type");
    				if (!TextUtils.isEmpty(type) && type.equals("protocol")) {
    					MobclickAgent.onEvent(this, "push_nuanxin");
    					String urlS = jsonObject.optString("protocol");
    					if (!TextUtils.isEmpty(urlS) && urlS.contains("=")) {
    						String url = urlS.substring(urlS.indexOf("=")+1);
    						mWebView.loadUrl(url);
    					}
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }
        }
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		XGPushManager.onActivityStoped(this);
	}
	
	@Override
	public void onBackPressed() {
		try {
			// If getUrl returns null, contains throws, and the catch below just finishes the
			// activity.
			String url = mWebView.getUrl();
			System.err.println(url);
			if (url.contains("404.html")) {
				finish();
				return;
			}
			// Back leaves only from the default page; from any other page it jumps straight to the
			// default page rather than stepping back through history.
			if (Url.equals(url)) {
				finish();
			} else {
				mWebView.loadUrl(Url);
				tools_addtomain_ib.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
}
