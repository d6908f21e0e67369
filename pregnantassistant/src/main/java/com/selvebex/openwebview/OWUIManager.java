package com.selvebex.openwebview;

import android.app.Activity;
import android.view.View;

/**
 * UI Manager
 * 
 * OpenWebview支持开发者自定义以下
 * 
 * //Title(导航栏Title) //LeftBarButtonItems(导航栏左Items) //RightBarButtonItems(导航栏右Items)
 * //progressView(导航栏加载进度) //BackItem(导航栏返回按钮) //Error(错误网页) //webView(全局自定义)
 * //contentWillAppear(重新显示时触发) //contentViewDisappear(页面消失时)
 */
public class OWUIManager {

	/**
	 * 自定义web webview组件
	 * 
	 * 可以在此方法中进行webview的一些自定义
	 * 
	 * @param webView
	 *            webview
	 */
	private void customWebView(OWWebView webView) {

	}

	/**
	 * 自定义加载进度组件
	 * 
	 * 可以在方法中进行加载进度的布局调整
	 * 
	 * @param progressView
	 *            进度组件
	 */
	private void customProgressView(View progressView) {

	}

	/**
	 * 自定义返回按钮
	 * 
	 * 可以在此方法中调整返回按钮的布局样式
	 * 
	 * @param backItem
	 *            返回按钮
	 */
	private void customBackItem(View backItem) {

	}

	/**
	 * 自定义左侧item组件
	 * 
	 * 可以在此方法中调整左侧item组件的布局样式
	 * 
	 * @param target
	 *            目标view
	 */
	private void customLeftBarButtonItems(View target) {

	}

	/**
	 * 自定义右侧item组件
	 * 
	 * 可以在此方法中调整右侧item组件的布局样式
	 * 
	 * @param target
	 *            目标view
	 */
	private void customRightBarButtonItems(View target) {

	}

	/**
	 * 自定义标题栏
	 * 
	 * 可以在此方法中调整标题栏的布局样式
	 * 
	 * @param navigationItem
	 *            标题栏组件
	 */
	private void customTitleItem(View navigationItem) {

	}

	/**
	 * 错误页面
	 * 
	 * 可以在此方法中自定义错误网页样式
	 * 
	 * @param templatePath
	 *            错误网页模板路径
	 */
	private void customError(String templatePath) {

	}

	/**
	 * 页面即将显示时
	 * 
	 * 可以在此进行当前Activity的一些自定义
	 * 
	 * @param activity
	 *            当前activity
	 */
	private void customContentViewWillAppear(Activity activity) {

	}

	/**
	 * 页面消失时
	 * 
	 * 可以在此进行当前Activity的一些自定义
	 * 
	 * @param activity
	 *            当前activity
	 */
	private void customContentViewDisappear(Activity activity) {

	}
}
