/*
 * Shows the forum notification list. On creation an AsyncTask posts the stored WeChat token and
 * paging values to the message-line endpoint, parses the returned JSON array into message objects
 * and signals the handler to update the list. Read state is kept in a content provider keyed by
 * message list id. Ids are written there when an item is opened and, during parsing, for messages
 * created before the app install; each resume re-reads the provider to refresh the read flags. An
 * authorization error clears the token and sends the user to the bind screen.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.YmtcMessageData;
import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmtcMessageActivity extends Activity {
	private YmtcMineListAdapter adapter;

	private YmtcMessageAsyncTask ymtcMessageAsyncTask;

	private ListView ymtc_mine_list_listview;
	private ImageView ymtc_mine_list_norecord_iv;

	private MyClickListener listener;

	private ProgressDialog mProgressDialog;

	/**
	 * Replaced by a new list on each successful load; the adapter always reads this field, so it
	 * shows the new list once notified.
	 */
	private ArrayList<YmtcMessageData> messageDatas = new ArrayList<YmtcMessageData>();
	/**
	 * Paging values sent with the request: start 0 and size 99999 ask for up to 99999 entries from
	 * the first one in a single call.
	 */
	private int start = 0;
	private int size = 99999;

	/**
	 * Runs on the main thread. What 0 follows a full load and switches between the list and the
	 * no-record image depending on whether any messages were parsed; what 1 follows a read-state
	 * refresh and only redraws the rows.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (messageDatas.isEmpty()) {
					ymtc_mine_list_listview.setVisibility(View.GONE);
					ymtc_mine_list_norecord_iv.setVisibility(View.VISIBLE);
				} else {
					ymtc_mine_list_norecord_iv.setVisibility(View.GONE);
					ymtc_mine_list_listview.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_message);
		initViews();
		initDialog();
		getMessage();
	}

	/**
	 * A still-running load is cancelled before a new one starts, so only the newest task delivers
	 * results into messageDatas.
	 */
	private void getMessage() {
		if (ymtcMessageAsyncTask != null
				&& ymtcMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			ymtcMessageAsyncTask.cancel(true);
			ymtcMessageAsyncTask = null;
		}
		ymtcMessageAsyncTask = new YmtcMessageAsyncTask();
		ymtcMessageAsyncTask.execute();
	}

	private void initDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.ymtc_loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void initViews() {
		listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.ymtc_noti));

		ymtc_mine_list_norecord_iv = (ImageView) findViewById(R.id.ymtc_mine_list_norecord_iv);
		ymtc_mine_list_listview = (ListView) findViewById(R.id.ymtc_mine_list_listview);
		adapter = new YmtcMineListAdapter();
		ymtc_mine_list_listview.setAdapter(adapter);
		ymtc_mine_list_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							final int position, long id) {
						// Clicks whose position lies beyond the current list are ignored.
						if (messageDatas.size() > position) {
							final int messageListId = messageDatas.get(position).getMessageListId();
							// The provider insert runs on a worker thread, while the row
							// background is cleared immediately rather than waiting for the next
							// refresh to mark it read.
							new Thread(new Runnable() {
								@Override
								public void run() {
									ContentValues values = new ContentValues();
									values.put(
											"messageid",
											messageListId);
									ProviderUtil.addYmtcMessageInfo(getContentResolver(), values);
								}
							}).start();
							view.setBackgroundResource(0);
							Intent intent = new Intent(YmtcMessageActivity.this, YmtcDetailActivity.class);
							// The detail screen is told the post was opened from a notification
							// and which post id to load.
							intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_MESSAGE);
							intent.putExtra("postId", messageDatas.get(position).getPostId());
							startActivity(intent);
						}
					}
				});
	}
	
	private void refresh() {
		// Keeps the current list reference; the worker marks as read every message whose id the
		// provider returns, then posts what 1 so the rows redraw on the main thread.
		final ArrayList<YmtcMessageData> datas = messageDatas;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Integer> integers = ProviderUtil.findYmtcMessageInfo(getContentResolver(), datas);
				for (int i=0;i<datas.size();i++) {
					if(integers.contains(datas.get(i).getMessageListId())){
						datas.get(i).setRead(true);
					}
				}
				handle.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on each resume picks up read marks written when a detail screen was opened
		// from this list.
		refresh();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				YmtcMessageActivity.this.onBackPressed();
				break;

			}

		}

	}

	class YmtcMessageAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// When offline the task is cancelled before doInBackground, so onPostExecute is not
			// delivered; the dialog is closed and an error toast is shown instead.
			if (!NetWorkHelper.isNetworkConnected(YmtcMessageActivity.this)) {
				this.cancel(true);
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showMytoast(YmtcMessageActivity.this,
						getString(R.string.error_code_5));
				return;
			}
			// Dismissing first clears a dialog left showing by an earlier load before showing it
			// for this one.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair oauth_token = new BasicNameValuePair(
					"oauth_token", UiConfig.getYmtcWxToken());
			BasicNameValuePair start = new BasicNameValuePair("start",
					String.valueOf(YmtcMessageActivity.this.start));
			BasicNameValuePair size = new BasicNameValuePair("size",
					String.valueOf(YmtcMessageActivity.this.size));

			list.add(oauth_token);
			list.add(start);
			list.add(size);
			// The raw response string is returned unparsed; error detection and parsing happen in
			// onPostExecute on the main thread.
			String result = HttpUtils.httpPost(
					"https://api.forum.example/lightforum/v2/get_message_line", list,
					YmtcMessageActivity.this);
			return result;
		}

		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// handleYmtcResult decides whether the body is an error. A success body with no
			// messageListId key returns early, leaving the previous list and views untouched.
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(result);
			if (!ymtcResultData.isError()) {
				if (!result.contains("messageListId")) {
					return;
				}
				messageDatas = new ArrayList<YmtcMessageData>();
				try {
					JSONArray jsonArray = new JSONArray(result);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Numeric fields are read with optString and converted with
						// Integer.valueOf.
						int postId = Integer.valueOf(jsonObject.optString("postId"));
						int uid = Integer.valueOf(jsonObject.optString("uid"));
						int messageListId = Integer.valueOf(jsonObject.optString("messageListId"));
						int type = Integer.valueOf(jsonObject.optString("type"));
						int value = 0;
						// The count shown on the row depends on type: 1 and 4 take praiseCount, 2
						// and 3 take commentCount, and any other type keeps 0.
						switch (type) {
						case 1:
						case 4:
							value = Integer.valueOf(jsonObject.optString("praiseCount"));
							break;
						case 2:
						case 3:
							value = Integer.valueOf(jsonObject.optString("commentCount"));
							break;
						}
						String createTime = jsonObject.optString("createTime");
						String postbody = jsonObject.optString("postbody");
						long createTimeL = Long.valueOf(createTime);
						// The install time is converted from milliseconds to seconds before
						// comparing; for example, 1500000100000 becomes 1500000100, so a
						// createTime of 1500000000 is older and its id is stored as read.
						long installTime = UiConfig.getInstallTime() / 1000L;
						YmtcMessageData data = new YmtcMessageData(postId, messageListId, uid, postbody, createTime, type, value);
						// messages older than the install are marked as read
						if(createTimeL < installTime) {
							ContentValues values = new ContentValues();
							values.put(
									"messageid",
									data.getMessageListId());
							ProviderUtil.addYmtcMessageInfo(getContentResolver(), values);
						}
						messageDatas.add(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Read flags are applied after the inserts above, so messages just recorded as
				// older than the install also appear read.
				ArrayList<Integer> integers = ProviderUtil.findYmtcMessageInfo(getContentResolver(), messageDatas);
				for (int i=0;i<messageDatas.size();i++) {
					if(integers.contains(messageDatas.get(i).getMessageListId())){
						messageDatas.get(i).setRead(true);
					}
				}
				handle.sendEmptyMessage(0);
			} else {
				// Only the authorization error is handled. Clearing the token keeps the bind
				// screen from forwarding straight back, and this activity finishes; other errors
				// leave the screen as it was.
				switch (ymtcResultData.getError_type()) {
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					YmtcMessageActivity.this.startActivity(new Intent(
							YmtcMessageActivity.this, YmtcBindActivity.class));
					YmtcMessageActivity.this.finish();
					break;
				}
			}
		}
	}

	class YmtcMineListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return messageDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The message object's hashCode serves as the row id.
			return messageDatas.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			YmtcMineListHolder viewHolder;
			// Views are looked up once per inflated row and cached in its tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = View
						.inflate(YmtcMessageActivity.this,
								R.layout.ymtc_message_listitem, null);
				viewHolder = new YmtcMineListHolder();
				viewHolder.ymtc_mine_listitem_type_tv = (TextView) convertView
						.findViewById(R.id.ymtc_mine_listitem_type_tv);
				viewHolder.ymtc_mine_listitem_count_tv = (TextView) convertView
						.findViewById(R.id.ymtc_mine_listitem_count_tv);
				viewHolder.ymtc_mine_listitem_type_iv = (ImageView) convertView
						.findViewById(R.id.ymtc_mine_listitem_type_iv);
				viewHolder.ymtc_mine_listitem_body_tv = (TextView) convertView
						.findViewById(R.id.ymtc_mine_listitem_body_tv);
				viewHolder.ymtc_mine_listitem_body_ly = (LinearLayout) convertView
						.findViewById(R.id.ymtc_mine_listitem_body_ly);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (YmtcMineListHolder) convertView.getTag();
			}
			// Read rows get the muted palette and unread rows the stronger one; both branches set
			// every color, so a recycled row never keeps the previous row's colors.
			if (messageDatas.get(position).isRead()) {
				viewHolder.ymtc_mine_listitem_body_ly
						.setBackgroundColor(Color.parseColor("#f2edeb"));
				viewHolder.ymtc_mine_listitem_count_tv.setTextColor(Color
						.parseColor("#dbd7d5"));
				viewHolder.ymtc_mine_listitem_body_tv.setTextColor(Color
						.parseColor("#dbd7d5"));
				viewHolder.ymtc_mine_listitem_type_tv.setTextColor(Color
						.parseColor("#dbd7d5"));
			} else {
				viewHolder.ymtc_mine_listitem_body_ly
						.setBackgroundColor(Color.parseColor("#D7D1CD"));
				viewHolder.ymtc_mine_listitem_count_tv.setTextColor(Color
						.parseColor("#B8ACA7"));
				viewHolder.ymtc_mine_listitem_body_tv.setTextColor(Color
						.parseColor("#FFFFFF"));
				viewHolder.ymtc_mine_listitem_type_tv.setTextColor(Color
						.parseColor("#816F69"));
			}
			// Types 1 and 4 use rating icons and types 2 and 3 use comment icons, each in a looked
			// or active variant by read state; any other type leaves the label and icon unchanged.
			switch (messageDatas.get(position).getType()) {
			case 1:
				viewHolder.ymtc_mine_listitem_type_tv
						.setText(getString(R.string.ymtc_ht_bz));
				if (messageDatas.get(position).isRead()) {
					viewHolder.ymtc_mine_listitem_type_iv
					.setImageResource(R.drawable.ymtc_rating_looked);
				} else {
					viewHolder.ymtc_mine_listitem_type_iv
							.setImageResource(R.drawable.ymtc_rating_true);
				}
				break;
			case 2:
				viewHolder.ymtc_mine_listitem_type_tv
						.setText(getString(R.string.ymtc_ht_hf));
				if (messageDatas.get(position).isRead()) {
					viewHolder.ymtc_mine_listitem_type_iv
							.setImageResource(R.drawable.ymtc_comment_looked);
				} else {
					viewHolder.ymtc_mine_listitem_type_iv
							.setImageResource(R.drawable.ymtc_comment_true);
				}
				break;
			case 3:
				viewHolder.ymtc_mine_listitem_type_tv
						.setText(getString(R.string.ymtc_pl_hf));
				if (messageDatas.get(position).isRead()) {
					viewHolder.ymtc_mine_listitem_type_iv
							.setImageResource(R.drawable.ymtc_comment_looked);
				} else {
					viewHolder.ymtc_mine_listitem_type_iv
							.setImageResource(R.drawable.ymtc_comment_true);
				}
				break;
			case 4:
				viewHolder.ymtc_mine_listitem_type_tv
						.setText(getString(R.string.ymtc_pl_bz));
				if (messageDatas.get(position).isRead()) {
					viewHolder.ymtc_mine_listitem_type_iv
							.setImageResource(R.drawable.ymtc_rating_looked);
				} else {
					viewHolder.ymtc_mine_listitem_type_iv
							.setImageResource(R.drawable.ymtc_rating_true);
				}
				break;
			}
			// The count is prefixed with a plus sign, so a value of 3 shows as +3.
			viewHolder.ymtc_mine_listitem_count_tv
					.setText("+"
							+ String.valueOf(messageDatas.get(position)
									.getValues()));
			viewHolder.ymtc_mine_listitem_body_tv
					.setText(String.valueOf(messageDatas.get(position)
							.getContent()));
			return convertView;
		}

		class YmtcMineListHolder {
			TextView ymtc_mine_listitem_type_tv;
			TextView ymtc_mine_listitem_count_tv;
			ImageView ymtc_mine_listitem_type_iv;
			TextView ymtc_mine_listitem_body_tv;
			LinearLayout ymtc_mine_listitem_body_ly;
		}
	}

}
