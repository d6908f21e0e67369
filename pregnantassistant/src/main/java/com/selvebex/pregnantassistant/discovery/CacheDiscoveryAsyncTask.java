/*
 * Passes articleUrl to HttpUtils.cachePageByUrl on a background thread and, when the returned
 * string is non-empty, records it through UiConfig.setLastDiscoveryCacheUrl. DiscoveryFragment
 * subclasses this task and reads articleContent as a local file path in onPostExecute.
 */
package com.selvebex.pregnantassistant.discovery;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

public class CacheDiscoveryAsyncTask extends AsyncTask<Void, Void, Void> {
	protected String articleUrl;
    protected String articleContent;
    protected Context taskContext;
    
    public CacheDiscoveryAsyncTask(String url, Context context) {
    	taskContext = context.getApplicationContext();
    	articleUrl = url;
    }
    
	@Override
	protected Void doInBackground(Void... params) {
		articleContent = HttpUtils.cachePageByUrl(articleUrl, taskContext);
		if (!TextUtils.isEmpty(articleContent)) {
			UiConfig.setLastDiscoveryCacheUrl(articleContent);
		}
		return null;
	}

}
