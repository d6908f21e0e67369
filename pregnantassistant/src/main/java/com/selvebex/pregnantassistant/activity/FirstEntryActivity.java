/*
 * Splash screen that resets the badge count, sets both UiConfig first-times to now and starts a
 * Ymkk channel-list fetch. After a 500 ms delay, the Handler shows a splash ad in container. When
 * the ad is dismissed or when there is no ad, jump() opens login setup or the main menu, depending
 * on the install time and the saved user data, and then finishes this activity. Meanwhile a
 * WebView loads a bundled asset page after its first layout, using a custom user agent and an imei
 * cookie. The back key is swallowed so the screen can only be left through jump().
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.BadgeUtil;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.ymkk.GetYmkkChannelListAsyncTask;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

/**
 * 启动画面并展示开屏广告
 * 
 * 
 */
public class FirstEntryActivity extends Activity {

	/**
	 * splash容器，必须设置,用来盛放广告等素材
	 */
	private ViewGroup container;

	/**
	 * Passed with container and adListener to SplashAD when the Handler fires.
	 */
	public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
	public static final String APPID = "YOUR_APP_ID";

	/**
	 * Bound to the main thread; any message creates the SplashAD, which shows into container and
	 * reports to adListener.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 展示开屏广告
			new SplashAD(FirstEntryActivity.this, container, APPID,
					SplashPosID, adListener);
		};
	};

	public static final String APPWallPosID = "YOUR_APP_WALL_POS_ID";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);

		container = (FrameLayout) this.findViewById(R.id.splashcontainer);
		mWebView = (WebView) findViewById(R.id.first_entry_online_webview);

		BadgeUtil.resetBadgeCount(this);
		UiConfig.setTopYmtcFirstTime(System.currentTimeMillis());
		UiConfig.setTopYmkkFirstTime(System.currentTimeMillis());
		getYmkkChannelInfo();

		/** 开启闪屏广告 */
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Waits 500 ms off the main thread and then posts message 0. If the sleep is
				// interrupted, no message is sent, so no ad is requested on this path.
				try {
					Thread.sleep(500);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

			}
		}).start();

		// / ******************* webview 加载活动页面 start *******************//
		WebViewClient client = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from loading any link the page navigates to.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};

		mWebView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = mWebView.getSettings();
		// 启用JS脚本
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 编码
		webSettings.setDefaultTextEncodingName("utf-8");
		// 设为true时网页会创建一个Window对象
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 允许在WebView中访问文件
		webSettings.setAllowFileAccess(true);
		// 是否支持缩放
		webSettings.setSupportZoom(false);
		// 是否启用内置缩放机制(影响缩放按钮)
		webSettings.setBuiltInZoomControls(false);
		// web中有DOM StroageAPI时有用
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLoadWithOverviewMode(true);// 允许web使用overview mode(网页内容调整为适合屏幕显示)
		webSettings.setUseWideViewPort(true);// 设为true使web支持像Viewport HTML meta任意值(web标准

		// 设置WebViewClient
		mWebView.setWebViewClient(client);
		// Loading waits for the first global layout. The listener removes itself first, so the
		// page is set up and loaded only once.
		mWebView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mWebView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						String url = "file:///android_asset/firstentry.html"
								+ HttpUtils.getWebViewParameterString();

						StringBuilder buider = null;
						String userAgent = null;
						buider = new StringBuilder();
						// The user agent becomes the default string plus "
						// PregnantAssistant/<versionName> Android/<release>". If the package
						// lookup throws, no separator is added, which gives
						// "...PregnantAssistantAndroid/<release>".
						buider.append(mWebView.getSettings().getUserAgentString());
						buider.append(" PregnantAssistant");
						try {
							PackageManager manager = getPackageManager();
							PackageInfo info = manager.getPackageInfo(
									getPackageName(), 0);
							String productVersion = info.versionName;
							buider.append("/").append(productVersion).append(" ");
						} catch (Exception e) {
							e.printStackTrace();
						}
						buider.append("Android/").append(
								android.os.Build.VERSION.RELEASE);
						userAgent = buider.toString();
						mWebView.getSettings().setUserAgentString(userAgent);
						
						CookieManager cookieManager = CookieManager.getInstance();
						// The cookie is set for the page URL before loadUrl, and only when a
						// non-empty device id is returned.
						String imeiString = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						if (!TextUtils.isEmpty(imeiString)) {
							buider = new StringBuilder();
							buider.append("imei=").append(imeiString);
							cookieManager.setCookie(url, buider.toString());
						}
						mWebView.loadUrl(url);
					}
				});

		// / ******************* webview 加载活动页面 end *******************//
	}

	/**
	 * 获取Ymkk频道列表
	 */
	private void getYmkkChannelInfo() {
		// The empty onChannelChanged means this screen reacts to nothing; only the task's own work
		// takes effect.
		GetYmkkChannelListAsyncTask getChannelTask = new GetYmkkChannelListAsyncTask(
				FirstEntryActivity.this) {
			@Override
			protected void onChannelChanged() {

			}
		};
		getChannelTask.execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed; all other keys get the default handling.
		case KeyEvent.KEYCODE_BACK:
			// 屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void jump() {
		Intent intent = new Intent();

		// An install time of 0 counts as a first run: the app-count alarm is registered and setup
		// opens with login. Otherwise, mode 2 with a baby gender of 0 or -1 goes to upgrade setup,
		// mode 1 or 2 in any other case goes to the main menu, and any other mode goes to upgrade
		// setup.
		if (UiConfig.getInstallTime() == 0) {
			CommonUtil.registAppCountAlarm(FirstEntryActivity.this);
			intent.setClass(this, LoginSetupActivity.class);
			intent.setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_SETUP_WITH_LOGIN");
		} else {
			if (UserConfig.getUserData().getMode() == 2
					&& (UserConfig.getUserData().getGenderBaby() == 0
							|| UserConfig.getUserData().getGenderBaby() == -1 )
					) {
				intent.setClass(this, LoginSetupActivity.class);
				intent.setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_SETUP_ONLY_WITH_UPGRADE");
			} else {
				if (UserConfig.getUserData().getMode() == 2
						|| UserConfig.getUserData().getMode() == 1) {
					intent.setClass(this, MainMenuActivity.class);
				} else {
					intent.setClass(this, LoginSetupActivity.class);
					intent.setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_SETUP_ONLY_WITH_UPGRADE");
				}
			}

		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, and the fade transition is applied to
		// this switch.
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

	}

	/**
	 * Both onADDismissed and onNoAD call jump, while onADPresent only logs, so navigation waits
	 * for the ad to end or to fail.
	 */
	SplashADListener adListener = new SplashADListener() {
		@Override
		public void onADDismissed() {
			Log.d("test", "onADDismissed");
			jump();
		}

		@Override
		public void onADPresent() {
			Log.d("test", "present");
		}

		@Override
		public void onNoAD(int arg0) {
			jump();
		}

	};
}
