/*
 * Queries ymkk_feed_cache for the channel and the current user's id. Sorting by _ID ascending
 * gives the insertion order that AddOrUpdateYmkkFeedCacheAsyncTask used, which is the order of the
 * items it was given. An empty result gives false and an empty dataList.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UserConfig;

import java.util.ArrayList;

/** Reads the feed list stored for a channel and the user, in the order it was stored; true when there is one. */
public class GetCachedArticalListAsyncTask extends AsyncTask<Void, Void, Boolean> {
	protected int channelId;
	protected Context taskContext;
	protected ArrayList<YmkkFeedData> dataList = new ArrayList<YmkkFeedData>();

	public GetCachedArticalListAsyncTask(int channelId, Context context) {
		this.channelId = channelId;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		dataList = YmkkFeedData.getCacheDataListFromCursor(taskContext.getContentResolver().query(
				Provider.YmkkFeedCacheColumns.CONTENT_URI, null,
				Provider.YmkkFeedCacheColumns.CHANNEL_ID + "=? AND " + Provider.YmkkFeedCacheColumns.UUID + "=?",
				new String[] { String.valueOf(channelId), String.valueOf(UserConfig.getUserData().getAddingId()) },
				Provider.YmkkFeedCacheColumns._ID + " asc"));
		return !dataList.isEmpty();
	}
}
