/*
 * Posts getChannelList, parses every entry into a channel and compares the result with the stored
 * list position by position. Only when they differ does it rewrite the whole table. onPostExecute
 * then calls the empty onChannelChanged hook, which subclasses override. A false result covers
 * both no change and any failure.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the feed channels and stores them in ymkk_channel (keeping each kept channel's last request
 * time); onChannelChanged() runs when the stored list changed. The result is true when it changed.
 */
public class GetYmkkChannelListAsyncTask extends AsyncTask<Void, Void, Boolean> {
	protected Context taskContext;

	public GetYmkkChannelListAsyncTask(Context context) {
		this.taskContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String result = HttpUtils.httpPost(GetArticalListAsyncTask.API + "getChannelList",
				GetArticalListAsyncTask.userParams(taskContext), taskContext);
		if (CommonUtil.handleYmtcResult(result, taskContext).isError()) {
			return false;
		}
		ArrayList<YmkkChannelData> channels = new ArrayList<YmkkChannelData>();
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				YmkkChannelData data = new YmkkChannelData();
				// getInt throws on a missing or non-numeric channelId, which fails the whole parse
				// and leaves the stored table untouched; a missing name becomes an empty string
				// through optString.
				data.setChannel_id(o.getInt("channelId"));
				data.setChannel_name(o.optString("name"));
				channels.add(data);
			}
		} catch (Exception e) {
			return false;
		}
		ContentResolver cr = taskContext.getContentResolver();
		ArrayList<YmkkChannelData> old = ProviderUtil.getYmkkChannelList(cr);
		// Order counts, so the same channels in a new order are a change. Example: stored [1,2]
		// and fetched [2,1] differ at index 0.
		boolean changed = old.size() != channels.size();
		for (int i = 0; !changed && i < channels.size(); i++) {
			changed = old.get(i).getChannel_id() != channels.get(i).getChannel_id()
					|| !channels.get(i).getChannel_name().equals(old.get(i).getChannel_name());
		}
		if (!changed) {
			return false;
		}
		// The table is cleared only after parsing and comparing have both succeeded.
		cr.delete(Provider.YmkkChannelColumns.CONTENT_URI, null, null);
		for (YmkkChannelData data : channels) {
			ContentValues values = new ContentValues();
			values.put(Provider.YmkkChannelColumns.CHANNEL_ID, data.getChannel_id());
			values.put(Provider.YmkkChannelColumns.CHANNEL_NAME, data.getChannel_name());
			for (YmkkChannelData o : old) {
				if (o.getChannel_id() == data.getChannel_id()) {
					// Carries the last request time over for a channel id that stays in the new
					// list; a new channel's row gets no value for it here.
					values.put(Provider.YmkkChannelColumns.LAST_REQUESTTIME, o.getLast_request_time());
				}
			}
			cr.insert(Provider.YmkkChannelColumns.CONTENT_URI, values);
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean changed) {
		if (changed) {
			onChannelChanged();
		}
	}

	protected void onChannelChanged() {
	}
}
