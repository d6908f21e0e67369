/*
 * Treats a null collection the same as an empty one.
 */
package com.belvilor.android.framework.player.utils;

import java.util.Collection;

public class CommonUtil {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
