/*
 * Queries the bbym provider off the UI thread for the earliest future notification among pending
 * rows. It then either schedules a single wake-up alarm for that row or cancels the one already
 * set. Both branches build the PendingIntent from the same intent and request code 10002. That way
 * set replaces the previous alarm and cancel reaches it.
 */
package com.selvebex.pregnantassistant.bbym;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.receiver.AlarmReceiver;

/**
 * Sets the alarm of the next vaccination reminder: the bbym row not yet given (status 0) whose
 * notification time is the first still to come. AlarmReceiver shows it and runs this task again.
 */
public class SchaduleYiMiaoAlarmTask extends AsyncTask<Void, Void, Void> {

	private final Context mContext;

	public SchaduleYiMiaoAlarmTask(Context context) {
		// Keeps the application context, so the task does not hold on to a caller activity that
		// may finish first.
		mContext = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Intent intent = new Intent("com.selvebex.pregnantassistant.BBYM_ALARM");
		intent.setClass(mContext, AlarmReceiver.class);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Only rows with status 0 and a notification time after now are returned, in ascending
		// order, so the first row is the next reminder. For example, rows at now-1h, now+2h and
		// now+5d give the now+2h row.
		Cursor c = mContext.getContentResolver().query(Provider.BbymColumns.CONTENT_URI, null,
				Provider.BbymColumns.STATUS + "=0 AND " + Provider.BbymColumns.NOTIFICATION_TIME + ">?",
				new String[] { String.valueOf(System.currentTimeMillis()) }, Provider.BbymColumns.NOTIFICATION_TIME + " asc");
		if (c == null) {
			return null;
		}
		if (c.moveToFirst()) {
			long at = c.getLong(c.getColumnIndex(Provider.BbymColumns.NOTIFICATION_TIME));
			String name = c.getString(c.getColumnIndex(Provider.BbymColumns.NAME));
			intent.putExtra("com.selvebex.pregnantassistant.BBYML_NOTIFICATION", mContext.getString(R.string.bbym_noti_tv, name));
			// FLAG_UPDATE_CURRENT puts this reminder's text into the existing PendingIntent.
			am.set(AlarmManager.RTC_WAKEUP, at, PendingIntent.getBroadcast(mContext, 10002, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		} else {
			// With no reminder left to come, any alarm scheduled earlier is cancelled.
			am.cancel(PendingIntent.getBroadcast(mContext, 10002, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// Closed on both branches. Only the null cursor returns earlier.
		c.close();
		return null;
	}
}
