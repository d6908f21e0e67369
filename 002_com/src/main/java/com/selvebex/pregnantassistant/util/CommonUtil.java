package com.selvebex.pregnantassistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Helpers shared by the app's screens: times and the pregnancy calendar. */
public class CommonUtil {

	/** One day in ms. */
	public static final long dayTimeInMillis = 24L * 60 * 60 * 1000;

	/** The pregnancy's 280 days in ms. */
	public static final long duedateTimeInMillis = 280L * dayTimeInMillis;

	public static String LongTime2StringTime(String pattern, long timeMs) {
		return new SimpleDateFormat(pattern).format(new Date(timeMs));
	}

	/** The time that text stands for in the pattern, 0 when it does not parse. */
	public static long StringTime2LongTime(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/** Today at 00:00, in ms. */
	public static long getToadyLongTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Where the day at dayMs falls in the pregnancy that ends at dueDateMs: {week, day of the week, day
	 * index}, the index counted from the first day (due date less 280 days), 0 to 279 within it.
	 */
	public static String[] getDueDate(long dayMs, long dueDateMs) {
		long first = dueDateMs - duedateTimeInMillis;
		long index = Math.floorDiv(dayMs - first, dayTimeInMillis);
		return new String[] { String.valueOf(Math.floorDiv(index, 7)), String.valueOf(Math.floorMod(index, 7)),
				String.valueOf(index) };
	}

	/** Whether this build is the Xiaomi store's (its UMENG_CHANNEL meta-data is "xiaomi"). */
	public static boolean isXiaoMiChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData != null && "xiaomi".equals(info.metaData.getString("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
