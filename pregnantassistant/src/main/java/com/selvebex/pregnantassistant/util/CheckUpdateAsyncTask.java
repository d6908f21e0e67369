package com.selvebex.pregnantassistant.util;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Asks the app's server whether a newer version than the installed one is out. On the main thread
 * afterwards, onNewVersionDetected (with mVersion and mDownloadUrl set) or onNoNewVersionDetected runs;
 * a silent check reports only a new version. Nothing runs when the server cannot be reached.
 */
public class CheckUpdateAsyncTask extends AsyncTask<Void, Void, JSONObject> {

	private static final String CHECK_UPDATE_URL = "http://api.mama-assistant.example/pregnantAssistant/version/check_update?version=";

	private Context mContext;
	private boolean mSilent;

	/** The newer version's name and its download address, set before onNewVersionDetected. */
	protected String mVersion;
	protected String mDownloadUrl;

	public CheckUpdateAsyncTask(Context context, boolean silent) {
		mContext = context;
		mSilent = silent;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		String version;
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
		return new HttpUtils().httpGet(CHECK_UPDATE_URL + version, mContext);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			return;
		}
		if (result.optInt("update") == 1) {
			mVersion = result.optString("version");
			mDownloadUrl = result.optString("download_url");
			onNewVersionDetected();
		} else if (!mSilent) {
			onNoNewVersionDetected();
		}
	}

	protected void onNewVersionDetected() {
	}

	protected void onNoNewVersionDetected() {
	}
}
