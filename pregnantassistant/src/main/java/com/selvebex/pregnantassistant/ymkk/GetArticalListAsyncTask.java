/*
 * Builds the request from userParams, which every feed-server task here uses as its base, adds the
 * channel and paging parameters, posts it and leaves the parsed items in the protected dataList.
 * userParams also feeds the collect, subscription and channel tasks.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Posts one page request of a channel's feed (category 0 all, 1 my subscriptions, others a topic) and
 * parses the JSON array reply into dataList. True on any valid reply, "[]" included (an empty page);
 * false on a network or server error.
 */
public class GetArticalListAsyncTask extends AsyncTask<Void, Void, Boolean> {
	public static final int LOADING_SIZE = 15;
	/**
	 * Base URL; the other tasks append endpoint names such as addCollect or getChannelList.
	 */
	static final String API = "https://api.service.example/adco/v3/";

	protected int startSize;
	protected long startContentId;
	protected int channelId;
	protected int category;
	protected Context taskContext;
	protected ArrayList<YmkkFeedData> dataList = new ArrayList<YmkkFeedData>();

	public GetArticalListAsyncTask(int startSize, long startContentId, int channelId, Context context, int category) {
		this.startSize = startSize;
		this.startContentId = startContentId;
		this.channelId = channelId;
		this.category = category;
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<NameValuePair> qparams = userParams(taskContext);
		qparams.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
		qparams.add(new BasicNameValuePair("category", String.valueOf(category)));
		// The server gets both an offset (start) and a content id (contentId) for paging, and size
		// is always LOADING_SIZE, 15.
		qparams.add(new BasicNameValuePair("start", String.valueOf(startSize)));
		qparams.add(new BasicNameValuePair("size", String.valueOf(LOADING_SIZE)));
		qparams.add(new BasicNameValuePair("contentId", String.valueOf(startContentId)));
		String result = HttpUtils.httpPost(API + "getContentList", qparams, taskContext);
		if (CommonUtil.handleYmtcResult(result, taskContext).isError()) {
			return false;
		}
		try {
			dataList = YmkkFeedData.getDataListFromJSONArray(new JSONArray(result));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** The user's state that the feed server asks for: token, mode, due date or birthday, region, device. */
	static List<NameValuePair> userParams(Context context) {
		// A new list is made on each call, so callers may add their own parameters to it.
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		UserConfig.UserData user = UserConfig.getUserData();
		// oauth_token is left out entirely when the user has no token.
		if (!TextUtils.isEmpty(user.getAddingToken())) {
			qparams.add(new BasicNameValuePair("oauth_token", user.getAddingToken()));
		}
		qparams.add(new BasicNameValuePair("userStatus", String.valueOf(user.getMode())));
		// Mode 1 sends duedate; any other mode sends the baby's birthdate instead, so never both.
		// The parsed time is divided by 1000, so 1700000000000 is sent as 1700000000.
		if (user.getMode() == 1) {
			qparams.add(new BasicNameValuePair("duedate", String.valueOf(
					CommonUtil.StringTime2LongTime("yyyy-MM-dd", user.getDuedateString()) / 1000)));
		} else {
			qparams.add(new BasicNameValuePair("birthdate", String.valueOf(
					CommonUtil.StringTime2LongTime("yyyy-MM-dd", user.getBirthDayBabyString()) / 1000)));
		}
		qparams.add(new BasicNameValuePair("pr", UiConfig.getLastProvince()));
		String token = XGPushConfig.getToken(context);
		// A null push token is sent as an empty string, so the parameter is always present.
		qparams.add(new BasicNameValuePair("deviceToken", token == null ? "" : token));
		return qparams;
	}
}
