/*
 * Reports the progress of a native request back to a page by running a named JavaScript function
 * in the WebView. onBehaviorResult maps a status code to one of five handlers. Each handler turns
 * the data map into a JSON object and loads a javascript: URL that calls the callback with a
 * status word and that object. Nothing is sent while the callback name is empty or the WebView is
 * null.
 */
package com.selvebex.openwebview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OpenWebview 事件监听类
 */
public class OWObserver {
	// 当前页面回调的webview
	protected WebView mWebView;
	// 当前页面回调的Context
	protected Context mContext;
	// 当前页面回调的js函数名
	protected String mCallbackFunctionName = "";

	// 存储需要传递给回调js函数的参数
	private String data = "";

	public static final String EXTRA_RESULT_DATA = "result_data";
	public static final int REQUEST_CODE_WEB_BEHAVIOR = 1024;

	/**
	 * These are the values onBehaviorResult switches on; each maps to one handler and one status
	 * word: start, success, cancel, fail, complete.
	 */
	public static final int RESULT_START = 0x0001; // 开始本次请求
	public static final int RESULT_SUCCESS = 0x0002; // 请求成功
	public static final int RESULT_CANCEL = 0x0003; // 请求取消
	public static final int RESULT_FAILED = 0x0004; // 请求失败
	public static final int RESULT_COMPLETE = 0x0005; // 请求完成

	// webview的getter、setter方法
	public WebView getmWebView() {
		return mWebView;
	}

	public void setmWebView(WebView mWebView) {
		this.mWebView = mWebView;
	}

	// 回调函数名的getter、setter方法
	public String getmCallbackFunctionName() {
		return mCallbackFunctionName;
	}

	public void setmCallbackFunctionName(String mCallbackFunctionName) {
		this.mCallbackFunctionName = mCallbackFunctionName;
	}

	/**
	 * Hidden so callers must use the constructor that takes a WebView and a callback name.
	 */
	private OWObserver() {

	}

	/**
	 * webView must be non-null, since its context is read here; the callback name is later pasted
	 * verbatim into script.
	 */
	public OWObserver(WebView webView, String callbackFunctionName) {
		mContext = webView.getContext();
		mWebView = webView;
		mCallbackFunctionName = callbackFunctionName;
	}

	/**
	 * 监听回调，分发不同状态的动作
	 * 
	 * @param result
	 *            结果状态
	 * @param data
	 *            需要回调给JS的数据
	 */
	public void onBehaviorResult(int result, HashMap<String, String> data) {
		// Codes outside RESULT_START to RESULT_COMPLETE match no case and are ignored.
		switch (result) {
		case RESULT_START:
			onStart(data);
			break;
		case RESULT_SUCCESS:
			onSuccess(data);
			break;
		case RESULT_CANCEL:
			onCancel(data);
			break;
		case RESULT_FAILED:
			onFailed(data);
			break;
		case RESULT_COMPLETE:
			onComplete(data);
			break;
		}
	}

	/**
	 * 字典数据转json字符串
	 * 
	 * @param data
	 *            字典类型数据
	 * @return 返回json字符串
	 * */
	private String map2Json(HashMap<String, String> data) {
		// Every value is stored as a JSON string, and a null or empty map gives "{}"; for example
		// {a=1} becomes {"a":"1"}.
		JSONObject object = new JSONObject();
		if (data != null && !data.isEmpty()) {
			Set<String> keys = data.keySet();
			for (Iterator it = keys.iterator(); it.hasNext();) {
				String key = (String) it.next();
				String value = data.get(key);
				try {
					object.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return object.toString();
	}

	/**
	 * 开始状态
	 * 
	 * @param data
	 * @hide
	 */
	public void onStart(HashMap<String, String> data) {
		if (!TextUtils.isEmpty(mCallbackFunctionName) && mWebView != null) {
			this.data = map2Json(data);
			// With callback "cb" and data {a=1} this loads javascript:cb('start',{"a":"1"}); the
			// object is passed as a literal, not as a quoted string.
			mWebView.loadUrl("javascript:" + mCallbackFunctionName + "('" + "start" + "'," + this.data + ")");
			Log.d("sss", "onStart---" + mCallbackFunctionName);
		}
	}

	/**
	 * 取消状态
	 * 
	 * @param data
	 * @hide
	 */
	public void onCancel(HashMap<String, String> data) {
		if (!TextUtils.isEmpty(mCallbackFunctionName) && mWebView != null) {
			this.data = map2Json(data);
			mWebView.loadUrl("javascript:" + mCallbackFunctionName + "('" + "cancel" + "'," + this.data + ")");
			Log.d("sss", "onCancel---" + mCallbackFunctionName);
		}
	}

	/**
	 * 成功状态
	 * 
	 * @param data
	 * @hide
	 */
	public void onSuccess(HashMap<String, String> data) {
		if (!TextUtils.isEmpty(mCallbackFunctionName) && mWebView != null) {
			this.data = map2Json(data);
			mWebView.loadUrl("javascript:" + mCallbackFunctionName + "('" + "success" + "'," + this.data + ")");
			Log.d("sss", "onSuccess---" + mCallbackFunctionName);
		}
	}

	/**
	 * 失败状态
	 * 
	 * @param data
	 * @hide
	 */
	public void onFailed(HashMap<String, String> data) {
		if (!TextUtils.isEmpty(mCallbackFunctionName) && mWebView != null) {
			this.data = map2Json(data);
			// The status word sent for failure is fail, not failed, so page handlers must compare
			// against that.
			mWebView.loadUrl("javascript:" + mCallbackFunctionName + "('" + "fail" + "'," + this.data + ")");
			Log.d("sss", "onFailed---" + this.data + mCallbackFunctionName);
		}
	}

	/**
	 * 完成状态
	 * 
	 * @param data
	 * @hide
	 */
	public void onComplete(HashMap<String, String> data) {
		if (!TextUtils.isEmpty(mCallbackFunctionName) && mWebView != null) {
			this.data = map2Json(data);
			mWebView.loadUrl("javascript:" + mCallbackFunctionName + "('" + "complete" + "'," + this.data + ")");
			Log.d("sss", "onComplete---" + mCallbackFunctionName);
		}
	}
}
