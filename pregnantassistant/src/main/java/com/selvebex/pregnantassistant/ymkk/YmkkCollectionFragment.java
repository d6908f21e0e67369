/*
 * Lists the user's collected feed items in an XRecyclerView, with a search mode over the
 * collection. Pull-to-refresh and load-more callbacks go to loadData or searchData, chosen by
 * whether the search switcher is visible (visible means normal mode); each starts an async task
 * whose onPostExecute replaces or appends adapter data and advances that mode's paging offset. A
 * ContentObserver on the collection provider URI only raises a flag, and the list reloads on the
 * next onResume. The search bar slides out on scroll up and in on scroll down, and the channel id
 * survives recreation through the saved instance state.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.views.XRecyclerView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class YmkkCollectionFragment extends Fragment implements XRecyclerView.IRecyclerViewListener {
    
    private static final boolean SHOW_SEARCH = false;
    private ArrayList<YmkkFeedData> mFeedDatas = new ArrayList<YmkkFeedData>();
    private ArrayList<YmkkFeedData> mSearchFeedDatas = new ArrayList<YmkkFeedData>();
    private XRecyclerView mListView;
    private View mRootView = null;
    private YmkkListItemAdapter mAdapter;
    private GetArticalCollectionListAsyncTask mGetArticalListAsyncTask;
    private SearchArticalCollectionListAsyncTask mSearchArticalListAsyncTask;
    /**
     * Offset of the next page in normal mode: reset to 0 by onRefresh and raised by each page's
     * size on success.
     */
    private int mStartSize = 0;
    /**
     * The same paging offset for search mode, kept apart so switching modes does not disturb the
     * other list's position.
     */
    private int mSearchStartSize = 0;
    /**
     * Set by mContentObserver and consumed in onResume, so changes made while the fragment is in
     * the background cause one refresh when it returns.
     */
    private boolean mNeedReloadWhenResume = false;

    private EditText mSearchBoxEditor;
    private View mSearchBoxClearButton;
    private View mSearchSwitcher;
    private TextView mSearchButton;
    private View mSearchLayout;  // 获取搜索块

    private Handler mHandler = new Handler();


    /**搜索框文字变更监听**/
    private TextWatcher mSearchBoxTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button label tracks whether the box is empty, matching mOnSearchButtonClick,
            // which cancels search for empty text and searches otherwise.
            if(TextUtils.isEmpty(s)){
                mSearchButton.setText(R.string.ymkk_cancel_search);
            }else{
                mSearchButton.setText(R.string.ymkk_search);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };
    
    /**搜索框软键盘搜索按键监听**/
    TextView.OnEditorActionListener mSearchBoxEditorActionListener  = new TextView.OnEditorActionListener() {  
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the keyboard's search action is consumed; other actions return false so the
            // editor keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                reloadData();
                hideKeyboard();
                handled = true;
            }
            return handled;
        }
    };

    /**搜索框清空按键**/
    private View.OnClickListener mOnSearchBoxClearButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSearchBoxEditor.setText("");
            mSearchBoxEditor.requestFocus();
            showKeyboard();
        }
    };
    
    /**搜索匹配按键**/
    private View.OnClickListener mOnSearchButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty text means cancel: the switcher is shown again, which puts onRefresh and
            // onLoadMore back into normal mode, and the adapter gets back the already loaded
            // mFeedDatas without a network reload.
            if(TextUtils.isEmpty(mSearchBoxEditor.getText().toString())){
                mSearchSwitcher.setVisibility(View.VISIBLE);
                mSearchButton.setVisibility(View.GONE);
                mSearchBoxEditor.setVisibility(View.GONE);
                mSearchBoxClearButton.setVisibility(View.GONE);
                mAdapter.setData(mFeedDatas);
                mAdapter.setFilterKeyWords("");
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (mAdapter.getItemCount() == 0) {
                    mListView.updateEmptyView(R.drawable.norecord, getResources().getString(R.string.ymkk_norecord_collection));
                }
            }else{
                // Starts a refresh of the list instead of calling searchData directly.
                reloadData();
            }
            hideKeyboard();
        }
    };
    
    /**切换搜索按键**/
    private View.OnClickListener mOnSearchSwitcherClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            // Clearing first makes the text watcher set the button to the cancel label before
            // search mode appears.
            mSearchBoxEditor.setText("");
            
            mSearchSwitcher.setVisibility(View.GONE);
            mSearchButton.setVisibility(View.VISIBLE);
            mSearchBoxEditor.setVisibility(View.VISIBLE);
            mSearchBoxClearButton.setVisibility(View.VISIBLE);
            // Empties the search list and shows a blank empty view so results or a no-record
            // message from an earlier search do not appear before the first new query.
            mSearchFeedDatas.clear();
            mAdapter.setData(mSearchFeedDatas);
            mAdapter.setFilterKeyWords("");
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.updateEmptyView(R.drawable.blank, "");
            // Posted to the handler so focus and the keyboard are requested after this click, once
            // the editor's change to visible has been applied.
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    mSearchBoxEditor.requestFocus();
                    showKeyboard();
                }
            });
        }
    };


    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only marks the list stale; the reload happens in onResume.
            mNeedReloadWhenResume = true;
        }
    };

    public YmkkCollectionFragment(){
    }

    /**
     * Android recreates fragments through the no-argument constructor, so this id is restored from
     * the saved bundle in onCreate.
     */
    public YmkkCollectionFragment(int chanelId){
        mChanelId = chanelId;
    }

    private int mChanelId = 0;
    public int getChanelId(){
        return mChanelId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mChanelId = savedInstanceState.getInt("channelId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("channelId", mChanelId);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Root, list and search views are created once and reused when the view is requested
        // again; onDestroy detaches the cached root from its parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.ymkk_collection_fragment, container,false);
        }
        if(mListView == null){
            mListView = (XRecyclerView)mRootView.findViewById(R.id.fragment_list);
            mAdapter = new YmkkListItemAdapter();
            // The adapter gets the channel id before it is attached to the list.
            mAdapter.setCid(mChanelId); // 设置该页面中的adapater的栏目id
            mListView.getRecyclerView().setAdapter(mAdapter);
            mListView.setPullLoadEnable(true);
            mListView.setXRecyclerViewListener(this);
            mListView.setScrollListener(mXRecyclerScrollListener);
        }
        if(mSearchLayout == null){
            
            mSearchLayout = mRootView.findViewById(R.id.collection_search_ly);
            
            mSearchBoxEditor = (EditText) mRootView.findViewById(R.id.collection_search_box);
            mSearchBoxEditor.addTextChangedListener(mSearchBoxTextWatcher);
            mSearchBoxEditor.setOnEditorActionListener(mSearchBoxEditorActionListener);
            
            mSearchSwitcher = mRootView.findViewById(R.id.collection_search_switcher);
            mSearchSwitcher.setOnClickListener(mOnSearchSwitcherClick);
            
            mSearchButton = (TextView) mRootView.findViewById(R.id.collection_search_btn);
            mSearchButton.setOnClickListener(mOnSearchButtonClick);
            
            mSearchBoxClearButton = mRootView.findViewById(R.id.collection_search_box_clear);
            mSearchBoxClearButton.setOnClickListener(mOnSearchBoxClearButtonClick);
            // The search bar starts hidden and first appears when the list scrolls down.
            mSearchLayout.setVisibility(View.GONE);
            
            
        }
        return mRootView;
    }

    
    /**收起软键盘**/
    private void hideKeyboard(){
        // hideSoftInputFromWindow needs a window token, taken from the focused view, so nothing
        // happens when no view has focus.
        if(getActivity() != null && getActivity().getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
        }
    }
    
    /**弹出软键盘**/
    private void showKeyboard(){
        if(getActivity() != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchBoxEditor, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null){
            MobclickAgent.onResume(getActivity());
            TCAgent.onResume(getActivity());
        }
        
        // The flag is cleared before refreshing so a refresh runs only once per batch of changes.
        if (mNeedReloadWhenResume) {
            mNeedReloadWhenResume = false;
            onRefresh();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(getActivity() != null){
            MobclickAgent.onPause(getActivity());
            TCAgent.onPause(getActivity());
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Stops collection change notifications once the fragment is gone.
            getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        }
        if (mRootView != null) {
            hideKeyboard();
            // The cached root may still be attached to an old container; removing it lets a later
            // onCreateView return it again.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs only while the adapter is empty, so an already filled list is not
        // fetched again.
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            onRefresh();
        }
        // Unregistering before registering keeps the observer registered once even if
        // onActivityCreated runs again.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        getActivity().getContentResolver().registerContentObserver(Provider.YmkkFeedCollectionColumns.CONTENT_URI, true,
                mContentObserver);
    }

    public void reloadData(){
        if(mListView != null){
            mListView.startRefresh();
        }
    }


    public void toTop(){
        if (mListView != null) {
            mListView.toTopByPosition();
        }
    }

    @Override
    public void onRefresh() {
        // A null switcher, before the views exist, counts as normal mode; a refresh resets only
        // the offset of the mode in use.
        if(mSearchSwitcher == null || mSearchSwitcher.getVisibility() == View.VISIBLE){
            mStartSize = 0;
            loadData(mStartSize);
        }else{
            mSearchStartSize = 0;
            searchData(mSearchStartSize, mSearchBoxEditor.getText().toString());
        }
    }

    @Override
    public void onEmptyViewClicked() {
        onRefresh();      
    }
    
    @Override
    public void onLoadMore() {
        // Load-more uses the same mode test and continues from the current offset without
        // resetting it.
        if(mSearchSwitcher.getVisibility() == View.VISIBLE){
            loadData(mStartSize);
        }else{
            searchData(mSearchStartSize, mSearchBoxEditor.getText().toString());
        }
    }
    


    public void loadData(int startSize){
        // An unfinished task is cancelled so its late result cannot overwrite a newer request;
        // AsyncTask does not call onPostExecute for a cancelled task.
        if(mGetArticalListAsyncTask != null && mGetArticalListAsyncTask.getStatus() != AsyncTask.Status.FINISHED){
            mGetArticalListAsyncTask.cancel(true);
            mGetArticalListAsyncTask = null;
        }
        if(getActivity() != null){
            mGetArticalListAsyncTask = new GetListAsyncTask(startSize, getActivity());
            mGetArticalListAsyncTask.execute();
        }
    }
    
    /**
     * Applies the result on the UI thread, using startSize, the offset the task was created with,
     * to tell a first page from a later one.
     */
    private class GetListAsyncTask extends GetArticalCollectionListAsyncTask{
        public GetListAsyncTask(int startLoadingSize, Context context) {
            super(startLoadingSize, context);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skipped when the fragment is no longer attached, since getResources and the views
            // need an activity.
            if(getActivity() != null ){
                if(result){
                    if(startSize == 0){
                        // A first page replaces the whole list.
                        mFeedDatas = dataList;
                    }else{
                        // A later page goes into a new list so the list already given to the
                        // adapter is not changed, and only the new page is passed to appendData.
                        mFeedDatas = new ArrayList<YmkkFeedData>(mFeedDatas);
                        mFeedDatas.addAll(dataList);
                    }
                    // With 20 items loaded and a next page of 20, mStartSize goes from 20 to 40,
                    // the offset for the following load.
                    mStartSize += dataList.size();
                    if(startSize == 0){
                        mAdapter.setData(mFeedDatas);
                        mListView.updateAdInfo();
                        mListView.toTopByXy();
                    }else{
                        mAdapter.appendData(dataList);
                    }
                    mListView.stopRefresh();
                    mListView.stopLoadMore();

                    if (mAdapter.getItemCount() == 0) {
                        mListView.updateEmptyView(R.drawable.norecord, getResources().getString(R.string.ymkk_norecord_collection));
                    }
                }else{
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    if (mAdapter.getItemCount() == 0) {
                        mListView.updateEmptyView(R.drawable.ymkk_network_error,"");
                    }
                }
            }
            
        }
    }
    
    public void searchData(int startSize,String keywords){
        if(mSearchArticalListAsyncTask != null && mSearchArticalListAsyncTask.getStatus() != AsyncTask.Status.FINISHED){
            mSearchArticalListAsyncTask.cancel(true);
            mSearchArticalListAsyncTask = null;
        }
        if(getActivity() != null){
            mSearchArticalListAsyncTask = new SearchListAsyncTask(keywords, startSize, getActivity());
            mSearchArticalListAsyncTask.execute();
        }
    }
    
    private class SearchListAsyncTask extends SearchArticalCollectionListAsyncTask{

        public SearchListAsyncTask(String keyWords, int startLoadingSize,Context context) {
            super(keyWords, startLoadingSize, context);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(getActivity() != null ){
                if(result){
                    // Unlike normal mode, mSearchFeedDatas holds only the latest page, while the
                    // adapter keeps all appended pages.
                    mSearchFeedDatas = dataList;
                    mSearchStartSize += dataList.size();
                    if(startSize == 0){
                        mAdapter.setData(mSearchFeedDatas);
                        mListView.updateAdInfo();
                        mListView.toTopByXy();
                    }else{
                        mAdapter.appendData(mSearchFeedDatas);
                    }
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    // The keywords are handed to the adapter on every successful search, including
                    // later pages.
                    mAdapter.setFilterKeyWords(searchKeywords);
                    if (mAdapter.getItemCount() == 0) {
                        // The no-result message is formatted with the keywords, and the first
                        // place they occur is coloured; e.g. keywords "milk" found at index 5
                        // colour characters 5 to 9.
                        String searchEmptyString = getResources().getString(R.string.ymkk_norecord_search, searchKeywords);
                        SpannableStringBuilder styledTextSb = new SpannableStringBuilder(searchEmptyString);
                        int startIndex = searchEmptyString.indexOf(searchKeywords);
                        int endIndex = startIndex + searchKeywords.length();
                        int highlightColor = getResources().getColor(R.color.theme_accent_color_green_light);
                        styledTextSb.setSpan(new ForegroundColorSpan(highlightColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mListView.updateEmptyView(R.drawable.norecord_search, styledTextSb);
                    }
                }else{
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    if (mAdapter.getItemCount() == 0) {
                        mListView.updateEmptyView(R.drawable.ymkk_network_error,"");
                    }
                }
            }
        }
    }

    /**用于顶部搜索块***/
    XRecyclerView.IRecyclerScrollListener mXRecyclerScrollListener =  new XRecyclerView.IRecyclerScrollListener(){
            @Override
            public void onStartScrollUp() {
                if(getActivity() != null){
                    Animation slide_out = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_top_out);
                    slide_out.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mSearchLayout.setVisibility(View.GONE);
                        }
                    });
                    mSearchLayout.startAnimation(slide_out);
                    
                }
                
            }
            
            @Override
            public void onStartScrollDown() {
                // Scrolling down makes the bar visible as the slide-in starts, so the animation is
                // seen from its first frame.
                if(getActivity() != null){
                    Animation slide_in = AnimationUtils.loadAnimation(getActivity(),R.anim.anim_top_in);
                    slide_in.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mSearchLayout.setVisibility(View.VISIBLE);
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
                    mSearchLayout.startAnimation(slide_in);
                }
            }
            
    };
}
