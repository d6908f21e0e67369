/*
 * Posts cancelCollect with both the collection id and the content id, and only on a reply that is
 * not an error deletes the matching local rows for the current user.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Removes an article from the user's collection, on the server (by its collection id) and in
 * ymkk_feed_collection (by its action command). The result is the number of rows removed, 0 on failure.
 */
public class DeleteYmkkCollectionAsyncTask extends AsyncTask<Void, Void, Integer> {
	protected YmkkFeedData data;
	protected Context taskContext;

	public DeleteYmkkCollectionAsyncTask(YmkkFeedData data, Context context) {
		this.data = data;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		List<NameValuePair> qparams = GetArticalListAsyncTask.userParams(taskContext);
		// Sent as it stands on the data object, so the object must already hold the server's id
		// from collecting.
		qparams.add(new BasicNameValuePair("collectId", String.valueOf(data.getCollectId())));
		qparams.add(new BasicNameValuePair("contentId", String.valueOf(data.getContentId())));
		String result = HttpUtils.httpPost(GetArticalListAsyncTask.API + "cancelCollect", qparams, taskContext);
		if (CommonUtil.handleYmtcResult(result, taskContext).isError()) {
			return 0;
		}
		// The count can be 0 even after the server accepted, when no local row matched, so a 0
		// result alone does not show that the server call failed. Rows of other users with the
		// same action command are kept.
		return taskContext.getContentResolver().delete(Provider.YmkkFeedCollectionColumns.CONTENT_URI,
				Provider.YmkkFeedCollectionColumns.ACTION_COMMAND + "=? AND " + Provider.YmkkFeedCollectionColumns.UUID + "=?",
				new String[] { data.getActionCommand(), String.valueOf(UserConfig.getUserData().getAddingId()) });
	}
}
