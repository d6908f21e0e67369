/*
 * Loads the media list from the server into mMedia, which the adapter renders and each row's
 * subscribe button edits in place. Each tap runs one add or cancel task; when it is done, the new
 * isRss is written into that media's JSON object and the list is redrawn. Tapping a row opens that
 * media's article list for a result, and a result of 1 reloads the whole list from the server.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The media the user can subscribe to, each with its subscribe button; a row opens the media's articles. */
public class SubscribeChannelAddActivity extends Activity {
	/**
	 * Shared by the list task, which rebuilds it, and the adapter. It is only touched on the main
	 * thread, in onPostExecute, onRssChanged and the adapter callbacks.
	 */
	private ArrayList<JSONObject> mMedia = new ArrayList<JSONObject>();
	private MediaAdapter mAdapter = new MediaAdapter();
	private TextView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_channel_add);
		mEmptyView = (TextView) findViewById(R.id.media_empty_tv);
		ListView list = (ListView) findViewById(R.id.media_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SubscribeChannelAddActivity.this, SubscribeChannelArticleListActivity.class);
				// Here id is the media id, because getItemId returns the row's mediaId.
				intent.putExtra(SubscribeChannelArticleListActivity.EXTRA_MEDIA_ID, id);
				startActivityForResult(intent, YmkkArticalActivity.REQUEST_CODE_RSS);
			}
		});
		findViewById(R.id.media_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new GetMediaListAsyncTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; 1 is the result the article list sets after a subscription
		// change.
		if (resultCode == 1) {
			new GetMediaListAsyncTask().execute();
		}
	}

	private class GetMediaListAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return HttpUtils.httpPost(GetArticalListAsyncTask.API + "getMediaList",
					GetArticalListAsyncTask.userParams(getApplicationContext()), getApplicationContext());
		}

		@Override
		protected void onPostExecute(String result) {
			mMedia.clear();
			// The retry text is set first and is replaced by the no-record text only when the
			// reply parses. An empty list can then show whether the load failed or there was
			// simply nothing.
			mEmptyView.setText(R.string.ymkk_norecord_try_again);
			if (!CommonUtil.handleYmtcResult(result, getApplicationContext()).isError()) {
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						mMedia.add(array.getJSONObject(i));
					}
					mEmptyView.setText(R.string.norecord);
				} catch (Exception e) {
					// Drops any rows added before the parse failed, so the empty view with its
					// retry text shows.
					mMedia.clear();
				}
			}
			mEmptyView.setVisibility(mMedia.isEmpty() ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class MediaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMedia.size();
		}

		@Override
		public Object getItem(int position) {
			return mMedia.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mMedia.get(position).optLong("mediaId");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SubscribeChannelAddActivity.this, R.layout.subscribe_channel_listitem, null);
			}
			final JSONObject media = mMedia.get(position);
			((TextView) convertView.findViewById(R.id.media_name_tv)).setText(media.optString("name"));
			((TextView) convertView.findViewById(R.id.media_desc_tv)).setText(media.optString("description"));
			final TextView rss = (TextView) convertView.findViewById(R.id.media_rss_btn);
			// Any isRss other than 0 counts as subscribed and shows the cancel text.
			rss.setText(media.optInt("isRss") == 0 ? R.string.ymkk_media_rss_add : R.string.ymkk_media_rss_cancel);
			// Re-enabled on every bind, because a recycled view may carry the disabled state of
			// another row, and because the redraw in onRssChanged is what undoes the tap's
			// disabling.
			rss.setEnabled(true);
			rss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rss.setEnabled(false);
					// The target state: 0 becomes 1 and is sent as an add; any other value becomes
					// 0 and is sent as a cancel.
					final int isRss = media.optInt("isRss") == 0 ? 1 : 0;
					AsyncTask<Void, Void, Boolean> task = isRss == 1
							? new AddYmkkRssAsyncTask(media.optLong("mediaId"), SubscribeChannelAddActivity.this) {
								protected void onPostExecute(Boolean result) {
									onRssChanged(media, result, isRss);
								}
							} : new CancelYmkkRssAsyncTask(media.optLong("mediaId"), SubscribeChannelAddActivity.this) {
								protected void onPostExecute(Boolean result) {
									onRssChanged(media, result, isRss);
								}
							};
					task.execute();
				}
			});
			return convertView;
		}
	}

	private void onRssChanged(JSONObject media, boolean done, int isRss) {
		// On failure isRss is left as it was, but the redraw still runs, so the button comes back
		// enabled with its old text.
		if (done) {
			try {
				media.put("isRss", isRss);
			} catch (Exception e) {
				// a plain int always goes in
			}
		}
		mAdapter.notifyDataSetChanged();
	}
}
