/*
 * Asks the server whether the article's media is subscribed, then looks in the local collection
 * table for the same action command under the current user. The server step only fills getIsRss,
 * while the return value and getCollectId come only from the local query, so the collection state
 * is reported even when the request fails. Both fields are set in doInBackground and keep their
 * default of 0 until then.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The user's state of an article, by its action command (adding://adco/content?contentId=N): whether its
 * media is subscribed (getIsRss, from the server) and whether it is in the user's collection (the result;
 * getCollectId is then its collection id).
 */
public class GetYmkkContentExtAsyncTask extends AsyncTask<Void, Void, Boolean> {
	protected String actionCommand;
	protected Context taskContext;
	protected int getIsRss;
	protected long getCollectId;

	public GetYmkkContentExtAsyncTask(String actionCommand, Context context) {
		this.actionCommand = actionCommand;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String contentId = actionCommand == null || actionCommand.indexOf("contentId=") < 0 ? ""
				: actionCommand.substring(actionCommand.indexOf("contentId=") + "contentId=".length());
		List<NameValuePair> qparams = GetArticalListAsyncTask.userParams(taskContext);
		qparams.add(new BasicNameValuePair("contentId", contentId));
		String result = HttpUtils.httpPost(GetArticalListAsyncTask.API + "getContentExt", qparams, taskContext);
		// The reply is parsed only when handleYmtcResult does not mark it as an error. Otherwise,
		// or when isRss is absent, getIsRss stays 0, which reads as not subscribed.
		if (!CommonUtil.handleYmtcResult(result, taskContext).isError()) {
			try {
				getIsRss = new JSONObject(result).optInt("isRss");
			} catch (Exception e) {
				getIsRss = 0;
			}
		}
		// Matches the exact command string and the current user's adding id, so another user's
		// collection of the same article is not counted.
		Cursor cursor = taskContext.getContentResolver().query(Provider.YmkkFeedCollectionColumns.CONTENT_URI,
				new String[] { Provider.YmkkFeedCollectionColumns.COLLECT_ID },
				Provider.YmkkFeedCollectionColumns.ACTION_COMMAND + "=? AND " + Provider.YmkkFeedCollectionColumns.UUID + "=?",
				new String[] { String.valueOf(actionCommand), String.valueOf(UserConfig.getUserData().getAddingId()) }, null);
		if (cursor == null) {
			return false;
		}
		// The finally block closes the cursor on both returns, and only the first matching row's
		// COLLECT_ID is kept.
		try {
			if (cursor.moveToFirst()) {
				getCollectId = cursor.getLong(0);
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}
}
