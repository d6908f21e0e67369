/*
 * Application subclass that keeps a stack of activities which callers push and remove. Its lookups
 * of the newest and oldest entry return null on an empty stack instead of throwing.
 */
package com.belvilor.android.iplayer;

import android.app.Activity;

import com.belvilor.android.framework.player.Application;

import java.util.EmptyStackException;
import java.util.Stack;

public class Waquer extends Application {
	private Stack<Activity> mActivityStack;
	
	@Override
	public void onCreate() {
		super.onCreate();
		setDebug();
		// Created here, so the stack methods rely on onCreate having run first.
		mActivityStack = new Stack<Activity>();
	}

	/**
	 * 获得Activity的总个数
	 */
	public int stackSize() {
		return mActivityStack.size();
	}

	/**
	 * 向栈中添加一个Activity
	 */
	public Activity pushActivity(Activity activity) {
		return mActivityStack.push(activity);
	}

	/**
	 * 将Activity从栈中移出
	 */
	public boolean popActivity(Activity activity) {
		// Removes the first equal entry wherever it sits, not only the top, and returns false when
		// the activity is absent.
		return mActivityStack.remove(activity);
	}

	/**
	 * 获得目前正在前台的Activity
	 */
	public Activity getTopActivity() {
		Activity activity = null;

		try {
			activity = mActivityStack.peek();
		} catch (EmptyStackException e) {
		}

		return activity;
	}

	/**
	 * 返回最先进入栈的Activity
	 */
	public Activity getBottomActivity() {
		Activity activity = null;
		try {
			activity = mActivityStack.get(0);
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return activity;
	}
}
