/*
 * Hosts a single-page browser screen that loads the URL passed in the launching Intent, adds an
 * app tag to the user agent and, for the vendor.example host, a device-ID cookie. Each finished
 * page load reports a view or ad action once, then runs injected JavaScript that passes the page's
 * image URLs back through a JavaScript bridge to pick a share cover. A hidden menu offers copy,
 * refresh, open-externally and two WX share targets. Sharing runs in an AsyncTask that downloads
 * and scales the cover, builds a webpage message and hands it to the WX API created in onCreate.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.ad.AdUtils;
import com.selvebex.pregnantassistant.util.ImageUtils;
import com.selvebex.pregnantassistant.util.MyWebViewClient;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.util.Util;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Many fields are filled in initViewebSettings and read later by click handlers and the share
 * task, so that method must run before any user interaction.
 */
public class YmkkWebViewActivity extends Activity{
	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	private ProgressBar webview_progressbar;
	private ImageView empty_view;
	private IWXAPI mWxapi;
	private TextView tools_title_tv;
	private View tools_close_ib;
	/**
	 * Starts as the non-empty intent title, but every non-empty page title from onReceivedTitle
	 * replaces it, so shares normally carry the page's own title.
	 */
	private String shareTitleString = "";
	/**
	 * Stays empty until the JavaScript bridge reports a usable image; an empty value makes the
	 * share task skip the download.
	 */
	private String shareImageUrl = "";
	private ImageButton tools_addtomain_ib;
	/**
	 * When non-empty, it pins the toolbar text so later page titles do not replace it.
	 */
	private String titleString;
	private RelativeLayout ymkk_webview_menu_rl;
	private Intent intent;
	private String intentUrl;
	private View ymkk_webview_menu_bg;
	private LinearLayout ymkk_webview_top_ly;
	/**
	 * Reporting identifiers read from the Intent, each defaulting to -1 when the extra is absent.
	 */
	private int mFeedType, mCId, mPositionIndex, mAdId;
	private long mContentId;
    /**
     * Guards updateAdInfo so the report fires once per activity instance even though
     * onPageFinished runs for every page and every redirect.
     */
    protected boolean hasUpdate = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ymkk_webview_main);
		// The WX API must be registered before any share request is sent from MyAsyncShareTask.
		mWxapi = WXAPIFactory.createWXAPI(this, WXEntryActivity.getWxAppId(this), false);
		mWxapi.registerApp(WXEntryActivity.getWxAppId(this));
		// Must come before initViewebSettings, which reads intentUrl through refresh() and the
		// intent field for the title.
		initIntent();
		initViewebSettings();
		
	}

	private void initIntent() {
		intent = getIntent();
		intentUrl = intent.getStringExtra("url");
		mFeedType = intent.getIntExtra("artical_feed_type", -1);
		mCId = intent.getIntExtra("artical_channel_id", -1);
		mPositionIndex = intent.getIntExtra("artical_postion_index", -1);
		// Only one of the two ids is read: ad entries fill mAdId, all other feed types fill
		// mContentId, and the unread one keeps its default of zero.
		if (mFeedType == YmkkFeedData.FEED_TYPE_AD) {
			mAdId = intent.getIntExtra("artical_ad_id", -1);
		} else {
			mContentId = intent.getLongExtra("artical_content_id", -1);
		}
	}
	
    /**
     * Sends the report on a plain background thread so the network call stays off the UI thread;
     * unknown feed types such as the -1 default send nothing.
     */
    private void updateAdInfo() {
    	if (!hasUpdate) {
    		hasUpdate = true;
    		new Thread(new Runnable() {
				@Override
				public void run() {
					switch (mFeedType) {
					case YmkkFeedData.FEED_TYPE_VIDEO:
					case YmkkFeedData.FEED_TYPE_ARTICAL: // 常规文章
						AdUtils.contentView(YmkkWebViewActivity.this, mCId, mPositionIndex, mContentId);
						break;
					case YmkkFeedData.FEED_TYPE_AD: // 广告
						AdUtils.adAction(YmkkWebViewActivity.this, mCId, mPositionIndex, mAdId);
						break;
					default:
						break;
					}
				}
			}).start();
    	}
    }

	/**
	 * Binds every clickable view to the shared listener, configures the WebView, starts the first
	 * load and only afterwards installs the clients, bridge and intent title.
	 */
	private void initViewebSettings() {
		ymkk_webview_top_ly = (LinearLayout) findViewById(R.id.ymkk_webview_top_ly);
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		findViewById(R.id.ymkk_webview_copy_rl).setOnClickListener(listener);
		findViewById(R.id.ymkk_webview_refresh_rl).setOnClickListener(listener);
		findViewById(R.id.ymkk_webview_open_rl).setOnClickListener(listener);
		findViewById(R.id.share_friend_rl).setOnClickListener(listener);
		findViewById(R.id.share_weixin_rl).setOnClickListener(listener);
		findViewById(R.id.option_empty_view).setOnClickListener(listener);
		empty_view = (ImageView) findViewById(R.id.empty_view);
		empty_view.setOnClickListener(listener);
		webview_progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
		ymkk_webview_menu_rl = (RelativeLayout) findViewById(R.id.ymkk_webview_menu_rl);
		ymkk_webview_menu_bg = ymkk_webview_menu_rl.findViewById(R.id.ymkk_webview_menu_bg);
		ymkk_webview_menu_bg.setOnClickListener(listener);
		ymkk_webview_menu_rl.findViewById(R.id.share_cancel_tv).setOnClickListener(listener);
		tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_close_ib = findViewById(R.id.tools_close_ib);
		tools_close_ib.setOnClickListener(listener);
		tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setImageResource(R.drawable.ymkk_webview_right_iv);
		tools_addtomain_ib.setOnClickListener(listener);
		mWebView = (WebView) findViewById(R.id.webViewwarmtime);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Issues the first load; refresh also decides between the web content and the offline
        // placeholder.
        refresh();
		mWebView.setWebViewClient(new MyWebViewClient(this, specialConditionListener) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page load: the report is limited by hasUpdate, while the image
				// scan repeats so the cover follows the current page.
				updateAdInfo();
				findImageUrl();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webview_progressbar.setVisibility(View.VISIBLE);
				webview_progressbar.setProgress(newProgress);
				// At 100 percent the bar stays visible for another 500 ms, after which the handler
				// hides it.
				if (newProgress == 100) {
					handler.sendEmptyMessageDelayed(0, 500);
				}
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!TextUtils.isEmpty(title)) {
					shareTitleString = title;
					if (TextUtils.isEmpty(titleString)) {
						tools_title_tv.setText(title);
					}
				}
				
			}
		});
		// The name "GetImageUrl" must match window.GetImageUrl in the script injected by
		// findImageUrl.
		mWebView.addJavascriptInterface(new GetImageUrl(), "GetImageUrl");
		// Created non-cancelable so the user cannot dismiss it while a share is being prepared.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (intent.hasExtra("title")) {
			titleString = intent.getStringExtra("title");
			if (!TextUtils.isEmpty(titleString)) {
				tools_title_tv.setText(titleString);
				shareTitleString = titleString;
			}
		}
	}
	
	/**
	 * With a network connection it shows the WebView and loads intentUrl; without one it shows
	 * empty_view, whose click calls refresh again.
	 */
	private void refresh() {
		if (NetWorkHelper.isNetworkConnected(this)) {
			empty_view.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			if (intentUrl != null) {
				if (intentUrl != null) {
	        		// Builds the user agent as the default string plus "
	        		// PregnantAssistant/<versionName> Android/<release>".
	        		StringBuilder userAgentBuilder = new StringBuilder();
	        		userAgentBuilder.append(mWebView.getSettings().getUserAgentString());
	        		userAgentBuilder.append(" PregnantAssistant");
	        		try {
	        			PackageManager manager = this.getPackageManager();
	        			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	        			String version = info.versionName;
	        			userAgentBuilder.append("/").append(version).append(" ");
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        		userAgentBuilder.append("Android").append("/").append(Build.VERSION.RELEASE);
	        		String userAgent = userAgentBuilder.toString();
	        		// Only sets the new string when the tag is absent, so repeated refreshes do
	        		// not keep appending the suffix.
	        		if (!mWebView.getSettings().getUserAgentString().contains(" PregnantAssistant")) {
	        			mWebView.getSettings().setUserAgentString(userAgent);
	        		}
	        		// Only for the matching host, the device ID is stored as an "imei=<id>" cookie
	        		// for that URL before loading; an empty ID adds no cookie.
	        		if (isVendorHost(intentUrl)) {
	        			CookieManager cookieManager = CookieManager.getInstance();
	        			String imeiString = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId();
	        			if(!TextUtils.isEmpty(imeiString)){
	        				StringBuilder cookieBuilder = new StringBuilder();
	        				cookieBuilder.append("imei=").append(imeiString);
	        				cookieManager.setCookie(intentUrl, cookieBuilder.toString());
	        			}
	        		}
					mWebView.loadUrl(intentUrl);
				} else {
					mWebView.loadUrl("file:///android_asset/404.html");
				}
			} else {
				mWebView.loadUrl("file:///android_asset/404.html");
			}
		} else {
			ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
			empty_view.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Matches the exact host or any subdomain case-insensitively, so "M.Vendor.Example" passes
	 * while "evilvendor.example" fails the suffix test, which requires a leading dot; unparsable
	 * URLs with no host return false.
	 */
	private static boolean isVendorHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("vendor.example") || host.endsWith(".vendor.example");
	}
	
	/**
	 * Methods marked with JavascriptInterface are called by page script on a WebView thread, not
	 * the UI thread.
	 */
	private final class GetImageUrl {

        @JavascriptInterface
        public void setIamgeUrl(String[] imageUrls) {
            //取第一张非gif的http图片作为分享封面
        	if (imageUrls != null && imageUrls.length > 0) {
				for (int i = 0; i < imageUrls.length; i++) {
					String url = imageUrls[i];
					if (!url.endsWith(".gif") && url.startsWith("http")) {
						shareImageUrl = url;
						break;
					}
				}
			}
        }
    }
    
    /**
     * Pages without img tags never call the bridge, so shareImageUrl keeps whatever an earlier
     * page set.
     */
    public void findImageUrl() {
        mWebView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName('img');"
                + "if(objs.length>0){"
                + "var urls=new Array();"
                + "for(var i=0;i<objs.length;i++){"
                + "urls[i]=objs[i].src;"
                + "}"
                + "window.GetImageUrl.setIamgeUrl(urls);"
                + "}" + "})()");
    }

	/**
	 * One listener serves every clickable view and branches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Uri uri = null;
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib:
			case R.id.option_empty_view:
				// The overflow button and option_empty_view toggle the menu, while the cancel text
				// and background only close it.
				if (ymkk_webview_menu_rl.getVisibility() == View.GONE) {
					ymkk_webview_menu_rl.setVisibility(View.VISIBLE);
				} else {
					ymkk_webview_menu_rl.setVisibility(View.GONE);
				}
				break;
			case R.id.share_cancel_tv:
			case R.id.ymkk_webview_menu_bg:
				if (ymkk_webview_menu_rl.getVisibility() == View.VISIBLE) {
					ymkk_webview_menu_rl.setVisibility(View.GONE);
				}
				break;
			case R.id.tools_close_ib:
				finish();
				break;
			case R.id.empty_view:
				refresh();
				break;
			case R.id.ymkk_webview_copy_rl:
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				ClipboardManager clip = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
				// Copies the page currently shown, falling back to the launch URL when the WebView
				// reports no URL yet.
				ClipData textCd = ClipData.newPlainText("url", mWebView.getUrl() != null ? mWebView.getUrl() : intentUrl);
				clip.setPrimaryClip(textCd);
				break;
			case R.id.ymkk_webview_open_rl:
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				// Opens the original launch URL, not the page the user navigated to, in an
				// external viewer.
				uri = Uri.parse(intentUrl);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.ymkk_webview_refresh_rl:
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				refresh();
				break;
			case R.id.share_friend_rl:
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				ShareMESSAGE();
				break;
			case R.id.share_weixin_rl:
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				ShareTimeline();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Callbacks used by MyWebViewClient for special URLs; the false-returning ones leave those
	 * cases to the client itself.
	 */
	private MyWebViewClient.SpecialConditionListener specialConditionListener = 
			new MyWebViewClient.SpecialConditionListener() {

				@Override
				public boolean onSetRess(String url) {return false;}
				
				@Override
				public boolean onOpenWebView(String url) {
					String iString = url.substring(url.indexOf("url=") + 4);
					try {
						iString = URLDecoder.decode(iString, "utf-8");
						mWebView.loadUrl(iString);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					// Reports the URL as handled even when decoding fails and nothing is loaded.
					return true;
				}
				
				@Override
				public boolean onOtherCondition(String url) {
					try {
						url = URLDecoder.decode(url, "utf-8");
						if (!TextUtils.isEmpty(url) && !url.startsWith("tmall://")) {
							mWebView.loadUrl(url);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					return true;
				}
				
				@Override
				public boolean onOpenSearch(String url) {return false;}
				
				@Override
				public boolean onOpenComment(String url) {return false;}
				
				@Override
				public boolean onOepnRess(String url) {return false;}
			};

	/**
	 * The timeline and chat share methods differ only in the scene constant; both use the page
	 * title as the description and share the current WebView URL.
	 */
	private void ShareTimeline() {
		if (NetWorkHelper.isNetworkConnected(this)) {
			MyAsyncShareTask myAsyncShareTask = new MyAsyncShareTask(shareTitleString, shareTitleString, shareImageUrl, mWebView.getUrl(), SendMessageToWX.Req.WXSceneTimeline);
			myAsyncShareTask.execute();
		} else {
			ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
		}
	}
	
	private void ShareMESSAGE() {
		if (NetWorkHelper.isNetworkConnected(this)) {
			MyAsyncShareTask myAsyncShareTask = new MyAsyncShareTask(shareTitleString, shareTitleString, shareImageUrl, mWebView.getUrl(), SendMessageToWX.Req.WXSceneSession);
			myAsyncShareTask.execute();
		} else {
			ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
		}

	}

	/**
	 * Runs the cover download off the UI thread; the dialog shown in onPreExecute is closed in
	 * onPostExecute.
	 */
	class MyAsyncShareTask extends AsyncTask<Void, Void, Boolean> {

		String shareTitle, shareDescription, shareUrlImage, shareUrl;
		int shareScene;

		MyAsyncShareTask(String shareTitle, String shareDescription, String shareUrlImage, String shareUrl, int shareScene) {
			this.shareTitle = shareTitle;
			this.shareDescription = shareDescription;
			this.shareUrlImage = shareUrlImage;
			this.shareUrl = shareUrl;
			this.shareScene = shareScene;
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// Dismisses any dialog already open so a second share starts with a fresh one.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareDescription;
			Bitmap bmp = null;
			try {
				if (!TextUtils.isEmpty(shareUrlImage)) {
					// The stream is closed in finally so a failed decode does not leak the
					// connection; the decoded cover is scaled to 100 by 100 to keep the thumbnail
					// small.
					InputStream in = new URL(shareUrlImage).openStream();
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					if (bmp != null) {
						bmp = ImageUtils.getScaledBitmap(bmp, 100, 100, ImageUtils.ScaleMode.FILL);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 如果bmp为空且为声明页，设置默认封面
			if (bmp == null) {
				// When no cover could be loaded and the intent title equals the declaration
				// string, the bundled default cover is used instead.
				if (intent.hasExtra("title") && titleString.equals(getString(R.string.settings_declaration_tv))) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.share_cover_default);
				}
			}
			if (bmp != null) {
				msg.thumbData = Util.bmpToByteArray(bmp, true);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = shareScene;
			mWxapi.sendReq(req);
			// Always returns true once sendReq is called, so onPostExecute logs the share event
			// every time.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				MobclickAgent.onEvent(YmkkWebViewActivity.this, "adco_webview_normal_share");
			}
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		/**
		 * Produces "webpage" followed by the current millisecond count, giving each request a
		 * distinct transaction id; a null type gives the number alone.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	}
	/**
	 * Message 0 is posted 500 ms after progress reaches 100 and hides the progress bar.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				webview_progressbar.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Steps back through WebView history first and reveals the close button so the user can
		// leave without unwinding every page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			tools_close_ib.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here prevents a window leak if a share dialog is still showing when the
		// activity goes away.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
	}
	
	@Override
	public void onResume() {
		  super.onResume();
		  // Forwards the lifecycle to both analytics agents and resumes the WebView paused in
		  // onPause.
		  MobclickAgent.onResume(this);
		  TCAgent.onResume(this);
		  if (mWebView != null) {
			  mWebView.onResume();
		  }
	}
	
	@Override
	public void onPause() {
	  // Pauses the WebView's page activity while the screen is not in the foreground, mirroring
	  // onResume.
	  super.onPause();
	  MobclickAgent.onPause(this);
	  TCAgent.onPause(this);
	  if (mWebView != null) {
		  mWebView.onPause();
	  }
	}
	
}
