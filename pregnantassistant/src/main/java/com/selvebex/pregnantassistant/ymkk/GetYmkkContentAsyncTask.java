package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fetches one article by its content id. feedData is never null: on failure it is marked as an error
 * and has no action command, so the reader shows its retry view. The result is the reply text.
 */
public class GetYmkkContentAsyncTask extends AsyncTask<Void, Void, String> {
	protected long contentId;
	protected Context taskContext;
	protected YmkkFeedData feedData;

	public GetYmkkContentAsyncTask(long contentId, Context context) {
		this.contentId = contentId;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected String doInBackground(Void... params) {
		List<NameValuePair> qparams = GetArticalListAsyncTask.userParams(taskContext);
		qparams.add(new BasicNameValuePair("contentId", String.valueOf(contentId)));
		String result = HttpUtils.httpPost(GetArticalListAsyncTask.API + "getContent", qparams, taskContext);
		if (!CommonUtil.handleYmtcResult(result, taskContext).isError()) {
			try {
				feedData = YmkkFeedData.getDataFromJSONObject(new JSONObject(result));
			} catch (Exception e) {
				feedData = null;
			}
		}
		if (feedData == null) {
			feedData = new YmkkFeedData();
			feedData.setContentId(contentId);
			feedData.setActionCommand("");
			feedData.setIsError(true);
		}
		return result;
	}
}
