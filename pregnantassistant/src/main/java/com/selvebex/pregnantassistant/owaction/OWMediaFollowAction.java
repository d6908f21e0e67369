/*
 * Follows or unfollows a media source at the page's request and reports the outcome back to the
 * page. perform reads the media id and the requested state from the page data. It answers the
 * observer at once with that requested state, then starts a background task to subscribe or
 * cancel. When the task ends, dealResult writes the final state into the page data. It then runs
 * the followResult action, which ADWebViewFactory maps to OWMediaFollowResultAction. A missing
 * media id or user token, or an id or state that is not a number, fails the request without
 * starting a task.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.text.TextUtils;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.ymkk.AddYmkkRssAsyncTask;
import com.selvebex.pregnantassistant.ymkk.CancelYmkkRssAsyncTask;

import java.util.HashMap;

/**
 * 关注
 *
 */
public class OWMediaFollowAction implements OWAction{

	/**
	 * Holds the state asked for. The initial "1" is overwritten by the page value on every perform
	 * that has a web view and a context, even when that value is null.
	 */
	private String isFollowString = "1";
	private OWWebView mWebView;
	private OWObserver mObserver;
	private Context mContext;

	public OWMediaFollowAction() {}

	public OWMediaFollowAction(OWWebView webView, OWObserver mObserver,
			Context mContext) {
		super();
		this.mWebView = webView;
		this.mObserver = mObserver;
		this.mContext = mContext;
	}

	@Override
	public void perform() {
		if (mObserver != null) {
			mObserver.onStart(null);
		}

		if (mContext != null && mWebView != null) {
			String mediaId = mWebView.getPageProvider().get(OWConstants.OW_MEDIA_ID);
			isFollowString = mWebView.getPageProvider().get(OWConstants.OW_MEDIA_ISFOLLOW);
			String accessToken = UserConfig.getUserData().getAddingToken();
			HashMap<String, String> map = new HashMap<>();
			// This map echoes the requested state. It is sent with onSuccess before the task has
			// any result, so onSuccess means the request was started, not that it succeeded.
			map.put(OWConstants.OW_MEDIA_ISFOLLOW, isFollowString);
			if(!TextUtils.isEmpty(mediaId) && !mediaId.equalsIgnoreCase("null") && !TextUtils.isEmpty(accessToken)) {
				long id;
				int isFollow;
				try {
					id = Long.valueOf(mediaId);
					// Only 0 (unfollow) and 1 (follow) start a request; other numbers fail.
					// Non-numeric or null text makes Integer.valueOf throw NumberFormatException, as a
					// non-numeric media id does in Long.valueOf above; either fails the request.
					isFollow = Integer.valueOf(isFollowString);
				} catch (NumberFormatException e) {
					if (mObserver != null) {
						mObserver.onFailed(map);
					}
					return;
				}
				// For example, targetMediaId "42" with targetFollow "0" starts a cancel for id 42,
				// and "1" starts a subscribe. "2" parses but falls through to onFailed.
				if(isFollow == 0) {
					cancelRss(id);
					if (mObserver != null) {
						mObserver.onSuccess(map);
						mObserver.onComplete(null);
					}
				} else if (isFollow == 1) {
					addRss(id);
					if (mObserver != null) {
						mObserver.onSuccess(map);
						mObserver.onComplete(null);
					}
				} else {
					if (mObserver != null) {
						mObserver.onFailed(map);
					}
				}
			}else {
				// The toast appears only when the token is missing. A missing or "null" media id
				// fails through the observer alone.
				if(TextUtils.isEmpty(accessToken)) {
					ToastUtils.showMyToastCenter(mContext, mContext.getString(R.string.ymkk_rss_error));
				}
				if (mObserver != null) {
					mObserver.onFailed(map);
				}
			}
		}else {
			if (mObserver != null) {
				mObserver.onFailed(null);
			}
		}
	}

	private void cancelRss(long mediaId) {
		// When the task posts its result, the Boolean goes to dealResult with "0", the state this
		// call requested.
		new CancelYmkkRssAsyncTask(mediaId,mContext) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dealResult(result, "0");
			}
		}.execute();
	}

	private void addRss(long mediaId) {
		// Same pattern as cancelRss, but it requests "1".
		new AddYmkkRssAsyncTask(mediaId,mContext) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dealResult(result, "1");
			}
		}.execute();
	}

	private void dealResult(Boolean result, String value) {
		HashMap<String, String> map = new HashMap<>();
		// Done: the requested state; failed: the state stays the other one.
		if(result) {
			map.put(OWConstants.OW_MEDIA_ISFOLLOW, value);
		} else {
			// For example, a failed subscribe (value "1") reports "0", and a failed cancel (value
			// "0") reports "1".
			map.put(OWConstants.OW_MEDIA_ISFOLLOW, "1".equals(value) ? "0" : "1");
		}
		HashMap<String, Object> pageProvider = new HashMap<>();
		// The state map is wrapped under the "value" key and handed to putPage before the result
		// action runs, so that action runs after the data is set.
		pageProvider.put("value", map);
		mWebView.putPage(pageProvider);
		HashMap<String, String> actionMap = new HashMap<>();
		// performActivity picks the action by its "name" entry. Here it starts followResult on the
		// same web view.
		actionMap.put("name", OWConstants.OW_ACTION_MEDIA_FOLLOW_RESULT);
		mWebView.performActivity(actionMap);
	}

	@Override
	public void setWebView(OWWebView webView) {
		this.mWebView = webView;
	}

	@Override
	public void setObserver(OWObserver observer) {
		this.mObserver = observer;
	}

	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}
}
