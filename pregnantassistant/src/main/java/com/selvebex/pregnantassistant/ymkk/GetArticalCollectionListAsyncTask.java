/*
 * Queries the collection table for the current user only, appending limit and offset to the sort
 * order to page through it. The task always reports true, with an empty list past the end.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UserConfig;

import java.util.ArrayList;

/** One page (20, from startSize) of the user's collected articles, newest first. */
public class GetArticalCollectionListAsyncTask extends AsyncTask<Void, Void, Boolean> {
	public static final int LOADING_SIZE = 20;
	protected int startSize;
	protected Context taskContext;
	protected ArrayList<YmkkFeedData> dataList = new ArrayList<YmkkFeedData>();

	public GetArticalCollectionListAsyncTask(int startSize, Context context) {
		this.startSize = startSize;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		dataList = YmkkFeedData.getCollectionDataListFromCursor(taskContext.getContentResolver().query(
				Provider.YmkkFeedCollectionColumns.CONTENT_URI, null, Provider.YmkkFeedCollectionColumns.UUID + "=?",
				new String[] { String.valueOf(UserConfig.getUserData().getAddingId()) },
				Provider.YmkkFeedCollectionColumns.DEFAULT_SORT_ORDER + " limit " + LOADING_SIZE + " offset " + startSize));
		return true;
	}
}
