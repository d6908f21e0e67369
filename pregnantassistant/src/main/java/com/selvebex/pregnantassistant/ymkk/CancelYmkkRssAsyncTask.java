package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.os.AsyncTask;

/** Unsubscribes the user from a media; true on success, which also marks the subscription list for reloading. */
public class CancelYmkkRssAsyncTask extends AsyncTask<Void, Void, Boolean> {
	protected long mediaId;
	protected Context taskContext;

	public CancelYmkkRssAsyncTask(long mediaId, Context context) {
		this.mediaId = mediaId;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return AddYmkkRssAsyncTask.post(taskContext, "cancelRss", mediaId);
	}
}
