/*
 * Shows a list screen in a fragment whose root view is inflated once and reused by later
 * onCreateView calls. Once the activity exists, it attaches a MusicListItemAdapter to the
 * XRecyclerView and loads data. Pull-to-refresh, the list's empty-view callback and a tap on the
 * empty image all go through reloadUrl to the same load step. That step shows a loading image,
 * then either gives the adapter its data source and scrolls to the top, or, when offline, shows a
 * network error with a retry message.
 */
package com.selvebex.pregnantassistant.music;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.views.XRecyclerView;

public class CollegeFragment extends Fragment implements XRecyclerView.IRecyclerViewListener {
    private View mRootView = null;

    private MusicListItemAdapter mAdapter;
    private XRecyclerView mListView;
    private ImageView mEmptyView;
    /** 顶部状态栏背景，仅在4.4以上显示 */
    private View mStatusBg;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated only on the first call; later calls return the same view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.college_main, container, false);
        }
        mStatusBg = mRootView.findViewById(R.id.status_bg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mStatusBg.setVisibility(View.VISIBLE);
        } else {
            mStatusBg.setVisibility(View.GONE);
        }
        
        mEmptyView = (ImageView) mRootView.findViewById(R.id.ymkk_main_view_empty);
        mEmptyView.setOnClickListener(mOnEmptyViewClickListener);
        // Comes after setOnClickListener because that call makes the view clickable; this line
        // makes the empty image start out non-clickable.
        mEmptyView.setClickable(false);
        if (mListView == null) {
            mListView = (XRecyclerView) mRootView.findViewById(R.id.college_list);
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
        mAdapter = new MusicListItemAdapter();
        mAdapter.setContext(getActivity());
        mListView.getRecyclerView().setAdapter(mAdapter);
        // Pull-to-load-more is switched off here, so onLoadMore does nothing.
        mListView.setPullLoadEnable(false);
        mListView.setXRecyclerViewListener(this);
        loadWebView();
    }

    private void loadWebView() {


        // Returns early while detached, since both the network check and the resource lookup need
        // the activity.
        if (getActivity() == null) {
            return;
        }

        mListView.updateEmptyView(R.drawable.list_loading, "");
        // When offline, the network error takes the loading image's place and the adapter gets no
        // new data.
        if (NetWorkHelper.isNetworkConnected(getActivity())) {
            mAdapter.setData("http://www.app-site.example/course");
            mListView.toTopByXy();
            // The refresh indicator is stopped in both branches, so a pull-to-refresh always ends.
            mListView.stopRefresh();
        } else {
            mListView.updateEmptyView(R.drawable.ymkk_network_error,
                    getResources().getString(R.string.ymkk_norecord_try_again));
            mListView.stopRefresh();
        }
    }

    /**
     * 刷新课堂页面
     */
    public void reloadUrl() {

        loadWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.destroy();

        // Removes the cached root from its parent so it isn't left attached to a container after
        // the fragment is destroyed.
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
}
