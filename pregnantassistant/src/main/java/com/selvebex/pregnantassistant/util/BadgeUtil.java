/*
 * Sets or clears the launcher icon's unread count by broadcasting the count with the app's package
 * and launch activity class; a reset sends 0.
 */
package com.selvebex.pregnantassistant.util;

import android.content.Context;
import android.content.Intent;

/** The count badge on the launcher icon, through the launchers' badge broadcast. */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class extra is left out when the app has no launch activity.
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		context.sendBroadcast(intent);
	}

	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}
}
