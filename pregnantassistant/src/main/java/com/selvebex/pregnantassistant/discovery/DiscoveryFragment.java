/*
 * Shows the discovery page as a single web-view item in an XRecyclerView, choosing between a
 * cached local file and a remote URL. loadWebView makes the choice. When online and needCache is
 * set, it reuses the file recorded in UiConfig. Otherwise it runs a CacheDiscoveryAsyncTask and
 * falls back to CommonUtil.getDiscoveryUrl. When offline, it uses the cached file or shows a
 * network-error empty view. The first load, from onActivityCreated, allows the cache, while
 * pull-to-refresh, empty-view taps and reloadUrl bypass it.
 */
package com.selvebex.pregnantassistant.discovery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.search.SearchActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DiscoveryFragment extends Fragment implements View.OnClickListener, XRecyclerView.IRecyclerViewListener{
	private View mRootView = null;
	private View mStatusBg;
	private View discovery_search_btn;
	private XRecyclerView mListView;
	private ImageView mEmptyView;
	private DiscoveryListItemAdapter mAdapter;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The root view is inflated only once and kept when the view is re-created; onDestroy
		// detaches it from its old parent so it can be returned here again without the "child
		// already has a parent" error.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.discovery_main, container, false);
		}
		mStatusBg = mRootView.findViewById(R.id.status_bg);
		// The status-bar background strip is shown only on API 19 and above.
		if(Build.VERSION.SDK_INT >= 19){
			mStatusBg.setVisibility(View.VISIBLE);
		}else{
			mStatusBg.setVisibility(View.GONE);
		}
		discovery_search_btn = mRootView.findViewById(R.id.discovery_search_btn);
		discovery_search_btn.setOnClickListener(this);
		mEmptyView = (ImageView) mRootView.findViewById(R.id.ymkk_main_view_empty);
		mEmptyView.setOnClickListener(mOnEmptyViewClickListener);
		// The empty view starts non-clickable, so taps on it do not reach
		// mOnEmptyViewClickListener until something makes it clickable again.
		mEmptyView.setClickable(false);
		if (mListView == null) {
			mListView = (XRecyclerView) mRootView.findViewById(R.id.discovery_list);
		}
		return mRootView;
	}
	
	@Override
	public void onRefresh() {
		reloadUrl();
	}

	@Override
	public void onEmptyViewClicked() {
		reloadUrl();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here rather than in onCreateView, so mListView must already be
		// found. The context must be set before the first view holder is created, because each
		// holder's web-view client uses it.
		mAdapter = new DiscoveryListItemAdapter();
		mAdapter.setContext(getActivity());
		mListView.getRecyclerView().setAdapter(mAdapter);
		mListView.setPullLoadEnable(false);
		mListView.setXRecyclerViewListener(this);
		loadWebView(true);
	}
	
	private void loadWebView(boolean needCache){
		if(getActivity()!=null){
			mListView.updateEmptyView(R.drawable.list_loading, "");
			if(NetWorkHelper.isNetworkConnected(getActivity())){
				final Context mContext = getActivity().getApplicationContext();
				String lastCacheUrl = null;
				// Only the initial load passes true; with false the cached file is ignored and the
				// page is fetched again.
				if(needCache){
					lastCacheUrl = UiConfig.getLastDiscoveryCacheUrl();
				}
				File cacheFile = null;
				if(!TextUtils.isEmpty(lastCacheUrl)){
					cacheFile = new File(lastCacheUrl);
				}
				// Example: if the recorded path's file was deleted, exists() returns false, so the
				// fetch task runs instead.
				if(cacheFile != null && cacheFile.exists()){
					mAdapter.setData(Uri.fromFile(cacheFile).toString());
					mListView.toTopByXy();
					mListView.stopRefresh();
				}else{
					new CacheDiscoveryAsyncTask("http://www.sample-site.example/web/discover", mContext){

						// Runs on the UI thread after the fetch. An empty result or a missing file
						// loads the remote discovery URL; otherwise the local file URI is loaded.
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							clearCount();
							if(TextUtils.isEmpty(articleContent)){
								mAdapter.setData(CommonUtil.getDiscoveryUrl());
								mListView.toTopByXy();
								mListView.stopRefresh();
							}else{
								File cacheFile = new File(articleContent);
								if(cacheFile.exists()){
									mAdapter.setData(Uri.fromFile(cacheFile).toString());
									mListView.toTopByXy();
									mListView.stopRefresh();
								}else{
									mAdapter.setData(CommonUtil.getDiscoveryUrl());
									mListView.toTopByXy();
									mListView.stopRefresh();
								}
							}
						}
						
					}.execute();
				}
			}else{
				// When offline, the cached file is used even when needCache is false.
				String tempUrl = UiConfig.getLastDiscoveryCacheUrl();
				File tempFile = null;
				if(!TextUtils.isEmpty(tempUrl)){
					tempFile = new File(tempUrl);
				}
				if(tempFile != null && tempFile.exists()){
					mAdapter.setData(Uri.fromFile(tempFile).toString());
					mListView.toTopByXy();
					mListView.stopRefresh();
				}else{
					ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
					// An empty URL drops the adapter to zero items, which lets the error empty
					// view show.
					mAdapter.setData("");
					mListView.updateEmptyView(R.drawable.ymkk_network_error,
						getResources().getString(R.string.ymkk_norecord_try_again));
				}
				// Stops the refresh indicator in both offline branches.
				mListView.stopRefresh();
			}
		}
	}
	
	public void reloadUrl(){
		loadWebView(false);
	}
	
	/**
	 * Assumes the host activity is a MainMenuActivity; the cast throws otherwise.
	 */
	public void clearCount() {
		if (getActivity() != null) {
			((MainMenuActivity) getActivity()).clearDiscoveryCount();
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
	
	private View.OnClickListener mOnEmptyViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reloadUrl();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discovery_search_btn:
			if (getActivity() != null) {
				MobclickAgent.onEvent(getActivity(), "search_click");
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
			}
			break;
		default:
			break;
		}
	}

}
