/*
 * Shows a scrolling list of video items in one of two modes: the latest items fetched page by page
 * from a web endpoint, or the items the user has collected, read from a local content provider. A
 * factory stores the mode and optional group and sub types in the arguments, and onCreate copies
 * them into fields. onCreateView builds the list and then calls init, which starts the matching
 * AsyncTask. Each task replaces ymkkDatas on the main thread and notifies the adapter. Row taps
 * open a detail screen, and collect taps write to the provider on a worker thread and report back
 * through the handler. ymkkDatas, startSize and the progress dialog are shared by all of these
 * paths.
 */
package com.selvebex.pregnantassistant.views;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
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
import com.selvebex.pregnantassistant.provider.Provider;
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

public class YmkkTypeFragment extends Fragment implements
		XListView.IXListViewListener,LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Sent as the "size" parameter on every list request, so each page asks for up to 30 items.
	 */
	private static final int pageSize = 30;
	public static boolean isEnd = false;
	/**
	 * YMKK_NEW and YMKK_COLLECTION are the two modes read from the "type" argument; any other
	 * value makes init start no task.
	 */
	private static final int YMKK_NEW = 5015551;
	private static final int YMKK_COLLECTION = 5015552;
	/**
	 * These two values are not modes; they are the "type" extra passed to YmkkDetailActivity so it
	 * knows which list the item came from.
	 */
	private static final int YMKK_DETAIL_NEW = 5121992;
	private static final int YMKK_DETAIL_COLLECTION = 5121991;
	/**
	 * Error type from the result of the first-page request that clears the stored token and sends
	 * the user to the bind screen.
	 */
	private static final int YMTC_ERROR_BIND_INVILADE = 87515;
	private static final String YWTC_ALLYWTC = "http://api.sample.example/pregnantAssistant/read/get_reads";
	/**
	 * Static, so the context from the latest newInstance call is the one every instance uses for
	 * the provider, dialogs, toasts and inflation.
	 */
	private static Context mContext;
	/**
	 * These fields are read from the arguments set by newInstance, so each instance keeps its own
	 * values.
	 */
	private int mType = YMKK_NEW;
	private int mSubType = -1;
	private int mGroupType = -1;
	private XListView mListView;
	private ImageView fragment_norecord_iv;
	private YmkkNewAdapter adapter;
	private GetNewListAsyncTask newListAsyncTask;
	private GetNextListAsyncTask nextListAsyncTask;
	private GetCollectionsListAsyncTask collectionsListAsyncTask;
	private ArrayList<YmkkData> ymkkDatas = new ArrayList<YmkkData>();
	/**
	 * Offset sent as "start": reset to 0 before a first-page load and set to the list size before
	 * and after each next-page load.
	 */
	private int startSize = 0;
	private CursorLoader mCursorLoader;
	ProgressDialog mProgressDialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * One shared listener, so the fade-in bookkeeping covers every row in the list.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LoaderManager mLoaderManager = null;
	private final String  mPageName ="ymkk_new";

	/**
	 * Sets no arguments, so onCreate finds none and the fragment keeps the YMKK_NEW default with
	 * no type filter.
	 */
	public static YmkkTypeFragment newInstance(Context context) {
		mContext = context;
		return new YmkkTypeFragment();
	}

	public static YmkkTypeFragment newInstance(Context context, int type) {
		mContext = context;
		YmkkTypeFragment newFragment = new YmkkTypeFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		newFragment.setArguments(args);
		return newFragment;
	}

	/**
	 * The group and sub types are sent to the server only when both are 0 or more, so passing -1
	 * for either fetches the unfiltered list.
	 */
	public static YmkkTypeFragment newInstance(Context context, int type,
			int groupType, int subType) {
		mContext = context;
		YmkkTypeFragment newFragment = new YmkkTypeFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("groupType", groupType);
		args.putInt("subType", subType);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null for the no-argument factory; the field initializers then stand.
		Bundle args = getArguments();
		if (args != null) {
			mType = args.getInt("type", YMKK_NEW);
			mGroupType = args.getInt("groupType", -1);
			mSubType = args.getInt("subType", -1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume, so each tracked start has a matching
		// end.
		MobclickAgent.onPageEnd(mPageName);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The displayed-URI list is static, so clearing it here makes images fade in again the
		// next time a fragment shows them.
		AnimateFirstDisplayListener.displayedImages.clear();
		// Dismissed here because the dialog is not cancelable, so it would otherwise stay on
		// screen after the fragment is gone.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.ymkk_fragment_listview, container,false);

		fragment_norecord_iv = (ImageView) view
				.findViewById(R.id.fragment_norecord_iv);
		mListView = (XListView) view.findViewById(R.id.fragment_list);
		adapter = new YmkkNewAdapter();
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		// Rounded corners of radius 10, memory and disk caching, and separate placeholder
		// drawables for loading, an empty URI and a failed load. These options must exist before
		// the adapter binds rows, which is why they are built before init starts any task.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ymkk_loading_video)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.ymkk_empty_video)
				.showImageOnFail(R.drawable.ymkk_error_video)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		// The loader is registered with id 0 on the host activity's LoaderManager rather than the
		// fragment's, so it lives with the activity.
		mLoaderManager =  getActivity().getLoaderManager();
		mLoaderManager.initLoader(0, null, this);
		initDialog();
		init();
		return view;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A CursorLoader over the collection table's URI with no projection or selection, so every
		// row and column is loaded.
		mCursorLoader = new CursorLoader(mContext);
		mCursorLoader.setUri(Provider.YmkkCollectionColumns.CONTENT_URI);
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Each row becomes a YmkkData. moveToNext starts from before the first row, so the loop
		// visits every row once.
		if (cursor.getCount() > 0) {
			ArrayList<YmkkData> contents = new ArrayList<YmkkData>();
			while (cursor.moveToNext()) {
				YmkkData data = new YmkkData();
				data.setId(cursor.getInt(cursor.getColumnIndex("id")));
				data.setWid(cursor.getString(cursor.getColumnIndex("wid")));
				data.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				data.setPicUrl(cursor.getString(cursor.getColumnIndex("picurl")));
				data.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				data.setVideoUrl(cursor.getString(cursor.getColumnIndex("videourl")));
				data.setSubType(cursor.getInt(cursor.getColumnIndex("subtype")));
				data.setSubName(cursor.getString(cursor.getColumnIndex("subname")));
				// duration, createtime and issuetime are read as strings and parsed with
				// Long.valueOf, so a row with a non-numeric value in any of them throws
				// NumberFormatException.
				data.setDuration(Long.valueOf(cursor.getString(cursor.getColumnIndex("duration"))));
				data.setCreateTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("createtime"))));
				// Integer flags map to booleans: 0 is false and any other value is true.
				data.setIssue(cursor.getInt(cursor
						.getColumnIndex("isissue")) == 0 ? false
						: true);
				data.setIssueTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("issuetime"))));
				data.setPlayCount(cursor.getInt(cursor.getColumnIndex("playcount")));
				data.setDeleted(cursor.getInt(cursor
						.getColumnIndex("deleted")) == 0 ? false
								: true);
				data.setGroupType(cursor.getInt(cursor.getColumnIndex("grouptype")));
				data.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
				contents.add(data);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Not cancelable by back press or an outside touch, so it only closes when a task dismisses
	 * it.
	 */
	private void initDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.ymtc_loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	public void init() {
		// The latest list allows pull-to-refresh and load-more; the collection list turns both
		// off, since it is loaded whole from the provider in one query.
		switch (mType) {
		case YMKK_NEW:
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
			initSubType();
			break;
		case YMKK_COLLECTION:
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			initCollection();
			break;
		default:
			break;
		}

	}
	

	public void initSubType() {
		// An AsyncTask instance can run only once, so a running task is cancelled and a new one is
		// created for each request, which keeps one first-page load in flight at a time.
		if (newListAsyncTask != null
				&& newListAsyncTask.getStatus() == GetNewListAsyncTask.Status.RUNNING) {
			newListAsyncTask.cancel(true);
			newListAsyncTask = null;
		}
		// 获取最新列表
		newListAsyncTask = new GetNewListAsyncTask();
		newListAsyncTask.execute();
	}

	private void initCollection() {
		if (collectionsListAsyncTask != null
				&& collectionsListAsyncTask.getStatus() == GetCollectionsListAsyncTask.Status.RUNNING) {
			collectionsListAsyncTask.cancel(true);
			collectionsListAsyncTask = null;
		}
		// 获取收藏列表
		collectionsListAsyncTask = new GetCollectionsListAsyncTask();
		collectionsListAsyncTask.execute();
	}

	private void getNextList() {
		if (nextListAsyncTask != null
				&& nextListAsyncTask.getStatus() == GetNextListAsyncTask.Status.RUNNING) {
			nextListAsyncTask.cancel(true);
			nextListAsyncTask = null;
		}
		// 获取下一页
		nextListAsyncTask = new GetNextListAsyncTask();
		nextListAsyncTask.execute();

	}

	/**
	 * Keeps the given list itself as the adapter's data, not a copy, so later changes to it show
	 * after the next notify.
	 */
	public void setData(ArrayList<YmkkData> infos) {
		fragment_norecord_iv.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		ymkkDatas = infos;
		adapter.notifyDataSetChanged();
	}

	public void setEmpty() {
		mListView.setVisibility(View.GONE);
		fragment_norecord_iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from the first page; GetNewListAsyncTask resets startSize to 0
		// before the request.
		initSubType();

	}

	@Override
	public void onLoadMore() {
		// Load-more fetches the page after the rows already shown.
		getNextList();
	}

	/**
	 * Reads ymkkDatas on every call, so any task that swaps the field must call
	 * notifyDataSetChanged afterwards.
	 */
	private class YmkkNewAdapter extends BaseAdapter {
		/**
		 * A single holder field reused across getView calls; it is reassigned from the row's tag
		 * before each bind.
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
			return ymkkDatas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows are inflated and their views cached in a holder stored as the tag; recycled
			// rows reuse that holder, which avoids repeated findViewById calls.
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
			viewHolder.ymkk_viedo_count_tv.setText(CommonUtil.getYmkkPlayCount(ymkkDatas.get(position)
					.getPlayCount()));
			// Duration is formatted by getYmkkPlayTime, so a negative duration shows the fallback
			// text.
			viewHolder.ymkk_viedo_vtime_tv.setText(getYmkkPlayTime(ymkkDatas
					.get(position).getDuration()));

			// Hidden first because a recycled row may still show the badge from the item it held
			// before.
			viewHolder.ymkk_viedo_new_iv.setVisibility(View.GONE);

			// items issued less than a day ago are marked as new
			if (ymkkDatas.get(position).getIssueTime() >= 0) {
				// The badge shows only when the item was issued between 0 and 24 hours ago. For
				// example, issued 5 hours ago gives dtime 18,000,000 ms, daysLong 0, and the badge
				// shows; a future issue time makes dtime negative, and it stays hidden.
				Long dtime = System.currentTimeMillis()
						- ymkkDatas.get(position).getIssueTime();
				Long minutesLong = (dtime / 1000 / 60);
				Long hoursLong = (dtime / 1000 / 60 / 60);
				Long daysLong = (dtime / 1000 / 60 / 60 / 24);
				Long weeksLong = (dtime / 1000 / 60 / 60 / 24 / 7);
				Long monthsLong = (dtime / 1000 / 60 / 60 / 24 / 30);
				if (dtime >= 0) {
					if (daysLong == 0) {
						viewHolder.ymkk_viedo_new_iv.setVisibility(View.VISIBLE);
					}
				}
			}

			String imageUrl = ymkkDatas.get(position).getPicUrl();
			// The loader shows the loading placeholder until the picture arrives; the shared
			// listener then fades it in the first time that URI is seen.
			imageLoader.displayImage(imageUrl, viewHolder.ymkk_viedo_iv,
					options, animateFirstListener);
			String subType = ymkkDatas.get(position).getSubName();
			viewHolder.ymkk_subclass_tv.setText(subType);
			// New listeners are set on every bind so that a recycled row acts on its current
			// position, not the one it was first built for.
			viewHolder.ymkk_viedo_ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toDetail(position);
				}
			});
			// Both branches set an image, so a recycled row never keeps the previous item's
			// collect icon.
			if (ymkkDatas.get(position).isCollected()) {
				viewHolder.ymkk_collect_iv
						.setImageResource(R.drawable.ymkk_collected);
			} else {
				viewHolder.ymkk_collect_iv
						.setImageResource(R.drawable.ymkk_collect);
			}
			viewHolder.ymkk_collect_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					collectYmkkData(position ,v);
				}
			});

			return convertView;
		}

		private class YmkkViewHolder {
			ImageView ymkk_viedo_iv;
			ImageView ymkk_viedo_new_iv;
			TextView ymkk_viedo_title_tv;
			TextView ymkk_viedo_count_tv;
			TextView ymkk_viedo_vtime_tv;
			TextView ymkk_subclass_tv;
			ImageView ymkk_collect_iv;
			RelativeLayout ymkk_viedo_ly;
		}

		/**
		 * Removes the item from the local collection table when it is already collected and adds
		 * it otherwise. Provider writes run on a new thread; list changes and UI updates return to
		 * the main thread through the handler.
		 */
		private void collectYmkkData(final int position ,final View view) {
			// The icon stays disabled until the handler's UPDATE message re-enables it, so
			// repeated taps cannot start a second write for the same row meanwhile.
			view.setEnabled(false);
			final YmkkData item = ymkkDatas.get(position);
			if (item.isCollected()) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ProviderUtil.deleteYmkkCollection(
								(mContext).getContentResolver(),
								String.valueOf(item.getId()));
						// The posted runnable and the message go to the same handler queue in this
						// order, so the item's state or the list has already changed when the
						// message refreshes the views.
						handler.post(new Runnable() {
							@Override
							public void run() {
								switch (mType) {
								case YMKK_NEW:
									item.setCollected(false);
									break;
								case YMKK_COLLECTION:
									ymkkDatas.remove(item);
									break;
								}
							}
						});
						// Carries the tapped view so the handler can re-enable it.
						handler.sendMessage(handler.obtainMessage(UPDATE_NO_COLLECTED, view));
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ProviderUtil.addYmkkCollection((mContext)
								.getContentResolver(), item);
						handler.post(new Runnable() {
							@Override
							public void run() {
								switch (mType) {
								case YMKK_NEW:
									item.setCollected(true);
									break;
								case YMKK_COLLECTION:
									ymkkDatas.remove(item);
									break;
								}
							}
						});
						handler.sendMessage(handler.obtainMessage(UPDATE_COLLECTED, view));
					}
				}).start();
			}
		}

		private void toDetail(int position) {
			// The selected item travels as a Parcelable extra together with a "type" extra that
			// tells the detail screen which mode it was opened from.
			Intent intent = new Intent((mContext), YmkkDetailActivity.class);
			switch (mType) {
			case YMKK_NEW:
				intent.putExtra("type", YMKK_DETAIL_NEW);
				break;
			case YMKK_COLLECTION:
				intent.putExtra("type", YMKK_DETAIL_COLLECTION);
				break;
			default:
				break;
			}
			intent.putExtra("ymkkdata", (Parcelable) ymkkDatas.get(position));
			// Started for a result with request code 10218.
			startActivityForResult(intent, 10218);
		}

	}
	
	/**
	 * Created when the fragment is constructed, so its messages run on that thread's Looper; the
	 * worker threads use it to get back to the thread that owns the views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_COLLECTED:
				View view2 = (View)msg.obj;
				view2.setEnabled(true);
				// After a collection change the list may be empty, for example once the last
				// collected item is removed in collection mode, so the empty image is shown
				// instead of the list.
				if (ymkkDatas.isEmpty()) {
					mListView.setVisibility(View.GONE);
					fragment_norecord_iv.setVisibility(View.VISIBLE);
					switch (mType) {
					case YMKK_NEW:
						fragment_norecord_iv
						.setImageResource(R.drawable.norecord_iv);
						break;
					case YMKK_COLLECTION:
						fragment_norecord_iv
						.setImageResource(R.drawable.norecord_iv);
						break;
					}
				} else {
					mListView.setVisibility(View.VISIBLE);
					fragment_norecord_iv.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				ToastUtils.showMytoast(mContext, getString(R.string.ymkk_collected_true));
				break;
			case UPDATE_NO_COLLECTED:
				View view1 = (View)msg.obj;
				view1.setEnabled(true);
				if (ymkkDatas.isEmpty()) {
					mListView.setVisibility(View.GONE);
					fragment_norecord_iv.setVisibility(View.VISIBLE);
					switch (mType) {
					case YMKK_NEW:
						fragment_norecord_iv
						.setImageResource(R.drawable.norecord_iv);
						break;
					case YMKK_COLLECTION:
						fragment_norecord_iv
						.setImageResource(R.drawable.norecord_iv);
						break;
					}
				} else {
					mListView.setVisibility(View.VISIBLE);
					fragment_norecord_iv.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				ToastUtils.showMytoast(mContext, getString(R.string.ymkk_collected_false));
			default:
				break;
			// Sent when a next-page request returns "[]"; the list itself is left as it was.
			case ISEND:
				ToastUtils.showMytoast(getActivity(), getString(R.string.ymkk_end));
				break;
			// Sent when the first-page request returns "[]"; only the visibility changes here, and
			// onPostExecute then sets the list and empty image again.
			case ISNULL:
				mListView.setVisibility(View.GONE);
				fragment_norecord_iv.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	/**
	 * Message codes for the handler above; they only need to differ from each other.
	 */
	private static final int UPDATE_NO_COLLECTED = 0x0001;
	private static final int UPDATE_COLLECTED = 0x0002;
	private static final int ISEND=0x0003;
	private static final int ISNULL=0x0004;
	
	/**
	 * Loads the whole collection from the provider in the background and, on the main thread,
	 * replaces the list and switches between the list and the empty image.
	 */
	class GetCollectionsListAsyncTask extends
	AsyncTask<Void, Void, ArrayList<YmkkData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing before show keeps one dialog state when tasks start back to back.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog.show();
			
		}

		@Override
		protected ArrayList<YmkkData> doInBackground(Void... params) {
			return ProviderUtil.getYmkkCollections(mContext
					.getContentResolver());
		}

		@Override
		protected void onPostExecute(ArrayList<YmkkData> result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ymkkDatas = result;
			if (ymkkDatas.isEmpty()) {
				mListView.setVisibility(View.GONE);
				fragment_norecord_iv.setVisibility(View.VISIBLE);
				switch (mType) {
				case YMKK_NEW:
					fragment_norecord_iv
							.setImageResource(R.drawable.norecord_iv);
					break;
				case YMKK_COLLECTION:
					fragment_norecord_iv
							.setImageResource(R.drawable.norecord_iv);
					break;
				}
			} else {
				mListView.setVisibility(View.VISIBLE);
				fragment_norecord_iv.setVisibility(View.GONE);
			}
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fetches the page after the current rows and appends it to a copy of the list, so ymkkDatas
	 * is swapped only once, in onPostExecute.
	 */
	class GetNextListAsyncTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<YmkkData> arrayList = new ArrayList<YmkkData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without a network the task cancels itself; per AsyncTask, onPostExecute is then not
			// called, so the list and startSize stay as they were and only the load-more footer is
			// stopped.
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				cancel(true);
				ToastUtils.showMytoast(mContext, getString(R.string.error_code_5));
				mListView.stopLoadMore();
			} else {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog.show();
				// The next page appends to a copy of the list already shown (the adapter keeps
				// reading ymkkDatas meanwhile), and the request offset is its current size. For
				// example, with 30 rows shown it sends start=30, size=30, asking for rows 30 to 59.
				if (ymkkDatas != null && !ymkkDatas.isEmpty()) {
					arrayList = new ArrayList<YmkkData>(ymkkDatas);
					startSize = ymkkDatas.size();
				} 
			}
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair startPair = new BasicNameValuePair("start",
					String.valueOf(startSize));
			BasicNameValuePair sizePair = new BasicNameValuePair("size",
					String.valueOf(pageSize));
			// type and parentType are added only when both were given as 0 or more.
			if (mSubType >= 0 && mGroupType >= 0) {
				list.add(new BasicNameValuePair("type", String
						.valueOf(mSubType)));
				list.add(new BasicNameValuePair("parentType", String
						.valueOf(mGroupType)));
			}
			list.add(startPair);
			list.add(sizePair);
			String res = HttpUtils.httpPost(YWTC_ALLYWTC, list,
					mContext);
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
			if (!ymtcResultData.isError()) {
				// An empty JSON array means no more rows; arrayList still holds the copy of the
				// current rows, so onPostExecute reassigns the same items.
				if (res.equals("[]")) {
					handler.sendEmptyMessage(ISEND);
				}else {
				try {
					JSONArray jsonArray = new JSONArray(res);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						YmkkData data = CommonUtil.getYmkkData(jsonObject);
						arrayList.add(data);
					}
					// The parsed list, existing rows included, goes through
					// ProviderUtil.getYmkkCollectionsState with the content resolver, and the
					// returned list is kept.
					arrayList = ProviderUtil.getYmkkCollectionsState((mContext).getContentResolver(), arrayList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			} else {
				int error_code = ymtcResultData.getError_type();
				switch (error_code) {
				default:
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
						
			// startSize follows the new size, so after a full page of 30 on top of 30 the next
			// request sends start=60.
			ymkkDatas = arrayList;
			if (ymkkDatas != null&&!ymkkDatas.isEmpty()) {
				startSize = ymkkDatas.size();
			}
			mListView.stopLoadMore();
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Fetches the first page from offset 0 and replaces the whole list, showing the empty image
	 * when nothing comes back.
	 */
	class GetNewListAsyncTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<YmkkData> arrayList = new ArrayList<YmkkData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				cancel(true);
				ToastUtils.showMytoast(mContext, getString(R.string.error_code_5));
				mListView.stopRefresh();
			} else {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog.show();
				// Reset only when the network check passes, so a cancelled refresh leaves the
				// offset as it was.
				startSize = 0;
			}
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair startPair = new BasicNameValuePair("start",
					String.valueOf(startSize));
			BasicNameValuePair sizePair = new BasicNameValuePair("size",
					String.valueOf(pageSize));
			if (mSubType >= 0 && mGroupType >= 0) {
				list.add(new BasicNameValuePair("type", String
						.valueOf(mSubType)));
				list.add(new BasicNameValuePair("parentType", String
						.valueOf(mGroupType)));
			}
			list.add(startPair);
			list.add(sizePair);
			String res = HttpUtils.httpPost(YWTC_ALLYWTC, list,
					mContext);
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
			if (!ymtcResultData.isError()) {
				
				if (res.equals("[]")) {
					handler.sendEmptyMessage(ISNULL);
				}else {
				try {
					// A fresh list for each parse; on a JSON error the rows parsed before it are
					// kept and shown.
					arrayList = new ArrayList<YmkkData>();
					JSONArray jsonArray = new JSONArray(res);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						YmkkData data = CommonUtil.getYmkkData(jsonObject);
						arrayList.add(data);
					}
					arrayList = ProviderUtil.getYmkkCollectionsState((mContext).getContentResolver(), arrayList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			} else {
				int error_code = ymtcResultData.getError_type();
				switch (error_code) {
				// Clears the stored token with an empty string, opens the bind screen and finishes
				// the host activity.
				case YMTC_ERROR_BIND_INVILADE:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(getActivity(),
							YmtcBindActivity.class));
					getActivity().finish();
					break;
				default:
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// When the request failed or returned "[]", arrayList is still empty, so the empty
			// image replaces the list.
			ymkkDatas = arrayList;
			if (ymkkDatas.isEmpty()) {
				mListView.setVisibility(View.GONE);
				fragment_norecord_iv.setVisibility(View.VISIBLE);
				switch (mType) {
				case YMKK_NEW:
					fragment_norecord_iv
							.setImageResource(R.drawable.norecord_iv);
					break;
				case YMKK_COLLECTION:
					fragment_norecord_iv
							.setImageResource(R.drawable.norecord_iv);
					break;
				}
			} else {
				mListView.setVisibility(View.VISIBLE);
				fragment_norecord_iv.setVisibility(View.GONE);
			}
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();
		}

	}
	
	
	/**
	 * Formats a duration in milliseconds as clock text: 95,000 ms gives "01:35", and 3,723,000 ms,
	 * being an hour or more, gives "01:02:03". Negative values return the fallback text.
	 */
	private String getYmkkPlayTime(long time) {
		String res = "未知";
		SimpleDateFormat dateFormat;
		if (time >= 0) {
			if (time >= 1000 * 60 * 60) {
				dateFormat = new SimpleDateFormat("HH:mm:ss");
			} else {
				dateFormat = new SimpleDateFormat("mm:ss");
			}
			// Formatting in GMT keeps the epoch at hour zero, so the millisecond value reads as an
			// elapsed time and not as a local clock time.
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			res = dateFormat.format(time);
		}
		return res;
	}


	/**
	 * Scrolls the list back to its first row.
	 */
	public void toTop() {
		mListView.setSelection(0);
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading, so rebinding a
	 * row with a cached image does not animate again.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The list is wrapped in synchronizedList, so each contains and add call is
				// thread-safe on its own.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
