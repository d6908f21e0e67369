/*
 * Shows one article in a WebView, with a bottom bar for back, bookmark, share and comments.
 * initIntent turns complete launch extras into feed data; otherwise the article is fetched by
 * content id. After the WebView's first layout, initData looks up a cached copy and loads the page
 * from a local file or the remote URL. It then fetches subscription and bookmark state and pushes
 * it into the page through javascript: calls. Custom URLs tapped in the page reach
 * specialConditionListener, which subscribes, opens comments or channels, shares to WeChat, or
 * overlays banner and native ads at positions the page gives; mWebViewLoadStatus decides when the
 * page may receive script calls.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.ad.AdUtils;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.ImageUtils;
import com.selvebex.pregnantassistant.util.MyWebViewClient;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.util.Util;
import com.selvebex.pregnantassistant.views.RedPointView1;
import com.selvebex.pregnantassistant.views.XXWebView;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class YmkkArticalActivity extends Activity{
	/**
	 * Intent extra keys. getOpenArticalIntent writes these keys and initIntent reads them back, so
	 * a key renamed here changes both sides together.
	 */
	public static final String EXTRA_MEDIA_SOURCE = "media_source";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_SHARE_COVER = "share_cover";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SHARE_URL = "share_url";
	public static final String EXTRA_WDESCRIPTION = "wdescription";
	public static final String EXTRA_SHARE_TITLE = "share_title";
	public static final String EXTRA_COMMENT_NUMBER = "number";
	public static final String EXTRA_FEED_TYPE = "artical_feed_type";
	public static final String EXTRA_ACTION_COMMAND = "artical_action_command";
	public static final String EXTRA_CONTENT_URL = "artical_content_url";
	public static final String EXTRA_CONTENT_ID = "artical_content_id";
	public static final String EXTRA_CHANNEL_ID = "artical_channel_id";
	public static final String EXTRA_POSTION_INDEX = "artical_postion_index";
	public static final String EXTRA_AD_ID = "artical_ad_id";
	
	/**
	 * Page load states kept in mWebViewLoadStatus. loadWebViewContent moves IDLE to LOADING.
	 * onPageFinished moves LOADING to FINISHED. onReceivedError, or having no URL to load, sets
	 * ERROR.
	 */
	public static final int WEBVIEW_LOAD_STATUS_IDLE = 0;
	public static final int WEBVIEW_LOAD_STATUS_LOADING = 1;
	public static final int WEBVIEW_LOAD_STATUS_FINISHED = 2;
	public static final int WEBVIEW_LOAD_STATUS_ERROR = 3;
	
	/**
	 * Read from the launch intent with -1 as the "missing" value; initIntent treats -1 as
	 * incomplete extras.
	 */
	private int mFeedType;
	
	private ImageView mBookMarkButton;
	/**
	 * Local view of whether the article is bookmarked. getContentExInfo sets it from the server
	 * reply, and collect flips it and restores it on failure.
	 */
	private boolean mIsBookmarked = false;
	
	private long mContentId;
	private String mContentUrl;
	private String mActionCommand;
	/**
	 * Stays null when the launch extras are incomplete; initData then fetches the article by id
	 * through getContentInfo, which fills this field.
	 */
	private YmkkFeedData mFeedData = null;
	private XXWebView mWebView;	
	private MyWebViewClient mWebViewClient;
	private ProgressDialog mProgressDialog;
	
	private View mEmptyView;
	private TextView mEmptyText;
	private ImageView ymkkartical_bottom_comment_ib;
	private FrameLayout ymkk_artical_webview_fl;
	
	/**
	 * Custom page URLs. onOtherCondition compares SHOWAD by prefix, because it carries a query,
	 * and compares the collect and share URLs whole, ignoring case.
	 */
	public static final String YMKKARTICAL_ACTION_SEARCH = "adding://adco/search";
	public static final String YMKKARTICAL_ACTION_OPEN_CONTENT = "adding://adco/content?contentId";
	public static final String YMKKARTICAL_ACTION_OPEN_TOOL = "adding://adco/adTool?toolId";
	public final static String YMKKARTICAL_ACTION_COLLECT = "adding://adco/contentCollect";
	public final static String YMKKARTICAL_ACTION_OPEN_COMMENT = "adding://adco/contentComment";
	public final static String YMKKARTICAL_ACTION_SHARE_MESSAGE = "adding://adco/contentShare/weixinMessage";
	public final static String YMKKARTICAL_ACTION_SHARE_TIMELINE = "adding://adco/contentShare/weixinTimeline";
	public final static String YMKKARTICAL_ACTION_SHARE = "adding://adco/contentShare";
	public final static String YMKKARTICAL_ACTION_SHOWAD = "adding://adco/contentAdShow";
	public static final int REQUSET_CODE = 81023;
	public static final int RESULT_CODE_REFRESH = 81024;
	public static final int RESULT_CODE_LOGINWITHCOMMENT = 81025;
	public static final int REQUEST_COMMENT_COUNT_CODE = 105123;
	public static final int RESULT_COMMENT_COUNT_CODE = 105124;
	public static final String ACTION_LOGIN_COMMENT = "com.selvebex.pregnantassistant.ymkk.ACTION_LOGIN_COMMENT";
	public static final String ACTION_LOGIN_NORMAL = "com.selvebex.pregnantassistant.ymkk.ACTION_LOGIN_NORMAL";
	public static final String ACTION_COLLECTION = "com.selvebex.pregnantassistant.ymkk.ACTION_COLLECTION";
	public static final String ACTION_SHARE_CONETENT = "com.selvebex.pregnantassistant.ymkk.ACTION_SHARE_CONETENT";
	public static final String ACTION_PUSH = "com.selvebex.pregnantassistant.ymkk.ACTION_PUSH";
	
	private LinearLayout ymkkartical_bottom_bookmark_ly;
	private LinearLayout ymkkartical_bottom_comment_ly;
	private LinearLayout ymkkartical_bottom_share_ly;
	private LinearLayout ymkk_bottom_ly;
	private String action;
	
	//订阅相关
	public static final int REQUEST_CODE_RSS = 1;
    
	private RelativeLayout web_rl;
	/**
	 * Guards updateAdInfo so that the content-view report is sent at most once per activity
	 * instance, even if the page finishes loading more than once.
	 */
	protected boolean hasUpdate = false;
	private FrameLayout video_view;
	/**
	 * The full-screen view the page handed to onShowCustomView, or null when none is shown; a
	 * non-null value makes later show requests get refused.
	 */
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	
	/**
	 * Shared by the load path, the WebView client and getContentExInfo. Script calls go to the
	 * page only once this reaches FINISHED.
	 */
	private int mWebViewLoadStatus = WEBVIEW_LOAD_STATUS_IDLE;
	
	/**
	 * Set when a load starts; onPageFinished reports the elapsed milliseconds as the load duration
	 * event.
	 */
	private long startTime;
	
	private int mCId;
	private int mPositionIndex;
	private int mAdId;
	
	private IWXAPI mWxapi;
	
	private RedPointView1 commentCountRedPointView;
	 /**
	  * Screen density used to turn the page's ad geometry into pixels, for example y=120 at
	  * density 2.0 gives a 240 px top margin.
	  */
	 private float density;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ymkk_artical_activity);
		density=getResources().getDisplayMetrics().density;
		// Registers with WeChat once here, so the share tasks can send requests through mWxapi
		// later.
		mWxapi = WXAPIFactory.createWXAPI(this, WXEntryActivity.getWxAppId(this), false);
		mWxapi.registerApp(WXEntryActivity.getWxAppId(this));
		// Image options for the native ad icon and image: placeholders for empty, loading and
		// failed images, with memory and disk caching.
		options = new DisplayImageOptions.Builder()
		 						.showImageForEmptyUri(R.drawable.image_empty)
		 						.showImageOnLoading(R.drawable.image_loading)
		 						.showImageOnFail(R.drawable.image_error)
		 						.cacheInMemory(true)
		 						.cacheOnDisk(true)
		 						.considerExifParams(true)
		 						.imageScaleType(ImageScaleType.EXACTLY)
		 						.displayer(new SimpleBitmapDisplayer())
		 						.build();
		// Must run before initViews, because the layout listener set up there calls initData,
		// which branches on the mFeedData that initIntent may build.
		initIntent();
		
		initViews();
	}
	/**
	 * 跳转到文章
	 * @param data 推荐数据
	 * @param context 上下文
	 * @return 打开文章的Intent
	 */
	public static Intent getOpenArticalIntent(YmkkFeedData data, Context context){
		// Copies every field initIntent needs into extras, so that the opened activity can build
		// its feed data without a network call.
		Intent articalIntent = new Intent();
		articalIntent.setClass(context, YmkkArticalActivity.class);
		articalIntent.putExtra(EXTRA_CONTENT_ID, data.getContentId());
		articalIntent.putExtra(EXTRA_CONTENT_URL, data.getContentUrl());
		articalIntent.putExtra(EXTRA_ACTION_COMMAND, data.getActionCommand());
		articalIntent.putExtra(EXTRA_FEED_TYPE, data.getFeedType());
		articalIntent.putExtra(EXTRA_COMMENT_NUMBER, data.getCommentsCount());
		articalIntent.putExtra(EXTRA_SHARE_TITLE, data.getShareTitle());
		articalIntent.putExtra(EXTRA_TITLE, data.getTitle());
		articalIntent.putExtra(EXTRA_MEDIA_SOURCE, data.getMediaSourceName());
		articalIntent.putExtra(EXTRA_WDESCRIPTION, data.getWdescription());
		articalIntent.putExtra(EXTRA_DESCRIPTION, data.getDescription());
		articalIntent.putExtra(EXTRA_SHARE_URL, data.getShareUrl());
		// Only the first image URL is passed on, as the share cover; with no images the extra is
		// left out and initIntent adds no image.
		if(data.getImageUrls() != null && data.getImageUrls().size() > 0){
			articalIntent.putExtra(EXTRA_SHARE_COVER, data.getImageUrls().get(0));
		}
		return articalIntent;
	}
	
	/**
	 * Adds the channel and position used for ad reporting. The ad id is added only for ad feeds,
	 * matching initIntent, which reads it only in that case.
	 */
	public static Intent getOpenArticalIntent(YmkkFeedData data, int cid, int positionIndex, int adId, Context context){
		Intent articalIntent = getOpenArticalIntent(data, context);
		articalIntent.putExtra(EXTRA_CHANNEL_ID, cid);
		articalIntent.putExtra(EXTRA_POSTION_INDEX, positionIndex);
		if(data.getFeedType() == YmkkFeedData.FEED_TYPE_AD){
			articalIntent.putExtra(EXTRA_AD_ID, adId);
		}
		return articalIntent;
	}
	/**
	 * Reads the launch extras into fields. mFeedData is built only when every required extra is
	 * present and non-empty; otherwise it stays null and the article is fetched later by id.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		action = intent.getAction();
		// 0 means missing here. For example, openContent sends only the content id, so the URL
		// check below fails and the full data is fetched from the server.
		mContentId = getIntent().getLongExtra(EXTRA_CONTENT_ID, 0);
		mContentUrl = getIntent().getStringExtra(EXTRA_CONTENT_URL);
		mActionCommand = getIntent().getStringExtra(EXTRA_ACTION_COMMAND);
		mFeedType = intent.getIntExtra(EXTRA_FEED_TYPE, -1);
		mCId = intent.getIntExtra(EXTRA_CHANNEL_ID, -1);
		mPositionIndex = intent.getIntExtra(EXTRA_POSTION_INDEX, -1);
		// The ad id is only meaningful for ad feeds, so for other feeds mAdId keeps its default of
		// 0.
		if(mFeedType == YmkkFeedData.FEED_TYPE_AD){
			mAdId = intent.getIntExtra(EXTRA_AD_ID, -1);
		}
		int commentsCount = intent.getIntExtra(EXTRA_COMMENT_NUMBER, -1);
		String shareTitle = intent.getStringExtra(EXTRA_SHARE_TITLE);
		String description = intent.getStringExtra(EXTRA_DESCRIPTION);
		String wDescription = intent.getStringExtra(EXTRA_WDESCRIPTION);
		String shareUrl = intent.getStringExtra(EXTRA_SHARE_URL);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String mediaSource = intent.getStringExtra(EXTRA_MEDIA_SOURCE);
		// wDescription is not required. Any other missing or empty value, or a -1 sentinel, leaves
		// mFeedData null.
		if(mContentId == 0 || TextUtils.isEmpty(mContentUrl) || TextUtils.isEmpty(mActionCommand)
			|| mFeedType == -1 || commentsCount == -1
			|| TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(description) || TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(title) || TextUtils.isEmpty(mediaSource)){
			return;
		}
		mFeedData = new YmkkFeedData();
		// The user id comes from the current user's config, not from the intent, so it reflects
		// whoever is signed in when the article opens.
		mFeedData.setAddingId(UserConfig.getUserData().getAddingId());
		mFeedData.setContentId(mContentId);
		mFeedData.setContentUrl(mContentUrl);
		mFeedData.setFeedType(mFeedType);
		mFeedData.setActionCommand(mActionCommand);
		mFeedData.setCommentsCount(commentsCount);
		mFeedData.setIsError(false);
		// Strips emphasis tags that titles and text can carry, for example "A <em>B</em>" becomes
		// "A B"; wDescription is stored as is.
		mFeedData.setShareTitle(shareTitle.replace("<em>", "").replace("</em>", ""));
		mFeedData.setDescription(description.replace("<em>", "").replace("</em>", ""));
		mFeedData.setShareUrl(shareUrl);
		mFeedData.setTitle(title.replace("<em>", "").replace("</em>", ""));
		mFeedData.setMediaSourceName(mediaSource.replace("<em>", "").replace("</em>", ""));
		mFeedData.setWdescription(wDescription);
		String shareCover = intent.getStringExtra(EXTRA_SHARE_COVER);
		if(!TextUtils.isEmpty(shareCover)){
			mFeedData.addImageUrl(shareCover);
		}
	}
	
	
	/**
	 * Reports the content view once, from onPageFinished, on a separate thread so the report does
	 * not run on the UI thread.
	 */
	private void updateAdInfo(){
		if(!hasUpdate){
			hasUpdate = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Only plain launches are reported. Launches with an intent action, such as
					// the login, share or push actions, skip the report.
					if(TextUtils.isEmpty(action)){
						AdUtils.contentView(YmkkArticalActivity.this, mCId, mPositionIndex, mContentId);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Looks up the cached article for the action command, then loads the page and fetches the
	 * extra state. With no command it shows the retry state instead.
	 */
	private void getContentCacheAndLoadWebView() {
		String actionCommand;
		if(TextUtils.isEmpty(mActionCommand)){
			actionCommand = mActionCommand;
		}else{
			actionCommand = mFeedData.getActionCommand();
		}
		if(!TextUtils.isEmpty(actionCommand)){
			// The task's result is used in onPostExecute on the UI thread, where the cached
			// content path and content URL are copied into the feed data before the load.
			new GetCachedArticleAsyncTask(actionCommand, YmkkArticalActivity.this){
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if(cacheData != null){
						mFeedData.setContent(cacheData.getContent());
					}
					// A URL from the feed data takes priority over the one from the intent, so a
					// server-fetched article loads its own URL.
					if(!TextUtils.isEmpty(mFeedData.getContentUrl())){
						mContentUrl = mFeedData.getContentUrl();
					}
					if(!TextUtils.isEmpty(mContentUrl)){
						loadWebViewContent();
					}
					// Runs even when there is no URL to load, so the bottom bar is still enabled
					// or disabled from the feed data.
					getContentExInfo();
				};
			}.execute();
		}else{
			// Error state: the empty view shows a retry message and becomes clickable, so
			// mOnReloadClick can start initData again.
			mEmptyText.setText(R.string.ymkk_norecord_try_again);
			Drawable errorDrawable = getResources().getDrawable(R.drawable.ymkk_network_error);
			mEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, errorDrawable, null, null);
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyText.setClickable(true);
			mWebViewLoadStatus = WEBVIEW_LOAD_STATUS_ERROR;
		}
	}
	
	
	/**
	 * Fetches the feed data by content id when the launch extras were incomplete, then continues
	 * with the same cache-and-load path as a complete launch.
	 */
	private void getContentInfo(){
		new GetYmkkContentAsyncTask(mContentId, YmkkArticalActivity.this){
			protected void onPostExecute(String contentHtml) {
				// The fetched data replaces mFeedData whole, and its action command is copied so
				// the next step can find the cached article.
				mFeedData = feedData;
				mActionCommand = mFeedData.getActionCommand();
				getContentCacheAndLoadWebView();
			}
		}.execute();
	}
	
	/**
	 * Sets up the bottom bar from the feed data, then asks the server for subscription and
	 * bookmark state for this article.
	 */
	private void getContentExInfo(){
		// An article marked as an error cannot be shared or commented on from the bar.
		if(mFeedData.isIsError()){
			ymkkartical_bottom_share_ly.setEnabled(false);
			ymkkartical_bottom_comment_ly.setEnabled(false);
		}else{
			ymkkartical_bottom_share_ly.setEnabled(true);
			ymkkartical_bottom_comment_ly.setEnabled(true);
		}
		// Fills a missing action command from the field, so collect, which requires one, can still
		// run.
		if(TextUtils.isEmpty(mFeedData.getActionCommand())){
			mFeedData.setActionCommand(mActionCommand);
		}
		int commentCount = mFeedData.getCommentsCount();
		// A zero count adds no red point here, which keeps the point view from being created when
		// there is nothing to show.
		if(commentCount > 0){
			showRedPoint(commentCount);
		}
		new GetYmkkContentExtAsyncTask(mActionCommand, YmkkArticalActivity.this){
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The reply's state replaces the local bookmark flag, collect id and icon, so an
				// earlier optimistic change by collect is overwritten.
				mFeedData.setIsRss(getIsRss);
				if(!result){
					mIsBookmarked = false;
					mFeedData.setCollectId(0);
					mBookMarkButton.setImageResource(R.drawable.ymkkartical_bottom_collect_iv);
				}else{
					mIsBookmarked = true;
					mFeedData.setCollectId(getCollectId);
					mBookMarkButton.setImageResource(R.drawable.ymkkartical_bottom_collected_iv);
				}
				// If the page is still loading, these values go out later from onPageFinished
				// instead, because script calls need the loaded page.
				if(mWebViewLoadStatus == WEBVIEW_LOAD_STATUS_FINISHED){
					setRss_Js(mFeedData.getIsRss());
					setCommentCount_Js(mFeedData.getCommentsCount());
				}
				// The bookmark button was disabled in initViews and is enabled only here, after
				// the bookmarked state is known.
				ymkkartical_bottom_bookmark_ly.setEnabled(true);
			}
		}.execute();
	}
	
	/**
	 * Entry point for loading, called once after the first layout and again on each retry tap.
	 */
	private void initData(){
		if(mFeedData == null){
			getContentInfo();
		}else{
			getContentCacheAndLoadWebView();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void loadWebViewContent(){
		if(mWebView != null){
			if(!TextUtils.isEmpty(mContentUrl)){
				// The IMEI cookie is set only for selvebex.com hosts.
				if(isSelveBexUrl(mContentUrl)){
					CookieManager cookieManager = CookieManager.getInstance();
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String imeiString = tm.getDeviceId();
					if(!TextUtils.isEmpty(imeiString)){
						StringBuilder cookieBuilder = new StringBuilder();
						cookieBuilder.append("imei=").append(imeiString);
						CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
						cookieSyncManager.startSync();
						cookieManager.setCookie(mContentUrl, cookieBuilder.toString());
					}
				}
				mWebViewLoadStatus = WEBVIEW_LOAD_STATUS_LOADING;
				File cacheFile = null;
				// The feed data's content holds a local file path to the cached article, not the
				// HTML itself.
				if(!TextUtils.isEmpty(mFeedData.getContent())){
					cacheFile = new File(mFeedData.getContent());
				}
				// The same URL already on screen, as on a retry, is just reloaded instead of
				// fetched again.
				if(mContentUrl != null && mContentUrl.equalsIgnoreCase(mWebView.getUrl())){
					mWebView.reload();
				}else if(cacheFile != null && cacheFile.exists()){
					// The cached file is shown at once while a background task refreshes the cache
					// for next time; that task's result is not used here.
					mWebView.loadUrl(Uri.fromFile(cacheFile).toString());
					new CacheYmkkContentAsyncTask(mContentUrl, getApplicationContext()).execute();
				}else{
					// With no cache, the page waits for the caching task and then loads the saved
					// file. If nothing was saved, or the file is gone, it falls back to the remote
					// URL.
					new CacheYmkkContentAsyncTask(mContentUrl, getApplicationContext()){
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							// The activity may have been destroyed while caching ran; onDestroy
							// nulls mWebView, so the load is skipped in that case.
							if(mWebView != null){
								mFeedData.setContent(articleContent);
								if(TextUtils.isEmpty(articleContent)){
									mWebView.loadUrl(mContentUrl);
								}else{
									File cacheFile = new File(mFeedData.getContent());
									if(cacheFile.exists()){
										mWebView.loadUrl(Uri.fromFile(cacheFile).toString());
									}else{
										mWebView.loadUrl(mContentUrl);
									}
								}
							}
						}
					}.execute();
				}
				// Set after the load has started, so the duration reported in onPageFinished
				// covers this load.
				startTime=System.currentTimeMillis();
			}else{
				mWebViewLoadStatus = WEBVIEW_LOAD_STATUS_ERROR;
				mEmptyText.setText(R.string.ymkk_norecord_try_again);
				Drawable errorDrawable = getResources().getDrawable(R.drawable.ymkk_network_error);
				mEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, errorDrawable, null, null);
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyText.setClickable(true);
			}
		}
	}
	
	/**
	 * Matches the exact host or any subdomain. "m.selvebex.com" matches, but "xaddinghome.com"
	 * does not because a dot is required. Lowercasing with Locale.US keeps the result the same
	 * whatever the device locale.
	 */
	private static boolean isSelveBexUrl(String url){
		String host = Uri.parse(url).getHost();
		if(TextUtils.isEmpty(host)){
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("selvebex.com") || host.endsWith(".selvebex.com");
	}
	
	/**
	 * Shows the comment count as a badge on the comment button, creating the badge on first use. A
	 * count of zero or less hides it.
	 */
	private void showRedPoint(int count){
		if(commentCountRedPointView == null){
			commentCountRedPointView = new RedPointView1(this, ymkkartical_bottom_comment_ib);
			commentCountRedPointView.setPointMargin(getResources().getDimensionPixelSize(R.dimen.redpoint_margin));
			commentCountRedPointView.setSizeContent(8);
			commentCountRedPointView.setPosition(Gravity.RIGHT, Gravity.TOP);
		}
		if(count <= 0){
			commentCountRedPointView.setVisibility(View.GONE);
		}else{
			commentCountRedPointView.setVisibility(View.VISIBLE);
			commentCountRedPointView.setContent(count);
		}
	}
	
	/**
	 * Fades in an image only the first time its URI is shown. The list is static and synchronized,
	 * so the record is shared by every instance in the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Reloads of the same URI, for example the same ad icon, appear without the
					// 500 ms fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Opens the app's share screen with the article's title, description, cover and URL, plus the
	 * ids used for share reporting.
	 */
	private void ShareFriend(YmkkFeedData data) {
		if (NetWorkHelper.isNetworkConnected(YmkkArticalActivity.this)) {
			String title = data.getShareTitle();
			String description;
			String wDescription = data.getWdescription();
			// The WeChat-specific description is preferred; the general description is used only
			// when it is empty.
			if(!TextUtils.isEmpty(wDescription)){
				description = wDescription;
			}else{
				description = data.getDescription();
			}
			String urlImage = null;
			if(data.getImageUrls().size()>0){
				urlImage = data.getImageUrls().get(0);
			}
			String url = data.getShareUrl();
			Intent shareIntent = new Intent(this, YmkkShareActivity.class);
			shareIntent.putExtra("title", title);
			shareIntent.putExtra("description", description);
			shareIntent.putExtra("imageUrl", urlImage);
			shareIntent.putExtra("url", url);
			shareIntent.putExtra("type", YmkkShareActivity.EXTRA_TYPE_ARTICAL);
			// The channel, position and content id travel with the share, so the share screen can
			// report which article was shared.
			shareIntent.putExtra(EXTRA_CHANNEL_ID, mCId);
			shareIntent.putExtra(EXTRA_POSTION_INDEX, mPositionIndex);
			shareIntent.putExtra(EXTRA_CONTENT_ID, mContentId);
			shareIntent.setAction(ACTION_SHARE_CONETENT);
			startActivity(shareIntent);
		} else {
			ToastUtils.showMyToastCenter(YmkkArticalActivity.this, getString(R.string.network_error));
		}
	}
	
	/**
	 * Shares to the WeChat timeline through MyAsyncShareTask; the cover download and the send run
	 * off the UI thread.
	 */
	private void ShareTimeline(final YmkkFeedData data) {
		if (NetWorkHelper.isNetworkConnected(YmkkArticalActivity.this)) {
			
			String title = data.getShareTitle();
			String description;
			String wDescription = data.getWdescription();
			if(!TextUtils.isEmpty(wDescription)){
				description = wDescription;
			}else{
				description = data.getDescription();
			}
			String urlImage = null;
			if(data.getImageUrls().size()>0){
				urlImage = data.getImageUrls().get(0);
			}
			String url = data.getShareUrl();
			MyAsyncShareTask myAsyncShareTask = new MyAsyncShareTask(title, description, urlImage, url, SendMessageToWX.Req.WXSceneTimeline); 
			myAsyncShareTask.execute();
		} else {
			ToastUtils.showMyToastCenter(YmkkArticalActivity.this, getString(R.string.network_error));
		}
	}
	
	/**
	 * Same as ShareTimeline but sends to a WeChat chat session.
	 */
	private void ShareMessage(final YmkkFeedData data) {
		if (NetWorkHelper.isNetworkConnected(YmkkArticalActivity.this)) {
			String title = data.getShareTitle();
			String description;
			String wDescription = data.getWdescription();
			if(!TextUtils.isEmpty(wDescription)){
				description = wDescription;
			}else{
				description = data.getDescription();
			}
			String urlImage = null;
			if(data.getImageUrls().size()>0){
				urlImage = data.getImageUrls().get(0);
			}
			String url = data.getShareUrl();
			MyAsyncShareTask myAsyncShareTask = new MyAsyncShareTask(title, description, urlImage, url, SendMessageToWX.Req.WXSceneSession); 
			myAsyncShareTask.execute();
		} else {
			ToastUtils.showMyToastCenter(YmkkArticalActivity.this, getString(R.string.network_error));
		}
	}
	
	/**
	 * Opens the comment list for the result, so onActivityResult can update the count shown in the
	 * page and on the badge.
	 */
	private void openComment(long contendId){
		MobclickAgent.onEvent(this, "adco_content_normal_comment_load");
		Intent intent = new Intent(YmkkArticalActivity.this, YmkkCommentListActivity.class);
		intent.putExtra(EXTRA_CONTENT_ID, contendId);
		startActivityForResult(intent, REQUEST_COMMENT_COUNT_CODE);
	}
	
	/**
	 * Opens a media channel for the result. A result code of 1 makes onActivityResult flip the
	 * subscription state.
	 */
	private void openMediaChannel(long mediaId){
		Intent intent = new Intent(this, SubscribeChannelArticleListActivity.class);
		intent.putExtra("mediaId", mediaId);
		startActivityForResult(intent, REQUEST_CODE_RSS);
	}
	
	private void openTool(int toolId){
		CommonUtil.toolsClick(this, toolId);
	}
	
	/**
	 * Passes only the content id, so the new activity's initIntent finds the extras incomplete and
	 * fetches the article from the server.
	 */
	private void openContent(long contentId){
		Intent intent = new Intent(this, YmkkArticalActivity.class);
		intent.putExtra(EXTRA_CONTENT_ID, contentId);
		startActivity(intent);
	}
	
	/**
	 * Binds the views, sets up the WebView and its clients, and starts the loading animation. Data
	 * loading itself waits for the first layout.
	 */
	private void initViews() {
		ymkk_artical_webview_fl = (FrameLayout) findViewById(R.id.ymkk_artical_webview_fl);
		mWebView = (XXWebView) findViewById(R.id.ymkk_artical_webview);
		// initData runs after the first layout pass, when the WebView has a size, because the ad
		// overlays are placed with pixel offsets from the page.
		mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	if(mWebView != null){
            		// The listener is removed before initData, so later layout passes do not start
            		// the load again.
            		mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            		initData();
            	}
            }
        });
		ymkkartical_bottom_comment_ib = (ImageView) findViewById(R.id.ymkkartical_bottom_comment_ib);
		findViewById(R.id.ymkkartical_bottom_back_ly).setOnClickListener(listener);
		ymkkartical_bottom_comment_ly = (LinearLayout) findViewById(R.id.ymkkartical_bottom_comment_ly);
		ymkkartical_bottom_comment_ly.setOnClickListener(listener);
		ymkkartical_bottom_bookmark_ly = (LinearLayout)findViewById(R.id.ymkkartical_bottom_bookmark_ly);
		ymkkartical_bottom_bookmark_ly.setOnClickListener(listener);
		ymkkartical_bottom_share_ly = (LinearLayout)findViewById(R.id.ymkkartical_bottom_share_ly);
		ymkkartical_bottom_share_ly.setOnClickListener(listener);
		mBookMarkButton = (ImageView) findViewById(R.id.tools_bookmark_ib);
		// Stays disabled until getContentExInfo knows whether the article is bookmarked.
		ymkkartical_bottom_bookmark_ly.setEnabled(false);
		mWebViewClient = new MyWebViewClient(YmkkArticalActivity.this, specialConditionListener){
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error switches to the retry state; a later onPageFinished then does
				// nothing, because the status is no longer LOADING.
				mEmptyText.setText(R.string.ymkk_norecord_try_again);
				Drawable errorDrawable = getResources().getDrawable(R.drawable.ymkk_network_error);
				mEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, errorDrawable, null, null);
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyText.setClickable(true);
				mWebViewLoadStatus = WEBVIEW_LOAD_STATUS_ERROR;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MobclickAgent.onEventValue(YmkkArticalActivity.this, "adco_content_normal_load_duration",new HashMap<String, String>(), 
						(int)(System.currentTimeMillis()-startTime)); 
				// Only a load this activity started counts. The status is moved on first, so
				// repeat finish callbacks do not report the view or push state again.
				if(mWebViewLoadStatus == WEBVIEW_LOAD_STATUS_LOADING){
					mWebViewLoadStatus = WEBVIEW_LOAD_STATUS_FINISHED;
					checkLoadStatus();
					updateAdInfo();
					// mFeedData can still be null here if the page finished before the fetch by id
					// returned.
					if(mFeedData != null){
						setRss_Js(mFeedData.getIsRss());
						setCommentCount_Js(mFeedData.getCommentsCount());
					}
				}
			}
		};
		WebSettings webSettings = mWebView.getSettings();
		mWebView.getSettings().setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// File access must stay on, because cached articles are loaded from file URIs.
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		// 当webview不使用layout时，将图片缩放到webview大小
		webSettings.setUseWideViewPort(true);
		// 自适应
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(webChromeClient);
		mEmptyText = (TextView) findViewById(R.id.ymkk_artical_empty_tv);
		mEmptyView = findViewById(R.id.ymkk_artical_empty_ly);
		// The empty view starts out as the loading indicator; it is not clickable until an error
		// turns it into a retry button.
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyText.setOnClickListener(mOnReloadClick);
		mEmptyText.setClickable(false);
		Drawable[] loadingViewDrawables = mEmptyText.getCompoundDrawables();
		// Index 1 is the top compound drawable, the one set in the layout as the loading image.
		Drawable loadingViewDrawable = loadingViewDrawables[1];
		if (loadingViewDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) loadingViewDrawable).start();
		}
		// Not cancellable, so it stays up for the whole share request and MyAsyncShareTask
		// dismisses it when done.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		video_view = (FrameLayout) findViewById(R.id.video_view);
		ymkk_bottom_ly = (LinearLayout) findViewById(R.id.ymkk_bottom_ly);
		web_rl = (RelativeLayout) findViewById(R.id.web_rl);
	}
	
	public static final int NATIVE_AD_STYLE_FEED=1;//信息流
	public static final int NATIVE_AD_STYLE_BANNER=2;//公告栏
	public static final int NATIVE_AD_STYLE_BIG=3;//左边小图，内容文字，下面大图
	public static final int NATIVE_AD_STYLE_SMALL=4;//左边小图，内容文字，右边下载按钮
	/**
	 * Receives native ads for one ad slot and lays out each ad with the geometry and style given
	 * in setStyle, which must be called before loading.
	 */
	class MyNativeAdListener implements NativeAD.NativeAdListener {
		private int mWidth=-1;
		private int mHeight=-1;
		private int mTpMargin=-1;
		private int mStyle=-1;
		public void setStyle(int width,int height,int tpMargin,int style){
			mWidth=width;
			mHeight=height;
			mTpMargin=tpMargin;
			mStyle=style;
		}
            @Override
            public void onADLoaded(List<NativeADDataRef> adList) {
            	// Each ad in the list gets its own overlay at the same spot; initNtaiveAd asks for
            	// one ad.
            	if(adList!=null && !adList.isEmpty() ){
            		for(int i=0;i<adList.size();i++){
            			NativeADDataRef adItem=adList.get(i);
            			showNativeAd(mWidth, mHeight,mTpMargin,mStyle, adItem);
            		}
            	}

            }

            @Override
            public void onNoAD(int errorCode) {
            	
            }

            @Override
            public void onADStatusChanged(NativeADDataRef adItem) {

            }
            
    }

	/**
	 * Overlays one native ad on the WebView container at the page's position. It picks a layout by
	 * style, reports the exposure, and binds the click, icon and texts.
	 */
	private void showNativeAd(int width,int height,int tpMargin,int style,NativeADDataRef adItem) {
		FrameLayout frameLayout=new FrameLayout(this);
		View adView;
		switch (style) {
		case NATIVE_AD_STYLE_FEED:
		case NATIVE_AD_STYLE_BANNER:
			// Feed, banner, small and any unknown style share the small layout; only the big style
			// uses the big layout.
			adView= View.inflate(this, R.layout.artical_nativead_small, null);
			break;
		case NATIVE_AD_STYLE_SMALL:
			adView= View.inflate(this, R.layout.artical_nativead_small, null);
			break;
		case NATIVE_AD_STYLE_BIG:
			adView= View.inflate(this, R.layout.artical_nativead_big, null);
			break;
		default:
			adView= View.inflate(this, R.layout.artical_nativead_small, null);
			break;
		}
		frameLayout.addView(adView);
		ymkk_artical_webview_fl.addView(frameLayout);
		// The params are read after addView, which has given the frame FrameLayout params, so the
		// cast holds.
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) frameLayout.getLayoutParams();
		params.width=width;
		params.height=height;
		params.gravity=Gravity.CENTER_HORIZONTAL;
		// The absolute value is used, so a negative y from the page still places the ad below the
		// top edge.
		params.topMargin=Math.abs(tpMargin);
		frameLayout.setLayoutParams(params);
		
		RelativeLayout native_ad_rl = (RelativeLayout) adView.findViewById(R.id.native_ad_rl);
		ImageView native_ad_icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
		TextView native_ad_title = (TextView) adView.findViewById(R.id.native_ad_title);
		TextView native_ad_description = (TextView) adView.findViewById(R.id.native_ad_description);
		// Reports the ad as shown, using the view the user will tap.
		adItem.onExposured(native_ad_rl);
		MAdClickListener adClickListener = new MAdClickListener();
		adClickListener.setValue(adItem, native_ad_rl);
		native_ad_rl.setOnClickListener(adClickListener);
		imageLoader.displayImage(adItem.getIconUrl(), native_ad_icon, options, animateFirstListener);
		native_ad_title.setText(adItem.getTitle());
		native_ad_description.setText(adItem.getDesc());
		switch (style) {
		case NATIVE_AD_STYLE_FEED:
			break;
		case NATIVE_AD_STYLE_BANNER:
			break;
		case NATIVE_AD_STYLE_SMALL:
			ImageView native_ad_btn = (ImageView) adView.findViewById(R.id.native_ad_btn);
			if (adItem.isAPP()) {
				native_ad_btn.setImageResource(R.drawable.ad_download);
			}else{
				native_ad_btn.setImageResource(R.drawable.ad_watch);
			}
			break;
		case NATIVE_AD_STYLE_BIG:
			ImageView native_ad_iv = (ImageView) adView.findViewById(R.id.native_ad_iv);
			imageLoader.displayImage(adItem.getImgUrl(), native_ad_iv, options, animateFirstListener);
			break;

		default:
			break;
		}
		
	}

	
	/**
	 * Passes taps on an ad view to the ad SDK as a click for that ad.
	 */
	class MAdClickListener implements View.OnClickListener {
		private NativeADDataRef mAdItem;
		@SuppressWarnings("unused")
		private View mView;
		private void setValue(NativeADDataRef adItem,View view) {
			mAdItem=adItem;
			mView=view;
		}
		public void onClick(View v) {
			mAdItem.onClicked(v);
		}
	}
	

	
	/**
	 * Overlays a banner ad on the WebView container at the page's position and width, with the
	 * given height, and starts loading it.
	 */
	private void initBanner(int tpMargin,int width,int height,String posStyle){
		BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", posStyle);
		// Asks the SDK to refresh the banner every 30 units of its refresh interval, and to show a
		// close button.
		bv.setRefresh(30);
		bv.setShowClose(true);
		bv.setADListener(new BannerADListener() {

			@Override
			public void onADReceiv() {
			}

			@Override
			public void onADExposure() {
			}

			@Override
			public void onADClosed() {

			}

			@Override
			public void onADClicked() {

			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onNoAD(int arg0) {
			}

			@Override
			public void onADOpenOverlay() {

			}

			@Override
			public void onADCloseOverlay() {

			}
		});
		FrameLayout frameLayout=new FrameLayout(this);
		frameLayout.addView(bv);
		// The banner's params exist only because addView above gave it default params; reading
		// them before addView would return null.
		ViewGroup.LayoutParams layoutParams =bv.getLayoutParams();
		layoutParams.height=height;
		bv.setLayoutParams(layoutParams);
		ymkk_artical_webview_fl.addView(frameLayout);
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) frameLayout.getLayoutParams();
		params.width=width;
		params.height=FrameLayout.LayoutParams.WRAP_CONTENT;
		params.gravity=Gravity.CENTER_HORIZONTAL;
		params.topMargin=Math.abs(tpMargin);
		frameLayout.setLayoutParams(params);
		bv.loadAD();
	}
    /**
     * Handles the custom URLs the page opens. Each handler returns true when it has handled the
     * URL, and false to let the WebView go on.
     */
    private MyWebViewClient.SpecialConditionListener specialConditionListener = new MyWebViewClient.SpecialConditionListener() {
		
		@Override
		public boolean onSetRess(String url) {
			// Expects mediaId before setRss, for example "...mediaId=42&setRss=1" gives mediaId 42
			// and subscribes, while setRss=0 unsubscribes.
			String mediaIdString = url.substring(url.indexOf("mediaId=") + 8,
					url.indexOf("&setRss="));
			String setString = url.substring(url.indexOf("setRss=") + 7);
			if (!TextUtils.isEmpty(mediaIdString)
					&& !TextUtils.isEmpty(setString)) {
				long mediaId = Long.valueOf(mediaIdString);
				int setRss = Integer.valueOf(setString);
				if (setRss == 0) {
					cancelRss(mediaId);
				} else {
					addRss(mediaId);
				}
			}
			return true;
		}
		
		@Override
		public boolean onOpenWebView(String url) {
			return false;
		}
		
		@Override
		public boolean onOpenSearch(String url) {
			return false;
		}
		
		@Override
		public boolean onOpenComment(String url) {
			// Everything after "contentId=" is the id, for example "...contentId=1005" opens
			// comments for 1005.
			String contentIdString = url.substring(url.indexOf("contentId=") + 10);
			if (!TextUtils.isEmpty(contentIdString)) {
				long contentId = Long.valueOf(contentIdString);
				openComment(contentId);
			}
			return true;
		}

		@Override
		public boolean onOepnRess(String url) {
			// Everything after "mediaId=" is the channel id to open.
			String mediaIdString = url.substring(url.indexOf("mediaId=") + 8);
			if (!TextUtils.isEmpty(mediaIdString)) {
				long mediaId = Long.valueOf(mediaIdString);
				openMediaChannel(mediaId);
			}
			return true;
		}
		
		@Override
		public boolean onOtherCondition(String url) {
			// An ad request carries its geometry and slot in the query, in the order y, h, w,
			// adAgId, posType, posId, adStyle, because each value ends where the next key starts.
			if(url.startsWith(YMKKARTICAL_ACTION_SHOWAD)){
				String adAgId = url.substring(url.indexOf("&adAgId=")+8,url.indexOf("&posType="));
				String posType = url.substring(url.indexOf("&posType=")+9,url.indexOf("&posId="));
				// Only adAgId "1" is shown. For example
				// "...?y=120&h=90&w=320&adAgId=1&posType=2&posId=abc&adStyle=3" at density 2.0
				// gives margin 240, width 640 and height 180, and posType 2 opens a banner for
				// slot "abc".
				if(adAgId.equals("1")&&url.contains("&adStyle=")){
					String adStyle = url.substring(url.indexOf("&adStyle=")+9);
					String posId = url.substring(url.indexOf("&posId=")+7,url.indexOf("&adStyle="));
					String yString = url.substring(url.indexOf("y=")+2,url.indexOf("&h="));
					int adTopMargin=0;
					if (!TextUtils.isEmpty(yString)) {
						// The page gives y, h and w in density-independent units; multiplying by
						// density and truncating gives pixels.
						adTopMargin=(int)(Float.valueOf(yString)*density);
					}
					String hString = url.substring(url.indexOf("&h=")+3,url.indexOf("&w="));
					int h=0;
					if (!TextUtils.isEmpty(hString)) {
						h=(int)(Float.valueOf(hString)*density);
					}
					String wString = url.substring(url.indexOf("&w=")+3,url.indexOf("&adAgId"));
					int w=0;
					if (!TextUtils.isEmpty(wString)) {
						w=(int)(Float.valueOf(wString)*density);
					}
					if (posType.equals("2")) {
						initBanner(adTopMargin, w, h, posId);
					}else if(posType.equals("1")){
						// With posType "1" an empty adStyle falls back to the big style; otherwise
						// the number picks one of the NATIVE_AD_STYLE values.
						int adStyleI=NATIVE_AD_STYLE_BIG;
						if (!TextUtils.isEmpty(adStyle)) {
							adStyleI=Integer.valueOf(adStyle);
						}
						initNtaiveAd(w, h, adTopMargin, adStyleI, posId);
					}
				}
			}else if(url.equalsIgnoreCase(YMKKARTICAL_ACTION_COLLECT)){
				collect();
			}else if(url.equalsIgnoreCase(YMKKARTICAL_ACTION_SHARE_MESSAGE)){
				if(mFeedData != null){
					ShareMessage(mFeedData);
				}
			}else if(url.equalsIgnoreCase(YMKKARTICAL_ACTION_SHARE_TIMELINE)){
				if(mFeedData != null){
					ShareTimeline(mFeedData);
				}
			}else if(url.equalsIgnoreCase(YMKKARTICAL_ACTION_SHARE)){
				if(mFeedData != null){
					ShareFriend(mFeedData);
				}
			}else{
				Intent webViewIntent = new Intent();
				webViewIntent.setClass(YmkkArticalActivity.this,
						YmkkWebViewActivity.class);
				webViewIntent.putExtra("url", url);
				startActivity(webViewIntent);
			}
			return true;
		}
	};
	
	/**
	 * Requests one native ad for the slot. The listener holds the geometry and style, because
	 * onADLoaded has no other way to get them.
	 */
	private void initNtaiveAd(int width,int height,int tpMargin,int style,String posId){
		MyNativeAdListener mNativeAdListener = new MyNativeAdListener();
		mNativeAdListener.setStyle(width, height,tpMargin, style);
		NativeAD nativeAD = new NativeAD(this, "YOUR_GDT_APP_ID", posId,
		mNativeAdListener);
		int count=1;
		nativeAD.loadAD(count);
	}
	
	/**
	 * Subscribes with an optimistic update: the page shows the subscribed state at once and is set
	 * back to 0 if the request fails.
	 */
	private void addRss(long mediaId) {
		mFeedData.setIsRss(1);
		setRss_Js(mFeedData.getIsRss());
		new AddYmkkRssAsyncTask(mediaId, YmkkArticalActivity.this) {

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					mFeedData.setIsRss(0);
					setRss_Js(mFeedData.getIsRss());
				}
			};
		}.execute();
	}
	
	/**
	 * Unsubscribes the same way as addRss, restoring 1 in the page if the request fails.
	 */
	private void cancelRss(long mediaId) {
		mFeedData.setIsRss(0);
		setRss_Js(mFeedData.getIsRss());
		new CancelYmkkRssAsyncTask(mediaId, YmkkArticalActivity.this) {

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					mFeedData.setIsRss(1);
					setRss_Js(mFeedData.getIsRss());
				}
			};
		}.execute();
	}
	
	/**
	 * Retry tap: puts the loading indicator back, makes it unclickable so taps cannot start a
	 * second load, and runs initData again.
	 */
	private View.OnClickListener mOnReloadClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mEmptyText.setText(R.string.loading);
			Drawable loadingViewDrawable = getResources().getDrawable(R.drawable.list_loading);
			mEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, loadingViewDrawable, null, null);
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyText.setClickable(false);
			if (loadingViewDrawable instanceof AnimationDrawable) {
				((AnimationDrawable) loadingViewDrawable).start();
			}
			initData();
		}
	};
	
	
	/**
	 * Hides the empty view once the page has finished; in any other state it stays, showing
	 * loading or retry.
	 */
	private void checkLoadStatus() {
		if (mWebViewLoadStatus == WEBVIEW_LOAD_STATUS_FINISHED) {
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	private void collect(){
		if(mFeedData != null && !TextUtils.isEmpty(mFeedData.getActionCommand())){
			// The flag flips before the request. onPreExecute shows the new icon at once and
			// disables the button until the reply arrives. On failure the flag and icon go back
			// to their old state.
			mIsBookmarked = !mIsBookmarked;
			if(mIsBookmarked){
				new AddYmkkCollectionAsyncTask(mFeedData, this){
					protected void onPreExecute() {
						super.onPreExecute();
						mBookMarkButton.setImageResource(R.drawable.ymkkartical_bottom_collected_iv);
						ymkkartical_bottom_bookmark_ly.setEnabled(false);
					};
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						if(result > 0){
							MobclickAgent.onEvent(YmkkArticalActivity.this, "adco_content_normal_collect");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									if(TextUtils.isEmpty(action)){
										AdUtils.contentCollect(YmkkArticalActivity.this, mCId, mPositionIndex, mContentId);
									}
								}
							}).start();
						}else{
							mBookMarkButton.setImageResource(R.drawable.ymkkartical_bottom_collect_iv);
							mIsBookmarked = false;
							ToastUtils.showMyToastCenter(taskContext, getString(R.string.ymkk_collection_add_failed));
						}
						ymkkartical_bottom_bookmark_ly.setEnabled(true);
					};
				}.execute();
			}else{
				new DeleteYmkkCollectionAsyncTask(mFeedData, this){
					protected void onPreExecute() {
						super.onPreExecute();
						mBookMarkButton.setImageResource(R.drawable.ymkkartical_bottom_collect_iv);
						ymkkartical_bottom_bookmark_ly.setEnabled(false);
					};
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						if(result > 0){
							MobclickAgent.onEvent(YmkkArticalActivity.this, "adco_content_normal_cancel_collecting");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									if(TextUtils.isEmpty(action)){
										AdUtils.contentCancelCollecting(YmkkArticalActivity.this, mCId, mPositionIndex, mContentId);
									}
								}
							}).start();
						}else{
							mBookMarkButton.setImageResource(R.drawable.ymkkartical_bottom_collected_iv);
							mIsBookmarked = true;
							ToastUtils.showMyToastCenter(taskContext, getString(R.string.ymkk_collection_cancel_failed));
						}
						ymkkartical_bottom_bookmark_ly.setEnabled(true);
					};
				}.execute();
			}
		}
	}
	
	/**
	 * Routes bottom bar taps. Back goes through onBackPressed so WebView history and full-screen
	 * video are handled first.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ymkkartical_bottom_back_ly:
				onBackPressed();
				break;
			case R.id.ymkkartical_bottom_bookmark_ly:
				collect();
				break;
			case R.id.ymkkartical_bottom_share_ly:
				if(mFeedData != null){
					ShareFriend(mFeedData);
				}
				break;
			case R.id.ymkkartical_bottom_comment_ly:
				// Uses the id from the intent, which is 0 if the activity was launched without
				// one.
				openComment(mContentId);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs setRss in the current page with 0 or 1, for example "javascript:setRss(1)". It does
	 * nothing after onDestroy has nulled the WebView.
	 */
	public void setRss_Js(int isRss) {
		if (mWebView != null) {
			mWebView.loadUrl("javascript:setRss(" + isRss + ")");

		}
	}
	
	/**
	 * Runs setCommentCount in the current page with the count, for example
	 * "javascript:setCommentCount(12)".
	 */
	public void setCommentCount_Js(int count){
		if(mWebView != null){
			mWebView.loadUrl("javascript:setCommentCount(" + count + ")");
		}
	}
	
	/**
	 * Sends a web page message to WeChat, with a cover thumbnail, for the given scene. The
	 * ProgressDialog covers the whole request.
	 */
	class MyAsyncShareTask extends AsyncTask<Void, Void, Boolean> {
		String shareTitle;
		String shareDescription;
		String shareUrlImage;
		String shareUrl;
		int shareScene;
		
		MyAsyncShareTask(String title,String description,String urlImage,String url,int scene){
			shareTitle = title;
			shareDescription = description;
			shareUrlImage = urlImage;
			shareUrl = url;
			shareScene = scene;
		}
		
		@Override
		protected void onPreExecute() {
			// A dialog left showing from an earlier share is dismissed first, so exactly one is
			// shown for this task.
			if (!isCancelled()) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The share is reported before the message is built, so it is reported even if the
			// send later fails.
			AdUtils.contentShare(YmkkArticalActivity.this, mCId, mPositionIndex, mContentId, shareScene);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareDescription;
			Bitmap bmp = null;
			try {
				if(!TextUtils.isEmpty(shareUrlImage)){
					InputStream in = null;
					// A cover that cannot be read does not stop the share: this catch leaves bmp
					// null and the default cover is used.
					try {
						in = new URL(shareUrlImage).openStream();
						bmp = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if(in != null){
							in.close();
						}
					}
					if(bmp != null){
						// The cover is scaled to 100 by 100 in FILL mode before it is turned into
						// thumbnail bytes.
						bmp = ImageUtils.getScaledBitmap(bmp, 100, 100, ImageUtils.ScaleMode.FILL);
					}
				}
				if(bmp == null){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_cover_default);
				}
				msg.thumbData = Util.bmpToByteArray(bmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A unique transaction id, "webpage" followed by the current milliseconds, tells
				// WeChat requests apart.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = shareScene;
				mWxapi.sendReq(req);
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The share event is logged only when the request was sent.
			if(result){
				MobclickAgent.onEvent(YmkkArticalActivity.this, "adco_content_normal_share");
			}
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		private String buildTransaction(final String type) {
			// With a null type the id is just the current milliseconds.
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());
		}
	}
	
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "adco_content_normal_view");
		// Resumes the WebView with the activity, unless onDestroy has already released it.
		if(mWebView != null){
			mWebView.onResume();
		}
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
		if(mWebView != null){
			mWebView.onPause();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destroy the WebView is nulled. Pending tasks and listeners check for null, so late
		// callbacks skip the WebView.
		if(mWebView != null){
			mWebView.destroy();
			mWebView = null;
		}
		// A share still in progress could leave the dialog up; it is dismissed so it does not
		// outlive the activity.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	public void onBackPressed() {
		// Back first leaves full-screen video, then steps back through WebView history, and only
		// then closes the activity.
		if(!isFullScreen){
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		}else{
			webChromeClient.onHideCustomView();
		}
	}

	/**
	 * Handles full-screen video from the page and forwards the page's console output to the log.
	 */
	WebChromeClient webChromeClient = new WebChromeClient(){
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Landscape is requested even when the request is then refused because a custom view
			// is already shown.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				// The bottom bar and web container are hidden while video_view holds the page's
				// view; the callback is kept so onHideCustomView can tell the page it was closed.
				ymkk_bottom_ly.setVisibility(View.INVISIBLE);
				web_rl.setVisibility(View.INVISIBLE);
				video_view.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				video_view.setVisibility(View.VISIBLE);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				isFullScreen = true;
			}
		}


		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Does nothing when no custom view is shown, so an extra hide call from onBackPressed
			// leaves the layout alone.
			if (xCustomView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				xCustomView.setVisibility(View.GONE);
				video_view.removeView(xCustomView);
				xCustomView = null;
				video_view.setVisibility(View.GONE);
				ymkk_bottom_ly.setVisibility(View.VISIBLE);
				web_rl.setVisibility(View.VISIBLE);
				// Tells the page that full screen has ended, after the normal layout and portrait
				// orientation are back.
				xCustomViewCallback.onCustomViewHidden();
				getWindow().setFlags(
						0,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				isFullScreen = false;
			}
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String message = consoleMessage.message() + " -- line " + consoleMessage.lineNumber();
			switch (consoleMessage.messageLevel()) {
			case TIP:
			case LOG:
			case WARNING:
				logInfoMessage(message);
				break;
			case ERROR:
				logErrorMessage(message);
				break;
			default:
				logInfoMessage(message);
			}
			// Returning true marks the message as handled, so the WebView does not log it again
			// itself.
			return true;
		}
		
		private void logInfoMessage(String message) {
			Log.i("JSTag", message);
		}
		
		private void logErrorMessage(String message) {
			Log.e("JSTag", message);
		}
	};
	
	/**
	 * True while a custom view fills the screen; onBackPressed reads it to decide whether back
	 * leaves full screen.
	 */
	private boolean isFullScreen = false;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from the channel screen means the subscription changed there, so the
		// local state flips, for example 0 to 1, and the page is updated.
		if (requestCode == REQUEST_CODE_RSS && resultCode == 1) {
			if (mFeedData.getIsRss() == 0) {
				mFeedData.setIsRss(1);
			} else {
				mFeedData.setIsRss(0);
			}
			setRss_Js(mFeedData.getIsRss());
		}else if (requestCode == REQUEST_COMMENT_COUNT_CODE && resultCode == RESULT_COMMENT_COUNT_CODE && data.hasExtra(EXTRA_COMMENT_NUMBER)) {
			int defaultCount = 0;
			if(mFeedData != null){
				defaultCount = mFeedData.getCommentsCount();
			}
			int num = data.getIntExtra(EXTRA_COMMENT_NUMBER, defaultCount);
			setCommentCount_Js(num);
			showRedPoint(num);
		}
	}
	
	/**
	 * Built in onCreate and used for every native ad image this activity loads.
	 */
	private DisplayImageOptions options ;
}
