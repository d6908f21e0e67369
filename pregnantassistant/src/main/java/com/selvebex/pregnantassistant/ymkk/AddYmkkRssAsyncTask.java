/*
 * Posts a media id with the user parameters to the feed server. The static post() is shared with
 * CancelYmkkRssAsyncTask, which passes cancelRss as the path, and path is appended to the API
 * base.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Subscribes the user to a media; true on success, which also marks the subscription list for reloading. */
public class AddYmkkRssAsyncTask extends AsyncTask<Void, Void, Boolean> {
	protected long mediaId;
	protected Context taskContext;

	public AddYmkkRssAsyncTask(long mediaId, Context context) {
		this.mediaId = mediaId;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return post(taskContext, "addRss", mediaId);
	}

	static boolean post(Context context, String path, long mediaId) {
		List<NameValuePair> qparams = GetArticalListAsyncTask.userParams(context);
		qparams.add(new BasicNameValuePair("mediaId", String.valueOf(mediaId)));
		String result = HttpUtils.httpPost(GetArticalListAsyncTask.API + path, qparams, context);
		if (CommonUtil.handleYmtcResult(result, context).isError()) {
			return false;
		}
		// Set only after a reply that is not an error, so a failed subscribe or unsubscribe leaves
		// the reload flag as it was.
		UiConfig.setNeedRefreshRssArticleList(true);
		return true;
	}
}
