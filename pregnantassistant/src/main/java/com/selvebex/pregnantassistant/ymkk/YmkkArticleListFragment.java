/*
 * Shows one channel's article feed in an XRecyclerView and pages it in through async tasks. When
 * the list is empty and a refresh asks for offset 0, a cached list is read first. When that read
 * finishes, it starts a network request for the first page. Later pages go straight to the
 * network, using the offset kept in mStartSize. A first page from the network replaces the
 * adapter's items, rewrites the channel cache and prefetches content; any other page is appended.
 * A refresh also clears a count in YmkkMainFragment and stores the request time, and channel id 7
 * has its own empty-view prompt and resume reload.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.views.XRecyclerView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class YmkkArticleListFragment extends Fragment implements XRecyclerView.IRecyclerViewListener    {

	private XRecyclerView mListView;
	private YmkkListItemAdapter mAdapter;
	private ArrayList<YmkkFeedData> mFeedDatas = new ArrayList<YmkkFeedData>();
	private GetArticalListAsyncTask mGetArticalListAsyncTask;
	/**
	 * Offset for the next page. onRefresh sets it back to 0, and each successful network page adds
	 * its item count.
	 */
	private int mStartSize = 0;
	private View mRootView = null;
	/**
	 * Restored from the saved state in onCreate, because a recreated fragment comes through the
	 * no-argument constructor and would otherwise be left at 0.
	 */
	private int mChannelId = 0;
	
	public YmkkArticleListFragment() {}
	
	public YmkkArticleListFragment(int channelId) {
		mChannelId = channelId;
    }
	
	public int getChannelId() {
		return mChannelId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mChannelId = savedInstanceState.getInt("channelId");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("channelId", mChannelId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view and the list setup are kept in fields and reused on later calls, so
		// the adapter and its loaded items survive when the view is created again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.ymkk_xrecyclerview_fragment, container, false);
		}
		if (mListView == null) {
			// The layout's root view is cast directly, so that root must be an XRecyclerView.
			mListView = (XRecyclerView) mRootView;
			mAdapter = new YmkkListItemAdapter();
			mAdapter.setCid(mChannelId);
			mListView.getRecyclerView().setAdapter(mAdapter);
			mListView.setPullLoadEnable(true);
			mListView.setXRecyclerViewListener(this);
		}
		return mRootView;

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mRootView != null) {
			// Detaches the kept root view from whatever parent it still has.
			ViewGroup viewGroup = (ViewGroup)(mRootView.getParent());
			if (viewGroup != null) {
				viewGroup.removeView(mRootView);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowWidth = metric.widthPixels; // 屏幕宽度（像素）
		// The adapter is given the screen width before any data arrives. The first load runs only
		// when the adapter is empty, so reattaching with items already shown does not reload.
		mAdapter.init(windowWidth);
		if (mAdapter.getItemCount() == 0) {
			onRefresh();
		}
	}
	
	public void reloadData() {
		if (mListView != null) {
			mListView.startRefresh();
		}
	}
	
	public void toTop() {
		if (mListView != null) {
			mListView.toTopByPosition();
		}
	}
	
	@Override
	public void onRefresh() {
		// Resets paging. With no items loaded, loadData(0) takes the cache-first path; otherwise
		// it fetches the first page from the network.
		mStartSize = 0;
		loadData(0);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		List<Fragment> fragments = fm.getFragments(); 
		// For each YmkkMainFragment found, clears this channel's count and stores the request time
		// in whole seconds on a new thread. For example, 1700000000123 ms is stored as
		// "1700000000".
		for (Fragment fragment : fragments) {
			if (fragment instanceof YmkkMainFragment) {
				if (fragment != null) {
					((YmkkMainFragment)fragment).clearCount(mChannelId);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if (getActivity() != null && getActivity().getContentResolver() != null) {
								YmkkChannelData data = new YmkkChannelData();
								data.setChannel_id(mChannelId);
								data.setLast_request_time(String.valueOf((System.currentTimeMillis()) / 1000));
								ProviderUtil.updateYmkkChannelDataTime(getActivity().getContentResolver(), data);
							}
						}
					}).start();
				}
			}
		}
	}
	
	@Override
	public void onEmptyViewClicked() {
		// For channel 7, a tap shows the subscription prompt and opens
		// SubscribeChannelAddActivity; any other channel retries by refreshing.
		if (mChannelId == 7) {
			if (getActivity() != null) {
				mListView.updateEmptyView(R.drawable.norecord, Html.fromHtml("<font color=\"#737373\">这里空空的，</font>" +
						"<font color=\"#03DCBA\">快去订阅吧</font>"));
				Intent intent = new Intent(getActivity(), SubscribeChannelAddActivity.class);
				startActivity(intent);
			}
		} else {
			onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		loadData(mStartSize);
	}
	
	public void loadData(int startSize) {
		// Only one network task is tracked. An unfinished one is cancelled before another starts,
		// but the cached-list task is not stored and so is never cancelled here.
		if (mGetArticalListAsyncTask != null
				&& (mGetArticalListAsyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
			mGetArticalListAsyncTask.cancel(true);
			mGetArticalListAsyncTask = null;
		}
		if (getActivity() != null) {
			// The first shown item's content id, or 0 when nothing is loaded, is passed to either
			// task.
			long contentId = 0;
			if (mFeedDatas.size() > 0) {
				contentId = mFeedDatas.get(0).getContentId();
			}
			if ((getActivity() != null)) {
				// Offset 0 with no items reads the cache first, and that task chains the network
				// request itself. Every other case goes to the network directly.
				if ((startSize == 0)
						&& ((mFeedDatas == null) || (mFeedDatas.size() == 0))) {
					new GetYmkkFeedCachedArticalListAsyncTask(contentId,
							mChannelId, getActivity()).execute();
				} else {
					mGetArticalListAsyncTask = new GetYmkkFeedArticalListAsyncTask(
							startSize, contentId, mChannelId, getActivity());
					mGetArticalListAsyncTask.execute();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			MobclickAgent.onResume(getActivity());
			TCAgent.onResume(getActivity());
		}
		// The flag checked here is cleared in GetYmkkFeedArticalListAsyncTask.onPostExecute.
		if ((mChannelId == 7) && UiConfig.isNeedRefreshRssArticleList()) {
			reloadData();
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
	
	private class GetYmkkFeedArticalListAsyncTask extends GetArticalListAsyncTask {
		
		public GetYmkkFeedArticalListAsyncTask(int startLoadingSize, 
				long startLodaingContentId, int loadingChannelId, Context context) {
			super(startLoadingSize, startLodaingContentId, loadingChannelId, context, 0);
		}
		
		/**
		 * Caches the first 20 items at most and prefetches content for the first 3 at most. With
		 * 25 items, 20 are cached and 3 prefetched. With 0 items on a first page, the stored cache
		 * for this channel and user id is cleared on a background thread and nothing is
		 * prefetched.
		 */
		private void addOrUpdateListCache() {
			ArrayList<YmkkFeedData> cacheDatas = new ArrayList<YmkkFeedData>();
			int cachIndex = 0;
			while ((cachIndex < 20) && (cachIndex < dataList.size())) {
				cacheDatas.add(dataList.get(cachIndex));
				cachIndex++;
			}
			if (cacheDatas.size() > 0) {
				new AddOrUpdateYmkkFeedCacheAsyncTask(cacheDatas, 
						mChannelId, taskContext).execute();
			} else {
				if ((startSize == 0) && (cacheDatas.size() == 0)) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if (getActivity() != null && getActivity().getContentResolver() != null) {
								ProviderUtil.clearYmkkFeedCache(getActivity()
										.getContentResolver(), 
										mChannelId, 
										UserConfig.getUserData().getAddingId());
							}
						}
					}).start();
				}
			}
			cachIndex = 0;
			while ((cachIndex < 3) && (cachIndex < cacheDatas.size())) {
				new CacheYmkkContentAsyncTask(cacheDatas.get(cachIndex)
						.getContentUrl(), taskContext).execute();
				cachIndex++;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The flag is cleared whether the request succeeded or not.
			if (mChannelId == 7) {
				UiConfig.setNeedRefreshRssArticleList(false);
			}
			if (getActivity() != null) {
				if (result) {
					// mFeedDatas is replaced only by a first page, so it still starts with the
					// first shown item. Offset 0 replaces the adapter contents; any other offset
					// appends to them.
					if (startSize == 0) {
						mFeedDatas = dataList;
					}
					// Example: after a refresh a 20-item first page gives 20, and a further
					// 20-item page gives 40.
					mStartSize = mStartSize + dataList.size();
					if (startSize == 0) {
						mAdapter.setData(mFeedDatas);
						mListView.toTopByXy();
						addOrUpdateListCache();
					} else {
						mAdapter.appendData(dataList);
					}
					// Reached only after a success that leaves the list empty, so the empty view
					// invites channel 7 to subscribe and shows the plain no-record text for other
					// channels.
					if (mAdapter.getItemCount() == 0) {
						if (mChannelId == 7) {
							mListView.updateEmptyView(R.drawable.norecord,
									Html.fromHtml("<font color=\"#737373\">这里空空的，</font>" +
											"<font color=\"#03DCBA\">快去订阅吧</font>"));
						} else {
							mListView.updateEmptyView(R.drawable.norecord,
									getResources().getString(R.string.norecord));
						}
					}
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mListView.updateAdInfo();
				} else {
					// On failure the list keeps whatever it already shows. The network-error view
					// appears only when there are no items at all.
					mListView.stopRefresh();
					mListView.stopLoadMore();
					if (mAdapter.getItemCount() == 0) {
						mListView.updateEmptyView(R.drawable.ymkk_network_error,
								getResources().getString(R.string.ymkk_norecord_try_again));
					}
				}
			}
		}
		
	}

	private class GetYmkkFeedCachedArticalListAsyncTask extends GetCachedArticalListAsyncTask {

		/**
		 * Held so that the network request chained after the cache read uses the same content id
		 * as that read.
		 */
		protected long firstContentId;

		public GetYmkkFeedCachedArticalListAsyncTask(long startLodaingContentId, int loadingChannelId, Context context) {
			super(loadingChannelId, context);
			firstContentId = startLodaingContentId;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Cached items are shown only when the read succeeds. The code after this block runs
			// in every case, so the network first page always follows and then replaces these
			// items.
			if ((getActivity() != null) && result) {
				mFeedDatas = dataList;
				mAdapter.setData(mFeedDatas);
				mListView.toTopByXy();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.updateAdInfo();
			}
			
			if (getActivity() != null) {
				if (mGetArticalListAsyncTask != null
						&& (mGetArticalListAsyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
					mGetArticalListAsyncTask.cancel(true);
				}
				mGetArticalListAsyncTask = new GetYmkkFeedArticalListAsyncTask(0, firstContentId, mChannelId, getActivity());
				mGetArticalListAsyncTask.execute();
			}
		}
		
	}

}
