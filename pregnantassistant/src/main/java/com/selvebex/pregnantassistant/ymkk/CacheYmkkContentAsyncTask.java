package com.selvebex.pregnantassistant.ymkk;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.util.HttpUtils;

/**
 * Saves an article page into a local file: articleContent is the file's path ("" when the download
 * failed), also written to the cached and collected rows of that page so later opens read the file.
 * The result is 1 when saved, 0 otherwise.
 */
public class CacheYmkkContentAsyncTask extends AsyncTask<Void, Void, Integer> {
	protected String contentUrl;
	protected String articleContent = "";
	protected Context taskContext;

	public CacheYmkkContentAsyncTask(String contentUrl, Context context) {
		this.contentUrl = contentUrl;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (TextUtils.isEmpty(contentUrl)) {
			return 0;
		}
		String path = HttpUtils.cachePageByUrl(contentUrl, taskContext);
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		articleContent = path;
		ContentValues values = new ContentValues();
		values.put(Provider.YmkkFeedCacheColumns.CONTENT, path);
		String[] args = new String[] { contentUrl };
		taskContext.getContentResolver().update(Provider.YmkkFeedCacheColumns.CONTENT_URI, values,
				Provider.YmkkFeedCacheColumns.CONTENT_URL + "=?", args);
		taskContext.getContentResolver().update(Provider.YmkkFeedCollectionColumns.CONTENT_URI, values,
				Provider.YmkkFeedCollectionColumns.CONTENT_URL + "=?", args);
		return 1;
	}
}
