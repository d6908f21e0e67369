/*
 * Collects the post text and the picked photo URIs, then uploads them in one form POST from a
 * background task. The photo URIs live only in the photos list, which the grid's adapter reads
 * directly, so every add is followed by notifyDataSetChanged. send() checks the text and
 * connectivity on the UI thread, shows a progress dialog and starts CreatePostAsyncTask.
 * onPostExecute dismisses the dialog. On success it sets the refresh result code and finishes; on
 * an authorization error it clears the stored forum token and opens YmtcBindActivity.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布秘密: writes a new forum post, its text and up to 9 photos, and sends it to the server (create_post).
 * The extra "topic" (a topic row's text) starts the text. Posting returns YMTC_RESULT_CODE_REFRESH, back
 * YMTC_RESULT_CODE_NORMAL.
 */
public class YmtcNewActivity extends Activity {
	/**
	 * onActivityResult matches this request code, so only the picker's results add photos.
	 */
	private static final int PICK_PHOTO_REQUEST = 10831;
	/**
	 * Checked before the picker opens. With 9 photos already picked, a tap shows a toast instead.
	 */
	private static final int MAX_PHOTOS = 9;
	private EditText ymtc_new_et;
	private GridView ymtc_new_gv;
	private ArrayList<Uri> photos = new ArrayList<Uri>();
	private PhotoAdapter adapter;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_new);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在发布秘密中，请稍后！");
		mProgressDialog.setCancelable(false);
		ymtc_new_et = (EditText) findViewById(R.id.ymtc_new_et);
		String topic = getIntent().getStringExtra("topic");
		// A preset topic is placed with the cursor at its end, so typing continues after it.
		if (!TextUtils.isEmpty(topic)) {
			ymtc_new_et.setText(topic);
			ymtc_new_et.setSelection(topic.length());
		}
		ymtc_new_gv = (GridView) findViewById(R.id.ymtc_new_gv);
		adapter = new PhotoAdapter();
		ymtc_new_gv.setAdapter(adapter);
		findViewById(R.id.ymtc_new_back_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.ymtc_new_photo_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photos.size() >= MAX_PHOTOS) {
					ToastUtils.showMytoast(YmtcNewActivity.this, getString(R.string.ymtc_new_photo_full));
					return;
				}
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO_REQUEST);
			}
		});
		findViewById(R.id.ymtc_new_send_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a URI, adds nothing.
		if (requestCode == PICK_PHOTO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			photos.add(data.getData());
			adapter.notifyDataSetChanged();
		}
	}

	private void send() {
		// The text is trimmed, so whitespace alone counts as empty and is refused with a toast.
		String body = ymtc_new_et.getText().toString().trim();
		if (TextUtils.isEmpty(body)) {
			ToastUtils.showMytoast(this, getString(R.string.ymtc_new_empty));
		} else if (!NetWorkHelper.isNetworkConnected(this)) {
			ToastUtils.showMytoast(this, getString(R.string.error_code_5));
		} else {
			// The dialog is not cancelable, so the screen stays blocked until onPostExecute
			// dismisses it.
			mProgressDialog.show();
			new CreatePostAsyncTask().execute(body);
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super so the code is in place when the activity finishes.
		setResult(YmtcMainActivity.YMTC_RESULT_CODE_NORMAL);
		super.onBackPressed();
	}

	/** The forum token, or the app account's token where the forum is reached through the newer list. */
	private static String token() {
		String token = UiConfig.getYmtcWxToken();
		// The stored forum token wins. When it is empty, for example after an authorization error
		// cleared it, the account's adding token is used.
		return TextUtils.isEmpty(token) ? UserConfig.getUserData().getAddingToken() : token;
	}

	class CreatePostAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("oauth_token", token()));
			values.add(new BasicNameValuePair("body", params[0]));
			try {
				// Each photo is read fully into memory and sent as Base64 text in its own field,
				// named in pick order. For example, two photos give image0 and image1.
				for (int i = 0; i < photos.size(); i++) {
					InputStream in = getContentResolver().openInputStream(photos.get(i));
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					try {
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					values.add(new BasicNameValuePair("image" + i, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
				}
			} catch (Exception e) {
				Log.e("YmtcNewActivity", "could not read photo for post", e);
				return null;
			}
			return HttpUtils.httpPost("https://api.mamaforum.example/lightforum/create_post", values, YmtcNewActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			YmtcResultData resultData = CommonUtil.handleYmtcResult(result);
			if (!resultData.isError()) {
				setResult(YmtcMainActivity.YMTC_RESULT_CODE_REFRESH);
				finish();
				return;
			}
			switch (resultData.getError_type()) {
			// Clearing the forum token makes token() fall back to the account token on the next
			// post. The user is then sent to the bind screen and this screen closes.
			case YmtcResultData.ERROR_AUTHORIZED:
				UiConfig.setYmtcWxToken("");
				startActivity(new Intent(YmtcNewActivity.this, YmtcBindActivity.class));
				finish();
				break;
			case YmtcResultData.ERROR_EMPTY:
			// Empty and unknown errors share error_code_0. Every other error type shows
			// error_code_1.
			case YmtcResultData.ERROR_UNKNOW:
				ToastUtils.showMytoast(YmtcNewActivity.this, getString(R.string.error_code_0));
				break;
			default:
				ToastUtils.showMytoast(YmtcNewActivity.this, getString(R.string.error_code_1));
				break;
			}
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells are reused, but the image is set on every call so a reused cell
				// shows its own photo.
				convertView = View.inflate(YmtcNewActivity.this, R.layout.yqrj_piclistitem, null);
			}
			((ImageView) convertView.findViewById(R.id.item_grida_image)).setImageURI(photos.get(position));
			return convertView;
		}
	}
}
