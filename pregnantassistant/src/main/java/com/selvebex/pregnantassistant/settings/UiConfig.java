/*
 * Keeps one static SharedPreferences handle set by init. Every getter reads that handle directly,
 * with a default for unset keys, and every setter goes through put, which writes one key and
 * applies it. init must run before any getter or setter, or sp is still null. Keys are fixed
 * strings, except the per-article read flags, whose key is the action command with read_ in front.
 */
package com.selvebex.pregnantassistant.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (guide pages, due date, tool slots, forum login, caches). Static, backed by one
 * SharedPreferences file that the application opens with {@link #init(Context)}.
 */
public class UiConfig {
	private static SharedPreferences sp;

	public static void init(Context context) {
		// MODE_PRIVATE keeps the file to this app, and the application context keeps the handle
		// from being tied to an activity.
		sp = context.getApplicationContext().getSharedPreferences("ui_config", Context.MODE_PRIVATE);
	}

	/**
	 * Dispatches on the value's runtime type: Boolean goes to putBoolean, Long to putLong, and
	 * anything else is cast to String, so an Integer would throw ClassCastException. A long
	 * parameter boxes to Long, matching the getLong readers. apply writes the file in the
	 * background, but this handle returns the new value at once.
	 */
	private static void put(String key, Object value) {
		SharedPreferences.Editor e = sp.edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else {
			e.putString(key, (String) value);
		}
		e.apply();
	}

	/**
	 * true until setFirstShowSplash(false) is stored.
	 */
	public static boolean isFirstShowSplash() { return sp.getBoolean("first_show_splash", true); }
	public static void setFirstShowSplash(boolean b) { put("first_show_splash", b); }

	/** Seconds. */
	public static long getLastWTCTime() { return sp.getLong("last_wtc_time", 0); }
	public static void setLastWTCTime(long seconds) { put("last_wtc_time", seconds); }

	/**
	 * ms, 0 while unset.
	 */
	public static long getTopCjdaFirstTime() { return sp.getLong("top_cjda_first_time", 0); }
	public static void setTopCjdaFirstTime(long ms) { put("top_cjda_first_time", ms); }
	public static long getTopYmtcFirstTime() { return sp.getLong("top_ymtc_first_time", 0); }
	public static void setTopYmtcFirstTime(long ms) { put("top_ymtc_first_time", ms); }
	public static long getTopYmkkFirstTime() { return sp.getLong("top_ymkk_first_time", 0); }
	public static void setTopYmkkFirstTime(long ms) { put("top_ymkk_first_time", ms); }
	public static long getTopDxjlFirstTime() { return sp.getLong("top_dxjl_first_time", 0); }

	/** "yyyy-MM-dd", "" while unset. */
	public static String getDueDate() { return sp.getString("due_date", ""); }
	public static void setDueDate(String date) { put("due_date", date); }

	/** JSON object of the seven home tool slots, {"0":id,...,"6":id}; -1 is an empty slot. */
	public static String getTools() {
		// The default applies only until setTools stores a string, which then replaces the whole
		// object.
		return sp.getString("tools", "{\"0\":-1,\"1\":-1,\"2\":-1,\"3\":-1,\"4\":-1,\"5\":-1,\"6\":-1}");
	}
	public static void setTools(String tools) { put("tools", tools); }

	/** "" while not logged in to the forum. */
	public static String getYmtcWxToken() { return sp.getString("ymtc_wx_token", ""); }
	public static void setYmtcWxToken(String token) { put("ymtc_wx_token", token); }
	public static String getWechartLoginUserName() { return sp.getString("wechart_login_user_name", ""); }
	public static void setWechartLoginUserName(String name) { put("wechart_login_user_name", name); }

	/** ms of the first completed setup, 0 before. */
	public static long getInstallTime() { return sp.getLong("install_time", 0); }
	public static void setInstallTime(long ms) { put("install_time", ms); }

	public static String getYmtcLastCommentBody() { return sp.getString("ymtc_last_comment_body", ""); }
	public static void setYmtcLastCommentBody(String body) { put("ymtc_last_comment_body", body); }

	public static String getLastDiscoveryCacheUrl() { return sp.getString("last_discovery_cache_url", ""); }
	public static void setLastDiscoveryCacheUrl(String path) { put("last_discovery_cache_url", path); }

	public static String getLastKanKanChannelType() { return sp.getString("last_kankan_channel_type", ""); }
	public static void setLastKanKanChannelType(String json) { put("last_kankan_channel_type", json); }

	public static String getLastProvince() { return sp.getString("last_province", ""); }

	/**
	 * false until set.
	 */
	public static boolean isNeedRefreshRssArticleList() { return sp.getBoolean("need_refresh_rss_article_list", false); }
	public static void setNeedRefreshRssArticleList(boolean b) { put("need_refresh_rss_article_list", b); }

	/** JSON {"replayId","playIndex"} of the last audio course played. */
	public static String getPowerNoteLastClass() { return sp.getString("power_note_last_class", ""); }
	public static void setPowerNoteLastClass(String json) { put("power_note_last_class", json); }

	public static boolean isItemRecentlyRead(String actionCommand) {
		// A null command returns false without a lookup; any other command looks up its own
		// boolean key, which stays false until addRecentlyRead stores true.
		return actionCommand != null && sp.getBoolean("read_" + actionCommand, false);
	}
	/**
	 * Keys added here are never removed by this class, so the file gains one key per command
	 * marked read.
	 */
	public static void addRecentlyRead(String actionCommand) { put("read_" + actionCommand, true); }
}
