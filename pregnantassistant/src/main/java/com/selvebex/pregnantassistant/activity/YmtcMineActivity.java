/*
 * Shows the user's own forum posts in a list, lets them add or remove a praise on each post, and
 * opens detail or photo screens when they tap. onCreate builds the image options, wires the views,
 * then starts a worker thread. That thread posts the token with start 0 and size 9999, parses the
 * JSON array into YmtcData objects and hands them to the main-thread handler. The handler swaps in
 * the list the adapter reads and switches between the list and an empty-state image. An
 * authorization error clears the stored token, opens YmtcBindActivity and finishes this screen.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmtcMineActivity extends Activity {
	/**
	 * Message codes for the praise refresh. They only need to differ from the 0 and 1 codes the
	 * handler also switches on.
	 */
	private static final int RATING_CODE = 518316;
	private static final int UNRATING_CODE = 518317;
	private ListView ymtc_mine_list_listview;
	/**
	 * Starts empty so the adapter reports zero rows until the first load. Handler case 0 replaces
	 * this reference outright rather than filling it, and the adapter reads the field on every
	 * call, so it picks up the new list.
	 */
	private ArrayList<YmtcData> ymtcDatas = new ArrayList<YmtcData>();
	private ImageView ymtc_mine_list_norecord_iv;
	private YmtcMineAdapter adapter;
	private ProgressDialog mProgressDialog;
	private MyClickListener listener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set in onCreate before initViews. GridAdapter passes it to every displayImage call.
	 */
	DisplayImageOptions options;
	/**
	 * One listener instance serves every grid image. Its record of shown URLs is static, so it
	 * spans all rows.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_mine);
		// Loading, empty-URI and failure placeholders cover each state of a picture. Memory and
		// disk caching let recycled rows redisplay without a new download.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.image_empty)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.image_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Order matters. The views and adapter must exist before getMineList, because its handler
		// messages call adapter.notifyDataSetChanged and toggle list visibility.
		initViews();
		initDialog();
		getMineList();
	}

	private void getMineList() {
		// Without a connection only a toast appears. No request is made and the list stays empty.
		if (NetWorkHelper.isNetworkConnected(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					NameValuePair pair = new BasicNameValuePair("oauth_token",
							UiConfig.getYmtcWxToken());
					NameValuePair startParam = new BasicNameValuePair("start", "0");
					// Start 0 with size 9999 asks for the whole post history in one page, so there
					// is no paging code.
					NameValuePair sizeParam = new BasicNameValuePair("size", "9999");
					list.add(pair);
					list.add(startParam);
					list.add(sizeParam);
					String res = HttpUtils.httpPost("https://api.pregnancy-forum.example/lightforum/get_post_by_auth", list, YmtcMineActivity.this);
					YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
					if(!ymtcResultData.isError()){
						// A successful reply without the text "postId" sends no message at all.
						// The list and empty-state image then keep their layout visibility.
						if (res.contains("postId")) {
							final ArrayList<YmtcData> parsedDatas = new ArrayList<YmtcData>();
							try {
								// The reply is expected to be a bare JSON array. The check above
								// is a plain substring test, so the parse can still throw.
								JSONArray jsonArray = new JSONArray(res);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									// Numeric fields go through Integer.valueOf(optString(...)). A
									// missing key yields "", which throws NumberFormatException
									// and stops the loop. Posts parsed before that point are still
									// delivered below.
									int postId = Integer.valueOf(jsonObject
											.optString("postId"));
									String content = jsonObject
											.optString("body");
									int ratings = Integer.valueOf(jsonObject
											.optString("praiseCount"));
									int comments = Integer.valueOf(jsonObject
											.optString("commentCount"));
									int uuid = Integer.valueOf(jsonObject
											.optString("uid"));
									String city = jsonObject
											.optString("cityName");
									String createTime = jsonObject
											.optString("createTime");
									String deleteTime = jsonObject
											.optString("deleteTime");
									// deleted is read as a string and parsed, so "0" gives false
									// and "1" gives true. The isX flags use optInt instead, which
									// gives 0, and so false, when the key is absent.
									boolean deleted = Integer.valueOf(jsonObject
											.optString("deleted")) == 0 ? false
											: true;
									boolean commented = jsonObject
											.optInt("isComment") == 0 ? false
											: true;
									boolean ratinged = jsonObject
											.optInt("isPraise") == 0 ? false
											: true;
									boolean fired = jsonObject
											.optInt("isHot") == 0 ? false
											: true;
									String imageUrl = jsonObject
											.optString("imageUrl");
									int type = Integer.valueOf(jsonObject
											.optString("type"));
									boolean recommended = jsonObject
											.optInt("isRecommend") == 0 ? false
											: true;
									String buttonName = jsonObject
											.optString("buttonName");
									YmtcData data = new YmtcData(postId, uuid,
											content, city, createTime,
											deleteTime, deleted, commented,
											ratinged, fired, ratings, comments,
											imageUrl, type, recommended,
											buttonName);
									parsedDatas.add(data);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// Runs even after a caught parse error, so a partly parsed or empty
							// list still reaches handler case 0.
							handler.obtainMessage(0, parsedDatas).sendToTarget();
						}
						
					}else {
						int error_code = ymtcResultData.getError_type();
						// Empty, unknown, input and spam errors all send code 1. That code only
						// shows the empty-state image when nothing has loaded yet.
						switch (error_code) {
						case YmtcResultData.ERROR_EMPTY:
						case YmtcResultData.ERROR_UNKNOW:
							handler.sendEmptyMessage(1);
							break;
						case YmtcResultData.ERROR_INPUT:
							handler.sendEmptyMessage(1);
							break;
						case YmtcResultData.ERROR_AUTHORIZED:
							// Clearing the token before opening the bind screen makes the next
							// request require a new binding.
							UiConfig.setYmtcWxToken("");
							
							startActivity(new Intent(YmtcMineActivity.this,YmtcBindActivity.class));
							YmtcMineActivity.this.finish();
							break;
						case YmtcResultData.ERROR_SPAM:
							handler.sendEmptyMessage(1);
							break;

						default:
							break;
						}
					}
					
				}
			}).start();
		} else {
			ToastUtils.showMytoast(YmtcMineActivity.this,
					getString(R.string.error_code_5));
		}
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
		tools_title_tv.setText(getString(R.string.ymtc_mine));
		ymtc_mine_list_norecord_iv = (ImageView) findViewById(R.id.ymtc_mine_list_norecord_iv);
		ymtc_mine_list_listview = (ListView) findViewById(R.id.ymtc_mine_list_listview);
		adapter = new YmtcMineAdapter();
		ymtc_mine_list_listview.setAdapter(adapter);
		ymtc_mine_list_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Guards against a tap on a row index the current list no longer has.
						if(ymtcDatas.size() > position){
							Intent intent = new Intent(YmtcMineActivity.this,
									YmtcDetailActivity.class);
							intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
							// The item is cast to Parcelable so it goes into the Intent as a
							// parcel for YmtcDetailActivity.
							intent.putExtra("data", (Parcelable) ymtcDatas.get(position));
							startActivity(intent);
						}
					}
				});

	}

	/**
	 * The handler is created while the activity is being constructed on the main thread.
	 * handleMessage therefore runs on the UI thread and may touch views, while the worker threads
	 * only post messages here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj is the parsedDatas list built on the worker thread. After this hand-off
				// only the main thread touches it.
				ymtcDatas = (ArrayList<YmtcData>) msg.obj;
				adapter.notifyDataSetChanged();
				if (ymtcDatas.isEmpty()) {
					ymtc_mine_list_listview.setVisibility(View.GONE);
					ymtc_mine_list_norecord_iv.setVisibility(View.VISIBLE);
				} else {
					ymtc_mine_list_norecord_iv.setVisibility(View.GONE);
					ymtc_mine_list_listview.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			// The praise threads post their item change with handler.post before sending this
			// message. Both enter the same queue with no delay, so the change runs before this
			// redraw.
			case RATING_CODE:
			case UNRATING_CODE:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// A failed load leaves an already shown list in place. Only a still-empty list is
				// swapped for the placeholder.
				if (ymtcDatas.isEmpty()) {
					ymtc_mine_list_listview.setVisibility(View.GONE);
					ymtc_mine_list_norecord_iv.setVisibility(View.VISIBLE);
				} 
				break;
			}
		};
	};

	/**
	 * 监听器
	 */
	class MyClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards lifecycle events to the Umeng analytics agent. Each onResume is paired with
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class YmtcMineAdapter extends BaseAdapter {
		/**
		 * Holder kept as an adapter field and reassigned on every getView call. It only refers to
		 * the row being bound at that moment.
		 */
		YmtcViewHolder viewHolder = null;

		@Override
		public int getCount() {
			return ymtcDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return ymtcDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item id comes from the data object's hashCode.
			return ymtcDatas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated only when the list has no recycled view. Its child lookups are
			// cached in the tag so rebinding skips findViewById.
			if (convertView == null) {
				convertView = View.inflate(YmtcMineActivity.this,
						R.layout.ymtc_list_listitem, null);
				viewHolder = new YmtcViewHolder();
				viewHolder.ymtc_content_tv = (TextView) convertView
						.findViewById(R.id.ymtc_content_tv);
				viewHolder.ymtc_city_tv = (TextView) convertView
						.findViewById(R.id.ymtc_city_tv);
				viewHolder.ymtc_comments_tv = (TextView) convertView
						.findViewById(R.id.ymtc_comments_tv);
				viewHolder.ymtc_ratings_tv = (TextView) convertView
						.findViewById(R.id.ymtc_ratings_tv);
				viewHolder.ymtc_comments_ly = (LinearLayout) convertView
						.findViewById(R.id.ymtc_comments_ly);
				viewHolder.ymtc_ratings_ly = (LinearLayout) convertView
						.findViewById(R.id.ymtc_ratings_ly);
				viewHolder.ymtc_comments_iv = (ImageView) convertView
						.findViewById(R.id.ymtc_comments_iv);
				viewHolder.ymtc_ratings_iv = (ImageView) convertView
						.findViewById(R.id.ymtc_ratings_iv);
				viewHolder.ymtc_gv = (MultiGridView) convertView
						.findViewById(R.id.ymtc_gv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (YmtcViewHolder) convertView.getTag();
			}
			viewHolder.ymtc_content_tv.setText(ymtcDatas.get(position)
					.getContent());
			viewHolder.ymtc_city_tv.setText(ymtcDatas.get(position).getCity());
			viewHolder.ymtc_comments_tv.setText(String
					.valueOf(ymtcDatas.get(position).getComments()));
			viewHolder.ymtc_ratings_tv.setText(String
					.valueOf(ymtcDatas.get(position).getRatings()));
			if (ymtcDatas.get(position).isCommented()) {
				viewHolder.ymtc_comments_iv
						.setImageResource(R.drawable.ymtc_comment_true);
			} else {
				viewHolder.ymtc_comments_iv
						.setImageResource(R.drawable.ymtc_comment_false);
			}
			// isFired picks the hot icon set and isRatinged picks its filled or empty variant. For
			// example, a hot post the user has praised shows ymtc_hotrating_true, and an ordinary
			// unpraised post shows ymtc_rating_false.
			if (ymtcDatas.get(position).isFired()) {
				if (ymtcDatas.get(position).isRatinged()) {
					viewHolder.ymtc_ratings_iv
							.setImageResource(R.drawable.ymtc_hotrating_true);
				} else {
					viewHolder.ymtc_ratings_iv
							.setImageResource(R.drawable.ymtc_hotrating_false);
				}
			} else {
				if (ymtcDatas.get(position).isRatinged()) {
					viewHolder.ymtc_ratings_iv
							.setImageResource(R.drawable.ymtc_rating_true);
				} else {
					viewHolder.ymtc_ratings_iv
							.setImageResource(R.drawable.ymtc_rating_false);
				}
			}

			viewHolder.ymtc_comments_ly
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			// A new click listener is attached on every bind. It captures this row's position, so
			// a recycled view always acts on the post it currently shows.
			viewHolder.ymtc_ratings_ly
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!NetWorkHelper
									.isNetworkConnected(YmtcMineActivity.this)) {
								ToastUtils
										.showMytoast(YmtcMineActivity.this,
												getString(R.string.error_code_5));
								return;
							}
							// Both the add and the remove request send the same token and postId
							// pair. Only the endpoint differs.
							final List<NameValuePair> listValues = new ArrayList<NameValuePair>();
							NameValuePair pair = new BasicNameValuePair(
									"oauth_token", UiConfig.getYmtcWxToken());
							NameValuePair postIdParam = new BasicNameValuePair(
									"postId", String.valueOf(ymtcDatas.get(
											position).getPostId()));
							listValues.add(pair);
							listValues.add(postIdParam);
							// Capturing the object itself means the later update lands on the
							// tapped post even if handler case 0 has swapped the list by then.
							final YmtcData item = ymtcDatas.get(position);
							// The current praise state picks the request. A praised post sends
							// delete_praise, and an unpraised post sends create_praise.
							if (ymtcDatas.get(position).isRatinged()) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										String res = HttpUtils
												.httpPost(
														"https://api.pregnancy-forum.example/lightforum/delete_praise",
														listValues,YmtcMineActivity.this);
										YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
										if(!ymtcResultData.isError()){
											// The change runs on the main thread, because the
											// adapter reads these fields while drawing.
											handler.post(new Runnable() {
												@Override
												public void run() {
													// Rechecking the flag keeps the count from dropping
													// twice if two removals both succeed. For example, a
													// count of 5 becomes 4 once, not 3.
													if(item.isRatinged()){
														item.setRatinged(false);
														item.setRatings(item.getRatings() - 1);
													}
												}
											});
										}else {
											Log.e("YmtcMineActivity", "UNRATING_CODE________error");
											int error_code = ymtcResultData.getError_type();
											switch (error_code) {
											case YmtcResultData.ERROR_AUTHORIZED:
												UiConfig.setYmtcWxToken("");
												
												startActivity(new Intent(YmtcMineActivity.this,YmtcBindActivity.class));
												YmtcMineActivity.this.finish();
												break;

											default:
												break;
											}
										}
										// Sent on success and on failure. A failed request just
										// redraws the row unchanged.
										Message msg = handler
												.obtainMessage();
										msg.what = UNRATING_CODE;
										handler.sendMessage(msg);
									}
								}).start();
							} else {
								new Thread(new Runnable() {

									@Override
									public void run() {
										String res = HttpUtils
												.httpPost(
														"https://api.pregnancy-forum.example/lightforum/create_praise",
														listValues, YmtcMineActivity.this);
										
										YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
										if(!ymtcResultData.isError()){
											handler.post(new Runnable() {
												@Override
												public void run() {
													// Mirror of the removal guard. Only an unpraised
													// item gains the flag and one extra count.
													if(!item.isRatinged()){
														item.setRatinged(true);
														item.setRatings(item.getRatings() + 1);
													}
												}
											});
										}else {
											Log.e("YmtcMineActivity", "RATING_CODE______error");
											int error_code = ymtcResultData.getError_type();
											switch (error_code) {
											case YmtcResultData.ERROR_AUTHORIZED:
												UiConfig.setYmtcWxToken("");
												
												startActivity(new Intent(YmtcMineActivity.this,YmtcBindActivity.class));
												YmtcMineActivity.this.finish();
												break;

											default:
												break;
											}
										}
										Message msg = handler
												.obtainMessage();
										msg.what = RATING_CODE;
										handler.sendMessage(msg);
									}
								}).start();
							}
						}
					});
			// Each bind builds a fresh grid adapter from the post's URL string, so recycled rows
			// never show another post's pictures.
			viewHolder.ymtc_gv.setAdapter(new GridAdapter(ymtcDatas
					.get(position).getPicUrls()));
			viewHolder.ymtc_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int p, long id) {
					Intent intent = new Intent(YmtcMineActivity.this,
							YmtcPhotoActivity.class);
					intent.putExtra("type", YmtcPhotoActivity.TYPE_VIEW);
					intent.putExtra("ID",p);
					// Passes the whole URL string along with the tapped index p, so
					// YmtcPhotoActivity receives the full set and knows where to start.
					intent.putExtra("urls",ymtcDatas.get(position).getPicUrls());
					startActivity(intent);

				}
			});
			return convertView;
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, because image loader callbacks may add to it from any row. It
		 * lives until onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives a null bitmap. The placeholder is then left as is, and the URI
			// is not marked as shown.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first display of a URI fades in over 500 ms. Later binds of the same
				// URI, such as after scrolling, appear at once through SimpleBitmapDisplayer.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class YmtcViewHolder {
		TextView ymtc_content_tv;
		MultiGridView ymtc_gv;
		TextView ymtc_city_tv;
		TextView ymtc_comments_tv;
		TextView ymtc_ratings_tv;
		LinearLayout ymtc_comments_ly;
		LinearLayout ymtc_ratings_ly;
		ImageView ymtc_comments_iv;
		ImageView ymtc_ratings_iv;
	}

	class GridAdapter extends BaseAdapter {
		ArrayList<String> urlList = new ArrayList<String>();

		/**
		 * Expects a JSON array string of URLs. A null or empty string gives an empty grid. An
		 * unparsable string throws in the JSONArray constructor before any URL is added, so that
		 * also leaves the grid empty.
		 */
		public GridAdapter(String urls) {
			boolean empty = TextUtils.isEmpty(urls);
			try {
				if (!empty) {
					JSONArray jsonArray = new JSONArray(urls);
					for (int i = 0; i < jsonArray.length(); i++) {
						urlList.add((String) jsonArray.get(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public Object getItem(int position) {
			return urlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item id is the URL's hashCode, so identical URLs get the same id.
			return urlList.get(position).hashCode();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(YmtcMineActivity.this)
						.inflate(R.layout.yqrj_piclistitem, parent, false);
				holder = new GridViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// Loading runs asynchronously with the shared options. The listener adds the
			// first-time fade.
			imageLoader.displayImage(urlList.get(position), holder.image,
					options, animateFirstListener);
			return convertView;
		}

		public class GridViewHolder {
			public ImageView image;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static set means images fade in again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		// The dialog is dismissed only if it is showing, so no dialog window outlives the
		// activity.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
