/*
 * Shows a web page in an OWWebView, opened with a URL, an optional title and tracking extras, and
 * lets the user share it, copy or open its link, or refresh it. onCreate registers the WeChat API
 * and then calls initIntent before initViewebSettings, because refresh and the title lookup read
 * the intent and intentUrl that initIntent stores. The page title (or the "title" extra) and the
 * first non-GIF http image that the page reports through GetImageUrl are kept in shareTitleString
 * and shareImageUrl. The share paths read those fields: share() hands them to YmkkShareActivity,
 * while ShareTimeline and ShareFriend hand them to MyAsyncShareTask, which sends them through
 * mWxapi.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.R;

import com.selvebex.pregnantassistant.ad.AdUtils;
import com.selvebex.pregnantassistant.application.PaApplication;
import com.selvebex.pregnantassistant.music.MusicActivity;
import com.selvebex.pregnantassistant.owaction.ADSessionProvider;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfYmkkWebViewActivity extends Activity {
	/**
	 * Event names passed to the page's JavaScript event() function by statisticShare_Js when a
	 * MyAsyncShareTask is constructed for the matching scene.
	 */
	private static final String SHARE_TIMELINE = "shareWeixinTimeline";
	private static final String SHARE_FRIEND = "shareWeixinMessage";
	private OWWebView mWebView;
	private ImageView empty_view;
	private ProgressDialog mProgressDialog;
	private LinearLayout ymkk_webview_top_ly;
	private RelativeLayout ymkk_webview_menu_rl;
	private View tools_close_ib;
	private TextView tools_title_tv;
	private ImageButton tools_addtomain_ib;
	private View ymkk_webview_menu_bg;
	private String intentUrl;
	private IWXAPI mWxapi;
	private Intent intent;
	private Context mContext;

	/**
	 * Share title and image start empty and are filled later by onReceivedTitle, the "title" extra
	 * and GetImageUrl, so a share made before the page reports them sends empty strings.
	 */
	private String shareTitleString = "";
	private String shareImageUrl = "";
	/**
	 * Title from the "title" extra; once non-empty it keeps the toolbar text, and later page
	 * titles only update shareTitleString.
	 */
	private String titleString;

	/**
	 * Tracking values from the intent, -1 when an extra is absent; only one of mAdId and
	 * mContentId is read, depending on the feed type.
	 */
	private int mFeedType;
	private int mCId;
	private int mPositionIndex;
	private long mContentId;
	private int mAdId;

	/**
	 * Set before the reporting thread starts, so a second updateAdInfo call sends nothing even if
	 * the first report has not finished.
	 */
	protected boolean hasUpdate = false;

	private ProgressBar webview_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置内容视图
		setContentView(R.layout.ymkk_webview_main);

		mContext = this;

		// The same app id is used to create and register the API; MyAsyncShareTask later sends
		// through this instance.
		mWxapi = WXAPIFactory.createWXAPI(this, WXEntryActivity.getWxAppId(this), false);
		mWxapi.registerApp(WXEntryActivity.getWxAppId(this));

		//初始化Intent
		initIntent();
		
		//初始化WebView
		initViewebSettings();
		
	}

	/**
	 * Reads the launch extras into fields. For an ad feed type, mAdId is read and mContentId keeps
	 * its field default of 0 rather than -1; for any other type the reverse holds, with mAdId left
	 * at 0.
	 */
	private void initIntent() {
		//获取传递过来的 Intent 意图
		intent = getIntent();
		//获取传递的url 链接
		intentUrl = intent.getStringExtra("url");
		//获取传递的数据来源
		mFeedType = intent.getIntExtra("artical_feed_type", -1);
		//获取传递的频道id
		mCId = intent.getIntExtra("artical_channel_id", -1);
		//获取传递的位置
		mPositionIndex = intent.getIntExtra("artical_postion_index", -1);
		if (mFeedType == YmkkFeedData.FEED_TYPE_AD) {
			mAdId = intent.getIntExtra("artical_ad_id", -1);
		} else {
			mContentId = intent.getLongExtra("artical_content_id", -1);
		}
	}

	/**
	 * Reports a view at most once, on a background thread so the network call stays off the UI
	 * thread: video and article feeds go to contentView with the content id, ad feeds go to
	 * adAction with the ad id, and any other type, including -1, sends nothing.
	 */
	private void updateAdInfo() {
		if (!hasUpdate) {
			hasUpdate = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					switch (mFeedType) {
					case YmkkFeedData.FEED_TYPE_VIDEO:
					case YmkkFeedData.FEED_TYPE_ARTICAL:
						AdUtils.contentView(CopyOfYmkkWebViewActivity.this, mCId, mPositionIndex, mContentId);
						break;
					case YmkkFeedData.FEED_TYPE_AD:
						AdUtils.adAction(CopyOfYmkkWebViewActivity.this, mCId, mPositionIndex, mAdId);
						break;
					}
				}
			}).start();

		}
	}

	/**
	 * Hooks consulted by MyWebViewClient for special URLs; each returns whether this listener took
	 * the URL, and the hooks that return false leave it to the client.
	 */
	private MyWebViewClient.SpecialConditionListener specialConditionListener = new MyWebViewClient.SpecialConditionListener() {

		@Override
		public boolean onOtherCondition(String url) {
			// An empty URL or a missing context is reported as not taken (false).
			if (!TextUtils.isEmpty(url) && mContext != null) {
				Intent intent = new Intent();
				if (url.startsWith("adding://putPage")) {
					String value = "";
					if (url.contains("value")) {
						value = url.substring(url.indexOf("value=") + 6);
					}
					// A missing value, or JSON without targetReplayId, still returns true, so the
					// URL counts as taken even though nothing is launched.
					if (TextUtils.isEmpty(value)) {
						return true;
					}
					// If decoding fails, the raw text goes on to the JSON parse; if parsing fails,
					// replayId stays empty and the early return below applies.
					try {
						value = URLDecoder.decode(value, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					}
					String replayId = "";
					String token = "";
					try {
						JSONObject jsonObject = new JSONObject(value);
						replayId = jsonObject.optString("targetReplayId");
						token = jsonObject.optString("targetReplayToken");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(replayId)) {
						return true;
					}
					intent.setClass(mContext, MusicActivity.class);
					intent.putExtra("replayId", replayId);
					intent.putExtra("token", token);
					mContext.startActivity(intent);
				} else {
					// Any other URL is URL-decoded and loaded in this same web view instead of a
					// new screen.
					try {
						String urlString = URLDecoder.decode(url, "utf-8");
						if (urlString.startsWith("tmall://")) {
							
						} else {
							mWebView.loadUrl(urlString);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			return false;
		}

		// Search, resource, comment and resource-open hooks are not taken here and fall back to
		// the client.
		@Override
		public boolean onOpenSearch(String url) {
			return false;
		}

		@Override
		public boolean onSetRess(String url) {
			return false;
		}

		@Override
		public boolean onOpenComment(String url) {
			return false;
		}

		@Override
		public boolean onOpenWebView(String url) {
			try {
				String urlString = URLDecoder.decode(url.substring(url.indexOf("url=") + 4), "utf-8");
				mWebView.loadUrl(urlString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onOepnRess(String url) {
			
			return false;
		}

		@Override
		public boolean onContentShare(String url) {
			// Content-share requests from the page open the same share screen as share().
			share();
			return true;
		}
		 
	};



	//初始化 WebView
	private void initViewebSettings() {
		//初始化控件并设置监听事件
		ymkk_webview_top_ly = (LinearLayout) findViewById(R.id.ymkk_webview_top_ly);
		// Every clickable view shares one listener that switches on the view id.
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
		ymkk_webview_menu_rl =(RelativeLayout) findViewById(R.id.ymkk_webview_menu_rl);
		ymkk_webview_menu_bg = ymkk_webview_menu_rl.findViewById(R.id.ymkk_webview_menu_bg);
		ymkk_webview_menu_bg.setOnClickListener(listener);
		ymkk_webview_menu_rl.findViewById(R.id.share_cancel_tv).setOnClickListener(listener);
		tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		
		tools_close_ib = findViewById(R.id.tools_close_ib);
		tools_close_ib.setOnClickListener(listener);
		tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);

		tools_addtomain_ib.setImageResource(R.drawable.ymkk_webview_right_iv);
		tools_addtomain_ib.setOnClickListener(listener);
		mWebView = (OWWebView)findViewById(R.id.webViewwarmtime);
		// The scheme "adding" matches the prefix that onOtherCondition checks for putPage URLs;
		// actions, menu items and the session provider come from application-wide objects.
		mWebView.setAutoSetCookie(true);
		mWebView.setAutoOpenLinkInNewController(true);
		mWebView.setScheme("adding");
		mWebView.setActions(PaApplication.actionMap);
		mWebView.setMenuItems(PaApplication.items);
		mWebView.setSessionProvider(new ADSessionProvider().provider());
		// The user agent becomes the default one plus " PregnantAssistant/<versionName>
		// Android/<release>", for example "... PregnantAssistant/2.1 Android/9"; if the version
		// lookup throws, it becomes "... PregnantAssistantAndroid/9".
		StringBuilder sb = new StringBuilder();
		sb.append(mWebView.getSettings().getUserAgentString());
		sb.append(" PregnantAssistant");
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			sb.append("/").append(version).append(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("Android/").append(Build.VERSION.RELEASE);
		String str = sb.toString();
		mWebView.getSettings().setUserAgentString(str);
		// The string goes both to the WebView settings and to OWWebView's own user-agent field.
		mWebView.setUserAgent(str);
		refresh();
		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown on every progress update; at 100 a delayed message 0 reaches
				// handler, which hides the bar 500 ms later.
				webview_progressbar.setVisibility(View.VISIBLE);  
				webview_progressbar.setProgress(newProgress);
				if (newProgress == 100) {
					handler.sendEmptyMessageDelayed(0, 500);
				}
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// Every non-empty page title replaces the share title, but the toolbar shows it
				// only while no title extra has been stored.
				if (!TextUtils.isEmpty(title)) {
					shareTitleString = title;
					if (TextUtils.isEmpty(titleString)) {
						tools_title_tv.setText(title);
					}
				}
			}
		});
		// Exposes the image collector to page scripts as window.GetImageUrl, which is the name the
		// script injected by findImageUrl calls.
		mWebView.addJavascriptInterface(new GetImageUrl(),"GetImageUrl");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
		// The extra title, when present and non-empty, sets both the toolbar and the share title,
		// and it blocks later page titles from changing the toolbar.
		if (intent.hasExtra("title")) {
			titleString = intent.getStringExtra("title");
			if (!TextUtils.isEmpty(titleString)) {
				tools_title_tv.setText(titleString);
				shareTitleString = titleString;
			}
		}
	}

	/**
	 * Opens the share screen with the title used as both title and description; the URL is the web
	 * view's current one, which after in-page navigation can differ from intentUrl.
	 */
	private void share() {
		if (NetWorkHelper.isNetworkConnected(this)) {
			String title = shareTitleString;
			String description = shareTitleString;
			String urlImage = shareImageUrl;
			String url = mWebView.getUrl();
			Intent shareIntent = new Intent(this, YmkkShareActivity.class);
			shareIntent.putExtra("title", title);
			shareIntent.putExtra("description", description);
			shareIntent.putExtra("imageUrl", urlImage);
			shareIntent.putExtra("url", url);
			startActivity(shareIntent);
		} else {
			ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
		}
    }

	//wenview刷新
	private void refresh() {
		// Without a network, the WebView is hidden and empty_view is shown with a toast; tapping
		// empty_view calls refresh again.
		if (NetWorkHelper.isNetworkConnected(this)) {
			empty_view.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			if (intentUrl != null) {
				if (intentUrl != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(mWebView.getSettings().getUserAgentString());
					sb.append(" PregnantAssistant");
					try {
						PackageManager manager = this.getPackageManager();
						PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
						String version = info.versionName;
						sb.append("/").append(version).append(" ");
					} catch (Exception e) {
						e.printStackTrace();
					}
					sb.append("Android/").append(Build.VERSION.RELEASE);
					String str = sb.toString();
					// The user agent is replaced only when it lacks the marker, so repeated
					// refreshes do not append the suffix twice.
					if (!mWebView.getSettings().getUserAgentString().contains(" PregnantAssistant")) {
						mWebView.getSettings().setUserAgentString(str);
					}
					// Only for URLs containing that host fragment, a cookie "imei=<device id>" is
					// set for intentUrl before loading; if reading the id throws SecurityException
					// or the id is empty, no cookie is set.
					if (intentUrl.contains("appmaker.example")) {
						CookieManager cookieManager = CookieManager.getInstance();
						String imeiString = "";
						try {
							imeiString = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
						} catch (SecurityException e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(imeiString)) {
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append("imei=").append(imeiString);
							cookieManager.setCookie(intentUrl, stringBuilder.toString());
						}
					}
					mWebView.loadUrl(intentUrl);
				} else {
					mWebView.loadUrl("file:///android_asset/404.html");
				}
			} else {
				// A null intentUrl loads the bundled 404 page instead.
				mWebView.loadUrl("file:///android_asset/404.html");
			}
		} else {
			ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
			empty_view.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
		}
	}
	
	private final class GetImageUrl{
		@JavascriptInterface
		public void setIamgeUrl(String[] url){
			if (url!=null && url.length>0) {
				for (int i = 0; i < url.length; i++) {
					String s = url[i];
					if (!s.endsWith(".gif") && s.startsWith("http")) {
						shareImageUrl = s;
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Posts to the WebView's thread a script that gathers every img src and passes the array to
	 * GetImageUrl; a page with no images makes no call and leaves shareImageUrl unchanged.
	 */
	public void findImageUrl(){
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img');"+
			    "if(objs.length>0){var urls=new Array();for(var i=0;i<objs.length;i++){urls[i]=objs[i].src;}window.GetImageUrl.setIamgeUrl(urls);}"+
			    "})()");
			}
		});
	}
	
	/**
	 * Runs the page's event() function with the given type; nothing happens when the WebView has
	 * not been created.
	 */
	public void statisticShare_Js(final String type){
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:event('"+type+"')");
				}
			});
		}
	}

	/**
	 * Created on the main thread with the activity, so message 0 from onProgressChanged hides the
	 * progress bar on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				webview_progressbar.setVisibility(View.GONE);
			}
		};
	};

    /**
     * 分享至朋友圈
     */
    private void ShareTimeline() {
        // Sends the same title, description, image and current URL as ShareFriend, but to the
        // timeline scene.
        if (NetWorkHelper.isNetworkConnected(this)) {
            String title = shareTitleString;
            String description = shareTitleString;
            String urlImage = shareImageUrl;
            String url = mWebView.getUrl();
        	MyAsyncShareTask myAsyncShareTask = new MyAsyncShareTask(title, description, urlImage, url, SendMessageToWX.Req.WXSceneTimeline);
        	myAsyncShareTask.execute();
        } else {
        	ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
        }
    }

	/**
	 * 分享至好友
	 */
	private void ShareFriend() {
		// Same as ShareTimeline except for the session (friend) scene; both show a toast instead
		// when offline.
		if (NetWorkHelper.isNetworkConnected(this)) {
			String title = shareTitleString;
			String description = shareTitleString;
			String urlImage = shareImageUrl;
			String url = mWebView.getUrl();
        	MyAsyncShareTask myAsyncShareTask = new MyAsyncShareTask(title, description, urlImage, url, SendMessageToWX.Req.WXSceneSession);
        	myAsyncShareTask.execute();
		} else {
			ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
		}

	}
	//初始化控件监听事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib://返回
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib://顶部选项
			case R.id.option_empty_view://选项
				// Top options button and option area toggle the share menu between visible and
				// gone.
				if (ymkk_webview_menu_rl.getVisibility() == View.GONE)
					ymkk_webview_menu_rl.setVisibility(View.VISIBLE);
				else
					ymkk_webview_menu_rl.setVisibility(View.GONE);
				break;
			case R.id.empty_view://刷新
				refresh();
				break;
			case R.id.tools_close_ib://关闭当前窗口
				finish();
				break;
			case R.id.share_weixin_rl://分享至朋友圈
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				ShareTimeline();
				break;
			case R.id.share_friend_rl://分享至好友
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				ShareFriend();
				break;
			case R.id.ymkk_webview_copy_rl://拷贝链接
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
				// Copies the current page URL, or intentUrl if the WebView has no URL yet.
				ClipData textCd = android.content.ClipData.newPlainText("url", mWebView.getUrl() != null ? mWebView.getUrl() : intentUrl);
				clip.setPrimaryClip(textCd);
				break;
			case R.id.ymkk_webview_refresh_rl://刷新
				ymkk_webview_menu_rl.setVisibility(View.GONE);
				refresh();
				break;
                case R.id.ymkk_webview_open_rl://浏览器打开
                    ymkk_webview_menu_rl.setVisibility(View.GONE);
                    // Opens the original intentUrl, not the current page, with whatever app
                    // handles ACTION_VIEW.
                    Uri uri = Uri.parse(intentUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
				break;
			case R.id.ymkk_webview_menu_bg://取消
			case R.id.share_cancel_tv://取消
                if (ymkk_webview_menu_rl.getVisibility() == View.VISIBLE)
                    ymkk_webview_menu_rl.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点击返回上一级视图
	 */
	@Override
	public void onBackPressed() {
		// Steps back through page history and reveals the close button so the user can leave in
		// one tap; with no history it finishes.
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
        // Dismissing a showing dialog before the activity goes away avoids leaking its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

		if (mWebView != null) {
			mWebView.destroy();//清理资源
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics and WebView pause/resume calls are paired with onPause below.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
		if (mWebView != null) {
			mWebView.onPause();
		}

	}

	/**
	 * Shares the page to WeChat: the constructor fires the page statistics event, onPreExecute
	 * shows the loading dialog, doInBackground builds and sends the request with an optional
	 * thumbnail, and onPostExecute logs the analytics event and closes the dialog.
	 */
	class MyAsyncShareTask extends AsyncTask<Void, Void, Boolean> {

		String shareTitle;
		String shareDescription;
		String shareUrlImage;
		String shareUrl;
		int shareScene;

		MyAsyncShareTask (String shareTitle2, String shareDescription2, String shareUrlImage2, String shareUrl2, int shareScene2) {
			shareTitle = shareTitle2;
			shareDescription = shareDescription2;
            shareUrlImage = shareUrlImage2;
			shareUrl = shareUrl2;
			shareScene = shareScene2;
			// The scene picks the event name: session sends SHARE_FRIEND, timeline sends
			// SHARE_TIMELINE, and any other scene sends none.
			switch (shareScene) {
			case SendMessageToWX.Req.WXSceneSession:
				statisticShare_Js(SHARE_FRIEND);
				break;
			case SendMessageToWX.Req.WXSceneTimeline:
				statisticShare_Js(SHARE_TIMELINE);
				break;
			default:
				break;
			}
		}

		@Override
	    protected void onPreExecute() {
	        if (!isCancelled()) {
	            // Dismiss before show, so only one loading dialog is showing when several shares
	            // start close together.
	            if (mProgressDialog.isShowing()) {
	                mProgressDialog.dismiss();
	            }
	            mProgressDialog.show();
	        }
	    }

		@Override
		protected Boolean doInBackground(Void... v) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;
            Bitmap bmp = null;
			try {
                // The image is downloaded and scaled to 100 by 100; a bad URL, an I/O error or an
                // undecodable image leaves bmp null, and the share goes out without a thumbnail.
                if (!TextUtils.isEmpty(shareUrlImage)) {
                    InputStream is = new URL(shareUrlImage).openStream();
                    try {
                        bmp = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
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
				// The bundled default cover is used only when the download gave nothing and the
				// launch title equals the declaration settings text.
				if (bmp == null && intent.hasExtra("title")) {
					if (titleString.equals(getString(R.string.settings_declaration_tv))) {
						bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_cover_default);
					}
				}

                if (bmp != null) {
                    msg.thumbData = Util.bmpToByteArray(bmp, true);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is the type followed by the current milliseconds, such as
                // "webpage" plus the epoch millis; a null type gives just the millis.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = shareScene;
                mWxapi.sendReq(req);
				// Always true once the request is sent, so onPostExecute logs the share event
				// every time.
				return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				MobclickAgent.onEvent(CopyOfYmkkWebViewActivity.this, "adco_webview_normal_share");//用户点击用微信分享按钮操作
			}
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

        private String buildTransaction(final String type) {
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }
	}

}
