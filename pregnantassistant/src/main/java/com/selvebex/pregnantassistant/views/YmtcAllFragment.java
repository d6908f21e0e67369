/*
 * Shows a paged timeline of posts in a pull-to-refresh list and lets the user rate or unrate a
 * post from its row. Pull-to-refresh runs GetNewListAsyncTask, which fetches the first page from
 * offset 0 and replaces ymtcDatas. Load-more runs GetNextListAsyncTask, which sends the current
 * row count as the offset plus an anchor post id, and appends to the list. YmtcHotAdapter reads
 * the ymtcDatas field on every call, so the tasks, setData, upDate and the rating threads all
 * change the screen by changing that list or its items and then calling notifyDataSetChanged.
 * startSize and lastPostId are paging state shared by the two tasks.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcBindActivity;
import com.selvebex.pregnantassistant.activity.YmtcDetailActivity;
import com.selvebex.pregnantassistant.activity.YmtcMainActivity;
import com.selvebex.pregnantassistant.activity.YmtcNewActivity;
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
 * Registers itself as the list's refresh and load-more listener in onCreateView, so the two
 * callbacks near the end drive all network loading of pages.
 */
public class YmtcAllFragment extends Fragment implements XListView.IXListViewListener{

	/**
	 * The same name opens the analytics page in onResume and closes it in onPause, so the two
	 * calls always pair up.
	 */
	private final String mPageName = "ymtc_all";
	/**
	 * Message codes the rating threads send to handler once a request ends. Both codes only
	 * refresh the adapter.
	 */
	private static final int RATING_CODE=518316;
	private static final int UNRATING_CODE=518317;
	/**
	 * Static, so every instance reads the context stored by the most recent newInstance call. It
	 * is used for network checks, toasts, HTTP posts and row inflation, so newInstance must run
	 * before any of these.
	 */
	private static Context mContext;
	private XListView mListView;
	/**
	 * Backing rows for the list. In the list's click callback, row i of this list arrives as
	 * position i + 1.
	 */
	private ArrayList<YmtcData> ymtcDatas=new ArrayList<YmtcData>();
	private GetNewListAsyncTask newListAsyncTask;
	private GetNextListAsyncTask nextListAsyncTask;
	private YmtcHotAdapter adapter;
	/**
	 * Offset sent as "start": 0 for a refresh, the current row count for load-more.
	 */
	private int startSize=0;
	/**
	 * 0 means no anchor yet. The next load-more then takes the first row's post id and keeps it
	 * for later pages. A refresh that returns rows, and setData, reset it to 0 so the new first
	 * page gets a new anchor.
	 */
	private int lastPostId=0;
	/**
	 * Sent as "size" by both the refresh and the load-more request.
	 */
	private static final int pageSize = 30;
    public static boolean isEnd=false;

    private ImageView fragment_norecord_iv;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every image load in both adapters, so an image fades in only the first time its
     * URL is shown.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Built in onCreateView, so it is null until the fragment's views exist.
     */
    DisplayImageOptions options;
	
	/**
	 * Stores the context in the static field before returning a plain new instance.
	 */
	public static YmtcAllFragment newInstance(Context context) {
		mContext=context;
		return new YmtcAllFragment();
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
	
	/**
	 * Clears the static record of shown URLs, so images fade in again the next time a list binds
	 * them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AnimateFirstDisplayListener.displayedImages.clear();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ymtc_fragment_listview, container, false);
		
		fragment_norecord_iv=(ImageView)view.findViewById(R.id.fragment_norecord_iv);

		// Loading is not started here. The list first shows whatever ymtcDatas already holds, for
		// example rows given to setData before the views existed.
		mListView = (XListView)view.findViewById(R.id.fragment_list);
		adapter=new YmtcHotAdapter();
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Subtracts one from the list position to get the data index. A type 2 row opens
				// the new-post screen with its content as the topic. Every other type opens the
				// detail screen.
				if(ymtcDatas.get(position-1).getType()==2)
				{
					Intent intent=new Intent(getActivity(),YmtcNewActivity.class);
					intent.putExtra("topic", ymtcDatas.get(position-1).getContent());
					startActivity(intent);
				}else
				{
				Intent intent=new Intent(getActivity(),YmtcDetailActivity.class);
				intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
				intent.putExtra("data",(Parcelable)ymtcDatas.get(position-1));
				// The detail screen gets this index so it can return it in its result.
				// onActivityResult then uses it to pick the row to update.
				intent.putExtra("index", position-1);
				
				((YmtcMainActivity)getActivity()).clearPop();
				
				// Requires the host to be a YmtcMainActivity, because of the cast above. The
				// request is started on the host activity, so the result is delivered to the host
				// activity's onActivityResult.
				getActivity().startActivityForResult(intent, YmtcMainActivity.YMTC_MAIN_REQUESTCODE);
				}
			}
		});
		
		// Shared by both adapters: placeholder images while loading, for an empty URI and on
		// failure, memory and disk caching, and exact scaling to the view.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading) // 设置图片下载期间显示的图片
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.image_empty)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.image_error) // 设置图片加载或解码过程中发生错误显示的图片	
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new SimpleBitmapDisplayer()) // 设置图片显示方式
				.build(); // 创建配置过的DisplayImageOption对象
		return view;
	}
	
	/**
	 * Adds each nonzero increment to its count, then sets the flag from the increment's sign. A
	 * rating increment of 1 marks the row rated; any other nonzero value, such as -1, unmarks it.
	 * For example, ratings 5 with increment -1 becomes 4 and not rated. A zero increment leaves
	 * both count and flag alone. An index at or past the list size changes nothing.
	 */
	public void upDate(int index,int rating_increment,int comment_increment)
	{
		if(ymtcDatas.size()>index)
		{
			if(rating_increment!=0)
			{
				ymtcDatas.get(index).setRatings(ymtcDatas.get(index).getRatings()+rating_increment);
				ymtcDatas.get(index).setRatinged(rating_increment==1?true:false);
			}
			if(comment_increment!=0)
			{
				ymtcDatas.get(index).setComments(ymtcDatas.get(index).getComments()+comment_increment);
				ymtcDatas.get(index).setCommented(comment_increment>0?true:false);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the refresh result code for the main request code. Missing extras read as
		// 0, so a result without "index" updates row 0 and a result without increments changes
		// nothing.
		if(requestCode==YmtcMainActivity.YMTC_MAIN_REQUESTCODE&&resultCode==YmtcMainActivity.YMTC_RESULT_CODE_REFRESH)
		{
			
			int rating_increment=data.getIntExtra("rating_increment", 0);
			int comment_increment=data.getIntExtra("comment_increment", 0);
			int index=data.getIntExtra("index", 0);
			
			upDate(index, rating_increment, comment_increment);
		}
	}
	
	/**
	 * Cancels a running refresh before starting a new one. A cancelled AsyncTask does not reach
	 * onPostExecute, so only the newest fetch can replace the rows.
	 */
	private void getNewList(){
		if (newListAsyncTask != null && newListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			newListAsyncTask.cancel(true);
			newListAsyncTask = null;
		}
		
		newListAsyncTask = new GetNewListAsyncTask();
		newListAsyncTask.execute();
	}
	/**
	 * Same rule as getNewList, for load-more.
	 */
	private void getNextList(){
		if (nextListAsyncTask != null && nextListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			nextListAsyncTask.cancel(true);
			nextListAsyncTask = null;
		}
		
		nextListAsyncTask = new GetNextListAsyncTask();
		nextListAsyncTask.execute();
	}
	
	class GetNewListAsyncTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When offline the task cancels itself, so its onPostExecute never runs. That is why
			// the refresh indicator is stopped here.
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				this.cancel(true);
				ToastUtils.showMytoast(mContext,
						getString(R.string.error_code_5));
				mListView.stopRefresh();
			} else {
				// Offset 0 makes this request return the first page.
				startSize = 0;
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> listValues = new ArrayList<NameValuePair>();
			// Posts the stored token, offset and page size. The raw reply string goes to
			// onPostExecute.
			NameValuePair tokenParam = new BasicNameValuePair("oauth_token", UiConfig.getYmtcWxToken());
			NameValuePair startParam = new BasicNameValuePair("start", String.valueOf(startSize));
			NameValuePair sizeParam = new BasicNameValuePair("size", String.valueOf(pageSize));
			listValues.add(tokenParam);
			listValues.add(startParam);
			listValues.add(sizeParam);
			return HttpUtils.httpPost("https://api.forum.example/lightforum/v2/timeline_all", listValues, mContext);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// On success, a reply of exactly "[]" means there are no posts: the list is hidden and
			// the empty image shown. On error, only the authorization error is handled: the stored
			// token is cleared, the bind screen is opened and the host activity finishes. Any
			// other error leaves the rows as they were.
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(result);
			if (!ymtcResultData.isError()) {
				if (result.equals("[]")) {
					mListView.setVisibility(View.GONE);
					fragment_norecord_iv.setVisibility(View.VISIBLE);
				}else {
					try {
						// The reply is parsed into a new list, which replaces ymtcDatas only once
						// the whole reply parsed, so a bad reply leaves the old rows. The adapter
						// reads the ymtcDatas field on every call, so it picks up the replacement.
						ArrayList<YmtcData> newDatas = new ArrayList<YmtcData>();
						YmtcData data = null;
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// optString gives an empty string for a missing key, and
							// Integer.valueOf then throws NumberFormatException. So a missing or
							// non-numeric postId, praiseCount, commentCount, deleted or type drops
							// the whole page in the catch below.
							int postId = Integer.valueOf(jsonObject.optString("postId"));
							String content = jsonObject.optString("body");
							int ratings = Integer.valueOf(jsonObject.optString("praiseCount"));
							int comments = Integer.valueOf(jsonObject.optString("commentCount"));
							String uidS = jsonObject.optString("uid");
							// A missing, empty or literal "null" uid becomes 0 instead of failing
							// the parse.
							int uuid = 0;
							if(!TextUtils.isEmpty(uidS) && !uidS.equalsIgnoreCase("null"))
								uuid = Integer.valueOf(uidS);
							String city = jsonObject.optString("cityName");
							String createTime = jsonObject.optString("createTime");
							String deleteTime = jsonObject.optString("deleteTime");
							boolean deleted = Integer.valueOf(jsonObject.optString("deleted")) == 0 ? false : true;
							// optInt reads a missing flag as 0, so it becomes false. Any nonzero
							// value becomes true.
							boolean commented = jsonObject.optInt("isComment") == 0 ? false : true;
							boolean ratinged = jsonObject.optInt("isPraise") == 0 ? false : true;
							boolean fired = jsonObject.optInt("isHot") == 0 ? false : true;
							int type = Integer.valueOf(jsonObject.optString("type"));
							
							String imageUrl;
							// Type 2 entries carry their image under "image_url". Every other type
							// uses "imageUrl".
							if(type==2)
							{
								imageUrl = jsonObject.optString("image_url");
							}else
							{
								imageUrl = jsonObject.optString("imageUrl");
							}
							boolean recommended=jsonObject.optInt("isRecommend")==0?false:true;
							String buttonName=jsonObject.optString("buttonName");
							
							
							data = new YmtcData(postId,uuid, content, city, createTime, deleteTime, deleted, commented, ratinged, fired, ratings, comments, imageUrl,type,recommended,buttonName);
							
							
							newDatas.add(data);
						}
						ymtcDatas = newDatas;
						// Clears the anchor after a refresh that returned rows, so the next
						// load-more anchors on the new first post.
						if (ymtcDatas != null && !ymtcDatas.isEmpty()) {
							lastPostId = 0;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else {
				int error_code = ymtcResultData.getError_type();
				
				switch (error_code) {
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(getActivity(),YmtcBindActivity.class));
					getActivity().finish();
					break;
				}
			}
			// Runs after success, error and parse failure alike, so the indicator always stops
			// once a reply arrives.
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();
		}
	}
	
	class GetNextListAsyncTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				this.cancel(true);
				ToastUtils.showMytoast(mContext,
						getString(R.string.error_code_5));
				mListView.stopLoadMore();
			} else if(ymtcDatas!=null&&!ymtcDatas.isEmpty()){
				startSize = ymtcDatas.size();
				if (lastPostId==0) {
					lastPostId=ymtcDatas.get(0).getPostId();
				}
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> listValues = new ArrayList<NameValuePair>();
			NameValuePair tokenParam = new BasicNameValuePair("oauth_token", UiConfig.getYmtcWxToken());
			NameValuePair startParam = new BasicNameValuePair("start", String.valueOf(startSize));
			NameValuePair sizeParam = new BasicNameValuePair("size", String.valueOf(pageSize));
			NameValuePair postIdParam = new BasicNameValuePair("postId", String.valueOf(lastPostId));
			listValues.add(tokenParam);
			listValues.add(startParam);
			listValues.add(sizeParam);
			listValues.add(postIdParam);
			return HttpUtils.httpPost("https://api.forum.example/lightforum/v2/timeline_all", listValues, mContext);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(result);
			if (!ymtcResultData.isError()) {
				// An empty page means there is nothing more to load: an end-of-list toast is shown
				// and the rows stay as they were.
				if (result.equals("[]")) {
					ToastUtils.showMytoast(getActivity(), getString(R.string.ymtc_end));
				}else {
					try {
						YmtcData data = null;
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int postId = Integer.valueOf(jsonObject.optString("postId"));
							String content = jsonObject.optString("body");
							int ratings = Integer.valueOf(jsonObject.optString("praiseCount"));
							int comments = Integer.valueOf(jsonObject.optString("commentCount"));
							String uidS = jsonObject.optString("uid");
							int uuid = 0;
							if(!TextUtils.isEmpty(uidS) && !uidS.equalsIgnoreCase("null"))
								uuid = Integer.valueOf(uidS);
							String city = jsonObject.optString("cityName");
							String createTime = jsonObject.optString("createTime");
							String deleteTime = jsonObject.optString("deleteTime");
							boolean deleted = Integer.valueOf(jsonObject.optString("deleted")) == 0 ? false : true;
							boolean commented = jsonObject.optInt("isComment") == 0 ? false : true;
							boolean ratinged = jsonObject.optInt("isPraise") == 0 ? false : true;
							boolean fired = jsonObject.optInt("isHot") == 0 ? false : true;
							int type = Integer.valueOf(jsonObject.optString("type"));
							// Same image-key choice by type as the refresh parser.
							String imageUrl = jsonObject.optString(type==2?"image_url":"imageUrl");
							
							boolean recommended=jsonObject.optInt("isRecommend")==0?false:true;
							String buttonName=jsonObject.optString("buttonName");
							data = new YmtcData(postId, uuid, content, city, createTime, deleteTime, deleted, commented, ratinged, fired, ratings, comments, imageUrl,type,recommended,buttonName);
							
							
							// Appends straight into ymtcDatas while parsing. A bad entry halfway
							// through therefore leaves the entries before it in the list.
							ymtcDatas.add(data);
						}
						if (ymtcDatas != null && !ymtcDatas.isEmpty()) {
							// Keeps the offset equal to the row count. onPreExecute recomputes it
							// anyway before the next request.
							startSize = ymtcDatas.size();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else {
				int error_code = ymtcResultData.getError_type();
				
				switch (error_code) {
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(getActivity(),YmtcBindActivity.class));
					getActivity().finish();
					break;
				}
			}
			mListView.stopLoadMore();
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setData(ArrayList<YmtcData> infos) {
		// Keeps the caller's list object itself, so later load-mores append into that same list.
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
	 * Needs onCreateView to have run, because mListView is used without a null check.
	 */
	public void setTop() {
		mListView.setSelection(0);
	}
	
	/**
	 * Does nothing before the views exist. Afterwards it hides the list and shows the empty image,
	 * the same state a "[]" refresh gives.
	 */
	public void setEmpty() {
		if (mListView == null) {
			return;
		}
		mListView.setVisibility(View.GONE);
		fragment_norecord_iv.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onRefresh() {
		// Called by the list on pull-to-refresh, through the listener set in onCreateView.
		getNewList();
	}

	@Override
	public void onLoadMore() {
		// Called by the list when the user pulls for more rows.
		getNextList();
	}
	
	/**
	 * Counts and items come from the ymtcDatas field read on each call, so replacing that field
	 * changes what the next refresh shows. Item ids are the item's hashCode.
	 */
	private class YmtcHotAdapter extends BaseAdapter{
		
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
			return ymtcDatas.get(position).hashCode();
		}
		
		/**
		 * Caches a row's child views so that a recycled row skips the findViewById lookups.
		 */
		private class YmtcViewHolder{
			TextView ymtc_content_tv;
			ImageView ymtc_content_iv;
			TextView ymtc_city_tv;
			TextView ymtc_comments_tv;
			TextView ymtc_ratings_tv;
			LinearLayout ymtc_comments_ly;
			LinearLayout ymtc_ratings_ly;
			ImageView ymtc_comments_iv;
			ImageView ymtc_ratings_iv;
			MultiGridView ymtc_gv;
			Button ymtc_content_bt;
			RelativeLayout ymtc_center_rl;
			View ymtc_line_1;
		}
		
		/**
		 * Overwritten at the start of every getView, either with a new holder or with the recycled
		 * row's tag.
		 */
		YmtcViewHolder viewHolder = null;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated and gets its holder stored as the view tag. A recycled row
			// takes its holder back from that tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.ymtc_list_listitem, null);
				viewHolder = new YmtcViewHolder();
				viewHolder.ymtc_content_tv = (TextView) convertView.findViewById(R.id.ymtc_content_tv);
				viewHolder.ymtc_content_iv = (ImageView) convertView.findViewById(R.id.ymtc_content_iv);
				viewHolder.ymtc_city_tv = (TextView) convertView.findViewById(R.id.ymtc_city_tv);
				viewHolder.ymtc_comments_tv = (TextView) convertView.findViewById(R.id.ymtc_comments_tv);
				viewHolder.ymtc_ratings_tv = (TextView) convertView.findViewById(R.id.ymtc_ratings_tv);
				viewHolder.ymtc_comments_ly = (LinearLayout) convertView.findViewById(R.id.ymtc_comments_ly);
				viewHolder.ymtc_ratings_ly = (LinearLayout) convertView.findViewById(R.id.ymtc_ratings_ly);
				viewHolder.ymtc_comments_iv = (ImageView) convertView.findViewById(R.id.ymtc_comments_iv);
				viewHolder.ymtc_ratings_iv = (ImageView) convertView.findViewById(R.id.ymtc_ratings_iv);
				viewHolder.ymtc_gv = (MultiGridView)convertView.findViewById(R.id.ymtc_gv);
				viewHolder.ymtc_line_1 = convertView.findViewById(R.id.ymtc_line_1);
				viewHolder.ymtc_center_rl = (RelativeLayout)convertView.findViewById(R.id.ymtc_center_rl);
						
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (YmtcViewHolder) convertView.getTag();
			}
			
			// Each case sets the visibility of all five switchable views, because a recycled row
			// may have been bound as another type. Type 0 shows text, counts and a picture grid.
			// Type 1 shows one image plus counts. Type 2 shows only the image.
			switch (ymtcDatas.get(position).getType()) {
			case 0://正常
				viewHolder.ymtc_content_tv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_content_iv.setVisibility(View.GONE);
				viewHolder.ymtc_line_1.setVisibility(View.VISIBLE);
				viewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
				viewHolder.ymtc_gv.setVisibility(View.VISIBLE);
				
				viewHolder.ymtc_content_tv.setText(ymtcDatas.get(position).getContent());
				viewHolder.ymtc_city_tv.setText(ymtcDatas.get(position).getCity());
				viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));
				viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));
				
				//comment
				if (ymtcDatas.get(position).isCommented()) {
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_comment_true);
				}else {
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_comment_false);
				}
				//rating
				if (ymtcDatas.get(position).isFired()) {
					if (ymtcDatas.get(position).isRatinged()) {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hotrating_true);
					}else {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hotrating_false);
					}
				}else {
					if (ymtcDatas.get(position).isRatinged()) {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_rating_true);
					}else {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_rating_false);
					}
				}
				
				viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Offline, the tap only shows a toast, and no request or state change
						// happens.
						if (!NetWorkHelper.isNetworkConnected(mContext)) {
							ToastUtils.showMytoast(mContext,
									getString(R.string.error_code_5));
							return;
						}
						final List<NameValuePair> listValues = new ArrayList<NameValuePair>();
						NameValuePair tokenParam = new BasicNameValuePair("oauth_token", UiConfig.getYmtcWxToken());
						NameValuePair postIdParam = new BasicNameValuePair("postId", String.valueOf(ymtcDatas.get(position).getPostId()));
						listValues.add(tokenParam);
						listValues.add(postIdParam);
						// The item is captured at tap time, so the later update goes to this
						// object and not to whatever row sits at this position when the reply
						// arrives.
						final YmtcData item = ymtcDatas.get(position);
						
						// The item's current rated flag decides the request: a rated post sends
						// the delete request, an unrated one the create request.
						if (ymtcDatas.get(position).isRatinged()) {
							// The request runs off the main thread. The row update and the adapter
							// refresh are handed to the handler so that they run on the thread
							// that created the fragment.
							new Thread(new Runnable() {//unrating
								
								@Override
								public void run() {
									String res = HttpUtils.httpPost("https://api.forum.example/lightforum/delete_praise", listValues, mContext);
									YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
									if (!ymtcResultData.isError()) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												// Checks the flag again on the handler's thread, so
												// the count changes only while the flag still says
												// rated. For example, ratings 12 and rated become 11
												// and not rated.
												if(item.isRatinged()){
													item.setRatinged(false);
													item.setRatings(item.getRatings()-1);
												}
											}
										});
									}else {
										Log.e("YmtcAllFragment","UNRATING_CODE________error");
										int error_code = ymtcResultData.getError_type();
										
										switch (error_code) {
										case YmtcResultData.ERROR_AUTHORIZED:
											UiConfig.setYmtcWxToken("");
											startActivity(new Intent(getActivity(),
													YmtcBindActivity.class));
											getActivity().finish();
											break;
										}
									}
									// Sent after either outcome. The runnable posted above is
									// queued on the same handler first, so the row is updated
									// before this message refreshes the adapter.
									Message msg=handler.obtainMessage();
									msg.what=UNRATING_CODE;
									handler.sendMessage(msg);
								}
							}).start();
						}else {
							new Thread(new Runnable() {//rating
								@Override
								public void run() {
									// Create request for an unrated post. Its success, failure and
									// refresh steps mirror the delete branch.
									String res = HttpUtils.httpPost("https://api.forum.example/lightforum/create_praise", listValues,mContext);
									YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
									if (!ymtcResultData.isError()) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												// Changes the count only if the item is still
												// unrated, so the count rises by one at most per
												// change of the flag.
												if(!item.isRatinged()){
													item.setRatinged(true);
													item.setRatings(item.getRatings()+1);
												}
											}
										});
									}else {
										Log.e("YmtcAllFragment","RATING_CODE______error");
										int error_code = ymtcResultData.getError_type();
										
										switch (error_code) {
										case YmtcResultData.ERROR_AUTHORIZED:
											UiConfig.setYmtcWxToken("");
											startActivity(new Intent(getActivity(), YmtcBindActivity.class));
											getActivity().finish();
											break;
										}
									}
									Message msg=handler.obtainMessage();
									msg.what=RATING_CODE;
									handler.sendMessage(msg);
								}
							}).start();
						}
						
					}
				});
				//picture
				final String picString= ymtcDatas.get(position).getPicUrls();
				// A non-empty picture string other than "[]" means there is a grid below the text,
				// so the text needs only one line.
				if (!TextUtils.isEmpty(picString) && !picString.equalsIgnoreCase("[]")) {
					viewHolder.ymtc_content_tv.setMinLines(1);
				}else {
					viewHolder.ymtc_content_tv.setMinLines(3);//without pictures the text takes at least 3 lines
				}
				// A fresh grid adapter per bind parses this row's picture string into cells.
				viewHolder.ymtc_gv.setAdapter(new GridAdapter(picString));
				
				viewHolder.ymtc_gv.setOnTouchInvalidPositionListener(new MultiGridView.OnTouchInvalidPositionListener() {
					
					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						return false;
					}
				});
				
				// Opens the photo viewer at the tapped cell, passing its index as "ID" and the
				// row's whole picture string as "urls".
				viewHolder.ymtc_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> gridParent, View itemView,
							int gridPosition, long id) {
						//显示大图
						Intent intent = new Intent(getActivity(), YmtcPhotoActivity.class);
						intent.putExtra("type", YmtcPhotoActivity.TYPE_VIEW);
						intent.putExtra("ID", gridPosition);
						intent.putExtra("urls", ymtcDatas.get(position).getPicUrls());
						startActivity(intent);
					}

				});
				
				break;
			case 1:
				viewHolder.ymtc_content_tv.setVisibility(View.GONE);
				viewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_line_1.setVisibility(View.VISIBLE);
				viewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
				viewHolder.ymtc_gv.setVisibility(View.GONE);
				
				try {
					// The picture string is read as a JSON array and only its first URL is shown.
					// An empty array or a malformed string throws JSONException, which is logged,
					// and no image load is started for this bind.
					JSONArray jsonArray=new JSONArray(ymtcDatas.get(position).getPicUrls());
					imageLoader.displayImage((String)jsonArray.get(0), viewHolder.ymtc_content_iv,options, animateFirstListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Type 1 rows show a fixed label from resources in place of a city.
				viewHolder.ymtc_city_tv.setText(getString(R.string.ymtc_from_ymtc));
				viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));
				viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));
				
				//comment
				if (ymtcDatas.get(position).isCommented()) {
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_comment_true);
				}else {
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_comment_false);
				}
				//rating
				if (ymtcDatas.get(position).isFired()) {
					if (ymtcDatas.get(position).isRatinged()) {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hotrating_true);
					}else {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hotrating_false);
					}
				}else {
					if (ymtcDatas.get(position).isRatinged()) {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_rating_true);
					}else {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_rating_false);
					}
				}
				
				viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				// Same rating flow as the type 0 row: check for a connection, pick delete or
				// create by the flag, update the captured item, then refresh.
				viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!NetWorkHelper.isNetworkConnected(mContext)) {
							ToastUtils.showMytoast(mContext,
									getString(R.string.error_code_5));
							return;
						}
						final List<NameValuePair> listValues = new ArrayList<NameValuePair>();
						NameValuePair tokenParam = new BasicNameValuePair("oauth_token", UiConfig.getYmtcWxToken());
						NameValuePair postIdParam = new BasicNameValuePair("postId", String.valueOf(ymtcDatas.get(position).getPostId()));
						listValues.add(tokenParam);
						listValues.add(postIdParam);
						final YmtcData item = ymtcDatas.get(position);
						
						if (ymtcDatas.get(position).isRatinged()) {
							new Thread(new Runnable() {//unrating
								
								@Override
								public void run() {
									String res = HttpUtils.httpPost("https://api.forum.example/lightforum/delete_praise", listValues, mContext);
									YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
									if (!ymtcResultData.isError()) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												if(item.isRatinged()){
													item.setRatinged(false);
													item.setRatings(item.getRatings()-1);
												}
											}
										});
									}else {
										Log.e("YmtcAllFragment","UNRATING_CODE________error");
										int error_code = ymtcResultData.getError_type();
										
										switch (error_code) {
										case YmtcResultData.ERROR_AUTHORIZED:
											UiConfig.setYmtcWxToken("");
											startActivity(new Intent(getActivity(),
													YmtcBindActivity.class));
											getActivity().finish();
											break;
										}
									}
									Message msg=handler.obtainMessage();
									msg.what=UNRATING_CODE;
									handler.sendMessage(msg);
								}
							}).start();
						}else {
							new Thread(new Runnable() {//rating
								@Override
								public void run() {
									String res = HttpUtils.httpPost("https://api.forum.example/lightforum/create_praise", listValues,mContext);
									YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res);
									if (!ymtcResultData.isError()) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												if(!item.isRatinged()){
													item.setRatinged(true);
													item.setRatings(item.getRatings()+1);
												}
											}
										});
									}else {
										Log.e("YmtcAllFragment","RATING_CODE______error");
										int error_code = ymtcResultData.getError_type();
										
										switch (error_code) {
										case YmtcResultData.ERROR_AUTHORIZED:
											UiConfig.setYmtcWxToken("");
											startActivity(new Intent(getActivity(), YmtcBindActivity.class));
											getActivity().finish();
											break;
										}
									}
									Message msg=handler.obtainMessage();
									msg.what=RATING_CODE;
									handler.sendMessage(msg);
								}
							}).start();
						}
						
					}
				});
				
				break;
			
			case 2:
				viewHolder.ymtc_content_tv.setVisibility(View.GONE);
				viewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_line_1.setVisibility(View.GONE);
				viewHolder.ymtc_center_rl.setVisibility(View.GONE);
				viewHolder.ymtc_gv.setVisibility(View.GONE);
				
				// For type 2 the picture string is passed to the image loader as the URL itself,
				// not parsed as an array.
				imageLoader.displayImage(ymtcDatas.get(position).getPicUrls(), viewHolder.ymtc_content_iv,
				options, animateFirstListener);
				
				break;
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Backs the picture grid of a type 0 row. The constructor turns a JSON array of URL strings
	 * into one cell per URL.
	 */
	class GridAdapter extends BaseAdapter {
		ArrayList<String> urlList = new ArrayList<String>();
		
		public GridAdapter(String urls) {
			// A null or empty string gives no cells. A malformed string logs the error and keeps
			// any URLs read before it failed.
			if (!TextUtils.isEmpty(urls)) {
				try {
					JSONArray jsonArray=new JSONArray(urls);
					for (int i = 0; i < jsonArray.length(); i++) {
						urlList.add((String) jsonArray.get(i));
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
		public Object getItem(int position) {
			return urlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return urlList.get(position).hashCode();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				// Each cell is inflated once and caches its image view in the tag for reuse.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.yqrj_piclistitem, parent, false);
				holder = new GridViewHolder();
				holder.image = (ImageView) convertView	.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			
			// Loads through the fragment's shared options and listener, so a grid cell fades in
			// under the same first-display rule as a single image.
			imageLoader.displayImage(urlList.get(position), holder.image, options, YmtcAllFragment.this.animateFirstListener);
			
			return convertView;
		}
		
		public class GridViewHolder {
			public ImageView  image;
		}
	}
	
	/**
	 * Both codes only refresh the adapter. This runs after the item update that the rating thread
	 * posted to this same handler just before it.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case RATING_CODE:
				adapter.notifyDataSetChanged();
				break;
			case UNRATING_CODE:
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
	};
	
	/**
	 * Fades an image in only the first time its URI completes, and shows later loads of the same
	 * URI at once. The list is static, so the record is shared by all instances until onDestroy
	 * clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A load that produced no bitmap does not record the URI, so the image will fade in
			// when it later loads.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 ms fade applies to the image view that just received the bitmap.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Same as setTop: it jumps to the first row and also needs the views to exist.
	 */
	public void toTop() {
		mListView.setSelection(0);
	}

}
