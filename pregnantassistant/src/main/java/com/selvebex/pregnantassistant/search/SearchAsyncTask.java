/*
 * Fills its three lists in doInBackground: feedList first from the provider's feed collection,
 * then everything else from the server's JSON. Each server article whose action command matches a
 * collected one is dropped, so collected copies stay first and no article appears twice. When the
 * server reports an error or parsing throws, the result falls back to whether local matches exist.
 * Media or tools parsed before such a throw stay in their lists.
 */
package com.selvebex.pregnantassistant.search;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.ymkk.YmkkFeedData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches for a keyword: the user's collected articles whose title or description holds it, then the
 * server's media, articles and tools for it. mediaList holds media (mediaId, name, logo, isRss), toolList
 * tools (title, action adding://adco/adTool?toolId=N). True when the server answered; an empty keyword
 * searches nothing.
 */
public class SearchAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private static final String SEARCH_URL = "http://api.service.example/adco/v3/search";

	protected String searchKeywords;
	protected Context taskContext;
	protected ArrayList<YmkkFeedData> mediaList = new ArrayList<YmkkFeedData>();
	protected ArrayList<YmkkFeedData> feedList = new ArrayList<YmkkFeedData>();
	protected ArrayList<YmkkFeedData> toolList = new ArrayList<YmkkFeedData>();

	public SearchAsyncTask(String keyword, Context context) {
		// The keyword is trimmed, so a keyword of only spaces counts as empty; only the
		// application context is kept, not the caller's.
		this.searchKeywords = keyword == null ? "" : keyword.trim();
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (TextUtils.isEmpty(searchKeywords)) {
			return false;
		}
		// Wrapping the keyword in % makes LIKE match it anywhere in the column.
		String like = "%" + searchKeywords + "%";
		feedList = YmkkFeedData.getCollectionDataListFromCursor(taskContext.getContentResolver().query(
				Provider.YmkkFeedCollectionColumns.CONTENT_URI, null, Provider.YmkkFeedCollectionColumns.UUID + "=? AND ("
						+ Provider.YmkkFeedCollectionColumns.TITLE + " LIKE ? OR "
						+ Provider.YmkkFeedCollectionColumns.DESCRIPTION + " LIKE ?)",
				new String[] { String.valueOf(UserConfig.getUserData().getAddingId()), like, like },
				Provider.YmkkFeedCollectionColumns.DEFAULT_SORT_ORDER));
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("q", searchKeywords));
		// The user's mode from UserConfig is sent along as userStatus.
		qparams.add(new BasicNameValuePair("userStatus", String.valueOf(UserConfig.getUserData().getMode())));
		String result = HttpUtils.httpPost(SEARCH_URL, qparams, taskContext);
		// handleYmtcResult decides whether the request failed; on failure the local matches alone
		// decide the result.
		if (CommonUtil.handleYmtcResult(result, taskContext).isError()) {
			return !feedList.isEmpty();
		}
		try {
			JSONObject object = new JSONObject(result);
			JSONArray media = object.getJSONArray("media");
			for (int i = 0; i < media.length(); i++) {
				JSONObject m = media.getJSONObject(i);
				YmkkFeedData data = new YmkkFeedData();
				data.setMediaId(m.getLong("mediaId"));
				data.setMediaSourceName(m.optString("name"));
				data.setDescription(m.optString("description"));
				data.setMediaLogoUrl(m.optString("logoUrl"));
				data.setIsRss(m.optInt("isRss"));
				mediaList.add(data);
			}
			for (YmkkFeedData data : YmkkFeedData.getDataListFromJSONArray(object.getJSONArray("contents"))) {
				boolean collected = false;
				// collected turns true if any collected article has the same action command;
				// TextUtils.equals treats two nulls as equal.
				for (YmkkFeedData c : feedList) {
					collected |= TextUtils.equals(c.getActionCommand(), data.getActionCommand());
				}
				if (!collected) {
					feedList.add(data);
				}
			}
			JSONArray tools = object.getJSONArray("tools");
			for (int i = 0; i < tools.length(); i++) {
				YmkkFeedData data = new YmkkFeedData();
				data.setTitle(tools.getJSONObject(i).optString("name"));
				// The command built here is the one SearchAdapter parses after toolId= to open the
				// tool.
				data.setActionCommand("adding://adco/adTool?toolId=" + tools.getJSONObject(i).getInt("toolId"));
				toolList.add(data);
			}
			return true;
		} catch (Exception e) {
			return !feedList.isEmpty();
		}
	}
}
