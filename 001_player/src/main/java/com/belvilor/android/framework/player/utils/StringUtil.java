package com.belvilor.android.framework.player.utils;

public class StringUtil {

	/** True for null, empty or blank text. */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}
}
