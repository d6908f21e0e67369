/*
 * Maps a WebView error code to user-facing Chinese text: host-lookup and connect errors get their
 * own message, others a generic retry.
 */
package com.selvebex.openwebview;

public class OWErrorHelper {
	
	public static String getErrorHTMLWithError(int error) {
		String errorMessage = "";
		if (error == android.webkit.WebViewClient.ERROR_HOST_LOOKUP) {
			errorMessage = "无法打开网页，未能找到服务器。";
		}else if (error == android.webkit.WebViewClient.ERROR_CONNECT){
			errorMessage = "无法打开网页，似乎已断开与互联网的连接。";
		}else{
			errorMessage = "无法打开网页，请重试。";
		}
		return errorMessage;
	}

}
