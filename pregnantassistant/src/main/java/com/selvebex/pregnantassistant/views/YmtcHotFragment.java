/*
 * Shows a paged feed of hot forum posts in an XListView, fetched by POST from a timeline endpoint,
 * and lets the user praise or unpraise each post. Pull-to-refresh runs GetNewListAsyncTask, which
 * replaces ymtcDatas. Load-more runs GetNextListAsyncTask, which appends to it. Both tasks share
 * startSize and lastPostId as the paging cursor. Praise toggles run on plain threads, change the
 * item through handler, then send a message that redraws the list. Counter changes from the detail
 * screen return through onActivityResult into upDate.
 */
package com.selvebex.pregnantassistant.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcBindActivity;
import com.selvebex.pregnantassistant.activity.YmtcDetailActivity;
import com.selvebex.pregnantassistant.activity.YmtcMainActivity;
import com.selvebex.pregnantassistant.activity.YmtcPhotoActivity;
import com.selvebex.pregnantassistant.date.YmtcData;
import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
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

/**
 * Implements the list's refresh and load-more callbacks, which start the refresh and load-more
 * tasks respectively.
 */
public class YmtcHotFragment extends Fragment implements XListView.IXListViewListener{

	private XListView mListView;
	private ImageView fragment_norecord_iv;
	/**
	 * Page name reported to MobclickAgent in onResume and onPause, so each analytics page start is
	 * paired with an end.
	 */
	private final String mPageName = "ymtc_hot";
	/**
	 * Backing list for YmtcHotAdapter. setData and a successful refresh replace it as a whole,
	 * load-more appends to it, and item clicks and upDate index into it.
	 */
	private ArrayList<YmtcData> ymtcDatas = new ArrayList<YmtcData>();
	private YmtcHotAdapter adapter;
	/**
	 * Static, so it is shared by every instance and set only in newInstance. Row inflation,
	 * toasts, network checks and every HTTP call use it.
	 */
	private static Context mContext;
	/**
	 * Kept so that a refresh still running can be cancelled before a new one starts; the load-more
	 * task below is kept for the same reason.
	 */
	private GetNewListAsyncTask newListAsyncTask;
	private GetNextListAsyncTask nextListAsyncTask;
	
	/**
	 * Offset sent as "start". A refresh resets it to 0, and load-more sets it to the list size
	 * before and after each request, e.g. 30 after one full page.
	 */
	private int startSize = 0;
	private static final int pageSize = 30;
	/**
	 * postId sent with load-more requests. 0 means no anchor yet, and the next load-more takes the
	 * first item's postId. That anchor then stays fixed across later load-mores until a refresh or
	 * setData resets it.
	 */
	private int lastPostId = 0;
	
	/**
	 * what codes the praise threads send to handler. Both codes only make the adapter redraw.
	 */
	private static final int RATING_CODE = 518316;
	private static final int UNRATING_CODE = 518317;
	public static boolean isEnd = false;
	

	/**
	 * Stores the context in the static field before creating the fragment, so it must be called
	 * before any row is inflated or any request is sent.
	 */
	public static YmtcHotFragment newInstance(Context context) {
		mContext = context;
		return new YmtcHotFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Clears the shared fade-in record, so after the fragment is destroyed every image fades
		// in again on its first display.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ymtc_fragment_listview, container,
				false);
		fragment_norecord_iv = (ImageView) view
				.findViewById(R.id.fragment_norecord_iv);
		mListView = (XListView) view.findViewById(R.id.fragment_list);
		adapter = new YmtcHotAdapter();
		mListView.setAdapter(adapter);
		// Enables the footer load-more gesture that ends in onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The list position is reduced by one to index ymtcDatas, so position 1 opens element 0.
		// The same index goes out as the "index" extra and comes back to onActivityResult for
		// upDate.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						YmtcDetailActivity.class);
				intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
				intent.putExtra("data", (Parcelable)ymtcDatas.get(position - 1));
				intent.putExtra("index", position - 1);
				((YmtcMainActivity)getActivity()).clearPop();
				// Started through the host activity with YMTC_MAIN_REQUESTCODE, the request code
				// that onActivityResult checks for.
				getActivity().startActivityForResult(intent, YmtcMainActivity.YMTC_MAIN_REQUESTCODE);
			}
		});
		
		// Shared by every GridAdapter image request. It is built here, so grid images can only be
		// requested after onCreateView has run.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading) // 设置图片下载期间显示的图片
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.image_empty) // 设置图片Uri为空或是错误的时候显示的图片
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnFail(R.drawable.image_error) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true).considerExifParams(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new SimpleBitmapDisplayer())
				// 设置显示方式
				.build(); // 创建配置过的DisplayImageOption对象
		initPop();
		return view;
	}
	private void initPop(){
	}
	
	/**
	 * Applies counter changes reported by the detail screen to one item; an index at or past the
	 * list size is ignored. A rating increment of exactly 1 marks the item praised, and any other
	 * nonzero value clears the mark, e.g. -1 lowers ratings by one and unmarks. A positive comment
	 * increment marks the item commented, and a negative one clears that mark.
	 */
	public void upDate(int index, int rating_increment, int comment_increment){
		if(ymtcDatas.size() > index){
			if(rating_increment != 0){
				ymtcDatas.get(index).setRatings(ymtcDatas.get(index).getRatings() + rating_increment);
				ymtcDatas.get(index).setRatinged(rating_increment == 1 ? true : false);
			}
			if(comment_increment != 0){
				ymtcDatas.get(index).setComments(ymtcDatas.get(index).getComments() + comment_increment);
				ymtcDatas.get(index).setCommented(comment_increment > 0 ? true: false);
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the refresh result code. Missing extras default to 0, so a result without
		// "index" updates the first item.
		if(requestCode == YmtcMainActivity.YMTC_MAIN_REQUESTCODE && resultCode == YmtcMainActivity.YMTC_RESULT_CODE_REFRESH){
			int rating_increment = data.getIntExtra("rating_increment", 0);
			int comment_increment = data.getIntExtra("comment_increment", 0);
			int index = data.getIntExtra("index", 0);
			upDate(index, rating_increment, comment_increment);
		}
	}
	
	/**
	 * Cancels a refresh that is still running, then always creates a new task, because an
	 * AsyncTask instance can be executed only once.
	 */
	private void getNewList(){
		if(newListAsyncTask != null){
			if (newListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				newListAsyncTask.cancel(true);
				newListAsyncTask = null;
			} 
		}
		newListAsyncTask = new GetNewListAsyncTask();
		newListAsyncTask.execute();
	}
	/**
	 * Same pattern as getNewList for load-more: a running load-more task is cancelled and a fresh
	 * one is executed.
	 */
	private void getNextList(){
		if(nextListAsyncTask != null){
			if (nextListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				nextListAsyncTask.cancel(true);
				nextListAsyncTask = null;
			} 
		}
		nextListAsyncTask = new GetNextListAsyncTask();
		nextListAsyncTask.execute();
	}
	/**
	 * Keeps the given list object itself, so later load-more appends also change the caller's
	 * list.
	 */
	public void setData(ArrayList<YmtcData> infos){
		ymtcDatas = infos;
		// a new first page: the next load-more anchors on its first post
		lastPostId = 0;
		if (mListView == null) {
			// the page's views are not made yet; onCreateView's adapter shows ymtcDatas
			return;
		}
		fragment_norecord_iv.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides the list and shows the no-record image; before the views exist it does nothing.
	 */
	public void setEmpty(){
		if (mListView == null) {
			return;
		}
		mListView.setVisibility(View.GONE);
		fragment_norecord_iv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called by XListView on pull-to-refresh.
	 */
	public void onRefresh() {
		getNewList();
	}

	/**
	 * Called by XListView when the footer asks for more rows.
	 */
	public void onLoadMore() {
		getNextList();
	}

	private class YmtcHotAdapter extends BaseAdapter{
		/**
		 * One holder field shared by all getView calls; each call reassigns it before using it.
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
			// Item ids come from YmtcData.hashCode, so they are only as stable as that method.
			return ymtcDatas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates and caches child views once per recycled row; reused rows take their holder
			// from the tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.ymtc_list_listitem, null);
				viewHolder = new YmtcViewHolder();
				viewHolder.ymtc_content_tv = (TextView) convertView.findViewById(R.id.ymtc_content_tv);
				viewHolder.ymtc_city_tv = (TextView) convertView.findViewById(R.id.ymtc_city_tv);
				viewHolder.ymtc_comments_tv = (TextView) convertView.findViewById(R.id.ymtc_comments_tv);
				viewHolder.ymtc_ratings_tv = (TextView) convertView.findViewById(R.id.ymtc_ratings_tv);
				viewHolder.ymtc_comments_ly = (LinearLayout) convertView.findViewById(R.id.ymtc_comments_ly);
				viewHolder.ymtc_ratings_ly = (LinearLayout) convertView.findViewById(R.id.ymtc_ratings_ly);
				viewHolder.ymtc_comments_iv = (ImageView) convertView.findViewById(R.id.ymtc_comments_iv);
				viewHolder.ymtc_ratings_iv = (ImageView) convertView.findViewById(R.id.ymtc_ratings_iv);
				viewHolder.ymtc_gv = (MultiGridView) convertView
						.findViewById(R.id.ymtc_gv);
				viewHolder.ymtc_isrecommend_iv = (ImageView) convertView
						.findViewById(R.id.ymtc_isrecommend_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (YmtcViewHolder) convertView.getTag();
			}
			viewHolder.ymtc_content_tv.setText(ymtcDatas.get(position).getContent());
			viewHolder.ymtc_city_tv.setText(ymtcDatas.get(position).getCity());
			// Counts are shown as plain numbers from the item's current fields, which the praise
			// threads and upDate change.
			viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));
			viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));
			if(ymtcDatas.get(position).isCommented()){
				viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_comment_true);
			}else{
				viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_comment_false);
			}
			// Four icons: hot posts (isFired) use the hot variants and other posts the plain ones,
			// each in a praised or unpraised form.
			if(ymtcDatas.get(position).isFired()){
				if(ymtcDatas.get(position).isRatinged()){
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hotrating_true);
				}else{
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hotrating_false);
				}
			}else{
				if(ymtcDatas.get(position).isRatinged()){
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_rating_true);
				}else{
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_rating_false);
				}
			}
			// Setting even an empty listener makes the comment area clickable, so taps on it are
			// consumed there and do not open the row.
			viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without a network the tap only shows a toast, and no thread or request
					// starts.
					if(!NetWorkHelper.isNetworkConnected(mContext)){
						ToastUtils.showMytoast(mContext, getString(R.string.error_code_5));
						return;
					}
					final List<NameValuePair> listValues = new ArrayList<NameValuePair>();
					NameValuePair oauth_tokenParam = new BasicNameValuePair("oauth_token", UiConfig.getYmtcWxToken());
					NameValuePair postIdParam = new BasicNameValuePair("postId", String.valueOf(ymtcDatas.get(position).getPostId()));
					// The item is captured now, so the later update targets this post even if the
					// row has been recycled for another position.
					final YmtcData item = ymtcDatas.get(position);
					listValues.add(oauth_tokenParam);
					listValues.add(postIdParam);
					// toggle the praise: remove it if already given, otherwise add it
					if(ymtcDatas.get(position).isRatinged()){
						// The request runs on its own thread because HttpUtils.httpPost blocks on
						// the network.
						new Thread(new Runnable(){
							@Override
							public void run() {
								String url = "https://api.forum-service.example/lightforum/delete_praise";
								String res = HttpUtils.httpPost(url, listValues, mContext);
								YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
								if(!ymtcResultData.isError()){
									// The flag and count change is posted to handler's thread. The
									// isRatinged re-check means a second success for the same
									// state does not lower the count twice.
									handler.post(new Runnable(){
										@Override
										public void run() {
											if(item.isRatinged()){
												item.setRatinged(false);
												item.setRatings(item.getRatings()-1);
											}
										}
									});
								}else{
									Log.e("YmtcHotFragment", "UNRATING_CODE________error");
									int error_code = ymtcResultData.getError_type();
									// An authorization error clears the stored token, opens the
									// bind screen and finishes the host activity; other error
									// types are only logged.
									switch(error_code){
									case YmtcResultData.ERROR_AUTHORIZED:
										UiConfig.setYmtcWxToken("");
										startActivity(new Intent(getActivity(), YmtcBindActivity.class));
										getActivity().finish();
										break;
									}
								}
								// Sent on success and on error alike. It is queued after the
								// posted Runnable on the same handler, so the redraw sees the
								// changed item.
								Message msg = handler.obtainMessage();
								msg.what = UNRATING_CODE;
								handler.sendMessage(msg);
							}
						}).start();
					}else{
						// Mirror of the delete path: adds a praise, and on success sets the flag
						// and raises the count by one, but only if the item is still unpraised.
						new Thread(new Runnable(){
							@Override
							public void run() {
								String url = "https://api.forum-service.example/lightforum/create_praise";
								String res = HttpUtils.httpPost(url, listValues, mContext);
								YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
								if(!ymtcResultData.isError()){
									handler.post(new Runnable(){
										@Override
										public void run() {
											if(!item.isRatinged()){
												item.setRatinged(true);
												item.setRatings(item.getRatings()+1);
											}
										}
									});
								}else{
									Log.e("YmtcHotFragment", "RATING_CODE______error");
									int error_code = ymtcResultData.getError_type();
									switch(error_code){
									case YmtcResultData.ERROR_AUTHORIZED:
										UiConfig.setYmtcWxToken("");
										startActivity(new Intent(getActivity(), YmtcBindActivity.class));
										getActivity().finish();
										break;
									}
								}
								Message msg = handler.obtainMessage();
								msg.what = RATING_CODE;
								handler.sendMessage(msg);
							}
						}).start();
					}
				}
			});
			
			// Recommended posts show the badge; recycled rows must hide it again, hence the
			// explicit GONE.
			if (ymtcDatas.get(position).isRecommend()) {
				viewHolder.ymtc_isrecommend_iv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ymtc_isrecommend_iv.setVisibility(View.GONE);
			}
			String picString = ymtcDatas.get(position).getPicUrls();
			// A post without pictures, whether its string is empty or the literal "[]", gets at
			// least three text lines; a post with pictures needs only one.
			if (TextUtils.isEmpty(picString)
					|| picString.equalsIgnoreCase("[]")) {
				viewHolder.ymtc_content_tv.setMinLines(3);
			} else {
				viewHolder.ymtc_content_tv.setMinLines(1);
			}
			// A new GridAdapter is built on every bind and parses picString; an empty string gives
			// an empty grid.
			viewHolder.ymtc_gv.setAdapter(new GridAdapter(picString));
			viewHolder.ymtc_gv
					.setOnTouchInvalidPositionListener(new MultiGridView.OnTouchInvalidPositionListener() {

						@Override
						public boolean onTouchInvalidPosition(int motionEvent) {
							return false;
						}
					});
			// Opens the photo viewer at the tapped index p, passing the post's whole JSON url
			// string so the viewer has every picture.
			viewHolder.ymtc_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int p, long id) {
					Intent intent = new Intent(getActivity(), YmtcPhotoActivity.class);
					intent.putExtra("type", YmtcPhotoActivity.TYPE_VIEW);
					intent.putExtra("ID", p);
					intent.putExtra("urls", ymtcDatas.get(position).getPicUrls());
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class YmtcViewHolder {
			TextView ymtc_content_tv;
			TextView ymtc_city_tv;
			TextView ymtc_comments_tv;
			TextView ymtc_ratings_tv;
			LinearLayout ymtc_comments_ly;
			LinearLayout ymtc_ratings_ly;
			ImageView ymtc_comments_iv;
			ImageView ymtc_ratings_iv;
			MultiGridView ymtc_gv;
			ImageView ymtc_isrecommend_iv;
		}
		
	}
	
	DisplayImageOptions options;

	/**
	 * Universal Image Loader singleton shared with the rest of the app; every grid cell loads
	 * through it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades an image in only the first time its URI is displayed.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by all fragments using this listener and cleared in onDestroy;
		 * synchronizedList guards contains and add against concurrent callers.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap records nothing. Otherwise a URI not yet recorded fades in over 500 ms
			// and is recorded, so a row scrolled back into view shows it at once.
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

	/**
	 * Turns one post's JSON array of picture URLs into grid cells.
	 */
	class GridAdapter extends BaseAdapter {

		ArrayList<String> urlList = new ArrayList<String>();

		/**
		 * Null or empty input gives zero cells. A parse error is printed and keeps only the
		 * entries added before it, e.g. none for an unparseable string.
		 */
		public GridAdapter(String urls) {
			if (!TextUtils.isEmpty(urls)) {
				try {
					JSONArray piaArray = new JSONArray(urls);
					for (int i = 0; i < piaArray.length(); i++) {
						urlList.add((String) piaArray.get(i));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public int getCount() {
			return urlList.size();
		}

		public Object getItem(int position) {
			return urlList.get(position);
		}

		public long getItemId(int position) {
			return urlList.get(position).hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.yqrj_piclistitem, parent, false);
				holder = new GridViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}

			// Every cell uses the shared options and the fade-in listener; the loader shows the
			// loading, empty or error drawable when needed.
			imageLoader.displayImage(urlList.get(position), holder.image, options,
					animateFirstListener);

			return convertView;
		}

		public class GridViewHolder {
			public ImageView image;
		}
	}
	
	/**
	 * Fetches the first page and replaces the list with it.
	 */
	class GetNewListAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Offline, the task cancels itself here. A cancelled AsyncTask never reaches
			// onPostExecute, so the refresh indicator must be stopped here.
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				cancel(true);
				ToastUtils.showMytoast(mContext,
						getString(R.string.error_code_5));
				mListView.stopRefresh();
			} else {
				// Every refresh starts from offset 0, whatever load-more reached.
				startSize = 0;
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> urlList = new ArrayList<NameValuePair>();
			NameValuePair oauth_tokenParam = new BasicNameValuePair(
					"oauth_token", UiConfig.getYmtcWxToken());
			NameValuePair startParam = new BasicNameValuePair("start", String.valueOf(startSize));
			NameValuePair sizeParam = new BasicNameValuePair("size", String.valueOf(pageSize));
			urlList.add(oauth_tokenParam);
			urlList.add(startParam);
			urlList.add(sizeParam);
			// Request sends token, start and size but no postId; that anchor is only added by
			// load-more.
			String url = "https://api.forum-service.example/lightforum/v2/timeline_hot";
			return HttpUtils.httpPost(url, urlList, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String res = result;
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
			if(!ymtcResultData.isError()){
				if (res.equals("[]")) {
					mListView.setVisibility(View.GONE);
					fragment_norecord_iv.setVisibility(View.VISIBLE);
				}  else {
					try {
						ArrayList<YmtcData> newDatas = new ArrayList<YmtcData>();
						// Rows go into a new list that replaces ymtcDatas only after the whole
						// array parses, so a JSON or number error keeps the previous list on
						// screen.
						JSONArray jsonArray = new JSONArray(res);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							// Numeric fields arrive as strings. optString gives "" for a missing
							// key, and Integer.valueOf("") throws NumberFormatException, which
							// aborts the whole page.
							int postId = Integer.valueOf(jObject.optString("postId"));
							String content = jObject.optString("body");
							int ratings = Integer.valueOf(jObject.optString("praiseCount"));
							int comments = Integer.valueOf(jObject.optString("commentCount"));
							String uidS = jObject.optString("uid");
							// uid may be empty or the text "null"; both leave uuid at 0.
							int uuid = 0;
							if(!TextUtils.isEmpty(uidS) && !uidS.equalsIgnoreCase("null"))
								uuid = Integer.valueOf(uidS);
							String city = jObject.optString("cityName");
							String createTime = jObject.optString("createTime");
							String deleteTime = jObject.optString("deleteTime");
							// deleted is parsed from a string, while the is-flags use optInt, so a
							// missing flag counts as 0 and reads false.
							boolean deleted = Integer.valueOf(jObject.optString("deleted")) == 0 ? false : true;
							boolean commented = jObject
									.optInt("isComment") == 0 ? false : true;
							boolean ratinged = jObject.optInt("isPraise") == 0 ? false : true;
							boolean fired = jObject.optInt("isHot") == 0 ? false : true;
							String imageUrl = jObject.optString("imageUrl");
							int type = Integer.valueOf(jObject.optString("type"));
							boolean recommend = jObject
									.optInt("isRecommend") == 0 ? false : true;
							String buttonName = jObject.optString("buttonName");
							YmtcData ymtcData = new YmtcData(postId, uuid, content, city, createTime, deleteTime, deleted, commented, ratinged, fired, ratings, comments, imageUrl, type, recommend, buttonName);
							newDatas.add(ymtcData);
						}
						ymtcDatas = newDatas;
						if(ymtcDatas != null && !ymtcDatas.isEmpty()){
							// A fresh first page clears the load-more anchor so the next load-more
							// takes the new first post.
							lastPostId = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else{
				// Only an authorization error is handled: the token is cleared, the bind screen
				// opens and the host activity finishes.
				switch(ymtcResultData.getError_type()){
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(getActivity(), YmtcBindActivity.class));
					getActivity().finish();
					break;
				}
			}
			// Reached on every path except cancellation, so the indicator stops and the list
			// redraws even after an error.
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Fetches the next page and appends it to the current list.
	 */
	class GetNextListAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				cancel(true);
				ToastUtils.showMytoast(mContext,
						getString(R.string.error_code_5));
				mListView.stopLoadMore();
 			} else {
 				// startSize becomes the current size, e.g. 30 after one page. lastPostId is taken
 				// from the first item only while it is 0. On an empty list both values keep what
 				// they had.
 				if(ymtcDatas != null && !ymtcDatas.isEmpty()){
 					startSize = ymtcDatas.size();
 					if(lastPostId == 0){
 						lastPostId = ymtcDatas.get(0).getPostId();
 					}
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> urlList = new ArrayList<NameValuePair>();
			NameValuePair oauth_tokenParam = new BasicNameValuePair(
					"oauth_token", UiConfig.getYmtcWxToken());
			NameValuePair startParam = new BasicNameValuePair("start", String.valueOf(startSize));
			NameValuePair sizeParam = new BasicNameValuePair("size", String.valueOf(pageSize));
			// Unlike a refresh, load-more also sends the anchor postId with the offset.
			NameValuePair postIdParam = new BasicNameValuePair("postId", String.valueOf(lastPostId));
			urlList.add(oauth_tokenParam);
			urlList.add(startParam);
			urlList.add(sizeParam);
			urlList.add(postIdParam);
			String url = "https://api.forum-service.example/lightforum/v2/timeline_hot";
			return HttpUtils.httpPost(url, urlList, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String res = result;
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
			if(!ymtcResultData.isError()){
				// An exact "[]" means no more posts: only a toast is shown and the list stays as
				// it is.
				if (res.equals("[]")) {
					ToastUtils.showMytoast(getActivity(), getString(R.string.ymtc_end));
				} else {
					try {
						JSONArray jsonArray = new JSONArray(res);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							int postId = Integer.valueOf(jObject.optString("postId"));
							String content = jObject.optString("body");
							int ratings = Integer.valueOf(jObject.optString("praiseCount"));
							int comments = Integer.valueOf(jObject.optString("commentCount"));
							String uidS = jObject.optString("uid");
							int uuid = 0;
							if(!TextUtils.isEmpty(uidS) && !uidS.equalsIgnoreCase("null"))
								uuid = Integer.valueOf(uidS);
							String city = jObject.optString("cityName");
							String createTime = jObject.optString("createTime");
							String deleteTime = jObject.optString("deleteTime");
							boolean deleted = Integer.valueOf(jObject.optString("deleted")) == 0 ? false : true;
							boolean commented = jObject
									.optInt("isComment") == 0 ? false : true;
							boolean ratinged = jObject.optInt("isPraise") == 0 ? false : true;
							boolean fired = jObject.optInt("isHot") == 0 ? false : true;
							String imageUrl = jObject.optString("imageUrl");
							int type = Integer.valueOf(jObject.optString("type"));
							boolean recommend = jObject
									.optInt("isRecommend") == 0 ? false : true;
							String buttonName = jObject.optString("buttonName");
							YmtcData ymtcData = new YmtcData(postId, uuid, content, city, createTime, deleteTime, deleted, commented, ratinged, fired, ratings, comments, imageUrl, type, recommend, buttonName);
							// Rows are appended directly, so an error partway through keeps the
							// rows added before it.
							ymtcDatas.add(ymtcData);
						}
						if(ymtcDatas != null && !ymtcDatas.isEmpty()){
							// Advances the offset to the new size, e.g. 30 + 30 = 60 after a
							// second full page.
							startSize = ymtcDatas.size();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else{
				switch(ymtcResultData.getError_type()){
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(getActivity(), YmtcBindActivity.class));
					getActivity().finish();
					break;
				}
			}
			// Stops the footer indicator and redraws on every path that reaches onPostExecute.
			mListView.stopLoadMore();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment. The praise threads post updates
	 * and send messages to it, so list changes and redraws happen there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RATING_CODE:
			case UNRATING_CODE:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Scrolls the list back to its first position.
	 */
	public void toTop(){
		mListView.setSelection(0);
	}

}
