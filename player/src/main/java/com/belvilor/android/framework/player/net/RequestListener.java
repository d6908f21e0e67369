package com.belvilor.android.framework.player.net;

/**
 * Receives one finished request's status code and raw response text.
 */
public interface RequestListener {

	/**
	 * 请求回调方法
	 * 
	 * @param statusCode 状态码
	 * @param result 结果
	 */
	public void onComplete(int statusCode, String result);
}
