/*
 * Search screen that shows a web search home page until a search is made, then a native result
 * list. On open it loads the remote page into the WebView when online, and if the launching intent
 * carries a keyword it starts a search at once. Each search runs as a SearchListAsyncTask.
 * Starting one cancels any unfinished earlier task and swaps the WebView for the empty/loading
 * area. On success the task fills SearchAdapter's media, feed and tool lists. Search links tapped
 * in the web page are caught through the web client listener and fed into the same search path,
 * and updateEmptyView picks what the empty area shows.
 */
package com.selvebex.pregnantassistant.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.MyWebViewClient;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SearchActivity extends Activity {
    /**
     * Intent extra holding a keyword to search as soon as the screen opens; an empty value is
     * ignored.
     */
    public static final String EXTRA_KEYWORD = "keyword";

    private RecyclerView mListView;
    private SearchAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private EditText mSearchBoxEditor;
    private TextView mSearchButton;
    private View mEmptyGuideView;
    private TextView mEmptyResultView;
    private View mSearchBoxClearButton;
    private View mEmptyView;
    /**
     * Main-thread handler, used only to delay showing the keyboard after creation.
     */
    private Handler mHandler = new Handler();
    private WebView mWebView;

    /**
     * Switches the button between cancel and search as the box empties or fills. Clearing the box
     * keeps old results listed, and the guide appears only if the list is empty.
     */
    private TextWatcher mSearchBoxTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                mSearchButton.setText(R.string.ymkk_cancel_search);
                updateEmptyView();
            } else {
                mSearchButton.setText(R.string.ymkk_search);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Attached to the empty-result text, which is clickable only in the offline state set by
     * updateEmptyView, so a tap there retries the current keyword.
     */
    private View.OnClickListener mOnEmptyViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reloadData();
            hideKeyboard();
        }
    };

    /**
     * Handles only the keyboard's search key. Returning false for other actions leaves them to
     * default handling.
     */
    TextView.OnEditorActionListener mSearchBoxEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                reloadData();
                hideKeyboard();
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SearchActivity.this.finish();
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        }
    };

    /**
     * The same button cancels or searches: with an empty box it closes the screen using the back
     * animation, otherwise it searches the typed text.
     */
    private View.OnClickListener mOnSearchButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(mSearchBoxEditor.getText().toString())) {
                SearchActivity.this.finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
            } else {
                reloadData();
                hideKeyboard();
            }
        }
    };

    private View.OnClickListener mOnSearchBoxClearButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Emptying the text fires the watcher, which turns the button back into cancel.
            mSearchBoxEditor.setText("");
            mSearchBoxEditor.requestFocus();
            showKeyboard();
        }
    };

    /**
     * Hook into MyWebViewClient in which every callback except onOpenSearch returns false.
     */
    private MyWebViewClient.SpecialConditionListener specialConditionListener = new MyWebViewClient.SpecialConditionListener() {

        @Override
        public boolean onSetRess(String url) {
            return false;
        }

        @Override
        public boolean onOpenWebView(String url) {
            return false;
        }

        @Override
        public boolean onOpenSearch(String url) {
            // The keyword is everything after the first "q=", e.g. "x?q=baby%20food" gives
            // "baby%20food", which is decoded below to "baby food". A URL with no "q=" yields an
            // empty keyword and no search, yet true is still returned.
            int queryIndex = url.indexOf("q=");
            String keyWord = queryIndex < 0 ? "" : url.substring(queryIndex + 2);
            if(!TextUtils.isEmpty(keyWord)){
                mEmptyView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
                try {
                    // Setting the decoded text fires the watcher, so the button switches to search
                    // before the task starts.
                    keyWord = URLDecoder.decode(keyWord, "UTF-8");
                    mSearchBoxEditor.setText(keyWord);
                    searchData(keyWord);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public boolean onOpenComment(String url) {
            return false;
        }
        
        @Override
        public boolean onOtherCondition(String url) {
            return false;
        }

        @Override
        public boolean onOepnRess(String url) {
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        mListView = (RecyclerView) findViewById(R.id.search_result_list);
        // 创建一个线性布局管理器
        mLayoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        mLayoutManager.setOrientation(1);
        // The value 1 set above is LinearLayoutManager.VERTICAL, so results scroll top to bottom.
        mListView.setLayoutManager(mLayoutManager);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int windowWidth = metric.widthPixels;
        // The adapter gets the screen width in pixels, read from the default display, and this
        // activity.
        mAdapter = new SearchAdapter(); 
        mAdapter.init(windowWidth);
        mAdapter.setActivityForResult(this);
        mListView.setAdapter(mAdapter);
        
        
        mEmptyView = findViewById(R.id.search_empty_ly);
        mEmptyGuideView = mEmptyView.findViewById(R.id.search_empty_guide);
        mEmptyResultView = (TextView) mEmptyView.findViewById(R.id.search_empty_result);
        mEmptyResultView.setOnClickListener(mOnEmptyViewClickListener);
        // Stays unclickable until updateEmptyView shows the offline message, so taps on the
        // loading and no-result texts do nothing.
        mEmptyResultView.setClickable(false);

        mSearchBoxEditor = (EditText) findViewById(R.id.search_box);
        mSearchBoxEditor.addTextChangedListener(mSearchBoxTextWatcher);
        mSearchBoxEditor.setOnEditorActionListener(mSearchBoxEditorActionListener);

        mSearchButton = (TextView) findViewById(R.id.search_btn);
        mSearchButton.setOnClickListener(mOnSearchButtonClick);
        findViewById(R.id.back_btn).setOnClickListener(mOnTitleBackButtonClick);

        mSearchBoxEditor.setText("");
        mSearchBoxClearButton = (View) findViewById(R.id.search_box_clear);
        mSearchBoxClearButton.setOnClickListener(mOnSearchBoxClearButtonClick);
        // Focus and keyboard are requested 200 ms later, once the layout is in place, because
        // showSoftInput on a view not yet shown can be ignored.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mSearchBoxEditor.requestFocus();
                showKeyboard();

            }
        }, 200);
        // With an empty adapter and an empty box, this shows the guide view.
        updateEmptyView();
        
        
        mWebView = (WebView) findViewById(R.id.search_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        //开启数据库存储
        webSettings.setDatabaseEnabled(true);
        //设置webview排版方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置webview适应屏幕（自适应）
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The listener above lets the client hand search links back to this screen.
        mWebView.setWebViewClient(new MyWebViewClient(this, specialConditionListener));
        // loadUrl runs before initIntent. A keyword from the intent then starts a task that hides
        // the WebView again, so the results win over the home page.
        loadUrl();
        initIntent();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if(intent.hasExtra(EXTRA_KEYWORD)){
            String keyWord = intent.getStringExtra(EXTRA_KEYWORD);
            if(!TextUtils.isEmpty(keyWord)){
                mSearchBoxEditor.setText(keyWord);    
                searchData(keyWord);
            }
        }
        
    }
    /**
     * Online, it shows the WebView and loads the search home page with the user's mode as the
     * status parameter. Offline, it shows the empty area and loads nothing.
     */
    private void loadUrl(){
        if (NetWorkHelper.isNetworkConnected(this)) {
            mEmptyView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            // The user agent becomes the default one plus " PregnantAssistant/<versionName>
            // Android/<release>", e.g. "... PregnantAssistant/3.1 Android/9". If the package
            // lookup fails, the version and its space are dropped, giving "
            // PregnantAssistantAndroid/9".
            sb.append(mWebView.getSettings().getUserAgentString());
            sb.append(" PregnantAssistant");
            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                String version = info.versionName;
                sb.append("/").append(version).append(" ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.append("Android/").append(android.os.Build.VERSION.RELEASE);
            String userAgent = sb.toString();

            mWebView.getSettings().setUserAgentString(userAgent);
            CookieManager cookieManager = CookieManager.getInstance();
            // The device id is stored as an imei cookie for the search home page before it loads;
            // no cookie is set when the id is empty.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                StringBuilder cookieSb = new StringBuilder();
                cookieSb.append("imei=").append(imei);
                cookieManager.setCookie("https://www.pregsearch.example/web/searchHome", cookieSb.toString());
            }

            mWebView.loadUrl("https://www.pregsearch.example/web/searchHome?status=" + UserConfig.getUserData().getMode());
        }else {
            mEmptyView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideKeyboard() {
        // getCurrentFocus returns null when no view has focus, so the window token is read only
        // when a focused view exists.
        if (getCurrentFocus() != null) { 
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
            inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
        } 
    }

    private void showKeyboard() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputmanger.showSoftInput(mSearchBoxEditor, 0);
    }

    /**
     * Searches the typed text with the loading display; an empty box does nothing.
     */
    public void reloadData() {
        String keyword = mSearchBoxEditor.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchData(keyword);
        }
    }

    private SearchListAsyncTask mSearchListTask;

    /**
     * Keeps one search task active at a time. An unfinished task is cancelled first, and a
     * cancelled AsyncTask skips onPostExecute, so a slow earlier search cannot overwrite newer
     * results. For example, typing "milk" and then quickly searching "milk powder" cancels the
     * first task.
     */
    public void searchData(String keyword) {
        if (mSearchListTask != null && mSearchListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSearchListTask.cancel(true);
            mSearchListTask = null;
        }

        mSearchListTask = new SearchListAsyncTask(keyword, true, this);
        mSearchListTask.execute();
    }

    /**
     * Quiet refresh: it follows the same cancel rule as searchData, but shows no loading
     * indicator, does not scroll to the top, and uses the current text even when it is empty.
     */
    public void updateData() {
        if (mSearchListTask != null && mSearchListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSearchListTask.cancel(true);
            mSearchListTask = null;
        }

        String keyword = mSearchBoxEditor.getText().toString();
        mSearchListTask = new SearchListAsyncTask(keyword, false, this);
        mSearchListTask.execute();
    }

    /**
     * Analytics sessions are resumed here and paused in onPause, once per lifecycle pair.
     */
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
    }

    /**
     * Creating the task already hides the WebView and shows the empty area on the main thread,
     * before execute is called.
     */
    private class SearchListAsyncTask extends SearchAsyncTask {
        private boolean isShowProgress = false;

        public SearchListAsyncTask(String keyword, boolean showProgress, Context context) {
            super(keyword, context);
            isShowProgress = showProgress;
            mWebView.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only user-started searches show the loading animation; the quiet refresh leaves the
            // list as it is.
            if (isShowProgress) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyGuideView.setVisibility(View.GONE);
                mEmptyResultView.setVisibility(View.VISIBLE);
                Drawable loadingDrawble = getResources().getDrawable(R.drawable.list_loading);
                mEmptyResultView.setCompoundDrawablesWithIntrinsicBounds(null, loadingDrawble, null, null);
                // Only an AnimationDrawable is started; any other drawable stays a static image.
                if (loadingDrawble instanceof AnimationDrawable) {
                    ((AnimationDrawable) loadingDrawble).start();
                }
                mEmptyResultView.setText(R.string.loading);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On failure the adapter keeps its previous data, and only the empty area is
            // recomputed.
            if (result == true) {
                MobclickAgent.onEvent(getApplicationContext(), "search_load");
                mAdapter.setMediaData(mediaList);
                mAdapter.setFeedData(feedList);
                mAdapter.setToolData(toolList);
                mAdapter.setFilterKeyWords(searchKeywords);
                mAdapter.notifyDataSetChanged();
                // Scrolls to the top only for a new search, so a quiet refresh keeps the user's
                // place.
                if (isShowProgress) {
                    mListView.scrollToPosition(0);
                }
            }
            updateEmptyView();
        }
    }

    /**
     * Three outcomes: a list with items hides the empty area; an empty list with an empty box
     * shows the guide; an empty list with typed text shows either the offline retry message or the
     * no-result message.
     */
    private void updateEmptyView() {
        if (mAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            String keyWords = mSearchBoxEditor.getText().toString();

            if (TextUtils.isEmpty(keyWords)) {
                mEmptyGuideView.setVisibility(View.VISIBLE);
                mEmptyResultView.setVisibility(View.GONE);
            } else {
                mEmptyGuideView.setVisibility(View.GONE);
                mEmptyResultView.setVisibility(View.VISIBLE);
                if (!NetWorkHelper.isNetworkConnected(getApplicationContext())) {
                    mEmptyGuideView.setVisibility(View.GONE);
                    mEmptyResultView.setVisibility(View.VISIBLE);

                    Drawable emptyDrawable = getResources().getDrawable(
                            R.drawable.ymkk_network_error);
                    mEmptyResultView.setCompoundDrawablesWithIntrinsicBounds(null,
                            emptyDrawable, null, null);
                    mEmptyResultView.setText(getResources().getString(
                            R.string.ymkk_norecord_try_again));
                    // Only this offline state makes the text clickable, enabling the retry
                    // listener.
                    mEmptyResultView.setClickable(true);
                } else {
                    String searchEmptyString = getResources().getString(
                            R.string.ymkk_norecord_search, keyWords);
                    SpannableStringBuilder styledTextSb = new SpannableStringBuilder(
                            searchEmptyString);

                    // Finds the keyword again inside the formatted message so it can be coloured.
                    // With a message such as "No results for %1$s" and the keyword "milk", start
                    // is 15 and end is 19.
                    int startIndex = searchEmptyString.indexOf(keyWords);
                    int endIndex = startIndex + keyWords.length();
                    int highlightColor = getResources().getColor(
                            R.color.theme_accent_color_green_light);
                    styledTextSb.setSpan(new ForegroundColorSpan(highlightColor),
                            startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    Drawable emptyDrawable = getResources().getDrawable(
                            R.drawable.norecord_search);
                    mEmptyResultView.setCompoundDrawablesWithIntrinsicBounds(null,
                            emptyDrawable, null, null);

                    mEmptyResultView.setText(styledTextSb);
                    mEmptyResultView.setClickable(false);
                }
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 triggers a quiet refresh of the list; other codes change nothing.
        if(resultCode == 1){
            updateData();
        }
    }
}
