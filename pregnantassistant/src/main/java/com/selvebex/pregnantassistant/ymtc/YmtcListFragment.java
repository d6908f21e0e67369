/*
 * Shows a paged list of posts in a pull-to-refresh list and fills its ad slots with native ads.
 * The list view's refresh, load-more and empty-view callbacks call loadData. That method cancels
 * any running fetch and starts a GetYmtcAllListAsyncTask anchored on the last shown post. The
 * task's onPostExecute replaces or appends the adapter data, advances the paging counters and
 * records ad-slot positions in mAdIndex, where each slot requests one native ad that onADLoaded
 * later places. Results from the detail screen patch counts or remove items in place, and onResume
 * reloads when the account token differs from the one used for the last load.
 */
package com.selvebex.pregnantassistant.ymtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcDetailActivity;
import com.selvebex.pregnantassistant.activity.YmtcMainActivity;
import com.selvebex.pregnantassistant.data.YmtcData;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.XRecyclerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class YmtcListFragment extends Fragment implements XRecyclerView.IRecyclerViewListener, NativeAD.NativeAdListener  {
	private ImageView fragment_norecord_iv;
	private XRecyclerView mListView;
	private View mRootView;
	/**
	 * Page name reported to analytics in onResume and onPause, so each visit is measured as one
	 * page.
	 */
	private final String mPageName = "ymtc_all";

	private int windowWidth;

	private YmtcNewListItemAdapter mAdapter;

	private GetYmtcAllListAsyncTask mGetYmtcAllListAsyncTask;

	private static final int RATING_CODE = 518316;
	private static final int UNRATING_CODE = 518317;

	/**
	 * Server paging offset: it grows by 15 for every non-empty page, whatever the page's real
	 * size, and is passed as startSize on load-more.
	 */
	private int mStartSize = 0;
	/**
	 * Count of items actually received, used to turn a position inside a new page into a position
	 * in the whole adapter list.
	 */
	private int mRealStartSize = 0;

	private int mType = TYPE_ALL;

	// the app account's token of the last load; the list reloads when the account changed (a sign-in)
	private String mToken;

	// list positions still waiting for a native ad
	private ArrayList<Integer> mAdIndex = new ArrayList<Integer>();

	/**
	 * Handler built without a looper binds to the thread that creates the fragment; both rating
	 * codes just redraw the list with the adapter's current data.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RATING_CODE:
			case UNRATING_CODE:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public static final int TYPE_ALL = 1;
	public static final int TYPE_HOT = 2;
	public void setType(int type) {
		mType = type;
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
		if (getActivity() != null) {
			MobclickAgent.onResume(getActivity());
			TCAgent.onResume(getActivity());
		}
		MobclickAgent.onPageStart(mPageName);
		// mToken is null until the first load starts, so the first resume never reloads here.
		if (mToken != null && !mToken.equals(UserConfig.getUserData().getAddingToken())) {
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
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The root view is cached and reused by onCreateView, so it is detached from its old
		// parent here; a view that still had a parent could not be added to a new container.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		// Cancelling stops a finished page from touching views of a destroyed fragment.
		if (mGetYmtcAllListAsyncTask != null && mGetYmtcAllListAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetYmtcAllListAsyncTask.cancel(true);
			mGetYmtcAllListAsyncTask = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Width is read on every call, even when the cached root view is returned, and is later
		// handed to the adapter.
		windowWidth = metric.widthPixels;

		if (mRootView != null) {
			return mRootView;
		}
		mRootView = inflater.inflate(R.layout.ymtc_fragment_recyclerview, container, false);
		fragment_norecord_iv = (ImageView) mRootView.findViewById(R.id.fragment_norecord_iv);
		fragment_norecord_iv.setImageResource(R.drawable.list_loading);
		Drawable emptyViewDrawable = fragment_norecord_iv.getDrawable();
		if (emptyViewDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) emptyViewDrawable).start();
		}
		fragment_norecord_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are blocked until a load finishes or fails, which sets the view clickable
				// again, so taps cannot queue several reloads.
				fragment_norecord_iv.setClickable(false);
				reloadData();
			}
		});
		if (mListView == null) {
			mListView = (XRecyclerView) mRootView.findViewById(R.id.fragment_list);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new YmtcNewListItemAdapter();

		mAdapter.init(windowWidth, new YmtcNewListItemAdapter.NeedActivityResultListener() {
			@Override
			public void startForResult(Intent intent, int requestCode) {
				if (getActivity() != null) {
					intent.setClass(getActivity(), YmtcDetailActivity.class);
					startActivityForResult(intent, requestCode);
				}
			}
		});

		mListView.getRecyclerView().setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXRecyclerViewListener(this);
		// A fresh adapter is created here, so a list with no data triggers a refresh through the
		// list view, which calls back onRefresh.
		if (mAdapter.getData().size() == 0) {
			reloadData();
		}
	}
	
	/**
	 * Applies changes made on the detail screen to the item at index; an index past the end is
	 * ignored. Example: ratings 10 with increment -1 become 9 and the item is marked not rated;
	 * only an increment of exactly 1 marks it rated.
	 */
	public void upDate(int index, int rating_increment, int comment_increment) {
		if (mAdapter.getData().size() > index) {
			if (rating_increment != 0) {
				mAdapter.getData().get(index).setRatings(mAdapter
						.getData().get(index).getRatings() + rating_increment);
				mAdapter.getData().get(index).setRatinged(rating_increment == 1 ? true : false);
			}

			if (comment_increment != 0) {
				mAdapter.getData().get(index).setComments(mAdapter
						.getData().get(index).getComments() + comment_increment);
				mAdapter.getData().get(index).setCommented(comment_increment > 0);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YmtcMainActivity.YMTC_MAIN_REQUESTCODE) {
			if (resultCode == YmtcMainActivity.YMTC_RESULT_CODE_REFRESH) {
				Log.e("sss", "aaa");
				// Missing extras default to 0, so a result without an index patches the first
				// item.
				int rating_increment = data.getIntExtra("rating_increment", 0);
				int comment_increment = data.getIntExtra("comment_increment", 0);
				int index = data.getIntExtra("index", 0);

				upDate(index, rating_increment, comment_increment);
			} else if (resultCode == 10824) {
				Log.e("sss", "bbb");
				int index = data.getIntExtra("index", 0);

				if (mAdapter.getData().size() > index) {
					mAdapter.getData().remove(index);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}


	public void reloadData() {
		mListView.startRefresh();
	}

	/**
	 * startSize 0 means a fresh first page; any other value loads the next page after the last
	 * shown post.
	 */
	public void loadData(int startSize) {
		if (mGetYmtcAllListAsyncTask != null && mGetYmtcAllListAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetYmtcAllListAsyncTask.cancel(true);
			mGetYmtcAllListAsyncTask = null;
		}
		if (getActivity() != null) {
			ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable()) {
			
				long postId = 0;
				// The last item's post id anchors the next page; a first page sends 0.
				if (mAdapter.getData().size() > 0 && startSize != 0) {
					postId = mAdapter.getData().get(mAdapter.getData().size() - 1).getPostId();
				}
				// The list type only picks the request code passed to the task.
				switch (mType) {
				case TYPE_ALL:
					mGetYmtcAllListAsyncTask = new GetYmtcAllListAsyncTask(startSize, postId, getActivity()
						.getApplicationContext(), 38510102);
					break;
				case TYPE_HOT:
					mGetYmtcAllListAsyncTask = new GetYmtcAllListAsyncTask(startSize, postId, getActivity()
							.getApplicationContext(), 38510101);
					break;
				default:
					break;
				}
		
				// Storing the token before the fetch lets onResume detect a sign-in made later.
				mToken = UserConfig.getUserData().getAddingToken();
				mGetYmtcAllListAsyncTask.execute();
			} else {
				// Without a network, an empty list shows the error image in place of the list,
				// while a list that has data stays visible and only a toast is shown.
				if (mAdapter.getData().size() == 0) {
				
					fragment_norecord_iv.setImageResource(R.drawable.ymkk_network_error);
					fragment_norecord_iv.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					fragment_norecord_iv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
				}
				// Both indicators are stopped because this call may come from either a refresh or
				// a load-more.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				fragment_norecord_iv.setClickable(true);
			}
		}
	}

	public void setEmpty(){
		mListView.setVisibility(View.GONE);
		fragment_norecord_iv.setVisibility(View.VISIBLE);
	}
	public void toTop(){
		mListView.toTopByPosition();
	}
	@Override
	public void onRefresh() {
		// A refresh restarts paging from zero and drops ad positions from the old list, since they
		// would point at wrong items once the data is replaced.
		mStartSize = 0;
		mRealStartSize = 0;
		mAdIndex.clear();
		loadData(0);
	}

	@Override
	public void onEmptyViewClicked() {
		mStartSize = 0;
		mRealStartSize = 0;
		mAdIndex.clear();
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		// Continues from the offset left by the last non-empty page.
		loadData(mStartSize);
	
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> arg0) {
		if (arg0 == null || arg0.isEmpty()) {
			return;
		}
		// Collects every in-range waiting position visited, filled or not, so all of them stop
		// waiting after this batch.
		ArrayList<Integer> tempArrayList = new ArrayList<Integer>();
		for (int i = 0; i < arg0.size(); i++) {
			NativeADDataRef data = arg0.get(i);
			// give the ad to the first waiting position that has none yet
			for (int j = 0; j < mAdIndex.size(); j++) {
				int index = mAdIndex.get(j);
				// Positions past the end of the data are skipped and stay in mAdIndex for a later
				// batch.
				if (mAdapter.getData().size() > index) {
					YmtcData item = mAdapter.getData().get(index);
					tempArrayList.add(index);
					if (item.getNativeADDataRef() == null) {
						item.setNativeADDataRef(data);
						break;
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < tempArrayList.size(); i++) {
			int index = tempArrayList.get(i);
			if (mAdIndex.contains(index)) {
				// The cast to Integer selects remove by value; remove with an int would remove by
				// list position instead.
				mAdIndex.remove((Integer) index);
			}
		}
	}

	@Override
	public void onADStatusChanged(NativeADDataRef arg0) {
	}

	@Override
	public void onNoAD(int arg0) {
	}

	/**
	 * Binds the generic list task to this fragment's views; dataList, startSize and taskContext
	 * come from the parent task.
	 */
	private class GetYmtcAllListAsyncTask extends GetYmtcListAsyncTask {
		public GetYmtcAllListAsyncTask(int startLoadingSize, long startLodaingPostId, Context context, int type) {
			super(startLoadingSize, startLodaingPostId, context, type);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading animation is set again for every fetch because a failed load may have
			// left the network-error image in the view.
			fragment_norecord_iv.setImageResource(R.drawable.list_loading);
			Drawable emptyViewDrawable = fragment_norecord_iv.getDrawable();
			if (emptyViewDrawable instanceof AnimationDrawable) {
				((AnimationDrawable) emptyViewDrawable).start();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			fragment_norecord_iv.setClickable(true);

			// A result arriving after the fragment is detached is dropped.
			if (getActivity() != null) {
				if (result) {
					for (int i = 0; i < dataList.size(); i++) {
						YmtcData data = dataList.get(i);
						// Only items with ad agent "1", position type "1" and ad style 5 count as
						// native-ad slots; each asks for one ad using its own position id.
						if (data.getAdAgId().equalsIgnoreCase("1") && data.getPosType().equalsIgnoreCase("1")
								&& data.getAdStyle() == 5) {
							// Example: a first page of 12 items leaves mRealStartSize at 12, so
							// item 3 of the second page is slot 15 in the adapter.
							mAdIndex.add(mRealStartSize + i);
							String posId = data.getPosId();
							NativeAD nativeAD = new NativeAD(getActivity(), "YOUR_GDT_APP_ID", posId,
									YmtcListFragment.this);
							nativeAD.loadAD(1);
						}
					}
					
					// An empty page leaves both counters unchanged, so the next load-more asks for
					// the same offset again.
					if (!dataList.isEmpty()) {
						mStartSize = mStartSize + 15;
						mRealStartSize = mRealStartSize + dataList.size();
					}
					
					fragment_norecord_iv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					
					// The task's own startSize decides between replacing the data on a refresh and
					// appending it on load-more.
					if (startSize == 0) {
						mAdapter.setData(dataList);
					} else {
						mAdapter.appendData(dataList);
					}
					
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
				} else {
					// A failed or finished fetch only shows the end-of-list message and stops both
					// indicators; the data already shown is kept.
					ToastUtils.showMyToastCenter(taskContext, taskContext.getResources().getString(R.string.ymkk_list_end));
					
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
			}
		}
	}
}
