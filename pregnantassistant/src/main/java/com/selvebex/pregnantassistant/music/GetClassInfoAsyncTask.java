/*
 * Loads one published replay's class info in the background from a fixed URL through HttpUtils and
 * parses it with ClassInfoData.getClassInfoDataFromJSON. An empty response or a JSON parse error
 * yields a default-constructed ClassInfoData rather than an exception.
 */
package com.selvebex.pregnantassistant.music;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClassInfoAsyncTask extends AsyncTask<Void, Void, ClassInfoData> {

	private Context mContext;

	public GetClassInfoAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected ClassInfoData doInBackground(Void... params) {
		String url = "http://api.babyapp.example/robot/replay/getPublishedReplay?replayId=100338";
		String res = HttpUtils.httpGetS(url, mContext);
		// Pre-filled default, which is what gets returned when the body is empty or parsing
		// throws.
		ClassInfoData data = new ClassInfoData();
		if (!TextUtils.isEmpty(res)) {
			JSONObject object;
			try {
				object = new JSONObject(res);
				data = ClassInfoData.getClassInfoDataFromJSON(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return data;
	}
}
