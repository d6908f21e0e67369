package com.selvebex.pregnantassistant.ymkk;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UserConfig;

import java.util.ArrayList;

/**
 * Finds the stored copy of an article by its action command, in the feed cache and else in the user's
 * collection: cacheData (null when none) holds the local page file in its content.
 */
public class GetCachedArticleAsyncTask extends AsyncTask<Void, Void, Boolean> {
	protected String actionCommand;
	protected Context taskContext;
	protected YmkkFeedData cacheData;

	public GetCachedArticleAsyncTask(String actionCommand, Context context) {
		this.actionCommand = actionCommand;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ContentResolver cr = taskContext.getContentResolver();
		String[] args = new String[] { actionCommand, String.valueOf(UserConfig.getUserData().getAddingId()) };
		ArrayList<YmkkFeedData> list = YmkkFeedData.getCacheDataListFromCursor(cr.query(
				Provider.YmkkFeedCacheColumns.CONTENT_URI, null, Provider.YmkkFeedCacheColumns.ACTION_COMMAND
						+ "=? AND " + Provider.YmkkFeedCacheColumns.UUID + "=?", args, null));
		if (list.isEmpty()) {
			list = YmkkFeedData.getCollectionDataListFromCursor(cr.query(
					Provider.YmkkFeedCollectionColumns.CONTENT_URI, null, Provider.YmkkFeedCollectionColumns.ACTION_COMMAND
							+ "=? AND " + Provider.YmkkFeedCollectionColumns.UUID + "=?", args, null));
		}
		cacheData = list.isEmpty() ? null : list.get(0);
		return cacheData != null;
	}
}
