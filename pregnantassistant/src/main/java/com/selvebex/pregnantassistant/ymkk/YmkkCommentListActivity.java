/*
 * Shows the first 50 comments of one article and lets the user post a new one. Posting runs
 * AddCommentAsyncTask. On success it clears the box, stores the server's new comment count as the
 * activity result and reloads the list through GetCommentsAsyncTask, which rebuilds mComments for
 * the adapter. Both tasks send the article id read from the intent in onCreate.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of an article (extra artical_content_id) and a box to write one. Leaving after writing
 * hands the article the new count (RESULT_COMMENT_COUNT_CODE with the int extra "number").
 */
public class YmkkCommentListActivity extends Activity implements View.OnClickListener {
	/**
	 * This is 0 when the intent carries no id. Both tasks read it on the background thread.
	 */
	private long mContentId;
	private ArrayList<JSONObject> mComments = new ArrayList<JSONObject>();
	private CommentAdapter mAdapter = new CommentAdapter();
	private TextView mEmptyView;
	private EditText mCommentBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymkk_comment_list);
		mContentId = getIntent().getLongExtra(YmkkArticalActivity.EXTRA_CONTENT_ID, 0);
		((ListView) findViewById(R.id.comment_list)).setAdapter(mAdapter);
		mEmptyView = (TextView) findViewById(R.id.comment_empty_tv);
		mCommentBox = (EditText) findViewById(R.id.comment_box);
		findViewById(R.id.comment_back_btn).setOnClickListener(this);
		findViewById(R.id.comment_send_btn).setOnClickListener(this);
		new GetCommentsAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_back_btn:
			finish();
			break;
		case R.id.comment_send_btn:
			// The text is trimmed first, so a body of only spaces is refused with a toast and no
			// request is sent.
			String body = mCommentBox.getText().toString().trim();
			if (TextUtils.isEmpty(body)) {
				ToastUtils.showMyToastCenter(this, getString(R.string.ymkk_comment_empty));
			} else {
				// The send button is disabled while the post runs so a second tap cannot post
				// twice; the task re-enables it.
				v.setEnabled(false);
				new AddCommentAsyncTask(body, v).execute();
			}
			break;
		default:
			break;
		}
	}

	private class GetCommentsAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> qparams = GetArticalListAsyncTask.userParams(getApplicationContext());
			qparams.add(new BasicNameValuePair("contentId", String.valueOf(mContentId)));
			// Always the first page, with start 0 and size 50, so later comments are not shown.
			qparams.add(new BasicNameValuePair("start", "0"));
			qparams.add(new BasicNameValuePair("size", "50"));
			return HttpUtils.httpPost(GetArticalListAsyncTask.API + "getCommentList", qparams, getApplicationContext());
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before parsing so that a reload never keeps old rows next to new ones.
			mComments.clear();
			if (!CommonUtil.handleYmtcResult(result, getApplicationContext()).isError()) {
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						mComments.add(array.getJSONObject(i));
					}
					// The empty text separates no comments from a failed load. It shows only when
					// the list ends up empty.
					mEmptyView.setText(R.string.ymkk_comment_none);
				} catch (Exception e) {
					mEmptyView.setText(R.string.ymkk_norecord_try_again);
				}
			} else {
				mEmptyView.setText(R.string.ymkk_norecord_try_again);
			}
			mEmptyView.setVisibility(mComments.isEmpty() ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class AddCommentAsyncTask extends AsyncTask<Void, Void, String> {
		private String body;
		private View button;

		AddCommentAsyncTask(String body, View button) {
			this.body = body;
			this.button = button;
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> qparams = GetArticalListAsyncTask.userParams(getApplicationContext());
			qparams.add(new BasicNameValuePair("contentId", String.valueOf(mContentId)));
			qparams.add(new BasicNameValuePair("content", body));
			return HttpUtils.httpPost(GetArticalListAsyncTask.API + "addComment", qparams, getApplicationContext());
		}

		@Override
		protected void onPostExecute(String result) {
			// Re-enabled before anything can fail, so the user can retry after an error toast.
			button.setEnabled(true);
			try {
				// An error reply is thrown into the catch, so it gets the same failure toast as a
				// reply that lacks commentCount.
				if (CommonUtil.handleYmtcResult(result, getApplicationContext()).isError()) {
					throw new IllegalStateException(result);
				}
				int count = new JSONObject(result).getInt("commentCount");
				mCommentBox.setText("");
				Intent data = new Intent();
				data.putExtra(YmkkArticalActivity.EXTRA_COMMENT_NUMBER, count);
				// Each success overwrites the result, so the caller gets the count from the last
				// post.
				setResult(YmkkArticalActivity.RESULT_COMMENT_COUNT_CODE, data);
				// A new list task shows the posted comment, since only the count is read from the
				// reply.
				new GetCommentsAsyncTask().execute();
			} catch (Exception e) {
				ToastUtils.showMyToastCenter(YmkkCommentListActivity.this, getString(R.string.ymkk_comment_failed));
			}
		}
	}

	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mComments.get(position).optLong("commentId");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(YmkkCommentListActivity.this, R.layout.ymkk_comment_listitem, null);
			}
			// The server time is taken as seconds and turned into milliseconds for getYmkkTime.
			// For example, 1500000000 becomes "1500000000000", and a missing time gives "0".
			JSONObject comment = mComments.get(position);
			((TextView) convertView.findViewById(R.id.comment_nickname_tv)).setText(comment.optString("nickname"));
			((TextView) convertView.findViewById(R.id.comment_time_tv)).setText(
					CommonUtil.getYmkkTime(String.valueOf(comment.optLong("time") * 1000)));
			((TextView) convertView.findViewById(R.id.comment_content_tv)).setText(comment.optString("content"));
			return convertView;
		}
	}
}
