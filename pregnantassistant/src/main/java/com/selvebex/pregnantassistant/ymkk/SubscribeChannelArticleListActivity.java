/*
 * Pages through one media's articles from the server and keeps the media's name and subscription
 * flag in step with each page it receives. Refresh and load-more both go through load, which
 * cancels any running page task so that only the latest one updates the adapter and mStartSize.
 * The subscribe button stays disabled until a page has loaded. After that it toggles the
 * subscription through an add or cancel task and reports a change to the caller with setResult(1).
 */
package com.selvebex.pregnantassistant.ymkk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.views.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One media's articles (extra mediaId) with its subscribe button. A change of the subscription is handed
 * back as result 1.
 */
public class SubscribeChannelArticleListActivity extends FragmentActivity implements XRecyclerView.IRecyclerViewListener,
		View.OnClickListener {
	public static final String EXTRA_MEDIA_ID = "mediaId";

	private long mMediaId;
	private int mIsRss;
	/**
	 * Offset of the next page, reset to 0 by refresh and advanced by each successful page.
	 */
	private int mStartSize = 0;
	private XRecyclerView mListView;
	private YmkkListItemAdapter mAdapter;
	private TextView mTitleView;
	private TextView mRssButton;
	private GetMediaArticleListAsyncTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_channel_article_list);
		mMediaId = getIntent().getLongExtra(EXTRA_MEDIA_ID, 0);
		mTitleView = (TextView) findViewById(R.id.media_title_tv);
		mRssButton = (TextView) findViewById(R.id.media_rss_btn);
		mRssButton.setOnClickListener(this);
		// Disabled until a page arrives, since mIsRss is only known from the server's reply.
		mRssButton.setEnabled(false);
		findViewById(R.id.media_back_btn).setOnClickListener(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mAdapter = new YmkkListItemAdapter();
		mAdapter.init(metric.widthPixels);
		mListView = (XRecyclerView) findViewById(R.id.fragment_list);
		mListView.getRecyclerView().setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXRecyclerViewListener(this);
		mListView.startRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.media_back_btn:
			finish();
			break;
		case R.id.media_rss_btn:
			mRssButton.setEnabled(false);
			// An mIsRss of 0 means not subscribed, so the tap adds; any other value cancels.
			if (mIsRss == 0) {
				new AddYmkkRssAsyncTask(mMediaId, this) {
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						onRssChanged(result, 1);
					}
				}.execute();
			} else {
				new CancelYmkkRssAsyncTask(mMediaId, this) {
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						onRssChanged(result, 0);
					}
				}.execute();
			}
			break;
		default:
			break;
		}
	}

	private void onRssChanged(boolean done, int isRss) {
		// A failed request keeps mIsRss. Either way the button is re-enabled with the text for the
		// current state.
		if (done) {
			mIsRss = isRss;
			setResult(1);
		}
		updateRssButton();
	}

	private void updateRssButton() {
		mRssButton.setEnabled(true);
		mRssButton.setText(mIsRss == 0 ? R.string.ymkk_media_rss_add : R.string.ymkk_media_rss_cancel);
	}

	@Override
	public void onRefresh() {
		mStartSize = 0;
		load();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	@Override
	public void onEmptyViewClicked() {
		onRefresh();
	}

	private void load() {
		if (mTask != null) {
			// A cancelled task does not reach onPostExecute, so a stale page cannot overwrite the
			// adapter or mStartSize.
			mTask.cancel(true);
		}
		mTask = new GetMediaArticleListAsyncTask(mStartSize);
		mTask.execute();
	}

	private class GetMediaArticleListAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private int startSize;
		private JSONObject media;
		private ArrayList<YmkkFeedData> dataList = new ArrayList<YmkkFeedData>();

		GetMediaArticleListAsyncTask(int startSize) {
			this.startSize = startSize;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<NameValuePair> qparams = GetArticalListAsyncTask.userParams(getApplicationContext());
			qparams.add(new BasicNameValuePair("mediaId", String.valueOf(mMediaId)));
			qparams.add(new BasicNameValuePair("start", String.valueOf(startSize)));
			qparams.add(new BasicNameValuePair("size", String.valueOf(GetArticalListAsyncTask.LOADING_SIZE)));
			String result = HttpUtils.httpPost(GetArticalListAsyncTask.API + "getMediaContentList", qparams,
					getApplicationContext());
			if (CommonUtil.handleYmtcResult(result, getApplicationContext()).isError()) {
				return false;
			}
			// A reply without a "list" array also ends in false, through the catch.
			try {
				media = new JSONObject(result);
				dataList = YmkkFeedData.getDataListFromJSONArray(media.getJSONArray("list"));
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mTitleView.setText(media.optString("name"));
				mIsRss = media.optInt("isRss");
				updateRssButton();
				// A startSize of 0 means a refresh, which replaces the list instead of appending
				// to it.
				if (startSize == 0) {
					mAdapter.setData(dataList);
				} else {
					mAdapter.appendData(dataList);
				}
				// For example, a page from offset 20 with 20 items sets the next offset to 40,
				// while an empty page leaves the offset unchanged.
				mStartSize = startSize + dataList.size();
				if (mAdapter.getItemCount() == 0) {
					mListView.updateEmptyView(R.drawable.norecord, getString(R.string.norecord));
				}
			} else if (mAdapter.getItemCount() == 0) {
				// A failure while rows are already shown keeps them and only stops the indicators;
				// the retry view is used only when the list is empty.
				mListView.updateEmptyView(R.drawable.ymkk_network_error, getString(R.string.ymkk_norecord_try_again));
			}
			// Both indicators are stopped whatever the outcome, since the same task serves refresh
			// and load-more.
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
}
