package com.selvebex.pregnantassistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import android.text.TextUtils;
import android.widget.TextView;

import com.selvebex.pregnantassistant.date.YmtcResultData;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.data.CjrlData;
import com.selvebex.pregnantassistant.date.YmkkData;
import com.selvebex.pregnantassistant.receiver.AlarmReceiver;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.ymkk.YmkkFeedData;

import org.json.JSONArray;
import org.json.JSONException;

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

	/** By check-up day, earliest first. */
	public static class SortByTime implements Comparator<CjrlData> {
		@Override
		public int compare(CjrlData a, CjrlData b) {
			return Long.valueOf(a.getTime()).compareTo(Long.valueOf(b.getTime()));
		}
	}

	/** A check-up's row text: its day, and its week of the pregnancy when it falls within it. */
	public static String StringTime2CjrlTime(String timeMs, String dueDate) {
		long time = Long.valueOf(timeMs);
		String text = LongTime2StringTime("yyyy-MM-dd", time);
		String[] due = getDueDate(time, StringTime2LongTime("yyyy-MM-dd", dueDate));
		int day = Integer.valueOf(due[2]);
		return day >= 0 && day < 280 ? text + "  孕" + due[0] + "周" + due[1] + "天" : text;
	}

	public static boolean int2boolean(int i) {
		return i != 0;
	}

	/** The hospital-bag category name of a type, 110001 to 110010. */
	public static String getDcbTypeString(Context context, int type) {
		int[] names = { R.string.daichanbao_zhuyuanqingdan_tv, R.string.daichanbao_cfweishengyongpin_tv,
				R.string.daichanbao_cfhuli_tv, R.string.daichanbao_bbriyong_tv, R.string.daichanbao_bbxihu_tv,
				R.string.daichanbao_bbweiyang_tv, R.string.daichanbao_bbfushi_tv, R.string.daichanbao_bbhufu_tv,
				R.string.daichanbao_bbchuangshangyongpin_tv, R.string.daichanbao_bbchuxing_tv };
		int i = type - 110001;
		return i >= 0 && i < names.length ? context.getString(names[i]) : "";
	}

	// ------------ check-up reminders ------------

	private static final String CJRL_ALARM = "com.selvebex.pregnantassistant.CJRL_ALARM";
	private static final String[] CJRL_NOTIFICATIONS = { "com.selvebex.pregnantassistant.CJRL_NOTIFICATION_FIRST",
			"com.selvebex.pregnantassistant.CJRL_NOTIFICATION_SECOND" };
	/**
	 * When the two reminders of a check-up day go off, from its 00:00: the evening before at 20:00,
	 * and the morning of the day at 7:00.
	 */
	public static final long[] CJRL_REMINDER_OFFSETS = { -4 * 60 * 60 * 1000L, 7 * 60 * 60 * 1000L };

	private static PendingIntent cjrlAlarmIntent(Context context, int i) {
		Intent intent = new Intent(CJRL_ALARM);
		intent.setClass(context, AlarmReceiver.class);
		intent.putExtra("type", CJRL_NOTIFICATIONS[i]);
		return PendingIntent.getBroadcast(context, 9999 + i, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Sets the reminders of the check-up on the day at timeMs (those still to come). */
	public static void setAlarm(Context context, long timeMs) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < CJRL_NOTIFICATIONS.length; i++) {
			long at = timeMs + CJRL_REMINDER_OFFSETS[i];
			if (at > System.currentTimeMillis()) {
				am.set(AlarmManager.RTC_WAKEUP, at, cjrlAlarmIntent(context, i));
			}
		}
	}

	public static void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < CJRL_NOTIFICATIONS.length; i++) {
			am.cancel(cjrlAlarmIntent(context, i));
		}
	}

	/** A daily alarm that puts a badge on the launcher icon until the app is opened. */
	public static void registAppCountAlarm(Context context) {
		Intent intent = new Intent("com.selvebex.pregnantassistant.APP_COUNT_ALARM");
		intent.setClass(context, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 10001, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pi);
	}

	// ------------ tools ------------

	/** Tool id to {screen, action} of MainActivity.toolsClick. */
	private static final String[][] TOOLS = { { "100001", "activity.WebViewActivity", "ACTION_TOOLS_TOOL_HCG" },
			{ "100002", "activity.WebViewActivity", "ACTION_TOOL_YUNTONG" }, { "100003", "activity.YmrjMainActivity" },
			{ "100004", "dcb.DcbMainActivity" }, { "100005", "activity.CjrlMainActivity" },
			{ "100006", "activity.WebViewActivity", "ACTION_TOOL_TAIERTIZHONG" }, { "100007", "activity.BncMainActivity" },
			{ "100008", "activity.WebViewActivity", "ACTION_TOOL_BCHAODAN" },
			{ "100009", "activity.WebViewActivity", "ACTION_TOOL_YUNQITIZHONG" }, { "100010", "activity.GsMainActivity" },
			{ "100011", "activity.WebViewActivity", "ACTION_TOOL_TAIERFAYUTU" },
			{ "100012", "activity.WebViewActivity", "ACTION_TOOL_TAIERFAYUPINGCE" },
			{ "100013", "activity.DxjlMainActivity" }, { "100014", "activity.ZyzMainActivity" },
			{ "100015", "activity.TdMainActivity" }, { "100016", "activity.WebViewActivity", "ACTION_TOOL_YUNQIJISUANQI" },
			{ "100017", "activity.WebViewActivity", "ACTION_MEASURE_SHENGNANSHENGNV" },
			{ "100018", "activity.WebViewActivity", "ACTION_MEASURE_TANGSHAICHA" }, { "100019", "activity.TmjmMainActivity" },
			{ "100021", "activity.CjdaMainActivity" }, { "100022", "activity.YmtcBindActivity" },
			{ "100023", "activity.YmkkMainActivity" } };

	/** Opens the tool's screen, as the home's tool bar does; the 40-week page gets this week. */
	public static void toolsClick(Context context, int toolId) {
		for (String[] tool : TOOLS) {
			if (Integer.valueOf(tool[0]) == toolId) {
				Intent it = new Intent();
				it.setClassName(context, "com.selvebex.pregnantassistant." + tool[1]);
				if (tool.length > 2) {
					it.setAction("com.selvebex.pregnantassistant." + tool[2]);
				}
				if (toolId == 100011) {
					String[] datas = getDueDate(getToadyLongTime(), StringTime2LongTime("yyyy-MM-dd", UiConfig.getDueDate()));
					int day = Integer.valueOf(datas[2]);
					it.putExtra("week", day >= 0 && day < 280 ? Integer.valueOf(datas[0]) : 40);
				}
				if (!(context instanceof Activity)) {
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(it);
				return;
			}
		}
	}

	/**
	 * The forum server's reply read as a result: no reply (null or empty) is error 87517, a JSON object with
	 * "error_type" is that error (87513 to 87517); anything else is a success whose text the caller parses.
	 */
	public static YmtcResultData handleYmtcResult(String result) {
		if (TextUtils.isEmpty(result)) {
			return new YmtcResultData(true, result, YmtcResultData.ERROR_UNKNOW);
		}
		if (result.trim().startsWith("{") && result.contains("error_type")) {
			try {
				JSONObject obj = new JSONObject(result);
				return new YmtcResultData(true, obj.optString("error"),
						obj.optInt("error_type", YmtcResultData.ERROR_UNKNOW));
			} catch (Exception e) {
				// not an error object
			}
		}
		return new YmtcResultData(false, result, 0);
	}

	/**
	 * As {@link #handleYmtcResult(String)}, for the newer code, which sends the app account's token: on 87515
	 * (token refused) the app's sign-in opens; the older forum's token and bind are left alone.
	 */
	public static YmtcResultData handleYmtcResult(String result, Context context) {
		YmtcResultData data = handleYmtcResult(result);
		if (data.isError() && data.getError_type() == YmtcResultData.ERROR_AUTHORIZED) {
			context.startActivity(new Intent(context, LoginSetupActivity.class)
					.setAction(LoginSetupActivity.ACTION_LOGIN_ONLY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return data;
	}

	/** A comment's floor and time, e.g. "3楼 12-17 15:30"; createTime in epoch seconds. */
	public static String getYmtcTime(int position, String createTime) {
		String floor = (position + 1) + "楼";
		try {
			return floor + " " + LongTime2StringTime("MM-dd HH:mm", Long.parseLong(createTime.trim()) * 1000);
		} catch (Exception e) {
			return floor;
		}
	}

	/** The diary's date header, e.g. "2026年05月03日 09:30". */
	public static String LongTime2YmrjTime(long timeMs) {
		return LongTime2StringTime("yyyy年MM月dd日 HH:mm", timeMs);
	}

	/**
	 * "孕X周Y天" for the day at timeMs in the pregnancy that ends on dueDate ("yyyy-MM-dd"); "" for a day
	 * outside it.
	 */
	public static String getDueDate(long timeMs, String dueDate) {
		String[] d = getDueDate(timeMs, StringTime2LongTime("yyyy-MM-dd", dueDate));
		int day = Integer.valueOf(d[2]);
		return day >= 0 && day < 280 ? "孕" + d[0] + "周" + d[1] + "天" : "";
	}

	/** Line height in px of text at fontSize. */
	public static int getFontHeight(float fontSize) {
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setTextSize(fontSize);
		android.graphics.Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** Width in px of text at fontSize. */
	public static int GetTextWidth(String text, float fontSize) {
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setTextSize(fontSize);
		return (int) Math.ceil(paint.measureText(text));
	}

	/** The discovery tab's page. */
	public static String getDiscoveryUrl() {
		return "http://www.sample-site.example/web/discover";
	}

	/** A feed item's publish time (ms, as text): just now, minutes or hours ago, else the date. */
	public static String getYmkkTime(String timeMs) {
		long time;
		try {
			time = Long.parseLong(timeMs);
		} catch (NumberFormatException e) {
			return "";
		}
		long ago = System.currentTimeMillis() - time;
		if (ago < 60 * 1000L) {
			return "刚刚";
		} else if (ago < 60 * 60 * 1000L) {
			return ago / (60 * 1000L) + "分钟前";
		} else if (ago < dayTimeInMillis) {
			return ago / (60 * 60 * 1000L) + "小时前";
		}
		return LongTime2StringTime("yyyy-MM-dd", time);
	}

	/** The time a feed item takes (seconds): a video's length, an article's reading time. */
	public static CharSequence getReadTime(long timeCost, int feedType) {
		if (timeCost <= 0) {
			return "";
		}
		if (feedType == YmkkFeedData.FEED_TYPE_VIDEO) {
			return String.format("%02d:%02d", timeCost / 60, timeCost % 60);
		}
		return "阅读" + Math.max(1, (timeCost + 59) / 60) + "分钟";
	}

	/** A count as shown in the feed rows: 10000 and more in units of 万 with one decimal. */
	public static void seCountText(TextView textView, int count) {
		if (count >= 10000) {
			textView.setText(subZeroAndDot(String.format("%.1f", count / 10000f)) + "万");
		} else {
			textView.setText(String.valueOf(count));
		}
	}

	/** A feed title; none shows as empty. */
	public static void setLabelText(TextView textView, String text) {
		textView.setText(text == null ? "" : text);
	}

	/** A decimal number without trailing zeros and dot: "12.50" to "12.5", "3.0" to "3". */
	public static String subZeroAndDot(String s) {
		if (s != null && s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	/** A video of the video section from the server's JSON, with its related videos ("links"). */
	public static YmkkData getYmkkData(JSONObject json) throws JSONException {
		ArrayList<YmkkData> links = new ArrayList<YmkkData>();
		JSONArray array = json.optJSONArray("links");
		for (int i = 0; array != null && i < array.length(); i++) {
			links.add(getYmkkData(array.getJSONObject(i)));
		}
		return new YmkkData(json.getInt("id"), json.getString("wid"), json.optString("title"),
				json.optString("picUrl"), json.optString("description"), json.optString("videoUrl"),
				json.optInt("type"), json.optLong("duration"), json.optLong("createTime"), json.optInt("isIssue") != 0,
				json.optLong("issueTime"), json.optInt("playCount"), json.optInt("deleted") != 0,
				json.optInt("parentType"), json.optString("parentTypeName"), json.optString("typeName"), links);
	}

	/** A video's play count as shown, e.g. "356次播放", from ten thousand up "1.2万次播放". */
	public static String getYmkkPlayCount(int playCount) {
		if (playCount >= 10000) {
			return String.format(Locale.US, "%.1f万次播放", playCount / 10000f);
		}
		return playCount + "次播放";
	}

	/** The icon of a video category: the sub-types of group 1 (pregnancy), 2 (baby) and 3 (after birth). */
	public static int getYmkkSubclassIv(int subType) {
		switch (subType / 100) {
		case 1:
			return R.drawable.ymkk_subclass_pregnancy;
		case 2:
			return R.drawable.ymkk_subclass_baby;
		default:
			return R.drawable.ymkk_subclass_mother;
		}
	}
}
