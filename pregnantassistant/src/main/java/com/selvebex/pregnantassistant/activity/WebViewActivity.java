/*
 * Hosts one bundled HTML tool page in a WebView, and the launching intent's action picks which
 * page. onCreate calls initViews, which reads the intent through getintent to set the tool id,
 * page name, title and optional week. It then configures the WebView in initWebViews and loads the
 * page in loadURL. The page name in mUrlname and firstIntentName is shared state: link clicks
 * overwrite mUrlname, while firstIntentName keeps the entry page so that onBackPressed can tell
 * when going back should close the screen. Script in the page calls back through the JsObject
 * bridge, whose save and remove calls start new background tasks.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.MyHTTPHelper;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class WebViewActivity extends BaseToolsActivity {

    private ImageButton tools_back_ib;
    private WebView mWebView;
    private LinearLayout webview_main_ly;
    /**
     * Name of the current tool page. It is set from the intent action to a bare name such as
     * "hcg", and by link clicks to the last URL segment before any query, which keeps its
     * extension, such as "hcg.html".
     */
    private String mUrlname;
    NetWorkHelper mHelper = new NetWorkHelper();
    private StartAsynTask mStartAsynTask;
    private SaveAsynTask mSaveAsynTask;
    private DeleteAsynTask mDeleteAsynTask;
    private TextView tools_title_tv;
    /**
     * Entry page name, set only in getintent. Back navigation closes the screen once the current
     * URL contains it. It stays null when no known action arrived.
     */
    private String firstIntentName;
    private Activity mActivity;
    /**
     * Id of the selected tool, passed to addTool, isFirst and initTitleButton; -1 when the action
     * matched no tool.
     */
    private int toolID = -1;
    private ImageButton tools_addtomain_ib; 
    /**
     * Week from the "week" extra, read only for the growth-chart action; -1 means no week query is
     * added to the page URL.
     */
    private int week = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous WebViewClient below can pass the activity to NetWorkHelper.
        mActivity = this;
        setContentView(R.layout.fetalmovementdetail);
        initViews();
    }

    private void initWebViews() {
        // No separator is added, so a cache dir of "/data/data/app/cache" yields the sibling path
        // "/data/data/app/cachelocalfetalMovement" for the database. (The app cache settings are
        // gone from the platform since API 33.)
        String cacheDirPath = getCacheDir().getAbsolutePath() + "localfetalMovement";
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebView.setHapticFeedbackEnabled(false);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        mWebView.setHapticFeedbackEnabled(false);

        mWebView.getSettings().setDatabasePath(cacheDirPath);
        
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Alerts go on to the default WebChromeClient handling unchanged.
        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Script reaches this object as window.selvebex. Only methods marked
        // @JavascriptInterface are exposed to it.
        mWebView.addJavascriptInterface(new JsObject(), "selvebex");
    }

    /**
     * Order matters here. tools_addtomain_ib must be found before getintent passes it to
     * initTitleButton. getintent must set toolID, mUrlname and week before the layout listener and
     * loadURL read them. initWebViews must install the settings and the script bridge before the
     * first page loads.
     */
    private void initViews() {
        webview_main_ly = (LinearLayout) findViewById(R.id.webview_main_ly);
        mWebView = (WebView) findViewById(R.id.maindetail_bottom_webview);
        tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
        NetWorkHelper.getNetworkType(this);
        mWebView.setWebViewClient(new WebViewClient() {
            // The network type is read once, when this client is built.
            int itype = NetWorkHelper.getNetworkType(mActivity);

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    String urlname = getLastString(url);
                    if (urlname.contains("?")) {
                        mUrlname = urlname.substring(0, urlname.indexOf("?"));
                        String ex = urlname.substring(urlname.indexOf("?"), urlname.length());
                        Uri.decode(ex);
                    }
                    mWebView.loadUrl(url);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Error code 1 reloads the failing URL; every other code swaps in the bundled 404
                // page, which onBackPressed treats as an exit.
                if (errorCode == 1){
                    mWebView.loadUrl(failingUrl);
                } else {
                   mWebView.loadUrl("file:///android_asset/404.html");     //加载本地错误页面
                }
            }
        });
        tools_back_ib = (ImageButton) findViewById(R.id.tools_back_ib);
        tools_back_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
        tools_addtomain_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTool(toolID);
            }
        });
        getintent();
        // Waits for the first layout pass before calling isFirst. The listener removes itself
        // first, so it runs only once.
        webview_main_ly.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                webview_main_ly.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                isFirst(toolID, webview_main_ly);
            }
        });
        initWebViews();
        loadURL();
    }

    /**
     * Maps the launching action to a tool. Each known action sets toolID, the page name in
     * mUrlname and firstIntentName, the title (prefix plus tool name) and an analytics event. A
     * null or empty action leaves everything at its defaults and skips initTitleButton. An unknown
     * action is logged, and initTitleButton still runs with toolID -1.
     */
    private void getintent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String titlePreFix = getString(R.string.adding_mommy_prefix);
        if (!TextUtils.isEmpty(action)) {
            if (intent.getAction().equals("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERFAYUPINGCE")) {
                toolID = 100012;
                mUrlname = "evaluation";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_taierfayupingce_tv));
                MobclickAgent.onEvent(this, "taierfayupingce");
            } else if (intent.getAction().equals("com.selvebex.pregnantassistant.ACTION_TOOL_YUNQIJISUANQI")) {
                toolID = 100016;
                mUrlname = "expect";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_yunqijisuanqi_tv));
                MobclickAgent.onEvent(this, "yunqijisuanqi");
            } else if (action.equals("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERTIZHONG")) {
                toolID = 100006;
                mUrlname = "foetusweight";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_taiertizhong_tv));
                MobclickAgent.onEvent(this, "taiertizhong");
            } else if (action.equals("com.selvebex.pregnantassistant.ACTION_MEASURE_SHENGNANSHENGNV")) {
                toolID = 100017;
                mUrlname = "foretab";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_shengnanshengnv_tv));
                MobclickAgent.onEvent(this, "shengnanshengnv");
            } else if (action.equals("com.selvebex.pregnantassistant.ACTION_TOOL_YUNQITIZHONG")) {
                toolID = 100009;
                mUrlname = "gestweight";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_yunqitizhong_tv));
                MobclickAgent.onEvent(this, "yunqitizhong");
            } else if (action.equals("com.selvebex.pregnantassistant.ACTION_TOOLS_TOOL_HCG")) {
                toolID = 100001;
                mUrlname = "hcg";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_hcg_tv));
                MobclickAgent.onEvent(this, "hcg");
            } else if (action.equals("com.selvebex.pregnantassistant.ACTION_TOOL_YUNTONG")) {
                toolID = 100002;
                mUrlname = "prog";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_yuntong_tv));
                MobclickAgent.onEvent(this, "yuntong");
            } else if (action.equals("com.selvebex.pregnantassistant.ACTION_MEASURE_TANGSHAICHA")) {
                toolID = 100018;
                mUrlname = "sods";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_tangshaicha_tv));
                MobclickAgent.onEvent(this, "tangshaicha");
            } else if (action.equals("com.selvebex.pregnantassistant.ACTION_TOOL_BCHAODAN")) {
                toolID = 100008;
                mUrlname = "typeblist";
                firstIntentName = mUrlname;
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_bichaodan_tv));
                MobclickAgent.onEvent(this, "bichaodan");
            } else if (action.equals("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERFAYUTU")) {
                toolID = 100011;
                mUrlname = "fayutu";
                firstIntentName = mUrlname;
                // Only this tool reads a week; loadURL turns it into the page's week query.
                week = intent.getIntExtra("week", -1);
                tools_title_tv.setText(titlePreFix+getString(R.string.assistants_sishizhoufayu_tv));
                MobclickAgent.onEvent(this, "sishizhoufayu");
            } else {
                Log.e("WebViewActivity",action + "--------------------action");
            }
            initTitleButton(toolID, tools_addtomain_ib);
        }
    }
    
    @Override
    public void onBackPressed() {
        String urlNow = mWebView.getUrl();
        if(TextUtils.isEmpty(urlNow)) {
            finish();
        } else {
            if(mWebView.getUrl().contains("?")){
                urlNow = mWebView.getUrl().substring(0,mWebView.getUrl().indexOf("?"));
            }
            // This check comes before firstIntentName is used. It is the path taken when no known
            // action set a page name and loadURL showed the 404 page.
            if(mWebView.getUrl().contains("404.html")){
                finish();
                return;
            }
            if(!urlNow.contains(firstIntentName)){
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * A running save task is cancelled with interruption before a new one starts. A new
     * SaveAsynTask is created on each call because an AsyncTask instance can execute only once.
     * Page script reaches this through JsObject.save.
     */
    private void SaveData(String data){
        if (mSaveAsynTask != null && mSaveAsynTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSaveAsynTask.cancel(true);
            mSaveAsynTask = new SaveAsynTask();
            mSaveAsynTask.execute(data);
         } else {
             mSaveAsynTask = new SaveAsynTask();
             mSaveAsynTask.execute(data);
         }
    }

    private void loadURL() {
        if (mUrlname == null) {
            // No tool named by the action: the bundled 404 page, which back treats as an exit.
            mWebView.loadUrl("file:///android_asset/404.html");
        } else if(week != -1){
            mWebView.loadUrl("file:///android_asset/" + mUrlname + ".html?"+"week="+week);
        } else {
            mWebView.loadUrl("file:///android_asset/" + mUrlname + ".html");
        }
    }

    public static String getLastString(String addr) {
        URL url;
        try {
            url = new URL(addr);
        } catch (MalformedURLException e) {
            return null;
        }

        String[] splitStr = url.getFile().split("/");
        int len = splitStr.length;
        return splitStr[len - 1];
    }

    /**
     * Uses the same cancel-then-restart pattern as SaveData, for removals requested through
     * JsObject.remove.
     */
    private void DeleteData(String data){
        if (mDeleteAsynTask != null && mDeleteAsynTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDeleteAsynTask.cancel(true);
            mDeleteAsynTask = new DeleteAsynTask();
            mDeleteAsynTask.execute(data);
         } else {
             mDeleteAsynTask = new DeleteAsynTask();
             mDeleteAsynTask.execute(data);
         }
    }

    /**
     * Downloads the current tool's file from the tool host into the app's files directory under
     * the name in mUrlname. IO failures are only printed, and the result is always an empty
     * string.
     */
    class StartAsynTask extends AsyncTask<String, Void, String> {
        Dialog dialog = null;

        protected void onPreExecute() {
            if (isCancelled()) {

            }
        }

        protected void onPostExecute(String result) {
        }

        protected String doInBackground(String... params) {
            String resultString = "";
            String localUrl = getApplicationContext().getFilesDir().getAbsolutePath();
            try {
                MyHTTPHelper.downloadFile(localUrl, "http://api.toolhost.example/fetalMovement/tool/" + mUrlname,
                        mUrlname, getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultString;
        }
    }
    
    class SaveAsynTask extends AsyncTask<String, Void, String> {
        Dialog dialog = null;
        protected void onPreExecute() {
            if (isCancelled()) {

            }
        }

        protected void onPostExecute(String result) {
        }

        protected String doInBackground(String... params) {
            return "";
        }
    }
    
    class DeleteAsynTask extends AsyncTask<String, Void, String> {
        Dialog dialog = null;
        protected void onPreExecute() {
            if (isCancelled()) {

            }
        }

        protected void onPostExecute(String result) {
        }

        protected String doInBackground(String... params) {
            return "";
        }
    }
    /**
     * Bridge object exposed to page script as window.selvebex. Its methods run on a WebView
     * background thread rather than the main thread, so peek and list post their work to mHandler.
     */
    class JsObject {
        @JavascriptInterface
        public void save(String data) {
            SaveData(data);
        }

        @JavascriptInterface
        public void peek() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        public void list() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void remove(String data) {
            DeleteData(data.toString());
        }
    }
    /**
     * Created along with the activity on the main thread, so its posts and messages run there. A
     * message with what 0 stores its obj string in resend.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                resend = (String) msg.obj;
            }
        }
    };
    private String resend;

}
