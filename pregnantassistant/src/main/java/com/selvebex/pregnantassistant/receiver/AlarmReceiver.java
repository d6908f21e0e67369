/*
 * Handles the app's alarm broadcasts and device boot: it shows reminder notifications, re-arms the
 * next CJRL alarm, runs SchaduleYiMiaoAlarmTask for the BBYM reminders and sets the launcher
 * badge. onReceive dispatches on the intent action, and for CJRL alarms also on the "type" extra.
 * A broadcast with no action, or a CJRL alarm with no type, is ignored. Each notification path
 * holds a partial wake lock only while showNotification runs. Re-arming reads the earliest CJRL
 * time from the content provider on a background thread, then cancels and sets the alarm through
 * CommonUtil.
 */
package com.selvebex.pregnantassistant.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.bbym.SchaduleYiMiaoAlarmTask;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.util.BadgeUtil;
import com.selvebex.pregnantassistant.util.CommonUtil;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("com.selvebex.pregnantassistant.CJRL_ALARM")) {
				String type = intent.getStringExtra("type");
				if(!TextUtils.isEmpty(type)){
					// Id 9999 keeps this reminder apart from the second CJRL reminder and the BBYM
					// reminder, which both post under 10000 and so replace each other.
					if (type.equals("com.selvebex.pregnantassistant.CJRL_NOTIFICATION_FIRST")) {
						PowerManager pm = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock wl = pm.newWakeLock(
								PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
						// The partial wake lock keeps the CPU awake while the notification is
						// built and posted, and is released right after posting.
						wl.acquire();
						Log.e("AlarmReceiver", "CJRL_NOTIFICATION_FIRST");
						showNotification(context, context.getString(R.string.cjrl_noti_first_tv),9999);
						wl.release();
					} else if (type.equals("com.selvebex.pregnantassistant.CJRL_NOTIFICATION_SECOND")) {
						Log.e("AlarmReceiver", "CJRL_NOTIFICATION_SECOND");
						PowerManager pm = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock wl = pm.newWakeLock(
								PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
						wl.acquire();
						showNotification(context, context.getString(R.string.cjrl_noti_second_tv),10000);
						// The provider query runs on a separate thread because onReceive runs on
						// the main thread. A returned time of 0 leaves the existing alarms
						// untouched.
						new Thread(new Runnable() {

							@Override
							public void run() {
								ContentResolver resolver = context.getContentResolver();
								long time = ProviderUtil.getFirstCjrlDataLongTime(resolver);
								if(time != 0){
									CommonUtil.cancelAlarm(context);//取消已存在的闹钟
									CommonUtil.setAlarm(context, time);//再次设置该闹钟
								}
							}
						}).start();
						wl.release();
					}
				}
			} else if (action.equals("com.selvebex.pregnantassistant.BBYM_ALARM")){
				String notificationString = intent.getStringExtra("com.selvebex.pregnantassistant.BBYML_NOTIFICATION");
				if (!TextUtils.isEmpty(notificationString)) {
					PowerManager pm = (PowerManager) context
							.getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wl = pm.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "PregnantAssistant");
					wl.acquire();
					showNotification(context, notificationString,10000);
					wl.release();
				}
				// The task runs even when no notification text arrived and nothing was shown.
				new SchaduleYiMiaoAlarmTask(context).execute();
			} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {//开机时设置闹钟
				// Alarms set with the alarm service do not survive a reboot, so both schedules are
				// rebuilt here. The BBYM one goes through the task, and the CJRL one through the
				// same provider read used after the second reminder.
				new SchaduleYiMiaoAlarmTask(context).execute();
				new Thread(new Runnable() {

					@Override
					public void run() {
						ContentResolver resolver = context.getContentResolver();
						long time = ProviderUtil.getFirstCjrlDataLongTime(resolver);
						if(time != 0){
							CommonUtil.cancelAlarm(context);//取消已存在的闹钟
							CommonUtil.setAlarm(context, time);//再次设置该闹钟
						}
					}
				}).start();
			} else if(action.equals("com.selvebex.pregnantassistant.APP_COUNT_ALARM")){
				// Sets the badge to a fixed 1 rather than adding to a current count.
				BadgeUtil.setBadgeCount(context, 1);
			}else if(action.equals("com.selvebex.pregnantassistant.GS_ALARM")){
				// nothing is done for this alarm
			}
		}
	}
	
	public class RSSPullService extends IntentService {
		
		public RSSPullService(String name) {
			super(name);
		}

		@Override
		protected void onHandleIntent(Intent intent) {
		}

	}
	
	/**
	 * Tapping the notification opens MainMenuActivity and dismisses it, and BigTextStyle shows
	 * long text in full. requestCode serves as both the PendingIntent request code and the
	 * notification id. A second call with the same code, e.g. 10000, replaces the earlier
	 * notification and, through FLAG_UPDATE_CURRENT, reuses its PendingIntent.
	 */
	public void showNotification(Context context, String toast,int requestCode) {
		Intent notificationIntent = new Intent(context, MainMenuActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Since Android 8 a notification shows only on a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating an already existing channel id keeps that channel, so calling this each
			// time is harmless. The builder below must name the same "reminders" id.
			mNotificationManager.createNotificationChannel(new NotificationChannel("reminders",
					context.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Notification mNotification = new NotificationCompat.Builder(context, "reminders").setContentTitle(context.getString(R.string.app_name))
				.setContentText(toast).setDefaults(Notification.DEFAULT_ALL).setStyle(new NotificationCompat.BigTextStyle().bigText(toast)).setAutoCancel(true)
				.setSmallIcon(R.drawable.icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher))
				.setContentIntent(contentIntent).build();
		// 通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
		mNotificationManager.notify(requestCode, mNotification);
	}

}
