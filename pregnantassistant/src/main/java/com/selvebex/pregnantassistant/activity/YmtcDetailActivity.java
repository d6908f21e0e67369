/*
 * Shows one forum post with its comments below it, and lets the user praise the post or a comment,
 * reply, report a comment, share the post and keep a comment draft. The post comes parcelled from
 * the timeline, or is fetched by id when the activity is opened from the message list or by a push
 * click; either way the comment list is then loaded by GetNewListAsyncTask. Praise, comment,
 * report and fetch requests run on plain worker threads and report back through the main-thread
 * handler with numeric message codes, and the adapter redraws from commentDatas. On back from the
 * timeline, the net praise and comment changes are returned as the activity result.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.YmtcCommentData;
import com.selvebex.pregnantassistant.date.YmtcData;
import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.MultiGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields here are read or written on worker threads as well as on the main thread, for
 * example data, comment_reply_id and commentDatas. UI changes are sent back to the main thread
 * through handler.
 */
public class YmtcDetailActivity extends Activity {
	/**
	 * ListView needs this to equal the number of distinct values getItemViewType returns, and
	 * every such value must lie in 0..count-1. TYPE_TITLE (0) and TYPE_NORMAL (1) meet that.
	 */
	private final static int TYPE_COUNT = 2; // 类型总数
	private static final int TYPE_TITLE = 0;
	private final static int TYPE_NORMAL = 1;
	/**
	 * Not a view type: this value and TYPE_REPORT travel in Message.arg2 of handler message 6 to
	 * pick the action for the tapped comment.
	 */
	private static final int TYPE_REPLY = 512315; // 回复
	private static final int TYPE_REPORT = 512316; // 举报
	/**
	 * The placeholder comment built when the author filter finds no comments carries this postId.
	 * The item click listener and getView test for it, so that row gets no action bar and shows
	 * only its text.
	 */
	public static final int LZEMPTY_POSTID = -64987; // 楼主为空的标志
	/**
	 * The list the adapter reads. It is pointed at allDatas or at lzDatas themselves, not at
	 * copies, so changes to the target list show up here.
	 */
	private ArrayList<YmtcCommentData> commentDatas = new ArrayList<YmtcCommentData>();
	private ArrayList<YmtcCommentData> allDatas = new ArrayList<YmtcCommentData>();
	private ArrayList<YmtcCommentData> lzDatas = new ArrayList<YmtcCommentData>();
	/**
	 * One request with a very large size and start startSize (0 in this code) asks for the whole
	 * comment list at once, so there is no paging.
	 */
	private static final int pageSize = 99999;
	private int startSize = 0;
	private GetNewListAsyncTask newListAsyncTask;
	private ProgressDialog mProgressDialog;
	private ListView mListView;
	private EditText ymtc_detail_add_bottom_et;
	private TextView ymtc_detail_add_bottom_send;
	private MyClickListener listener;
	/**
	 * -1 sends a top-level comment. A value of 0 or more is added as commentId, making the comment
	 * a reply. It is set by message 6 with TYPE_REPLY and reset after a successful send.
	 */
	private int comment_reply_id = -1;
	/**
	 * Taken from the "type" intent extra. Only TYPE_FROM_TIMELINE and TYPE_FROM_MESSAGE select a
	 * loading path in initIntent, and only TYPE_FROM_TIMELINE makes onBackPressed return counters.
	 */
	private int type = TYPE_FROM_TIMELINE;
	public static final int TYPE_FROM_TIMELINE = 598126; // 主页时间线
	public static final int TYPE_FROM_MESSAGE = 598127; // 消息列表
	public static final int TYPE_FROM_PUSH = 598128; // push列表
	
	private YmtcDetailAdapter adapter;
	/**
	 * Net praise and comment changes made on this screen. Praising adds 1 and un-praising
	 * subtracts 1, so praise then un-praise nets 0. They are sent to the timeline on back so it
	 * can patch the row at index.
	 */
	private int rating_increment = 0;
	private int comment_increment = 0;
	/**
	 * The post's row index in the calling timeline list, echoed back unchanged in the result
	 * intent.
	 */
	private int index = 0;
	private YmtcData data = new YmtcData();
	private ImageView ymtc_detail_louzhu_ib;
	private boolean isLz = false;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * List position (header row included, so comment rows start at 1) whose reply/report bar was
	 * last opened by a row tap. -1 means none.
	 */
	private int lastClickId = -1;
	/**
	 * Set before the post praise request starts and cleared on the main thread when it ends, so a
	 * second tap on the post's praise area during a request does nothing.
	 */
	private boolean isRatingPost = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_detail);
		// Placeholders for loading, empty URI and failure, memory and disk caching, and exact
		// scaling. These options are shared by the header image and every grid image.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.image_empty)
				.showImageOnFail(R.drawable.image_error).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Views and the adapter must exist before initIntent, because initIntent may start a load
		// whose result calls adapter.notifyDataSetChanged(). initLastValue comes last so that a
		// saved draft fills the comment box.
		initViews();
		initDialog();
		initIntent();
		initLastValue();
	}

	/**
	 * Restores the unsent comment text that onDestroy saves. An empty saved value leaves the box
	 * blank.
	 */
	private void initLastValue() {
		String body = UiConfig.getYmtcLastCommentBody();
		if (!TextUtils.isEmpty(body)) {
			ymtc_detail_add_bottom_et.setText(body);
		}
	}

	/**
	 * The dialog cannot be dismissed by touch or by the default cancel handling. onBackPressed
	 * dismisses it by hand instead of leaving the screen.
	 */
	private void initDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.ymtc_ratinging));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void initViews() {
		listener = new MyClickListener();
		findViewById(R.id.ymtc_detail_back_ib).setOnClickListener(listener);
		findViewById(R.id.ymtc_detail_right_ib).setOnClickListener(listener);
		ymtc_detail_add_bottom_send = (TextView) findViewById(R.id.ymtc_detail_add_bottom_send);
		ymtc_detail_add_bottom_send.setOnClickListener(listener);
		ymtc_detail_add_bottom_et = (EditText) findViewById(R.id.ymtc_detail_add_bottom_et);
		mListView = (ListView) findViewById(R.id.ymtc_detail_listview);

		adapter = new YmtcDetailAdapter();
		mListView.setAdapter(adapter);
		
		findViewById(R.id.ymtc_detail_top_ly).setOnClickListener(listener);
		ymtc_detail_louzhu_ib = (ImageView) findViewById(R.id.ymtc_detail_louzhu_ib);
		ymtc_detail_louzhu_ib.setOnClickListener(listener);
		// Position 0 is the post header and is ignored. Comment rows map to commentDatas at
		// position - 1. Tapping a row opens its action bar and closes the one opened before it,
		// and tapping the same row again toggles it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					if (commentDatas.get(position - 1).getPostId() != LZEMPTY_POSTID) {
						// 不是楼主为空的布局
						YmtcDetailViewHolder holder = (YmtcDetailViewHolder) view
								.getTag();
						// 将点击的ID设置为flag
						if (lastClickId != position) {
							// Example: bar open on row 2 and row 3 tapped sets row 2 to false and
							// row 3 to true. The > 0 test skips the initial -1, and position 0 is
							// never stored.
							if (lastClickId > 0) {
								lyMap.put(lastClickId, false);
							}
							lastClickId =position;
							lyMap.put(position, true);
						} else {
							// Unboxing needs a key for this position. getView stores false for
							// every comment row it draws, and a tapped row has always been drawn.
							boolean b = lyMap.get(position);
							if (b) {
								lyMap.put(position, false);
							} else {
								lyMap.put(position, true);
							}
						}
						// Redraw so getView applies the new lyMap value to the bar's visibility.
						adapter.notifyDataSetChanged();

					}
				}
			}
		});
	}

	/**
	 * Id of the post on screen. It is used by share(), set from the parcel, the intent or a push
	 * click, and sent by getValues.
	 */
	private int postId = 0;

	/**
	 * With no "type" extra, typeI is 0, type keeps its default and nothing is fetched, so the
	 * screen shows only the empty header.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		int typeI = intent.getIntExtra("type", 0);
		if (typeI != 0) {
			type = typeI;

			if (type == TYPE_FROM_TIMELINE) {
				Object parcel = intent.getParcelableExtra("data");
				// The timeline may send a post of the other YmtcData class. Its fields are copied
				// into this package's YmtcData, with the post id cast down to int.
				if (parcel instanceof com.selvebex.pregnantassistant.data.YmtcData) {
					// the newer list (ymtc) sends its own post class
					com.selvebex.pregnantassistant.data.YmtcData d = (com.selvebex.pregnantassistant.data.YmtcData) parcel;
					parcel = new YmtcData((int) d.getPostId(), d.getUuid(), d.getContent(), d.getCity(),
							d.getCreateTime(), d.getDeleteTime(), d.isDeleted(), d.isCommented(), d.isRatinged(),
							d.isFired(), d.getRatings(), d.getComments(), d.getPicUrls(), d.getType(),
							d.isRecommend(), d.getButtonName());
				}
				// getParcelableExtra returns null when the extra is absent, and the check below
				// then skips loading. A parcel of any other class fails this cast.
				data = (YmtcData) parcel;
				index = intent.getIntExtra("index", 0);
				if (data != null) {
					postId = data.getPostId();
					getNewList();
				}
			} else if (type == TYPE_FROM_MESSAGE) {
				// The id may come as an int or a long extra. When only a long is present, the int
				// lookup falls back to its default, which is the long value narrowed to int. 0
				// means no id was found, and nothing is loaded.
				postId = intent.getIntExtra("postId", (int) intent.getLongExtra("postId", 0));
				// 判断postId是否为0
				if (postId != 0) {
					getValues(postId);
				} else {
					Log.e("sss","postid===0");
				}
			}
		}

	}

	/**
	 * Fetches one post by id on a new thread. A success whose body contains "postId" goes to
	 * handler message 3, which parses it and then loads the comments. Error types map to toast
	 * messages 11, 12 and 13. An authorization failure clears the stored token, opens
	 * YmtcBindActivity and finishes this screen.
	 */
	private void getValues(final int postId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				NameValuePair pair = new BasicNameValuePair("postId",
						String.valueOf(postId));
				NameValuePair tokenParam = new BasicNameValuePair(
						"oauth_token", UiConfig.getYmtcWxToken());
				values.add(pair);
				values.add(tokenParam);
				String result = HttpUtils.httpPost("https://api.service.example/lightforum/get_post", values, YmtcDetailActivity.this);
				YmtcResultData resultData = CommonUtil.handleYmtcResult(result);
				if (!resultData.isError()) {// 成功
					// A plain text check that the reply holds a post before it is handed to the
					// handler. Otherwise only a log line is written and the screen stays as it is.
					if (result.contains("postId")) {
						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = result;
						handler.sendMessage(message);
					} else {
						Log.e("YmtcDetailActivity","message_body_null");
					}
					
				} else {
					int error_type = resultData.getError_type();
					switch (error_type) {
					case YmtcResultData.ERROR_EMPTY:
					case YmtcResultData.ERROR_UNKNOW:
						handler.sendEmptyMessage(11);
						break;
					case YmtcResultData.ERROR_INPUT:
						handler.sendEmptyMessage(12);
						break;
					case YmtcResultData.ERROR_AUTHORIZED:
						UiConfig.setYmtcWxToken("");
						startActivity(new Intent(YmtcDetailActivity.this,
								YmtcBindActivity.class));
						finish();
						break;
					case YmtcResultData.ERROR_SPAM:
						handler.sendEmptyMessage(13);
						break;
					}
				}

			}
		}).start();
	}

	/**
	 * Closes the soft keyboard that belongs to the comment box's window. It is called when a
	 * comment send starts.
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ymtc_detail_add_bottom_et.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onBackPressed() {
		// While a comment is being sent, the first back press only closes the dialog. The request
		// keeps running and its handler message still arrives.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			if (type == TYPE_FROM_TIMELINE) {
				// Example: praise then un-praise with no comments leaves both counters at 0, so
				// the plain result code tells the timeline nothing changed. Any non-zero counter
				// sends the refresh code with both counters and index.
				if (rating_increment == 0 && comment_increment == 0) {
					setResult(YmtcMainActivity.YMTC_RESULT_CODE_NORMAL);
				} else {
					Intent intent = new Intent(this, YmtcMainActivity.class);
					intent.putExtra("rating_increment", rating_increment);
					intent.putExtra("comment_increment", comment_increment);
					intent.putExtra("index", index);
					setResult(YmtcMainActivity.YMTC_RESULT_CODE_REFRESH, intent);
				}
				super.onBackPressed();
			} else {
				// For other entry types no result is set.
				super.onBackPressed();
				this.finish();
			}
		}

	}

	/**
	 * Share link base; the post id is appended as the query value.
	 */
	final static String shareUrl = "http://www.service.example/pa/lightforum?postId=";

	/**
	 * Opens YmtcShareActivity with the link and the post text as title. It needs both a non-zero
	 * postId and a non-null data, and otherwise only logs.
	 */
	private void share() {
		if (postId != 0) {
			if (data != null) {
				Intent mIntent = new Intent();
				mIntent.putExtra("url", shareUrl + String.valueOf(postId));
				mIntent.putExtra("title", data.getContent());
				mIntent.setClass(getApplicationContext(), YmtcShareActivity.class);
				startActivity(mIntent);
			}else{
				Log.e("YmtcDetailActivity", " postId==0");
			}
		}else{
			Log.e("YmtcDetailActivity", " postId==0");
		}
		
	}

	/**
	 * Checks the network, an empty box and the size limit, then disables send, shows the dialog
	 * and posts on a worker thread. Message 1 (success) or 2 (any non-authorization error)
	 * dismisses the dialog and enables send again.
	 */
	private void createComment() {
		if (!NetWorkHelper.isNetworkConnected(this)) {
			ToastUtils.showMytoast(this, getString(R.string.error_code_5));
		} else {
			final String commentC = ymtc_detail_add_bottom_et.getEditableText()
					.toString();
			if (TextUtils.isEmpty(commentC)) {
				ToastUtils.showMytoast(this, getString(R.string.ymtc_comment_empty));
			} else {

				// The limit counts bytes in the platform default charset (UTF-8 on Android), not
				// characters. 300 ASCII letters pass. 100 Chinese characters at 3 bytes each make
				// 300 and pass, while 101 make 303 and are rejected.
				if (commentC.getBytes().length > 300) {
					ToastUtils.showMytoast(this, getString(R.string.ymtc_comment_toolong));
				} else {
					// Disabling send until the handler replies stops the same text from being
					// submitted twice.
					ymtc_detail_add_bottom_send.setEnabled(false);
					mProgressDialog.show();
					hideInput();
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<NameValuePair> values = new ArrayList<NameValuePair>();
							NameValuePair pair = new BasicNameValuePair("postId",
									String.valueOf(data.getPostId()));
							NameValuePair tokenParam = new BasicNameValuePair(
									"oauth_token", UiConfig.getYmtcWxToken());
							NameValuePair commentBodyParam = new BasicNameValuePair(
									"commentbody", commentC);
							values.add(pair);
							values.add(tokenParam);
							values.add(commentBodyParam);
							// Set by tapping a comment's reply icon. When present, the new comment
							// is sent as a reply to that comment.
							if (comment_reply_id >= 0) {
								NameValuePair commentIdParam = new BasicNameValuePair(
										"commentId", String.valueOf(comment_reply_id));
								values.add(commentIdParam);
							}
							String result = HttpUtils.httpPost("https://api.service.example/lightforum/create_comment",
									values, YmtcDetailActivity.this);
							YmtcResultData resultData = CommonUtil
									.handleYmtcResult(result);
							if (!resultData.isError()) {
								// Clearing the reply target and the saved draft here, before
								// signalling, means the next comment starts as top-level and a
								// later onDestroy with an empty box stores nothing stale.
								comment_reply_id = -1;
								UiConfig.setYmtcLastCommentBody("");
								handler.sendEmptyMessage(1);
							} else {
								int error_type = resultData.getError_type();
								// Empty, unknown, input and spam errors all end in message 2, the
								// same failure toast.
								switch (error_type) {
								case YmtcResultData.ERROR_EMPTY:
								case YmtcResultData.ERROR_UNKNOW:
									handler.sendEmptyMessage(2);
									break;
								case YmtcResultData.ERROR_INPUT:
									handler.sendEmptyMessage(2);
									break;
								// Authorization failure: the token is cleared and the user is sent
								// to rebind. The open dialog is closed by onDestroy when finish
								// takes effect.
								case YmtcResultData.ERROR_AUTHORIZED:
									UiConfig.setYmtcWxToken("");
									startActivity(new Intent(
											YmtcDetailActivity.this,
											YmtcBindActivity.class));
									finish();
									break;
								case YmtcResultData.ERROR_SPAM:
									handler.sendEmptyMessage(2);
									break;
								}
							}

						}
					}).start();
				}
			}
		}

	}

	/**
	 * Loads the full comment list for data's post. onPostExecute rebuilds allDatas and lzDatas and
	 * redraws on the main thread.
	 */
	class GetNewListAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling inside onPreExecute means doInBackground does not run and onPostExecute
			// is not delivered, so the current lists stay as they are.
			if (!NetWorkHelper.isNetworkConnected(YmtcDetailActivity.this)) {
				this.cancel(true);
				ToastUtils.showMytoast(YmtcDetailActivity.this,getString(R.string.error_code_5));
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The request carries size, start, the post id taken from data at run time, and the
			// stored token.
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("postId",
					String.valueOf(data.getPostId()));
			NameValuePair tokenParam = new BasicNameValuePair("oauth_token",
					UiConfig.getYmtcWxToken());
			NameValuePair startParam = new BasicNameValuePair("start",
					String.valueOf(startSize));
			NameValuePair sizeParam = new BasicNameValuePair("size",
					String.valueOf(pageSize));
			values.add(sizeParam);
			values.add(startParam);
			values.add(pair);
			values.add(tokenParam);
			return HttpUtils.httpPost("https://api.service.example/lightforum/get_comment", values,
					YmtcDetailActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The raw body is first classified by CommonUtil.handleYmtcResult. Only a non-error
			// body is parsed as a JSON array of comments.
			YmtcResultData resultData = CommonUtil.handleYmtcResult(result);
			if (!resultData.isError()) {
				try {
					// Fresh lists replace the old ones before parsing. If parsing stops at a bad
					// entry, the entries parsed before it are kept. If the body is not a JSON
					// array, both lists stay empty.
					allDatas = new ArrayList<YmtcCommentData>();
					commentDatas = new ArrayList<YmtcCommentData>();
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);

						// optString returns "" for a missing key, and Integer.valueOf("") throws
						// NumberFormatException. That is caught below and ends the loop at that
						// entry.
						int postId = Integer.valueOf(jsonObject.optString("postId"));
						int commentId = Integer.valueOf(jsonObject
								.optString("commentId"));
						String content = jsonObject.optString("body");
						String nickName = jsonObject.optString("nickname");
						int uuid = Integer.valueOf(jsonObject.optString("uid"));
						String createTime = jsonObject.optString("createTime");
						String deleteTime = jsonObject.optString("deleteTime");
						boolean deleted = Integer.valueOf(jsonObject
								.optString("deleted")) == 0 ? false : true;
						boolean isMyself = Integer.valueOf(jsonObject
								.optString("isSelf")) == 0 ? false : true;
						int ratings = Integer.valueOf(jsonObject
								.optString("praiseCount"));
						// The server may send the literal text "null". Here it becomes an empty
						// name, which hides the reply-target labels in getView, and a commentedId
						// of 0.
						String commentedName = jsonObject.optString(
								"commentedName").equalsIgnoreCase("null") ? ""
								: jsonObject.optString("commentedName");
						int commentedId = Integer.valueOf(jsonObject.optString(
								"commentedId").equalsIgnoreCase("null") ? "0"
								: jsonObject.optString("commentedId"));
						boolean isMyselfRatinged = Integer.valueOf(jsonObject
								.optString("isPraised")) == 0 ? false : true;
						boolean isFired = Integer.valueOf(jsonObject
								.optString("isHot")) == 0 ? false : true;
						// optInt returns 0 when the key is missing or not numeric, so this field
						// never aborts the loop.
						int commentedUid = jsonObject.optInt("commentedUid");
						YmtcCommentData data = new YmtcCommentData(postId,
								commentId, uuid, nickName, content, createTime,
								deleteTime, deleted, isMyself, ratings,
								commentedName, commentedId, isMyselfRatinged,
								isFired,commentedUid);
						allDatas.add(data);
						// commentDatas ends up as the same object as allDatas, so the adapter
						// shows the newly parsed list.
						commentDatas = new ArrayList<YmtcCommentData>();
						commentDatas = allDatas;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			} else {
				int error_type = resultData.getError_type();
				switch (error_type) {
				case YmtcResultData.ERROR_EMPTY:
				case YmtcResultData.ERROR_UNKNOW:
					ToastUtils.showMytoast(getApplicationContext(),getString(R.string.error_code_0));
					break;
				case YmtcResultData.ERROR_INPUT:
					ToastUtils.showMytoast(getApplicationContext(),getString(R.string.error_code_1));
					break;
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(YmtcDetailActivity.this,
							YmtcBindActivity.class));
					finish();
					break;
				case YmtcResultData.ERROR_SPAM:
					ToastUtils.showMytoast(getApplicationContext(),getString(R.string.error_code_1));
					break;
				}

			}
			// Runs after both the success and the error branch, so the list always redraws after a
			// load.
			adapter.notifyDataSetChanged();
			// 重新筛选楼主的评论
			lzDatas = new ArrayList<YmtcCommentData>();
			if (allDatas.size() > 0) {
				for (int i = 0; i < allDatas.size(); i++) {
					YmtcCommentData data = allDatas.get(i);
					if (YmtcDetailActivity.this.data.getUuid() == data.getUuid()) {
						lzDatas.add(data);
					}
				}
			}
		}
	}

	/**
	 * A task still running is cancelled and replaced, so only the newest load updates the lists. A
	 * pending or finished task is simply replaced.
	 */
	private void getNewList() {
		if (newListAsyncTask != null
				&& newListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			newListAsyncTask.cancel(true);
			newListAsyncTask = null;
		}
		newListAsyncTask = new GetNewListAsyncTask();
		newListAsyncTask.execute();
	}

	/**
	 * Toggles the current user's praise on the post. It calls the delete or create praise request
	 * depending on data.isRatinged(), and on success flips the flag, changes the count by one and
	 * updates rating_increment.
	 */
	private void rating() {
		if (isRatingPost) {
			return;
		}
		if (!NetWorkHelper.isNetworkConnected(this)) {
			ToastUtils.showMytoast(this, getString(R.string.error_code_5));
		} else {
			final List<NameValuePair> listValues = new ArrayList<NameValuePair>();
			NameValuePair tokenParam = new BasicNameValuePair("oauth_token",
					UiConfig.getYmtcWxToken());
			NameValuePair postIdParam = new BasicNameValuePair("postId",
					String.valueOf(data.getPostId()));
			listValues.add(tokenParam);
			listValues.add(postIdParam);
			// Set before the thread starts. The runnable posted afterwards clears it whether the
			// request succeeded or failed.
			isRatingPost = true;
			if (data.isRatinged()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = HttpUtils.httpPost(
								"https://api.service.example/lightforum/delete_praise", listValues,
								YmtcDetailActivity.this);
						YmtcResultData resultData = CommonUtil
								.handleYmtcResult(result);
						final boolean success = !resultData.isError();
						// The state change is posted before message 0 is sent, and both sit in the
						// same main-thread queue in that order, so the redraw from message 0
						// already sees the new flag and count.
						handler.post(new Runnable() {
							@Override
							public void run() {
								isRatingPost = false;
								if (success) {
									data.setRatinged(false);
									data.setRatings(data.getRatings() - 1);
									rating_increment--;
								}
							}
						});
						// Every non-authorization error shows the generic toast through message
						// 11.
						if (!success) {
							int error_type = resultData.getError_type();
							switch (error_type) {
							case YmtcResultData.ERROR_EMPTY:
							case YmtcResultData.ERROR_UNKNOW:
								handler.sendEmptyMessage(11);
								break;
							case YmtcResultData.ERROR_INPUT:
								handler.sendEmptyMessage(11);
								break;
							case YmtcResultData.ERROR_AUTHORIZED:
								UiConfig.setYmtcWxToken("");
								startActivity(new Intent(
										YmtcDetailActivity.this,
										YmtcBindActivity.class));
								finish();
								break;
							case YmtcResultData.ERROR_SPAM:
								handler.sendEmptyMessage(11);
								break;
							}
						}
						handler.sendEmptyMessage(0);
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = HttpUtils.httpPost(
								"https://api.service.example/lightforum/create_praise", listValues,
								YmtcDetailActivity.this);
						YmtcResultData resultData = CommonUtil
								.handleYmtcResult(result);
						final boolean success = !resultData.isError();
						handler.post(new Runnable() {
							@Override
							public void run() {
								isRatingPost = false;
								if (success) {
									data.setRatinged(true);
									data.setRatings(data.getRatings() + 1);
									rating_increment++;
								}
							}
						});
						if (!success) {
							int error_type = resultData.getError_type();
							switch (error_type) {
							case YmtcResultData.ERROR_EMPTY:
							case YmtcResultData.ERROR_UNKNOW:
								handler.sendEmptyMessage(11);
								break;
							case YmtcResultData.ERROR_INPUT:
								handler.sendEmptyMessage(11);
								break;
							case YmtcResultData.ERROR_AUTHORIZED:
								UiConfig.setYmtcWxToken("");
								startActivity(new Intent(
										YmtcDetailActivity.this,
										YmtcBindActivity.class));
								finish();
								break;
							case YmtcResultData.ERROR_SPAM:
								handler.sendEmptyMessage(11);
								break;
							}
						}
						handler.sendEmptyMessage(0);
					}
				}).start();
			}			
		}

	}

	/**
	 * Toggles praise on one comment. position indexes commentDatas directly (getView passes
	 * position - 1). The comment object is captured now, so the update still reaches it if
	 * commentDatas is later pointed at the other list.
	 */
	private void rating(final int position) {
		if (!NetWorkHelper.isNetworkConnected(this)) {
			ToastUtils.showMytoast(this, getString(R.string.error_code_5));
		} else {
			final List<NameValuePair> listValues = new ArrayList<NameValuePair>();
			NameValuePair tokenParam = new BasicNameValuePair("oauth_token",
					UiConfig.getYmtcWxToken());
			NameValuePair postIdParam = new BasicNameValuePair("postId",
					String.valueOf(data.getPostId()));
			NameValuePair commentIdParam = new BasicNameValuePair("commentId",
					String.valueOf(commentDatas.get(position).getCommentId()));
			listValues.add(tokenParam);
			listValues.add(postIdParam);
			listValues.add(commentIdParam);
			final YmtcCommentData commentData = commentDatas.get(position);
			// Chooses delete or create from the comment's flag at tap time, and sends the
			// comment's id with the post id.
			if (commentData.isMyselfRatinged()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = HttpUtils.httpPost(
								"https://api.service.example/lightforum/delete_praise", listValues,
								YmtcDetailActivity.this);
						YmtcResultData resultData = CommonUtil
								.handleYmtcResult(result);
						if (!resultData.isError()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The flag is checked again before changing it, so two
									// successful replies from quick double taps change the count
									// only once.
									if (commentData.isMyselfRatinged()) {
										commentData.setMyselfRatinged(false);
										commentData.setRatings(
												commentData.getRatings() - 1);
									}
								}
							});
						} else {
							int error_type = resultData.getError_type();
							switch (error_type) {
							case YmtcResultData.ERROR_EMPTY:
							case YmtcResultData.ERROR_UNKNOW:
								handler.sendEmptyMessage(11);
								break;
							case YmtcResultData.ERROR_INPUT:
								handler.sendEmptyMessage(11);
								break;
							case YmtcResultData.ERROR_AUTHORIZED:
								UiConfig.setYmtcWxToken("");
								startActivity(new Intent(
										YmtcDetailActivity.this,
										YmtcBindActivity.class));
								finish();
								break;
							case YmtcResultData.ERROR_SPAM:
								handler.sendEmptyMessage(11);
								break;
							}
						}
						handler.sendEmptyMessage(0);
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = HttpUtils.httpPost(
								"https://api.service.example/lightforum/create_praise", listValues,
								YmtcDetailActivity.this);
						YmtcResultData resultData = CommonUtil
								.handleYmtcResult(result);
						if (!resultData.isError()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!commentData.isMyselfRatinged()) {
										commentData.setMyselfRatinged(true);
										commentData.setRatings(
												commentData.getRatings() + 1);
									}
								}
							});
						} else {
							int error_type = resultData.getError_type();
							switch (error_type) {
							case YmtcResultData.ERROR_EMPTY:
							case YmtcResultData.ERROR_UNKNOW:
								handler.sendEmptyMessage(11);
								break;
							case YmtcResultData.ERROR_INPUT:
								handler.sendEmptyMessage(11);
								break;
							case YmtcResultData.ERROR_AUTHORIZED:
								UiConfig.setYmtcWxToken("");
								startActivity(new Intent(
										YmtcDetailActivity.this,
										YmtcBindActivity.class));
								finish();
								break;
							case YmtcResultData.ERROR_SPAM:
								handler.sendEmptyMessage(11);
								break;
							}
						}
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		}
	}

	/**
	 * Keyed by list position (header included). true means that comment row's reply/report bar is
	 * visible. getView adds false for each comment row it draws.
	 */
	private Map<Integer,Boolean> lyMap = new HashMap<Integer,Boolean>();
	/**
	 * Created on the main thread, so handleMessage runs there. Codes: 0 redraws; 1 and 2 end a
	 * comment send; 3 carries fetched post JSON; 5 re-enables send with an error toast; 6 is a
	 * reply or report tap; 7 and 8 end a report; 11 to 13 are error toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1: // 评论成功
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// A successful comment counts toward the result, marks the post commented and
				// reloads the list. setSelection runs before that load completes, so it uses the
				// current list size.
				comment_increment++;
				data.setComments(data.getComments() + 1);
				data.setCommented(true);
				getNewList();
				ymtc_detail_add_bottom_send.setEnabled(true);
				mListView.setSelection(commentDatas.size() - 1);
				ymtc_detail_add_bottom_et.setHint("");
				ymtc_detail_add_bottom_et.setText("");
				break;
			case 2: // 评论失败
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showMytoast(YmtcDetailActivity.this,getString(R.string.error_code_1));
				ymtc_detail_add_bottom_send.setEnabled(true);
				break;
			case 3:// 获取新的信息
				// The reply is an array; only its first element is read as the post. The new
				// YmtcData replaces data, and getNewList then loads comments with this post's id.
				String result = (String) msg.obj;
				JSONArray array;
				try {
					array = new JSONArray(result);
					JSONObject jsonObject = array.getJSONObject(0);
					int postId = Integer.valueOf(jsonObject.optString("postId"));
					String content = jsonObject.optString("body");
					int ratings = Integer.valueOf(jsonObject.optString("praiseCount"));
					int comments = Integer.valueOf(jsonObject.optString("commentCount"));
					String uidS = jsonObject.optString("uid");
					int uuid = 0;
					// An empty or literal "null" uid leaves uuid at 0 instead of throwing.
					if(!TextUtils.isEmpty(uidS) && !uidS.equalsIgnoreCase("null"))
						uuid = Integer.valueOf(uidS);
					String city = jsonObject.optString("cityName");
					String createTime = jsonObject.optString("createTime");
					String deleteTime = jsonObject.optString("deleteTime");
					boolean deleted = Integer.valueOf(jsonObject
							.optString("deleted")) == 0 ? false : true;
					boolean commented = jsonObject.optInt("isComment") == 0 ? false
							: true;
					boolean ratinged = jsonObject.optInt("isPraise") == 0 ? false
							: true;
					boolean fired = jsonObject.optInt("isHot") == 0 ? false
							: true;
					String picUrls = jsonObject.optString("imageUrl");
					// type picks the header layout in getView: 0 is text with an image grid, 1 is
					// a single image from a JSON list, 2 is one bare image URL.
					int type = Integer.valueOf(jsonObject.optString("type"));
					boolean isRecommnd = jsonObject.optInt("isRecommend") == 0 ? false : true;
					String buttnoName = jsonObject.optString("buttonName");
					
					data = new YmtcData(postId, uuid, content, city, createTime,
							deleteTime, deleted, commented, ratinged, fired,
							ratings, comments, picUrls,type,isRecommnd,buttnoName);
					getNewList();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
				
			case 5:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ymtc_detail_add_bottom_send.setEnabled(true);
				ToastUtils.showMytoast(YmtcDetailActivity.this,getString(R.string.error_code_3));
				break;
			// arg1 holds the comment's index in commentDatas and arg2 holds the action. The redraw
			// first applies any lyMap change made by the tap.
			case 6:
				adapter.notifyDataSetChanged();
				final int postion = msg.arg1;
				int type = msg.arg2;
				switch (type) {
				case TYPE_REPLY:// 回复
					// The index came from an earlier draw. The size check avoids reading past a
					// list that has since been replaced or shortened.
					if (commentDatas.size() > postion) {
						comment_reply_id = commentDatas.get(postion)
								.getCommentId();
						// The hint shows who is being answered: the post author, the user's own
						// comment marked as self, or another commenter's nickname.
						if (data.getUuid() == commentDatas.get(postion).getUuid()) {
							ymtc_detail_add_bottom_et.setHint("回复 楼主:");
						} else {
							if (commentDatas.get(postion).isMyself()) {
								ymtc_detail_add_bottom_et.setHint("回复 "
										+ commentDatas.get(postion).getNickname()
										+ "(自己):");
							} else {
								ymtc_detail_add_bottom_et.setHint("回复 "
										+ commentDatas.get(postion).getNickname()
										+ ":");
							}
						}
					}
					break;
				case TYPE_REPORT:// 举报
					// The report runs on a worker thread and reads the comment id from
					// commentDatas there. A success whose body contains "result" shows the success
					// toast (8), and anything else shows the failure toast (7).
					if (!NetWorkHelper.isNetworkConnected(YmtcDetailActivity.this)) {
						ToastUtils.showMytoast(YmtcDetailActivity.this,getString(R.string.error_code_5));
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<NameValuePair> listValues = new ArrayList<NameValuePair>();
								NameValuePair pair = new BasicNameValuePair(
										"postId",
										String.valueOf(data.getPostId()));
								NameValuePair tokenParam = new BasicNameValuePair(
										"oauth_token",
										UiConfig.getYmtcWxToken());
								NameValuePair commentIdParam = new BasicNameValuePair(
										"commentId",
										String.valueOf(commentDatas.get(postion)
												.getCommentId()));
								listValues.add(pair);
								listValues.add(tokenParam);
								listValues.add(commentIdParam);
								String result = HttpUtils.httpPost(
										"https://api.service.example/lightforum/report_message",
										listValues, YmtcDetailActivity.this);
								YmtcResultData resultData = CommonUtil
										.handleYmtcResult(result);
								if (!resultData.isError()) {
									if (result.contains("result")) {
										handler.sendEmptyMessage(8);
									} else {
										handler.sendEmptyMessage(7);
									}

								} else {
									int error_type = resultData.getError_type();
									switch (error_type) {
									case YmtcResultData.ERROR_EMPTY:
									case YmtcResultData.ERROR_UNKNOW:
										handler.sendEmptyMessage(7);
										break;
									case YmtcResultData.ERROR_INPUT:
										handler.sendEmptyMessage(7);
										break;
									case YmtcResultData.ERROR_AUTHORIZED:
										UiConfig.setYmtcWxToken("");
										startActivity(new Intent(
												YmtcDetailActivity.this,
												YmtcBindActivity.class));
										finish();
										break;
									case YmtcResultData.ERROR_SPAM:
										handler.sendEmptyMessage(7);
										break;
									}
								}

							}
						}).start();
					}

					break;
				default:
					break;
				}
				
				break;
			case 7:
				// 举报失败
				ToastUtils.showMytoast(YmtcDetailActivity.this,getString(R.string.error_code_4));
				break;
			case 8:
				// 举报成功
				ToastUtils.showMytoast(YmtcDetailActivity.this,getString(R.string.report_success));
				break;
			case 11:
				ToastUtils.showMytoast(getApplicationContext(),getString(R.string.error_code_0));
				break;
			case 12:
				ToastUtils.showMytoast(getApplicationContext(),getString(R.string.error_code_1));
				break;
			case 13:
				ToastUtils.showMytoast(getApplicationContext(),getString(R.string.error_code_1));
				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics and push tracking are tied to the visible period of this screen, paired with
		// the calls in onPause.
		MobclickAgent.onResume(this);
		/* TPush:页面开始时调用 */
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Log.e("YmtcDetailActivity", "onResumeXGPushClickedResult:" + click);
		// A push click returns custom content as JSON. Only type "protocol" is handled.
		if (click != null) {
			String customC = click.getCustomContent();
			//打印内容查看是否在这里
			Log.e("YmtcDetailActivity_PUSH", customC);
			try {
				JSONObject jsonObject = new JSONObject(customC);
				String typeS = jsonObject.optString("type");
				if (!TextUtils.isEmpty(typeS)) {
					if(typeS.equals("protocol")){
						String valueS = jsonObject.optString("protocol");
						//判断 valueS 是否是这个字段
						if (!TextUtils.isEmpty(valueS)) {
							// The text from index 9 must start with "lfm". The number between the
							// first '=' and the first '&' is a push kind, where 100 logs an
							// analytics event. The text after the last '=' is the post id.
							// Example: "abcdefghilfm?k=100&p=57" gives kind 100 and loads post 57
							// through getValues.
							if(valueS.startsWith("lfm", 9)){
								int type_one = Integer.valueOf(valueS.substring(valueS.indexOf("=")+1, valueS.indexOf("&")));
								if (type_one == 100) {
									MobclickAgent.onEvent(this, "push_ymtc");
								} 
								postId = Integer.valueOf(valueS.substring(valueS.lastIndexOf("=")+1, valueS.length()));
								getValues(postId);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Closes the visible period opened in onResume for analytics and push tracking.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		/* TPush:页面停止时调用 */
		XGPushManager.onActivityStoped(this);
	}

	/**
	 * Holds one comment row's views. nickname_f is the author label. nickname_c and nickname_b
	 * appear only when the comment replies to someone, and nickname_b names that person. r_ly is
	 * the reply/report bar switched by lyMap.
	 */
	public class YmtcDetailViewHolder {
		TextView ymtc_comment_listitem_nickname_f_tv;
		TextView ymtc_comment_listitem_nickname_c_tv;
		TextView ymtc_comment_listitem_nickname_b_tv;
		TextView ymtc_comment_listitem_time_tv;
		TextView ymtc_comment_listitem_ratings_tv;
		TextView ymtc_comment_listitem_content_tv;
		ImageView ymtc_comment_listitem_ratings_iv;
		ImageView ymtc_comment_listitem_reply_iv;
		ImageView ymtc_comment_listitem_report_iv;
		LinearLayout ymtc_comment_listitem_r_ly;
		LinearLayout ymtc_comment_listitem_ratings_ly;

	}
	/**
	 * Holds the header row's views, reused from the timeline list item layout.
	 */
	private class YmtcDetailBodyViewHolder {
		TextView ymtc_content_tv, ymtc_city_tv, ymtc_ratings_tv,
				ymtc_comments_tv;

		LinearLayout ymtc_comments_ly, ymtc_ratings_ly;
		ImageView ymtc_comments_iv, ymtc_ratings_iv, ymtc_content_iv;
		MultiGridView ymtc_gv;
		View ymtc_line_1;
		RelativeLayout ymtc_center_rl;
	}
	/**
	 * Row 0 is always the post header, and rows 1..n show commentDatas[0..n-1]. The two holder
	 * fields are overwritten on each getView call and only serve that call.
	 */
	public class YmtcDetailAdapter extends BaseAdapter {
		YmtcDetailBodyViewHolder bodyViewHolder = null;
		YmtcDetailViewHolder detailViewHolder = null;

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return (position == 0) ? TYPE_TITLE : TYPE_NORMAL;
		}

		@Override
		public int getCount() {
			// The header always counts as one row. Example: 3 comments make 4 rows, and row 2
			// shows commentDatas[1].
			if (commentDatas.isEmpty()) {
				return 1;
			} else {
				return commentDatas.size()+1;
			}
		}

		@Override
		public Object getItem(int position) {
			if (commentDatas.isEmpty()) {
				return data;
			} else {
				if (position == 0) {
					return data;
				}
				return commentDatas.get(position-1);
			}
			
		}

		@Override
		public long getItemId(int position) {
			if (commentDatas.isEmpty()) {
				return data.hashCode();
			} else {
				if (position == 0) {
					return data.hashCode();
				}
				return commentDatas.get(position-1).hashCode();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// ListView passes back only a recycled view of the same type, because of
			// getViewTypeCount and getItemViewType, so the cast of each tag matches its holder.
			if (convertView == null) {
				switch (getItemViewType(position)) {
				case TYPE_TITLE: 
					convertView = View.inflate(YmtcDetailActivity.this,
							R.layout.ymtc_list_listitem, null);
					bodyViewHolder = new YmtcDetailBodyViewHolder();
					bodyViewHolder.ymtc_content_tv = (TextView) convertView
							.findViewById(R.id.ymtc_content_tv);
					bodyViewHolder.ymtc_city_tv = (TextView) convertView
							.findViewById(R.id.ymtc_city_tv);
					bodyViewHolder.ymtc_comments_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comments_tv);
					bodyViewHolder.ymtc_ratings_tv = (TextView) convertView
							.findViewById(R.id.ymtc_ratings_tv);
					bodyViewHolder.ymtc_comments_ly = (LinearLayout) convertView
							.findViewById(R.id.ymtc_comments_ly);
					bodyViewHolder.ymtc_ratings_ly = (LinearLayout) convertView
							.findViewById(R.id.ymtc_ratings_ly);
					bodyViewHolder.ymtc_comments_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_comments_iv);
					bodyViewHolder.ymtc_ratings_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_ratings_iv);
					bodyViewHolder.ymtc_gv = (MultiGridView) convertView
							.findViewById(R.id.ymtc_gv);
					bodyViewHolder.ymtc_content_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_content_iv);
					bodyViewHolder.ymtc_line_1 = (View) convertView
							.findViewById(R.id.ymtc_line_1);
					bodyViewHolder.ymtc_center_rl = (RelativeLayout) convertView
							.findViewById(R.id.ymtc_center_rl);
					convertView.setTag(bodyViewHolder);
					break;
				case TYPE_NORMAL: 
					convertView = View.inflate(YmtcDetailActivity.this,
							R.layout.ymtc_comment_listitem, null);
					detailViewHolder = new YmtcDetailViewHolder();
					detailViewHolder.ymtc_comment_listitem_nickname_f_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_nickname_f_tv);
					detailViewHolder.ymtc_comment_listitem_nickname_c_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_nickname_c_tv);
					detailViewHolder.ymtc_comment_listitem_nickname_b_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_nickname_b_tv);
					detailViewHolder.ymtc_comment_listitem_content_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_content_tv);
					detailViewHolder.ymtc_comment_listitem_time_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_time_tv);
					detailViewHolder.ymtc_comment_listitem_ratings_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_ratings_tv);
					detailViewHolder.ymtc_comment_listitem_ratings_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_comment_listitem_ratings_iv);
					detailViewHolder.ymtc_comment_listitem_reply_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_comment_listitem_reply_iv);
					detailViewHolder.ymtc_comment_listitem_report_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_comment_listitem_report_iv);
					detailViewHolder.ymtc_comment_listitem_r_ly = (LinearLayout) convertView
							.findViewById(R.id.ymtc_comment_listitem_r_ly);
					detailViewHolder.ymtc_comment_listitem_ratings_ly= (LinearLayout) convertView
							.findViewById(R.id.ymtc_comment_listitem_ratings_ly);					
					convertView.setTag(detailViewHolder);
					break;
				}

			} else {
				switch (getItemViewType(position)) {
				case TYPE_TITLE:
					bodyViewHolder = (YmtcDetailBodyViewHolder) convertView
							.getTag();
					break;
				case TYPE_NORMAL: 
					detailViewHolder = (YmtcDetailViewHolder) convertView
							.getTag();
					break;
				}
			}
			switch (getItemViewType(position)) {
			// 第一部分
			case TYPE_TITLE:
				// The header layout is chosen by data.getType(). Any type other than 0, 1 or 2
				// leaves the recycled header as it was.
				if (data != null) {
					switch (data.getType()) {
					case 0:
						bodyViewHolder.ymtc_content_tv.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_content_iv.setVisibility(View.GONE);
						bodyViewHolder.ymtc_line_1.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_gv.setVisibility(View.VISIBLE);

						bodyViewHolder.ymtc_content_tv.setText(data.getContent());
						bodyViewHolder.ymtc_city_tv.setText(data.getCity());
						bodyViewHolder.ymtc_comments_tv.setText(String.valueOf((data
								.getComments())));
						bodyViewHolder.ymtc_ratings_tv.setText(String.valueOf((data
								.getRatings())));
						// 评论
						if (data.isCommented()) {
							bodyViewHolder.ymtc_comments_iv
							.setImageResource(R.drawable.ymtc_comment_true);
						} else {
							bodyViewHolder.ymtc_comments_iv
							.setImageResource(R.drawable.ymtc_comment_false);
						}
						if (data.isFired()) {
							if (data.isRatinged()) {
								bodyViewHolder.ymtc_ratings_iv
								.setImageResource(R.drawable.ymtc_hotrating_true);
							} else {
								bodyViewHolder.ymtc_ratings_iv
								.setImageResource(R.drawable.ymtc_hotrating_false);
							}
						} else if (data.isRatinged()) {
							bodyViewHolder.ymtc_ratings_iv
							.setImageResource(R.drawable.ymtc_rating_true);
						} else {
							bodyViewHolder.ymtc_ratings_iv
							.setImageResource(R.drawable.ymtc_rating_false);
						}
						bodyViewHolder.ymtc_comments_ly
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						bodyViewHolder.ymtc_ratings_ly
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								rating();
							}
						});
						// Text-only posts (no URL string, or the empty JSON list "[]") get at
						// least three lines of text. Posts with images get one, leaving room for
						// the grid.
						String iamgeString = data.getPicUrls();
						if (!TextUtils.isEmpty(iamgeString)) {
							if (iamgeString.equalsIgnoreCase("[]")) {
								bodyViewHolder.ymtc_content_tv.setMinLines(3);
							}else{
								bodyViewHolder.ymtc_content_tv.setMinLines(1);
							}
						} else {
							bodyViewHolder.ymtc_content_tv.setMinLines(3);
						}
						// A new GridAdapter is built on every header bind, parsing the URL string
						// again.
						bodyViewHolder.ymtc_gv
						.setAdapter(new GridAdapter(iamgeString));
						bodyViewHolder.ymtc_gv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int p, long id) {
								// 跳转到全屏显示
								Intent intent = new Intent(
										YmtcDetailActivity.this,
										YmtcPhotoActivity.class);
								// The photo screen receives the tapped index and the whole URL
								// JSON string, which it can index into.
								intent.putExtra("type", YmtcPhotoActivity.TYPE_VIEW);
								intent.putExtra("ID", p);
								intent.putExtra("urls", data.getPicUrls());
								startActivity(intent);
							}
						});
						break;
					case 1:
						bodyViewHolder.ymtc_content_tv.setVisibility(View.GONE);
						bodyViewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_line_1.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_gv.setVisibility(View.GONE);
						
						try {
							// For type 1, picUrls is a JSON array and only its first URL is shown.
							// If it is not valid JSON, the image view is left unchanged.
							JSONArray array = new JSONArray(data.getPicUrls());
							imageLoader.displayImage((String)array.get(0), bodyViewHolder.ymtc_content_iv, options, animateFirstListener);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						bodyViewHolder.ymtc_content_tv.setText(data.getContent());
						// Type 1 shows a fixed source label instead of the city.
						bodyViewHolder.ymtc_city_tv.setText(getString(R.string.ymtc_from_ymtc));
						bodyViewHolder.ymtc_comments_tv.setText(String.valueOf((data
								.getComments())));
						bodyViewHolder.ymtc_ratings_tv.setText(String.valueOf((data
								.getRatings())));
						// 评论
						if (data.isCommented()) {
							bodyViewHolder.ymtc_comments_iv
							.setImageResource(R.drawable.ymtc_comment_true);
						} else {
							bodyViewHolder.ymtc_comments_iv
							.setImageResource(R.drawable.ymtc_comment_false);
						}
						if (data.isFired()) {
							if (data.isRatinged()) {
								bodyViewHolder.ymtc_ratings_iv
								.setImageResource(R.drawable.ymtc_hotrating_true);
							} else {
								bodyViewHolder.ymtc_ratings_iv
								.setImageResource(R.drawable.ymtc_hotrating_false);
							}
						} else if (data.isRatinged()) {
							bodyViewHolder.ymtc_ratings_iv
							.setImageResource(R.drawable.ymtc_rating_true);
						} else {
							bodyViewHolder.ymtc_ratings_iv
							.setImageResource(R.drawable.ymtc_rating_false);
						}
						bodyViewHolder.ymtc_comments_ly
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						bodyViewHolder.ymtc_ratings_ly
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								rating();
							}

						});
						break;
					case 2:
						bodyViewHolder.ymtc_content_tv.setVisibility(View.GONE);
						bodyViewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_line_1.setVisibility(View.GONE);
						bodyViewHolder.ymtc_center_rl.setVisibility(View.GONE);
						bodyViewHolder.ymtc_gv.setVisibility(View.GONE);
						
						// For type 2, picUrls is passed to the image loader as one URL, not as
						// JSON. The counts and text area are hidden.
						imageLoader.displayImage(data.getPicUrls(), bodyViewHolder.ymtc_content_iv, options, animateFirstListener);

						break;
					}

				}
				break;
				// 第二部分
			case TYPE_NORMAL:
				// Makes sure this position has a key, so reading lyMap for the bar visibility and
				// the row tap toggle always finds a value.
				if (!lyMap.containsKey(position) ) {
					lyMap.put(position, false);
				} 
				// The placeholder row from the author filter shows only its message. Names, time,
				// action bar and praise area are hidden, so there is nothing to tap.
				if (commentDatas.get(position-1).getPostId() == LZEMPTY_POSTID) {
					// 假数据
					detailViewHolder.ymtc_comment_listitem_content_tv.setText(commentDatas
							.get(position-1).getContent());
					detailViewHolder.ymtc_comment_listitem_nickname_f_tv.setVisibility(View.INVISIBLE);
					detailViewHolder.ymtc_comment_listitem_nickname_c_tv.setVisibility(View.GONE);
					detailViewHolder.ymtc_comment_listitem_nickname_b_tv.setVisibility(View.GONE);
					detailViewHolder.ymtc_comment_listitem_time_tv.setVisibility(View.INVISIBLE);
					detailViewHolder.ymtc_comment_listitem_r_ly.setVisibility(View.GONE);
					detailViewHolder.ymtc_comment_listitem_ratings_ly.setVisibility(View.INVISIBLE);
				} else {
					detailViewHolder.ymtc_comment_listitem_nickname_f_tv.setVisibility(View.VISIBLE);
					detailViewHolder.ymtc_comment_listitem_time_tv.setVisibility(View.VISIBLE);
					detailViewHolder.ymtc_comment_listitem_r_ly.setVisibility(View.VISIBLE);
					detailViewHolder.ymtc_comment_listitem_ratings_ly.setVisibility(View.VISIBLE);
					
					detailViewHolder.ymtc_comment_listitem_content_tv.setText(commentDatas
							.get(position-1).getContent());

					// The formatted time takes the comment's list index as well as its create
					// time.
					String time = CommonUtil.getYmtcTime(
							position-1,
							commentDatas.get(position-1).getCreateTime());
					String nickName = commentDatas.get(position-1).getNickname();
					String commendName = commentDatas.get(position-1).getCommentedName(); 
					// 如果是楼主
					if (data.getUuid() == commentDatas.get(position-1).getUuid()) {
						detailViewHolder.ymtc_comment_listitem_nickname_f_tv
						.setTextColor(Color.parseColor("#FECE47"));
						detailViewHolder.ymtc_comment_listitem_nickname_f_tv.setText("楼主");
					} else {
						if (commentDatas.get(position-1).isMyself()) {
							detailViewHolder.ymtc_comment_listitem_nickname_f_tv
							.setTextColor(Color.RED);
							detailViewHolder.ymtc_comment_listitem_nickname_f_tv
							.setText(nickName + "(自己)");
						} else {
							detailViewHolder.ymtc_comment_listitem_nickname_f_tv
							.setTextColor(Color.RED);
							detailViewHolder.ymtc_comment_listitem_nickname_f_tv
							.setText(commentDatas.get(position-1).getNickname());
						}
					}
					// Without a replied-to name, the reply labels are hidden. With one, they name
					// the author, the commenter themselves (as their own nickname with a self
					// marker) or the replied-to name.
					if (TextUtils.isEmpty(commendName)) {
						detailViewHolder.ymtc_comment_listitem_nickname_c_tv.setVisibility(View.GONE);
						detailViewHolder.ymtc_comment_listitem_nickname_b_tv.setVisibility(View.GONE);
					}else{
						detailViewHolder.ymtc_comment_listitem_nickname_c_tv.setVisibility(View.VISIBLE);
						detailViewHolder.ymtc_comment_listitem_nickname_b_tv.setVisibility(View.VISIBLE);
						if (commentDatas.get(position-1).getCommentedUid() == data.getUuid()) {
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setTextColor(Color.parseColor("#FECE47"));
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setText("楼主");
						} else if (commentDatas.get(position-1).getCommentedUid() == commentDatas.get(position-1).getUuid()) {
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setTextColor(Color.RED);
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setText(nickName + "(自己)");
						}else{
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setTextColor(Color.RED);
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setText(commendName);
						}
					}
					detailViewHolder.ymtc_comment_listitem_time_tv.setText(time);
					detailViewHolder.ymtc_comment_listitem_ratings_tv
					.setText(String.valueOf(commentDatas.get(position-1).getRatings()));
					// Four icon states: hot or not, each praised or not by the user.
					if (commentDatas.get(position-1).isFired()) {
						if (commentDatas.get(position-1).isMyselfRatinged()) {
							detailViewHolder.ymtc_comment_listitem_ratings_iv
							.setImageResource(R.drawable.ymtc_hotrating_true);
						} else {
							detailViewHolder.ymtc_comment_listitem_ratings_iv
							.setImageResource(R.drawable.ymtc_hotrating_false);
						}
					} else if (commentDatas.get(position-1).isMyselfRatinged()) {
						detailViewHolder.ymtc_comment_listitem_ratings_iv
						.setImageResource(R.drawable.ymtc_rating_true);
					} else {
						detailViewHolder.ymtc_comment_listitem_ratings_iv
						.setImageResource(R.drawable.ymtc_rating_false);
					}
					// Listeners are set again on each bind, so a recycled view always acts on the
					// position it now shows.
					detailViewHolder.ymtc_comment_listitem_ratings_ly
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rating(position-1);
						}
					});
					detailViewHolder.ymtc_comment_listitem_reply_iv
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping reply or report marks the bar closed, and message 6 then
							// redraws, hiding it. The message passes the commentDatas index, not
							// the list position.
							lyMap.put(position, false);
							android.os.Message message = handler.obtainMessage();
							message.what = 6;
							message.arg1 = position-1;
							message.arg2 = TYPE_REPLY;
							handler.sendMessage(message);
						}
					});
					detailViewHolder.ymtc_comment_listitem_report_iv
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							lyMap.put(position, false);
							android.os.Message lyMessage = handler.obtainMessage();
							lyMessage.what = 6;
							lyMessage.arg1 = position-1;
							lyMessage.arg2 = TYPE_REPORT;
							handler.sendMessage(lyMessage); 
						}
					});
					// Unboxing is safe because a key for this position was added at the start of
					// this branch.
					detailViewHolder.ymtc_comment_listitem_r_ly.setVisibility(lyMap.get(position)?View.VISIBLE:View.INVISIBLE);
				}
				break;

			}
			return convertView;
		}

	}
	 

	/**
	 * Handles the static controls: tapping the top bar scrolls to the header, and the other
	 * controls map to back, the author filter, share and send.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ymtc_detail_top_ly:
				mListView.setSelection(0);
				break;
			case R.id.ymtc_detail_back_ib:
				onBackPressed();
				break;
			// The author filter switches commentDatas between allDatas and lzDatas itself. When
			// lzDatas is empty, a placeholder comment with LZEMPTY_POSTID is added to lzDatas. The
			// next load builds a fresh lzDatas without it.
			case R.id.ymtc_detail_louzhu_ib:
				if (isLz) {
					ymtc_detail_louzhu_ib
					.setImageResource(R.drawable.ymtc_louzhu_normal);
					isLz = false;
					commentDatas = new ArrayList<YmtcCommentData>();
					commentDatas = allDatas;
					adapter.notifyDataSetChanged();
				} else {
					ymtc_detail_louzhu_ib
					.setImageResource(R.drawable.ymtc_louzhu_click);
					isLz = true;
					commentDatas = new ArrayList<YmtcCommentData>();
					commentDatas = lzDatas;
					if (commentDatas.isEmpty()) {
						// 添加一个假数据
						YmtcCommentData commentData = new YmtcCommentData(
								LZEMPTY_POSTID, 0, 0, "", getString(R.string.ymtc_lz_empty), "0", "0", false,
								false, 0, "", 0, false, false,0);
						commentDatas.add(commentData);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.ymtc_detail_right_ib:
				share();
				break;
			case R.id.ymtc_detail_add_bottom_send:
				createComment();

				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared list of already faded images is cleared, so images fade in again the next
		// time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		// Dismissing a dialog that is still showing stops its window from outliving the activity.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A non-empty comment box is saved as a draft for initLastValue. An empty one clears any
		// saved draft.
		String comemntBody = ymtc_detail_add_bottom_et.getEditableText().toString();
		if (!TextUtils.isEmpty(comemntBody)) {
			UiConfig.setYmtcLastCommentBody(ymtc_detail_add_bottom_et.getEditableText().toString());
		} else {
			UiConfig.setYmtcLastCommentBody("");
		}
	}

	/**
	 * Shows the post's images in the header grid. The constructor reads a JSON array of URL
	 * strings. An empty argument gives an empty grid, and invalid JSON keeps the URLs read before
	 * the error.
	 */
	class GridAdapter extends BaseAdapter {
		ArrayList<String> urlList = new ArrayList<String>();

		public GridAdapter(String urls) {
			if (!TextUtils.isEmpty(urls)) {
				JSONArray array;
				try {
					array = new JSONArray(urls);
					for (int i = 0; i < array.length(); i++) {
						urlList.add((String) array.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return urlList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return urlList.get(arg0).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 GridViewHolder holder;
			if (convertView == null) {
				// Passing parent with attachToRoot false gives the item the grid's layout params
				// without adding it twice.
				convertView = LayoutInflater.from(YmtcDetailActivity.this).inflate(R.layout.yqrj_piclistitem, parent, false);
				holder =  new GridViewHolder();
				holder.image  = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else{
				holder =  (GridViewHolder) convertView.getTag();
			}
			// Recycled cells are reloaded with this position's URL, using the shared options and
			// fade-in listener.
			imageLoader.displayImage(urlList.get(position), holder.image, options, animateFirstListener);
			return convertView;
		}
		public class GridViewHolder {
	        public ImageView image;
	        
		}

	}
	   /**
	    * Fades an image in over 500 ms the first time its URI finishes loading. The static
	    * synchronized list records URIs already shown, and it is shared by every listener instance
	    * and every image loader callback thread.
	    */
	   private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        // A failed load has no bitmap and is not recorded, so a later successful load of
		        // that URI still fades in.
		        if (loadedImage != null) {
		            ImageView imageView = (ImageView) view;
		            boolean firstDisplay = !displayedImages.contains(imageUri);
		            if (firstDisplay) {
		                FadeInBitmapDisplayer.animate(imageView, 500);
		                displayedImages.add(imageUri);
		            }
		        }
		    }
		}
}
