package com.belvilor.android.framework.player.utils;

import android.util.Log;

import com.belvilor.android.framework.player.Application;

public class LogUtil {
	
	private static String LOG_TAG = "waqu_player";

	private static void log(int level, String msg, Throwable tr) {
		// Nothing is written unless the application reports debug mode.
		if (!Application.getInstance().isDebug()) {
			return;
		}
		try {
			Log.println(level, LOG_TAG,
					msg + (tr == null ? "" : Log.getStackTraceString(tr)));
		} catch (Exception e) {
			// Logging failures are reported through Log.e instead of reaching the caller.
			Log.e(LOG_TAG, "Failed to log: " + e.getMessage());
		}
	}

	/**
	 * Send a {@link Log#DEBUG} log message w stack trace
	 */
	public static void d(Throwable tr, String msg) {
		if (!Application.getInstance().isDebug()) {
			return;
		}
		try {
			log(Log.DEBUG, msg, tr);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to d: " + e.getMessage());
		}
	}

	/**
	 * Send a {@link Log#DEBUG} log message
	 */
	public static void d(String msg) {
		d(null, msg);
	}

	/**
	 * Send an {@link Log#ERROR} log message w stack trace
	 */
	public static void e(Throwable tr, String msg) {
		if (!Application.getInstance().isDebug()) {
			return;
		}
		try {
			log(Log.ERROR, msg, tr);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to e: " + e.getMessage());
		}
	}

	/**
	 * Send an {@link Log#ERROR} log message w stack trace
	 */
	public static void e(Throwable tr) {
		// tr must not be null; its message, which may be null, becomes the log text.
		e(tr, tr.getMessage());
	}
	
	/**
	 * Send a {@link Log#INFO} log message
	 */
	public static void i(String msg) {
		if (!Application.getInstance().isDebug()) {
			return;
		}
		try {
			log(Log.INFO, msg, null);
		} catch (Exception e) {
			// This error entry is also printed only in debug mode.
			e(e);
		}
	}

}
