/*
 * Shows a paged list of video entries fetched from a server, with pull-to-refresh and load-more
 * driven by the list's listener callbacks. A refresh task requests from offset 0. A load-more task
 * requests from the current list size and appends. Both replace the shared ymkkDatas field, which
 * the adapter reads on every call, and then notify the adapter. Each row shows title, play count,
 * duration, sub-category, a badge for items issued under a day ago, and a collect toggle that
 * writes to a content provider on a worker thread and reports back through the Handler. Tapping a
 * row opens the detail screen, whose result is passed to the host activity's
 * OnTypeChangedListener.
 */
package com.selvebex.pregnantassistant.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmkkDetailActivity;
import com.selvebex.pregnantassistant.activity.YmtcBindActivity;
import com.selvebex.pregnantassistant.date.YmkkData;
import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmkkNewFragment extends Fragment implements XListView.IXListViewListener {
	/**
	 * Page name passed to the analytics agent in onResume and onPause so the two calls pair up.
	 */
	private final String mPageName = "ymkk_new";
	private XListView mListView;
	private YmkkNewAdapter adapter;
	/**
	 * Static, so it is set by newInstance and replaced by the hosting activity in onAttach; the
	 * tasks, dialog and adapter rows all use it as their Context.
	 */
	private static Context mContext;
	/**
	 * The adapter reads this field on every call, so the tasks update the list by assigning a new
	 * list here and then calling notifyDataSetChanged.
	 */
	private ArrayList<YmkkData> ymkkDatas = new ArrayList<YmkkData>();
	private GetNewListAsyncTask newListAsyncTask;
	private GetNextListAsyncTask nextListAsyncTask;
	/**
	 * Offset sent as "start" in each request: reset to 0 by a refresh and set to the current list
	 * size before and after a load-more.
	 */
	private int startSize = 0;
	/**
	 * Number of items requested per page, sent as "size".
	 */
	private static final int pageSize = 30;
	public static boolean isEnd = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView fragment_norecord_iv;
	DisplayImageOptions options;
	/**
	 * One listener instance serves every row, so the fade-in is decided per image URI rather than
	 * per row.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Receives the type chosen on the detail screen; set in onAttach.
	 */
	private OnTypeChangedListener mListener;
	ProgressDialog mProgressDialog;

	/**
	 * Stores the context before the fragment exists; onAttach overwrites it with the activity.
	 */
	public static YmkkNewFragment newInstance(Context context) {
		mContext = context;
		return new YmkkNewFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnTypeChangedListener, or this cast throws
		// ClassCastException.
		mListener = (OnTypeChangedListener) activity;
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics agent times the period the page is
		// visible.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the shared URI list lets images fade in again the next time this screen is
		// built.
		AnimateFirstDisplayListener.displayedImages.clear();
		// Dismissing here keeps a dialog shown by a running task from staying on screen after the
		// fragment is gone.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ymkk_fragment_listview, container, false);
		fragment_norecord_iv = (ImageView) view.findViewById(R.id.fragment_norecord_iv);
		mListView = (XListView) view.findViewById(R.id.fragment_list);
		adapter = new YmkkNewAdapter();
		mListView.setAdapter(adapter);
		// Enables the load-more footer, which calls onLoadMore; pulling down calls onRefresh.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Row thumbnails get loading, empty-URI and failure placeholders, memory and disk caching,
		// and corners rounded with radius 10.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ymkk_loading_video)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.ymkk_empty_video)
		.showImageOnFail(R.drawable.ymkk_error_video).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		 .cacheOnDisk(true)
		 .considerExifParams(true)
		 .displayer(new RoundedBitmapDisplayer(10))
		.build();
		initDialog();
		// Starts the first fetch only after the list and dialog exist, since the tasks use both.
		init();
		return view;
	}

	private void initDialog() {
		// The tasks show and dismiss this dialog, so they rely on it having been built here.
		if(mContext!=null){
			mProgressDialog=new ProgressDialog(mContext);
			mProgressDialog.setMessage(getString(R.string.ymtc_loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10218 is the request code toDetail uses; only result code 10219 on that request is
		// forwarded, and missing type extras default to 0.
		if(requestCode==10218&&resultCode==10219){
			int groupType=data.getIntExtra("groupType", 0);
			int subType=data.getIntExtra("subType", 0);
			String subName=data.getStringExtra("name");
			mListener.onTypeChanged(groupType,subType,subName);
		}
	}
	public void init() {
		// Cancels a refresh that is still running so that only the newest one updates the list.
		if (newListAsyncTask != null
				&& newListAsyncTask
						.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			newListAsyncTask.cancel(true);
			newListAsyncTask = null;
		}
		newListAsyncTask = new GetNewListAsyncTask();
		newListAsyncTask.execute();
	}

	/**
	 * Works like init but for the next page; a running load-more is cancelled first.
	 */
	private void getNextList() {
		if (nextListAsyncTask != null
				&& nextListAsyncTask
						.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			nextListAsyncTask.cancel(true);
			nextListAsyncTask = null;
		}
		nextListAsyncTask = new GetNextListAsyncTask();
		nextListAsyncTask.execute();
	}
	/**
	 * Shows the list in place of the no-record image and swaps in the given list; the adapter
	 * picks it up on notifyDataSetChanged.
	 */
	public void setData(ArrayList<YmkkData> infos){
		fragment_norecord_iv.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		ymkkDatas=infos;
		adapter.notifyDataSetChanged();
	}
	public void setEmpty(){
		mListView.setVisibility(View.GONE);
		fragment_norecord_iv.setVisibility(View.VISIBLE);
	}
	/**
	 * Refresh task: fetches the first page and replaces the whole list with it.
	 */
	class GetNewListAsyncTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<YmkkData> arrayList = new ArrayList<YmkkData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network the task cancels itself, so onPostExecute is not called and the
			// current list stays; the pull-down indicator is stopped here instead.
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				this.cancel(true);
				mListView.stopRefresh();
				ToastUtils.showMytoast(mContext,
						getString(R.string.error_code_5));
			} else {
				// Dismissing before show resets a dialog that another task may still be showing.
				if(mProgressDialog.isShowing())mProgressDialog.dismiss();
				mProgressDialog.show();
				// A refresh always starts from the first item.
				startSize = 0;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair startS = new BasicNameValuePair("start",
					String.valueOf(startSize));
			BasicNameValuePair sizeS = new BasicNameValuePair("size",
					String.valueOf(pageSize));
			list.add(startS);
			list.add(sizeS);
			String res = HttpUtils
					.httpPost(
							"http://api.appserver.example/pregnantAssistant/read/get_reads",
							list, mContext);
			// handleYmtcResult decides whether the raw response is an error; only a non-error
			// response is parsed.
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
			if (!ymtcResultData.isError()) {
				// An empty array leaves arrayList as the empty list it started as, so
				// onPostExecute clears the rows, and message 4 swaps the list for the no-record
				// image.
				if (res.equals("[]")) {
					handler.sendEmptyMessage(4);
				} else {
					try {
						// A fresh list, so a refresh never keeps items from earlier pages.
						arrayList = new ArrayList<YmkkData>();
						JSONArray jsonArray = new JSONArray(res);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							YmkkData data = CommonUtil.getYmkkData(jsonObject);
							// Every item starts uncollected; getYmkkCollectionsState then sets the
							// state from the collections stored in the content provider.
							data.setCollected(false);
							arrayList.add(data);
						}
						arrayList=ProviderUtil.getYmkkCollectionsState(mContext.getContentResolver(), arrayList);
					} catch (JSONException e) {
						// On a parse error the items read so far are kept, but their collected
						// state is not looked up, so they show as uncollected.
						e.printStackTrace();
					}
				}
			} else {
				int error_code = ymtcResultData.getError_type();
				switch (error_code) {
				case YmtcResultData.ERROR_AUTHORIZED:
					// An authorization error clears the stored token, opens the bind screen and
					// closes the host activity; other error types are ignored and the list ends up
					// empty.
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(getActivity(), YmtcBindActivity.class));
					getActivity().finish();
					break;
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mProgressDialog.isShowing())mProgressDialog.dismiss();
			// Replaces the list even when the response was empty or an error, in which case the
			// rows are cleared.
			ymkkDatas =arrayList;
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();

		}

	}
	public interface OnTypeChangedListener{
		public void onTypeChanged(int groupType,int subType,String name);
	}
	/**
	 * Load-more task: builds a new list from a copy of the current items plus the next page, then
	 * swaps it in.
	 */
	class GetNextListAsyncTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<YmkkData> arrayList = new ArrayList<YmkkData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same offline handling as the refresh task, but this stops the load-more footer.
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				this.cancel(true);
				mListView.stopLoadMore();
				ToastUtils.showMytoast(mContext,
						getString(R.string.error_code_5));
			} else {
				if(mProgressDialog.isShowing())mProgressDialog.dismiss();
				mProgressDialog.show();
				// Copies the current rows so the page can be appended without touching the list
				// the adapter is showing; for example, 30 shown rows give start 30, a request for
				// the items from offset 30 onward.
				if (ymkkDatas != null && !ymkkDatas.isEmpty()) {
					startSize = ymkkDatas.size();
					for (YmkkData copyData : ymkkDatas) {
						arrayList.add(copyData);
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair startS = new BasicNameValuePair("start",
					String.valueOf(startSize));
			BasicNameValuePair sizeS = new BasicNameValuePair("size",
					String.valueOf(pageSize));
			list.add(startS);
			list.add(sizeS);
			String res = HttpUtils
					.httpPost(
							"http://api.appserver.example/pregnantAssistant/read/get_reads",
							list, mContext);
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
			if (!ymtcResultData.isError()) {
				if (res.equals("[]")) {
					// An empty page means the end was reached: arrayList still holds the copied
					// rows, so the list is unchanged and message 3 shows an end toast.
					handler.sendEmptyMessage(3);
				} else {
					try {
						JSONArray jsonArray = new JSONArray(res);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							YmkkData data = CommonUtil.getYmkkData(jsonObject);
							data.setCollected(false);
							arrayList.add(data);
						}
						// Looks up the collected state for the whole combined list, including the
						// copied rows.
						arrayList=ProviderUtil.getYmkkCollectionsState(mContext.getContentResolver(), arrayList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				int error_code = ymtcResultData.getError_type();
				switch (error_code) {
				// Same authorization handling as the refresh task; on other errors the copied rows
				// are kept.
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(getActivity(), YmtcBindActivity.class));
					getActivity().finish();
					break;
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mProgressDialog.isShowing())mProgressDialog.dismiss();
			// With 30 rows and a full page of 30, the list becomes 60 and the next request starts
			// at 60.
			ymkkDatas =arrayList;
			if (ymkkDatas != null && !ymkkDatas.isEmpty()) {
				startSize = ymkkDatas.size();
			}
			mListView.stopLoadMore();
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so the collect threads post
	 * here to re-enable the tapped icon, redraw and show a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent after a collection is removed; msg.obj is the icon that was disabled on tap.
			case 1://取消收藏
				View collect_fail = (View) msg.obj;
				collect_fail.setEnabled(true);
				adapter.notifyDataSetChanged();
				ToastUtils.showMytoast(mContext,
						getString(R.string.ymkk_collected_false));
				break;
			case 2://收藏成功
				View collect_success = (View) msg.obj;
				collect_success.setEnabled(true);
				adapter.notifyDataSetChanged();
				ToastUtils.showMytoast(mContext,
						getString(R.string.ymkk_collected_true));
				break;
			// Sent by the load-more task when the next page is empty.
			case 3:
				ToastUtils.showMytoast(getActivity(),
						getString(R.string.ymkk_end));
				break;
			// Sent by the refresh task when the first page is empty.
			case 4:
				mListView.setVisibility(View.GONE);
				fragment_norecord_iv.setVisibility(View.VISIBLE);
				break;
			}

		};
	};

	@Override
	public void onRefresh() {
		init();
	}

	@Override
	public void onLoadMore() {
		getNextList();

	}

	private class YmkkNewAdapter extends BaseAdapter {
		/**
		 * Shared across getView calls and reassigned on each one; the click listeners capture
		 * position, not this holder.
		 */
		YmkkViewHolder viewHolder = null;

		@Override
		public int getCount() {
			return ymkkDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return ymkkDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the item's hash code as its row id.
			return ymkkDatas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.ymkk_new_list_listitem, null);
				viewHolder = new YmkkViewHolder();
				viewHolder.ymkk_viedo_iv = (ImageView) convertView
						.findViewById(R.id.ymkk_viedo_iv);
				viewHolder.ymkk_viedo_new_iv = (ImageView) convertView
						.findViewById(R.id.ymkk_viedo_new_iv);
				viewHolder.ymkk_viedo_title_tv = (TextView) convertView
						.findViewById(R.id.ymkk_viedo_title_tv);
				viewHolder.ymkk_viedo_count_tv = (TextView) convertView
						.findViewById(R.id.ymkk_viedo_count_tv);
				viewHolder.ymkk_viedo_vtime_tv = (TextView) convertView
						.findViewById(R.id.ymkk_viedo_vtime_tv);
				viewHolder.ymkk_subclass_tv = (TextView) convertView
						.findViewById(R.id.ymkk_subclass_tv);
				viewHolder.ymkk_collect_iv = (ImageView) convertView
						.findViewById(R.id.ymkk_collect_iv);
				viewHolder.ymkk_viedo_ly = (RelativeLayout) convertView
						.findViewById(R.id.ymkk_viedo_ly);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (YmkkViewHolder) convertView.getTag();
			}

			viewHolder.ymkk_viedo_title_tv.setText(ymkkDatas.get(position)
					.getTitle());
			viewHolder.ymkk_viedo_count_tv.setText(CommonUtil
					.getYmkkPlayCount(ymkkDatas.get(position).getPlayCount()));
			viewHolder.ymkk_viedo_vtime_tv
					.setText(getYmkkPlayTime(ymkkDatas.get(position)
							.getDuration()));
			// Hidden by default so a recycled row does not keep the badge from an earlier item.
			viewHolder.ymkk_viedo_new_iv.setVisibility(View.GONE);
			// Negative issue times are never marked new.
			if (ymkkDatas.get(position).getIssueTime() >= 0) {
				long nowTime = System.currentTimeMillis();
				long pushTime = ymkkDatas.get(position).getIssueTime();
				long between = (nowTime - pushTime);

				long min = between / 1000 / 60;
				long hour = between / 1000 / 60 / 60;
				// Whole days elapsed; for example, 23 hours is 82,800,000 ms, which divides to 0
				// days and shows the badge, while 25 hours gives 1 and does not.
				long day = between / 1000 / 60 / 60 / 24;
				long week = between / 1000 / 60 / 60 / 24 / 7;
				long month = between / 1000 / 60 / 60 / 24 / 30;
				// A future issue time gives a negative difference and is not marked new.
				if (between >= 0) {
					if (day == 0) {// 一天内推送为新
						viewHolder.ymkk_viedo_new_iv.setVisibility(View.VISIBLE);
					}

				}
			}
			imageLoader.displayImage(ymkkDatas.get(position).getPicUrl(), viewHolder.ymkk_viedo_iv,
					options,
					animateFirstListener);
			String subType = ymkkDatas.get(position).getSubName();
			viewHolder.ymkk_subclass_tv.setText(subType);
			viewHolder.ymkk_viedo_ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toDetail(position);
				}
			});
			// The icon is set on every bind because rows are recycled.
			if(ymkkDatas.get(position).isCollected()){
				viewHolder.ymkk_collect_iv.setImageResource(R.drawable.ymkk_collected);
			}else{
				viewHolder.ymkk_collect_iv.setImageResource(R.drawable.ymkk_collect);
			}
			viewHolder.ymkk_collect_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// The icon stays disabled until the handler re-enables it, so a second tap
					// cannot start another provider write while one runs.
					v.setEnabled(false);
					final YmkkData item = ymkkDatas.get(position);
					if(item.isCollected()){
						//取消收藏
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Provider writes run off the main thread; the item's flag is
								// updated there too, and the handler then redraws.
								ProviderUtil.deleteYmkkCollection(mContext.getContentResolver(), String.valueOf(item.getId()));
								item.setCollected(false);
		                    	Message msg=handler.obtainMessage(1,v);
		                    	handler.sendMessage(msg);
							}
						}).start();
						
					}else{
						//收藏
						new Thread(new Runnable() {
							
							@Override
							public void run() {
		                    	ProviderUtil.addYmkkCollection(mContext.getContentResolver(), item);
		                    	item.setCollected(true);
		                    	Message msg=handler.obtainMessage(2,v);
		                    	handler.sendMessage(msg);
							}
						}).start();
					}
				}
			});
			return convertView;
		}

		/**
		 * Opens the detail screen for the row's item with request code 10218, which
		 * onActivityResult checks.
		 */
		private void toDetail(int position) {
			Intent detailIntent = new Intent(mContext,
					YmkkDetailActivity.class);
			detailIntent.putExtra("type",
					YmkkDetailActivity.YMKK_DETAIL_TYPE_HAS_LINK);

			detailIntent.putExtra("ymkkdata",
					(Parcelable) ymkkDatas.get(position));
			startActivityForResult(detailIntent,10218);

		}

		private class YmkkViewHolder {
			ImageView ymkk_viedo_iv;
			ImageView ymkk_collect_iv;
			ImageView ymkk_viedo_new_iv;
			RelativeLayout ymkk_viedo_ly;
			TextView ymkk_viedo_title_tv;
			TextView ymkk_viedo_count_tv;
			TextView ymkk_viedo_vtime_tv;
			TextView ymkk_subclass_tv;
		}
	}
	/**
	 * Formats a duration in milliseconds as a clock time in GMT so no zone offset is added; for
	 * example, 90,000 gives "01:30" and 3,725,000 gives "01:02:05", while a negative duration
	 * gives a fixed placeholder text.
	 */
	private String getYmkkPlayTime(long duration) {
		String time = "未知";
		if (duration >= 0) {
			SimpleDateFormat sdf;
			// A duration of one hour or more adds the hours field.
			if(duration>=(1000*60*60)){
				sdf=new SimpleDateFormat("HH:mm:ss");
			}else{
				sdf=new SimpleDateFormat("mm:ss");
			}
			TimeZone time_zone = java.util.TimeZone.getTimeZone("GMT+00:00");
			sdf.setTimeZone(time_zone);
			time = sdf.format(duration);
		}
		return time;
	}
	/**
	 * Scrolls the list back to the first row.
	 */
	public void toTop(){
		 mListView.setSelection(0);
	}
	/**
	 * Fades in each image URI only on its first completed load; the static synchronized list is
	 * shared across all rows and instances and is cleared in onDestroy.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Failed or empty loads are not recorded, so those images can still fade in later.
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
