/*
 * Fetches the replay timeline from a fixed URL in the background and returns the raw response body
 * from HttpUtils.httpGetS unparsed, leaving parsing to the caller.
 */
package com.selvebex.pregnantassistant.music;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.pregnantassistant.util.HttpUtils;

public class GetPlayListAsyncTask extends AsyncTask<Void, Void, String> {

	private Context mContext;

	public GetPlayListAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = "http://www.babyapp.example/replayTimeline?replayId=100338&lastKeyMessageId=0&messageAudioOptimal=1&session=&token=YOUR_TOKEN";
		return HttpUtils.httpGetS(url, mContext);
	}
}
