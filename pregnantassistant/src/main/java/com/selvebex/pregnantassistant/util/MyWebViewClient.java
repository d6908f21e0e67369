/*
 * Routes link clicks in a WebView to native screens and actions instead of letting the page
 * navigate. shouldOverrideUrlLoading matches the clicked URL against a fixed set of custom-scheme
 * paths and reads the value that follows a "key=" marker. It then starts an activity, a
 * subscription task or a tool for that value, and any other URL opens in YmkkWebViewActivity. For
 * every path except adTool and content, an optional SpecialConditionListener is asked first, and a
 * true return skips the built-in action.
 */
package com.selvebex.pregnantassistant.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvebex.pregnantassistant.search.SearchActivity;
import com.selvebex.pregnantassistant.ymkk.AddYmkkRssAsyncTask;
import com.selvebex.pregnantassistant.ymkk.CancelYmkkRssAsyncTask;
import com.selvebex.pregnantassistant.ymkk.SubscribeChannelArticleListActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkArticalActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkCommentListActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkWebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MyWebViewClient extends WebViewClient {

	private Context mContext;

	/**
	 * Public, so a caller can attach or replace the listener after construction; while it is null
	 * every URL gets the built-in handling.
	 */
	public SpecialConditionListener mConditionListener;

	/**
	 * Hooks that let the hosting screen claim a URL before the default action runs; each returns
	 * true when it handled the URL. onOepnRess serves mediaOpen, onSetRess serves mediaRss, and
	 * onOtherCondition gets URLs that match none of the named paths.
	 */
	public interface SpecialConditionListener {
		boolean onOepnRess(String url);

		boolean onOtherCondition(String url);

		boolean onSetRess(String url);

		boolean onOpenWebView(String url);

		boolean onOpenComment(String url);

		boolean onOpenSearch(String url);

		/** A share link of the page (adding://adco/contentShare...); none claims it by default. */
		default boolean onContentShare(String url) {
			return false;
		}
	}

	public MyWebViewClient(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public MyWebViewClient(Context mContext, SpecialConditionListener listener) {
		super();
		this.mContext = mContext;
		this.mConditionListener = listener;
	}

	/**
	 * Always returns true, so the WebView never loads a clicked URL itself; each URL is handled by
	 * one of the branches below or consumed by the listener.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 根据URL 判断动作
		if (url.startsWith("adding://adco/adTool?toolId")) {
			// 处理启动工具
			String toolIdS = url
					.substring(url.indexOf("toolId=") + "toolId=".length());
			if (!TextUtils.isEmpty(toolIdS)) {
				// The id is everything after "toolId=", so it must be the last parameter and a
				// plain integer; for example toolId=12 leads to openTool(12).
				int toolId = Integer.valueOf(toolIdS);
				openTool(toolId);
			}

		} else if (url.startsWith("adding://adco/content?contentId")) {
			// 处理打开文章
			String contentIdString = url.substring(url
					.indexOf("contentId=") + "contentId=".length());
			if (!TextUtils.isEmpty(contentIdString)) {
				// The same rule holds here: contentId must end the URL, so contentId=305 opens
				// article 305.
				long contentId = Long.valueOf(contentIdString);
				openContent(contentId);
			}
		} else if (url.startsWith("adding://adco/mediaOpen")) {
			// 处理打开媒体
			boolean result = false;
			if (mConditionListener != null)
				result = mConditionListener.onOepnRess(url);
			if (!result) {
				String mediaIdString = url.substring(url
						.indexOf("mediaId=") + "mediaId=".length());
				if (!TextUtils.isEmpty(mediaIdString)) {
					long mediaId = Long.valueOf(mediaIdString);
					openMediaChannel(mediaId);
				}
			}
		} else if (url.startsWith("adding://adco/webview")) {
			// 处理打开URL
			boolean result = false;
			if (mConditionListener != null)
				result = mConditionListener.onOpenWebView(url);
			if (!result) {
				// Everything after "url=" is taken, so an embedded address keeps its own query
				// string; openWebView percent-decodes it.
				String urlString = url.substring(url.indexOf("url=")
						+ "url=".length());
				openWebView(urlString);
			}
		} else if (url.startsWith("adding://adco/contentComment")) {
			// 打开评论页面
			boolean result = false;
			if (mConditionListener != null)
				result = mConditionListener.onOpenComment(url);
			if (!result) {
				String contentIdString = url.substring(url
						.indexOf("contentId=") + "contentId=".length());
				if (!TextUtils.isEmpty(contentIdString)) {
					long contendId = Long.valueOf(contentIdString);
					openComment(contendId);
				}
			}
		} else if (url.startsWith("adding://adco/search")) {
			// 打开搜索框
			boolean result = false;
			if (mConditionListener != null)
				result = mConditionListener.onOpenSearch(url);
			if (!result) {
				// A URL without q= yields an empty keyword, which opens the search screen with no
				// keyword extra.
				int queryIndex = url.indexOf("q=");
				String keyword = queryIndex < 0 ? "" : url.substring(queryIndex + "q=".length());
				openSearch(keyword);
			}
		} else if (url.startsWith("adding://adco/mediaRss")
				&& url.contains("mediaId=") && url.contains("&setRss=")) {
			// 设置订阅
			boolean result = false;
			if (mConditionListener != null)
				result = mConditionListener.onSetRess(url);
			if (!result) {
				// The media id is the text between "mediaId=" and "&setRss=", and setRss is the
				// rest. So mediaId=7&setRss=0 cancels the subscription to 7, while any other
				// integer, such as 1, adds it. A mediaRss URL lacking either marker falls through
				// to the generic branch.
				String mediaIdString = url.substring(url
						.indexOf("mediaId=") + "mediaId=".length(),
						url.indexOf("&setRss="));
				String setString = url.substring(url.indexOf("setRss=")
						+ "setRss=".length());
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
			}
		} else {
			// 打开一个链接
			boolean result = false;
			if (mConditionListener != null){
				// A share link goes to onContentShare first and, if unclaimed, still reaches
				// onOtherCondition.
				if (url.startsWith("adding://adco/contentShare"))
					result = mConditionListener.onContentShare(url);
				if (!result)
					result = mConditionListener.onOtherCondition(url);
			}
			if (!result && mContext != null) {
				// The URL is passed as is, without the decoding the webview branch applies.
				Intent webViewIntent = new Intent();
				webViewIntent.setClass(mContext, YmkkWebViewActivity.class);
				webViewIntent.putExtra("url", url);
				mContext.startActivity(webViewIntent);
			}
		}
		return true;
	}

	private void openWebView(String urlString) {
		// 打开链接
		try {
			if (!TextUtils.isEmpty(urlString)) {
				Intent webViewIntent = new Intent(mContext,
						YmkkWebViewActivity.class);
				webViewIntent.putExtra("url",
						URLDecoder.decode(urlString, "utf-8"));
				mContext.startActivity(webViewIntent);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * cancelRss and addRss run their requests as async tasks, so the outcome arrives after this
	 * click handler has returned.
	 */
	private void cancelRss(long mediaId) {
		// 取消订阅
		new CancelYmkkRssAsyncTask(mediaId, mContext).execute();
	}

	private void addRss(long mediaId) {
		// 添加订阅
		new AddYmkkRssAsyncTask(mediaId, mContext).execute();
	}

	private void openSearch(String keyword) {
		// 打开搜索框
		try {
			if (mContext != null) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				if (!TextUtils.isEmpty(keyword))
					intent.putExtra("keyword",
							URLDecoder.decode(keyword, "utf-8"));
				mContext.startActivity(intent);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void openComment(long contendId) {
		// 处理打开评论
		if (mContext != null) {
			// Logs one analytics event per handled comment link before opening the list.
			MobclickAgent.onEvent(mContext,
					"adco_content_normal_comment_load");
			Intent intent = new Intent(mContext,
					YmkkCommentListActivity.class);
			intent.putExtra("artical_content_id", contendId);
			mContext.startActivity(intent);
		}
	}

	private void openMediaChannel(long mediaId) {
		// 处理打开媒体
		if (mContext != null) {
			Intent intent = new Intent(mContext,
					SubscribeChannelArticleListActivity.class);
			intent.putExtra("mediaId", mediaId);
			mContext.startActivity(intent);
		}
	}

	private void openTool(int toolId) {
		if (mContext != null) {
			CommonUtil.toolsClick(mContext, toolId);
		}
	}

	private void openContent(long contentId) {
		if (mContext != null) {
			Intent intent = new Intent(mContext, YmkkArticalActivity.class);
			intent.putExtra("artical_content_id", contentId);
			mContext.startActivity(intent);
		}
	}
}
