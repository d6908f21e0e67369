/*
 * Posts addCollect with the user parameters and the article's content id, stores the returned
 * collectId on the given data object, then writes the article into the collection table for the
 * current user. A server error, or a reply without a readable collectId, ends the task before any
 * local write.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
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
 * Collects an article: the server gives its collection id, then the article is stored in the user's
 * collection (ymkk_feed_collection). The result is 1 on success, 0 on failure.
 */
public class AddYmkkCollectionAsyncTask extends AsyncTask<Void, Void, Integer> {
	protected YmkkFeedData data;
	protected Context taskContext;

	public AddYmkkCollectionAsyncTask(YmkkFeedData data, Context context) {
		this.data = data;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		List<NameValuePair> qparams = GetArticalListAsyncTask.userParams(taskContext);
		qparams.add(new BasicNameValuePair("contentId", String.valueOf(data.getContentId())));
		String result = HttpUtils.httpPost(GetArticalListAsyncTask.API + "addCollect", qparams, taskContext);
		if (CommonUtil.handleYmtcResult(result, taskContext).isError()) {
			return 0;
		}
		try {
			// The id is set on the caller's own object, so the caller sees it after the task even
			// when the local insert later fails.
			data.setCollectId(new JSONObject(result).getLong("collectId"));
		} catch (Exception e) {
			return 0;
		}
		long addingId = UserConfig.getUserData().getAddingId();
		// Removes any earlier row with the same action command for this user, so collecting the
		// same article twice leaves one row.
		taskContext.getContentResolver().delete(Provider.YmkkFeedCollectionColumns.CONTENT_URI,
				Provider.YmkkFeedCollectionColumns.ACTION_COMMAND + "=? AND " + Provider.YmkkFeedCollectionColumns.UUID + "=?",
				new String[] { data.getActionCommand(), String.valueOf(addingId) });
		// Built with the feed cache builder, so only the shared columns are filled and no channel
		// id is put.
		ContentValues values = AddOrUpdateYmkkFeedCacheAsyncTask.toValues(data, addingId);
		Uri uri = taskContext.getContentResolver().insert(Provider.YmkkFeedCollectionColumns.CONTENT_URI, values);
		return uri == null ? 0 : 1;
	}
}
