/*
 * Shows a paged article feed for one channel, with a category panel that can be swapped in over it
 * and native ads placed at feed positions. On activity creation it sizes the feed adapter and
 * refreshes if the list is empty. It fills the category list from stored JSON or a built-in
 * default, then from the server. A refresh with nothing shown reads the local cache first, then
 * fetches page zero from the network; load-more fetches from mStartSize. The chosen category lives
 * in the static lastTypeId/lastTypeName, which every feed request sends. Ad rows in each page are
 * recorded in mAdIndex by adapter position and filled when the ad SDK calls onADLoaded.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.views.TitleView;
import com.selvebex.pregnantassistant.views.XRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.tencent.android.tpush.XGPushConfig;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the list's refresh, load-more and empty-view callbacks and the native ad callbacks.
 * The framework recreates fragments through the no-argument constructor, so channel id and name
 * are restored in onCreate from saved state.
 */
@SuppressLint("ValidFragment")
public class YmkkNewMainFragment extends YmkkMainFragment implements XRecyclerView.IRecyclerViewListener , NativeAD.NativeAdListener {
	/**
	 * Holds the current first page; its first item's content id is sent as startContentId on later
	 * loads.
	 */
	private ArrayList<YmkkFeedData> mFeedDatas = new ArrayList<YmkkFeedData>();
	private YmkkListItemAdapter mAdapter;
	private XRecyclerView mListView;
	private GetYmkkFeedArticalListAsyncTask mGetArticalListAsyncTask;
	private TitleView mTitleView;
	private TitleView mTypeTitleView;
	private View mStatusBg;
	/**
	 * Adapter positions of ad rows still waiting for an ad; cleared on refresh, and entries are
	 * removed once onADLoaded has scanned them.
	 */
	private ArrayList<Integer> mAdIndex = new ArrayList<Integer>();
	/**
	 * mStartSize grows by LOADING_SIZE per non-empty page and is the server offset for load-more,
	 * while mRealStartSize grows by the real item count so ad positions match adapter positions
	 * even when a page is short.
	 */
	private int mStartSize = 0;// 开始加载的位置
	private int mRealStartSize = 0;// 开始加载的位置,为了计算广告位置

	private View mRootView = null;
	private int mChannelId = 1;
	private String mChannelName = "";
	private ListView listView;
	private LinearLayout ymkk_content_ly,ymkk_type_ly;
	private YmkkChannelTypeAdapter mChannelTypeAdapter;
	/**
	 * Static, so the selected category is shared by all instances and outlives a single fragment;
	 * id 0 matches the "全部" entry of the default list.
	 */
	private static int lastTypeId = 0;
	private static String lastTypeName = "";
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Replaced wholesale when stored or fetched categories arrive; the category adapter reads this
	 * field directly, so each reassignment is followed by notifyDataSetChanged.
	 */
	private ArrayList<YmkkChannelTypeData> typeDatas = new ArrayList<YmkkChannelTypeData>();
	private GetYmkkChannelTypeInfoAsyncTask getTypeInfoAsyncTask;

	public YmkkNewMainFragment() {
		super();
	}

	/**
	 * Takes the channel id from the given channel; the name ends up as the fixed string assigned
	 * last, whatever the channel's own name is.
	 */
	public YmkkNewMainFragment(YmkkChannelData channel) {
		super();
		mChannelId = channel.getChannel_id();
		mChannelName = channel.getChannel_name();
		mChannelName="孕育小站";
	}

	public int getChannelId() {
		return mChannelId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MobclickAgent.onEvent(getActivity(), "yunmakankan");

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowWidth = metric.widthPixels; // 窗口的宽度
		mAdapter.init(windowWidth);
		if (mAdapter.getItemCount() == 0) {// 初始化时才执行刷新
			onRefresh();
		}
		//获取本地分类
		getLocalTypeInfo();
		//获取分类
		getTypeInfo();
	}

	/**
	 * Uses the JSON stored by the last successful category fetch; with none stored it builds
	 * fifteen built-in categories sharing one local icon. If the stored JSON fails to parse,
	 * typeDatas keeps its previous value.
	 */
	private void getLocalTypeInfo() {
		String lastType = UiConfig.getLastKanKanChannelType();
		if(TextUtils.isEmpty(lastType)){
			typeDatas = new ArrayList<YmkkChannelTypeData>();
			typeDatas.add(new YmkkChannelTypeData(0,"全部",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(1,"我的订阅",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(10,"孕期健康",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(11,"胎动与胎教",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(12,"分娩",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(13,"母乳",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(14,"产后健康",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(15,"新生儿",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(16,"婴幼儿",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(17,"辅食",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(18,"早教",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(19,"饮食营养",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(20,"婚姻情感",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(21,"父母之道",R.drawable.ymkk_channel_type_0));
			typeDatas.add(new YmkkChannelTypeData(22,"故事/记录",R.drawable.ymkk_channel_type_0));
		}else{
			try {
				JSONArray jsonArray = new JSONArray(lastType);
				typeDatas = YmkkChannelTypeData.getDatasFromJSONArray(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mChannelTypeAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated once per fragment instance and reused on later calls, so the view
		// hierarchy and list state survive; onDestroy detaches it from its parent.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.ymkk_new_main, container,
					false);
		}
		// Options for category icons: the same local drawable stands in while loading, on empty
		// URI and on failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ymkk_channel_type_0)
		.showImageOnLoading(R.drawable.ymkk_channel_type_0)
		.showImageOnFail(R.drawable.ymkk_channel_type_0)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		initView();

		return mRootView;
	}

	private void initView() {
		mStatusBg = mRootView.findViewById(R.id.status_bg);
		// The status bar background is shown only from KITKAT up.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mStatusBg.setVisibility(View.VISIBLE);
		} else {
			mStatusBg.setVisibility(View.GONE);
		}

		mTitleView = (TitleView) mRootView.findViewById(R.id.title_view);
		mTitleView.updateLeftButton(R.drawable.kankan_more_iv, mOnTypeBtnClickListener);
		mTitleView.setDeviderVisibility(View.VISIBLE);
		mTitleView.setOnTitleViewClickListener(mOnTitleClickListener);

		mTypeTitleView = (TitleView) mRootView.findViewById(R.id.type_title_view);
		mTypeTitleView.updateLeftButton(R.drawable.ymkk_title_back, mOnTitleBackButtonClick);
		mTypeTitleView.setTitle(getString(R.string.ymkk_channel_type_title));
		mTypeTitleView.setDeviderVisibility(View.GONE);

		ymkk_content_ly = (LinearLayout) mRootView.findViewById(R.id.ymkk_content_ly);
		ymkk_type_ly = (LinearLayout) mRootView.findViewById(R.id.ymkk_type_ly);
		
		listView = (ListView) mRootView.findViewById(R.id.ymkk_type_listview);
		mChannelTypeAdapter = new YmkkChannelTypeAdapter();
		listView.setAdapter(mChannelTypeAdapter);
		listView.setOnItemClickListener(itemClickListener);

		// The feed adapter is created once per instance, so feed data persists when the view is
		// rebuilt; the category adapter, by contrast, is recreated on every call.
		if (mListView == null) {
			mListView = (XRecyclerView) mRootView.findViewById(R.id.fragment_list);
			mAdapter = new YmkkListItemAdapter();
			mAdapter.setCid(mChannelId);

			mListView.getRecyclerView().setAdapter(mAdapter);
			mListView.setPullLoadEnable(true);
			mListView.setXRecyclerViewListener(this);
		}
		// Needs mTitleView, so it runs after the lookups above.
		setTitle();
	}
	
	View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changeTypeViewState();
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(typeDatas.size()>position){
				lastTypeId = typeDatas.get(position).getChannelId();
				lastTypeName = typeDatas.get(position).getChannelName();
			}
			mChannelTypeAdapter.notifyDataSetChanged();
			changeTypeViewState();
			reloadData();
		}
	};
	
	/**
	 * 打开或关闭分类视图
	 */
	private void changeTypeViewState(){
		// The two layouts are always set to opposite visibilities, so checking the content layout
		// alone decides the toggle.
		if(ymkk_content_ly.getVisibility()==View.VISIBLE){
			ymkk_content_ly.setVisibility(View.GONE);
			ymkk_type_ly.setVisibility(View.VISIBLE);
		}else{
			ymkk_content_ly.setVisibility(View.VISIBLE);
			ymkk_type_ly.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取分类信息
	 */
	private void getTypeInfo() {
		// Only one category fetch runs at a time; a new one starts only if none exists or the
		// previous one finished. The application context keeps the task from holding the activity.
		if (getTypeInfoAsyncTask == null || getTypeInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			getTypeInfoAsyncTask = null;
			if(getActivity() != null){
				getTypeInfoAsyncTask = new GetYmkkChannelTypeInfoAsyncTask(getActivity().getApplicationContext());
				getTypeInfoAsyncTask.execute();
			}
		}
	}
	
	class GetYmkkChannelTypeInfoAsyncTask extends AsyncTask<Void, Void, String>{

		private Context taskContext;
		
		public GetYmkkChannelTypeInfoAsyncTask(Context applicationContext) {
			taskContext = applicationContext;
		}

		@Override
		protected String doInBackground(Void... params) {
			if(taskContext == null){
				return null;
			}
			String jsonString = null;
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// The token is sent only when non-empty.
			if (!TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
				data.add(new BasicNameValuePair("oauth_token", UserConfig.getUserData().getAddingToken()));
			}
			// Channel, start and size are fixed at 1, 0 and 999 to fetch the whole category list
			// in one request, independent of this fragment's channel.
			BasicNameValuePair channelId = new BasicNameValuePair("channelId", String.valueOf(1));
			BasicNameValuePair start = new BasicNameValuePair("start", String.valueOf(0));
			BasicNameValuePair size = new BasicNameValuePair("size", String.valueOf(999));
			int type = UserConfig.getUserData().getMode();
			BasicNameValuePair userStatus = new BasicNameValuePair("userStatus", String.valueOf(type));
			BasicNameValuePair duedate;
			// Mode 1 sends the due date, any other mode the baby's birth date, both parsed as
			// yyyy-MM-dd and sent in seconds: a date of 1,500,000,000,000 ms is sent as
			// 1500000000.
			if (type == 1) {
				String dueDateString = UserConfig.getUserData().getDuedateString();
				long dueDate = CommonUtil.StringTime2LongTime("yyyy-MM-dd", dueDateString);
				duedate = new BasicNameValuePair("duedate", String.valueOf(dueDate / 1000));
			} else {
				String birthdayString = UserConfig.getUserData().getBirthDayBabyString();
				long birthday = CommonUtil.StringTime2LongTime("yyyy-MM-dd", birthdayString);
				duedate = new BasicNameValuePair("birthdate", String.valueOf(birthday / 1000));
			}
			data.add(userStatus);
			data.add(duedate);
			data.add(channelId);
			data.add(start);
			data.add(size);
			// Empty values are sent as empty strings rather than left out.
			String pr = UiConfig.getLastProvince();
			if(TextUtils.isEmpty(pr)){
				pr = "";
			}
			data.add(new BasicNameValuePair("pr", pr));
			String token = XGPushConfig.getToken(taskContext);
			if (TextUtils.isEmpty(token)) {
				token = "";
			}
			data.add(new BasicNameValuePair("deviceToken", token));
			String ci = UiConfig.getLastProvince();
			if(TextUtils.isEmpty(ci)){
				ci = "";
			}
			data.add(new BasicNameValuePair("ci", ci));
			jsonString = HttpUtils.httpPost("https://api.service.example/adco/v3/getCategoryList", data, taskContext);

			// An error result or a literal "[]" becomes null, so onPostExecute leaves both the
			// stored and the current categories unchanged.
			if(CommonUtil.handleYmtcResult(jsonString, taskContext).isError()){
				jsonString = null;
			} else if(jsonString.equals("[]")){//返回[]时 就返回null
				jsonString = null;
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			if(!TextUtils.isEmpty(jsonString)){
				// Stored before parsing, so the next getLocalTypeInfo starts from this list.
				UiConfig.setLastKanKanChannelType(jsonString);
				try {
					JSONArray jsonArray = new JSONArray(jsonString);
					typeDatas = YmkkChannelTypeData.getDatasFromJSONArray(jsonArray);
					if(typeDatas != null){
						mChannelTypeAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// The analytics resume and pause calls are paired across onResume and onPause.
		super.onResume();
		if (getActivity() != null) {
			MobclickAgent.onResume(getActivity());
			TCAgent.onResume(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			MobclickAgent.onPause(getActivity());
			TCAgent.onPause(getActivity());
		}
	}

	/**
	 * Requires the host to be MainMenuActivity; any other host would throw ClassCastException at
	 * the cast.
	 */
	public void clearCount() {
		if (getActivity() != null) {
			((MainMenuActivity) getActivity()).clearYmkkCount();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing channelId key yields 0, while a missing name keeps the current value.
		if (savedInstanceState != null) {
			mChannelId = savedInstanceState.getInt("channelId");
			mChannelName = savedInstanceState.getString("channelName", mChannelName);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("channelId", mChannelId);
		outState.putString("channelName", mChannelName);
	}

	@Override
	public void onRefresh() {
		mStartSize = 0;
		mRealStartSize = 0;
		mAdIndex.clear();
		loadData(0);
		clearCount();
	}

	@Override
	public void onLoadMore() {
		loadData(mStartSize);
	}

	@Override
	public void onEmptyViewClicked() {
		onRefresh();
	}

	public void reloadData() {
		// Updates the title for the current category, then asks the list view to start its
		// refresh.
		setTitle();
		if (mListView != null) {
			mListView.startRefresh();
		}
	}
	
	public void reloadAllData() {
		lastTypeId = 0;
		lastTypeName = "全部";
		reloadData();
	}
	
	private void setTitle(){
		// An empty name or "全部" shows the channel name; any other category shows its own name.
		if(TextUtils.isEmpty(lastTypeName) || lastTypeName.equals("全部")){
			mTitleView.setTitle(mChannelName);
			mTitleView.setTitleFont(3);
		}else{
			mTitleView.setTitle(lastTypeName);
			mTitleView.setTitleFont(0);
		}
	}

	public void toTop() {
		if (mListView != null) {
			mListView.toTopByPosition();
		}
	}

	/**
	 * Detects a double tap: a second click within 1000 ms of the first reloads. The counter resets
	 * after every second click, so clicks at 0 and 1500 ms do nothing and the next click starts a
	 * new pair.
	 */
	private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {
		long firClick;
		long secClick;
		int count = 0;

		@Override
		public void onClick(View v) {
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();
			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				if (secClick - firClick < 1000) {
					reloadData();
				}
				count = 0;
				firClick = 0;
				secClick = 0;
			}

		}
	};
	
	private View.OnClickListener mOnTypeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeTypeViewState();
		}
	};

	/**
	 * Cancels an unfinished network task so only one feed fetch is in flight. startContentId is
	 * the first shown item's id, or 0 when nothing is shown.
	 */
	public void loadData(int startSize) {
		if (mGetArticalListAsyncTask != null
				&& mGetArticalListAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetArticalListAsyncTask.cancel(true);
			mGetArticalListAsyncTask = null;
		}
		if (getActivity() != null) {
			long startContentId = 0;
			if (mFeedDatas.size() > 0) {
				startContentId = mFeedDatas.get(0).getContentId();
			}
			if (getActivity() != null) {
				// A first load with nothing shown reads the cache; that task then starts the
				// network fetch itself.
				if (startSize == 0 && mFeedDatas.size() == 0) {

					new GetYmkkFeedCachedArticalListAsyncTask(startContentId, mChannelId, getActivity()).execute();
				} else {
					mGetArticalListAsyncTask = new GetYmkkFeedArticalListAsyncTask(startSize, startContentId, mChannelId, getActivity(), lastTypeId);
					mGetArticalListAsyncTask.execute();

				}
			}
		}
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> adRefs) {
		if (adRefs != null && !adRefs.isEmpty()) {
			ArrayList<Integer> tempArrayList = new ArrayList<Integer>();
			for (int i = 0; i < adRefs.size(); i++) {
				NativeADDataRef ad = adRefs.get(i);
				for (int j = 0; j < mAdIndex.size(); j++) {
					int index = mAdIndex.get(j);
					
					// Positions past the adapter's data are skipped and remain pending.
					if(mAdapter.getData().size()>index){
						YmkkFeedData data = mAdapter.getData().get(index);
						tempArrayList.add(index);
						if (data.getNativeADDataRef() == null) {
							data.setNativeADDataRef(ad);
							break;
						}
					}
				}

			}

			mAdapter.notifyDataSetChanged();
			for (int i = 0; i < tempArrayList.size(); i++) {
				int k = tempArrayList.get(i);
				// Integer.valueOf makes remove match by value, not by index.
				if (mAdIndex.contains(k))
					mAdIndex.remove(Integer.valueOf(k));
			}
		} else {
			Log.e("sss", "onADLoaded---error");
		}

	}

	/**
	 * Not a pure query: if the panel is open, this call closes it and returns true; otherwise it
	 * changes nothing and returns false.
	 */
	public boolean isTypeViewOpen() {
		boolean isOpen = false;
		if(ymkk_type_ly.getVisibility() == View.VISIBLE){
			ymkk_content_ly.setVisibility(View.VISIBLE);
			ymkk_type_ly.setVisibility(View.GONE);
			isOpen = true;
		}
		return isOpen;
	}

	private class GetYmkkFeedArticalListAsyncTask extends
			GetArticalListAsyncTask {

		public GetYmkkFeedArticalListAsyncTask(int startSize,
				long startContentId, int channelId, Context context,int category) {
			super(startSize, startContentId, channelId, context,category);
		}
		
		/**
		 * Caches up to the first 20 items minus ads, so two ads among them leave 18. An empty page
		 * 0 instead clears this channel's cache for the current user on a background thread. The
		 * content of the first three cached articles is fetched ahead.
		 */
		private void addOrUpdateListCache() {
			ArrayList<YmkkFeedData> listCache = new ArrayList<YmkkFeedData>();
			for (int i = 0; i < 20; i++) {
				if (i < dataList.size()) {
					// 排除广告
					if (dataList.get(i).getFeedType() != YmkkFeedData.FEED_TYPE_AD_TP)
						listCache.add(dataList.get(i));
				} else {
					break;
				}
			}

			if (listCache.size() > 0) {
				new AddOrUpdateYmkkFeedCacheAsyncTask(listCache, mChannelId, taskContext).execute();
			} else {
				if (startSize == 0 && listCache.size() == 0) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (getActivity() != null && getActivity().getContentResolver() != null) {
								ProviderUtil.clearYmkkFeedCache(getActivity().getContentResolver(), mChannelId, UserConfig.getUserData().getAddingId());
							}
						}
					}).start();
				}
			}

			// 预缓存前3篇文章
			for (int i = 0; i < 3; i++) {
				if (i < listCache.size()) {
					CacheYmkkContentAsyncTask cacheTask = new CacheYmkkContentAsyncTask(listCache.get(i).getContentUrl(), taskContext);
					cacheTask.execute();
				}
			}
		}
		

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mChannelId == 7) {// 重置 RSS列表刷新标记
				UiConfig.setNeedRefreshRssArticleList(false);
			}
			if (getActivity() != null) {
				if (result) {
					for (int k = 0; k < dataList.size(); k++) {
						YmkkFeedData data = dataList.get(k);
						// Only ad rows with all three fields equal to "1" request an ad. The
						// position is mRealStartSize + k, still this page's offset: after a
						// 20-item first page, an ad at k=4 is recorded as 24.
						if (data.getFeedType() == YmkkFeedData.FEED_TYPE_AD_TP
								&& data.getAdAgId().equalsIgnoreCase("1")
								&& data.getPosType().equalsIgnoreCase("1")
								&& data.getAdStyle().equalsIgnoreCase("1")) {
							mAdIndex.add(mRealStartSize + k);

							String posId = data.getPosId();
							// One NativeAD per ad row, each loading one ad and reporting to this
							// fragment.
							NativeAD nativeAD = new NativeAD(getActivity(),
									"YOUR_GDT_APP_ID", posId,
									YmkkNewMainFragment.this);
							nativeAD.loadAD(1);
						}
					}

					// mFeedDatas is replaced only by a first page, so it still starts with the
					// first shown item.
					if (startSize == 0) {
						mFeedDatas = dataList;
					}
					// An empty page does not advance the offsets, so the next load-more retries
					// the same offset.
					if (!dataList.isEmpty()) {
						mStartSize += GetArticalListAsyncTask.LOADING_SIZE;
						mRealStartSize += dataList.size();// 为了计算广告位置
					}
					// A refresh replaces the data, scrolls to the top and updates the cache, while
					// load-more appends.
					if (startSize == 0) {// 刷新
						mAdapter.setData(mFeedDatas);
						mListView.toTopByXy();
						addOrUpdateListCache();
					} else {// 加载更多
						mAdapter.appendData(dataList);
					}

					// Channel 7 gets an HTML empty message; the others get the plain no-record
					// text.
					if (mAdapter.getItemCount() == 0) {
						if (mChannelId == 7) {
							mListView.updateEmptyView(R.drawable.norecord, Html.fromHtml("<font color=\"#737373\">这里空空的，</font><font color=\"#03DCBA\">快去订阅吧</font>"));
						} else {
							mListView.updateEmptyView(R.drawable.norecord, getResources().getString(R.string.norecord));
						}
					}

					// Both stop calls run because either a refresh or a load-more may be in
					// progress.
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mListView.updateGdtAdInfo();
				} else {
					mListView.stopRefresh();
					mListView.stopLoadMore();
					// On failure the error view appears only when nothing is shown, so existing
					// items stay visible.
					if (mAdapter.getItemCount() == 0) {
						mListView.updateEmptyView(R.drawable.ymkk_network_error, getResources().getString(R.string.ymkk_norecord_try_again));
					}
				}
			}
		}

	}

	/**
	 * Shows the cached list, then starts the network fetch for page 0, whether or not the cache
	 * returned anything.
	 */
	private class GetYmkkFeedCachedArticalListAsyncTask extends
			GetCachedArticalListAsyncTask {

		protected long firstContentId;

		public GetYmkkFeedCachedArticalListAsyncTask(long contentId,
				int channelId, Context context) {
			super(channelId, context);
			// loadData uses this task only when mFeedDatas is empty, so the id passed here is 0.
			firstContentId = contentId;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				if (result) {
					mFeedDatas = dataList;
					mAdapter.setData(mFeedDatas);
					mListView.toTopByXy();
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
				if (getActivity() != null) {
					// Cancels a running network task before starting the new one, keeping one
					// fetch in flight.
					if (mGetArticalListAsyncTask != null
							&& mGetArticalListAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
						mGetArticalListAsyncTask.cancel(true);
					}
					mGetArticalListAsyncTask = new GetYmkkFeedArticalListAsyncTask(
							0, firstContentId, mChannelId, getActivity(),
							lastTypeId);
					mGetArticalListAsyncTask.execute();
				}

			}
		}

	}

	@Override
	public void onADStatusChanged(NativeADDataRef ad) {
	}

	@Override
	public void onNoAD(int errCode) {
	}

	/**
	 * Reads the outer typeDatas on every call, so a reassigned list shows after
	 * notifyDataSetChanged. Item ids come from the item's hashCode.
	 */
	private class YmkkChannelTypeAdapter extends BaseAdapter {
		
		private ImageLoadingListener animateFirstListener =new AnimateFirstDisplayListener();
		
		@Override
		public int getCount() {
			return typeDatas.size();
		}
		
		@Override
		public Object getItem(int position) {
			return typeDatas.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return typeDatas.get(position).hashCode();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelTypeHolder holder;
			// Inflates with the application context and keeps the child views in a tag holder for
			// reuse.
			if (convertView == null) {
				convertView = View.inflate(getActivity().getApplicationContext(), R.layout.ymkk_channel_type_listitem, null);
				holder = new ChannelTypeHolder();
				holder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
				holder.type_name = (TextView) convertView.findViewById(R.id.type_name);
				holder.type_selected_iv = (ImageView) convertView.findViewById(R.id.type_selected_iv);
				convertView.setTag(holder);
			} else {
				holder = (ChannelTypeHolder) convertView.getTag();
			}
			
			// Guards against a position outside the current list, returning the recycled view
			// unchanged.
			if(typeDatas!=null && !typeDatas.isEmpty() && typeDatas.size()>position){
				YmkkChannelTypeData data = typeDatas.get(position);

				holder.type_name.setText(data.getChannelName());
				
				// A remote icon is loaded when a URL is present; otherwise the item's local
				// drawable resource is used.
				if(!TextUtils.isEmpty(data.getChannelIconUrl())){
					imageLoader.displayImage(data.getChannelIconUrl(), holder.type_icon,options,animateFirstListener);
				}else{
					holder.type_icon.setImageResource(data.getLocalUrl());
				}
				// The checkmark shows only on the row whose id equals lastTypeId.
				if(lastTypeId == data.getChannelId()){
					holder.type_selected_iv.setVisibility(View.VISIBLE);
				}else{
					holder.type_selected_iv.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
		class ChannelTypeHolder{
			ImageView type_icon,type_selected_iv;
			TextView type_name;
		}
		
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI is shown. The static synchronized
	 * list is shared by all instances and keeps every distinct URI shown.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
