package com.selvebex.pregnantassistant.ymtc;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Praises a post (create_praise), or takes the praise back when it is already praised (delete_praise). The
 * params carry oauth_token and postId; the result is true when the server took it.
 */
public class YmtcRatingAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private final boolean isRatinged;
	private final List<NameValuePair> params;
	private final Context context;

	public YmtcRatingAsyncTask(boolean isRatinged, List<NameValuePair> params, Context context) {
		this.isRatinged = isRatinged;
		this.params = params;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		String url = isRatinged ? "https://api.forum.example/lightforum/delete_praise"
				: "https://api.forum.example/lightforum/create_praise";
		return !CommonUtil.handleYmtcResult(HttpUtils.httpPost(url, params, context), context).isError();
	}
}
