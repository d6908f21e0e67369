/*
 * Runs a LIKE search over the local collection table, limited to the current user's rows, and
 * keeps one page in dataList; it always returns true, so an empty page shows up in the list rather
 * than in the result.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UserConfig;

import java.util.ArrayList;

/** One page (20, from startSize) of the user's collected articles whose title or description holds the keywords. */
public class SearchArticalCollectionListAsyncTask extends AsyncTask<Void, Void, Boolean> {
	protected String searchKeywords;
	protected int startSize;
	protected Context taskContext;
	protected ArrayList<YmkkFeedData> dataList = new ArrayList<YmkkFeedData>();

	public SearchArticalCollectionListAsyncTask(String keyWords, int startSize, Context context) {
		this.searchKeywords = keyWords;
		this.startSize = startSize;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The keywords are wrapped as "%kw%" and bound twice, so a match in either the title or
		// the description counts. A % or _ in the keywords acts as a LIKE wildcard.
		String like = "%" + searchKeywords + "%";
		dataList = YmkkFeedData.getCollectionDataListFromCursor(taskContext.getContentResolver().query(
				Provider.YmkkFeedCollectionColumns.CONTENT_URI, null, Provider.YmkkFeedCollectionColumns.UUID + "=? AND ("
						+ Provider.YmkkFeedCollectionColumns.TITLE + " LIKE ? OR "
						+ Provider.YmkkFeedCollectionColumns.DESCRIPTION + " LIKE ?)",
				new String[] { String.valueOf(UserConfig.getUserData().getAddingId()), like, like },
				Provider.YmkkFeedCollectionColumns.DEFAULT_SORT_ORDER + " limit "
						+ GetArticalCollectionListAsyncTask.LOADING_SIZE + " offset " + startSize));
		return true;
	}
}
