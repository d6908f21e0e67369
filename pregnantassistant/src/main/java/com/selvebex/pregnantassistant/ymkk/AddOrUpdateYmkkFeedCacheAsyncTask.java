/*
 * Copies the list when built, then, on a background thread, reads the rows already stored for this
 * channel and the current user, deletes them, and inserts one row per item that is not a pregnancy
 * notice. The old rows are read before the clear only so that an item's saved page path can be
 * carried into its new row. toValues also builds the rows of the collection table.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UserConfig;

import java.util.ArrayList;

/**
 * Replaces the feed list stored for a channel and the user with the given items (the first page shown),
 * keeping the cached article file of an item already stored. Pregnancy notices are left out: the cache
 * reader rebuilds plain items only. The result is the number of rows stored.
 */
public class AddOrUpdateYmkkFeedCacheAsyncTask extends AsyncTask<Void, Void, Integer> {
	private ArrayList<YmkkFeedData> list;
	private int channelId;
	private Context taskContext;

	public AddOrUpdateYmkkFeedCacheAsyncTask(ArrayList<YmkkFeedData> list, int channelId, Context context) {
		// Copied so that later changes the caller makes to its own list do not reach the
		// background loop.
		this.list = new ArrayList<YmkkFeedData>(list);
		this.channelId = channelId;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		ContentResolver cr = taskContext.getContentResolver();
		// Rows are keyed by this user id as well as the channel, so another user's cache for the
		// same channel is neither read nor cleared.
		long addingId = UserConfig.getUserData().getAddingId();
		ArrayList<YmkkFeedData> old = YmkkFeedData.getCacheDataListFromCursor(cr.query(
				Provider.YmkkFeedCacheColumns.CONTENT_URI, null,
				Provider.YmkkFeedCacheColumns.CHANNEL_ID + "=? AND " + Provider.YmkkFeedCacheColumns.UUID + "=?",
				new String[] { String.valueOf(channelId), String.valueOf(addingId) }, null));
		// Runs after the read above, so old still holds the rows this call removes; afterwards the
		// stored list holds only the given items, in their given order.
		ProviderUtil.clearYmkkFeedCache(cr, channelId, addingId);
		int count = 0;
		for (YmkkFeedData data : list) {
			if (data instanceof YmkkPregnancyData) {
				continue;
			}
			ContentValues values = toValues(data, addingId);
			values.put(Provider.YmkkFeedCacheColumns.CHANNEL_ID, channelId);
			// There is no break: if several old rows share the URL, the last one with a non-empty
			// content sets the value, and it replaces the item's own content that toValues put.
			// Example: a fresh item with no content, whose URL matches an old row with a stored
			// path, is inserted with that path.
			for (YmkkFeedData o : old) {
				if (TextUtils.equals(o.getContentUrl(), data.getContentUrl()) && !TextUtils.isEmpty(o.getContent())) {
					values.put(Provider.YmkkFeedCacheColumns.CONTENT, o.getContent());
				}
			}
			cr.insert(Provider.YmkkFeedCacheColumns.CONTENT_URI, values);
			count++;
		}
		return count;
	}

	/** The columns the feed cache and the collection share. */
	static ContentValues toValues(YmkkFeedData data, long addingId) {
		ContentValues values = new ContentValues();
		values.put(Provider.YmkkFeedCacheColumns.UUID, addingId);
		values.put(Provider.YmkkFeedCacheColumns.TITLE, data.getTitle());
		values.put(Provider.YmkkFeedCacheColumns.CONTENT, data.getContent());
		values.put(Provider.YmkkFeedCacheColumns.DESCRIPTION, data.getDescription());
		values.put(Provider.YmkkFeedCacheColumns.CONTENT_URL, data.getContentUrl());
		values.put(Provider.YmkkFeedCacheColumns.SHARE_URL, data.getShareUrl());
		values.put(Provider.YmkkFeedCacheColumns.CONTENT_ID, data.getContentId());
		values.put(Provider.YmkkFeedCacheColumns.LAYOUT_TYPE, data.getLayoutType());
		values.put(Provider.YmkkFeedCacheColumns.FEED_TYPE, data.getFeedType());
		// Image URLs are kept in one column, joined by IMAGE_URLS_SEPERATOR.
		values.put(Provider.YmkkFeedCacheColumns.IMAGE_URLS,
				TextUtils.join(Provider.YmkkFeedCacheColumns.IMAGE_URLS_SEPERATOR, data.getImageUrls()));
		values.put(Provider.YmkkFeedCacheColumns.MEDIA_ID, data.getMediaId());
		values.put(Provider.YmkkFeedCacheColumns.MEDIA_LOGO_URL, data.getMediaLogoUrl());
		values.put(Provider.YmkkFeedCacheColumns.MEDIA_SOURCE, data.getMediaSourceName());
		values.put(Provider.YmkkFeedCacheColumns.PUBLISH_TIME, data.getPublishTime());
		values.put(Provider.YmkkFeedCacheColumns.COLLECT_ID, data.getCollectId());
		values.put(Provider.YmkkFeedCacheColumns.COST_TIME, data.getTimeCost());
		values.put(Provider.YmkkFeedCacheColumns.ACTION_COMMAND, data.getActionCommand());
		return values;
	}
}
