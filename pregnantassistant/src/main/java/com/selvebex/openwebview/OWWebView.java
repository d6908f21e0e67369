/*
 * Hosts web pages in a WebView and lets them drive native behavior through a custom URL scheme, a
 * JavaScript bridge named HTMLOUT, and broadcast intents. All three routes end in
 * OWClient.processScheme. That method splits a scheme URL into a command and query parameters. It
 * then resets the session or page store, writes page values, or looks up an action class by name,
 * instantiates it by reflection and runs it with an observer that reports to a JavaScript
 * callback. Session values can be mirrored as cookies for the current page URL, and a bottom menu
 * built from default and supplied items runs actions the same way.
 */
package com.selvebex.openwebview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvebex.openwebview.activity.OWWebViewActivity;
import com.selvebex.openwebview.owaction.OWCopyUrlAction;
import com.selvebex.openwebview.owaction.OWOpenInBrowserAction;
import com.selvebex.openwebview.owaction.OWOpenUrlAction;
import com.selvebex.openwebview.owaction.OWRefreshAction;
import com.selvebex.openwebview.owaction.OWShowMenuAction;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OWWebView extends WebView {

    /**
     * The WebViewClient that intercepts navigation; the broadcast receiver and the message handler
     * both reuse it to process scheme URLs.
     */
    private OWClient client;

    /**
     * Holds session key/value pairs; resetSession replaces it with a new instance, and its entries
     * become cookies when autoSetCookie is on.
     */
    private OWSessionProvider sessionProvider;
    /**
     * Holds page-scoped key/value pairs written by putPage; createObserver reads default callback
     * names from it.
     */
    private OWPageProvider pageProvider;

    private String URL;

    private HashMap<String, String> actions = new HashMap<String, String>();//根据key获取到的对应的所有actionName

    private HashMap<String, OWMenuItemData> menuItems = new HashMap<String, OWMenuItemData>();//设置中的显示所有menu的key值对应的具体的value值
    private ArrayList<String> menuShareItemNames = new ArrayList<String>();//显示所有分享menu的key值
    private ArrayList<String> menuActionItemNames = new ArrayList<String>();//显示所有与h5交互menu的key值

    private boolean autoOpenLinkInNewController = false;//当 URL 的网址是以 http 开头，则自动在新的 OWWebViewActivity 中打开这个 URL。

    private boolean autoSetCookie = false;//sessionProvider 中的数据是否要自动设置在 Cookie 中

    private int webViewDelegate;

    /**
     * Prefix a navigation URL must start with to be handled as a native command rather than
     * loaded.
     */
    private String scheme = OW.DefaultScheme;

    //============= default properties ===============

    private HashMap<String, OWMenuItemData> defaultMenuItems = new HashMap<String, OWMenuItemData>();
    private ArrayList<String> defaultMenuShareItemNames = new ArrayList<String>();
    private ArrayList<String> defaultMenuActionItemNames = new ArrayList<String>();

    public OWUIManager UIManager;

    public DisplayMetrics metrics;
    /**
     * Set when a load error replaces the page with the error HTML and cleared by the next loadUrl;
     * while it is set, canGoBack reports false.
     */
    private boolean hasError;

    private HashMap<String, String> mDefaultActions = new HashMap<String, String>();//所有默认的action
    private OWMenu owMenu;
    /**
     * Intent actions the receiver listens for, kept so onReceive can match incoming intents
     * against them.
     */
    private ArrayList<String> receiverActrions = new ArrayList<String>();

    /**
     * Guards unRegisterReceiver, so it unregisters only after registerReceiver has registered, and
     * only once.
     */
    private boolean hasRegisterReceiver = false;

    private String userAgent = "";

    /**
     * Last URL loaded that was not a javascript: call; the no-argument setCookies uses it as the
     * cookie URL.
     */
    private String mUrl = "";

    private Context mContext;

    public OWWebView(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    public OWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    public OWWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        init();
    }

    /**
     * Order matters here: the default action and menu tables are filled before prepare copies the
     * actions, and the providers exist before the settings and client are set. autoSetCookie is
     * still false at this point, so the resetSession inside prepare writes no cookies.
     */
    private void init() {
        metrics = getResources().getDisplayMetrics();
        mDefaultActions.put("showMenu", OWShowMenuAction.class.getName());
        mDefaultActions.put("copyURL", OWCopyUrlAction.class.getName());
        mDefaultActions.put("openInBrowser", OWOpenInBrowserAction.class.getName());
        mDefaultActions.put("refresh", OWRefreshAction.class.getName());
        mDefaultActions.put("openURL", OWOpenUrlAction.class.getName());

        //初始化默认菜单，菜单中的key跟h5中设置的key相对应
        defaultMenuItems.put("shareWeixinSession", new OWMenuItemData("微信好友", R.drawable.weixinshare_small, ""));

        defaultMenuItems.put("shareWeixinTimeline", new OWMenuItemData("朋友圈", R.drawable.freindshare_small, ""));

        defaultMenuItems.put("copyURL", new OWMenuItemData("拷贝链接", R.drawable.ymkk_webview_copy_iv, OWCopyUrlAction.class.getName()));

        defaultMenuItems.put("openInBrowser", new OWMenuItemData("浏览器中打开", R.drawable.ymkk_webview_open_iv, OWOpenInBrowserAction.class.getName()));

        defaultMenuItems.put("refresh", new OWMenuItemData("刷新", R.drawable.ymkk_webview_refresh_iv, OWRefreshAction.class.getName()));
        // menuItems starts as its own copy of the defaults, so setMenuItems can add or override
        // entries without changing defaultMenuItems.
        menuItems = new HashMap<String, OWMenuItemData>(defaultMenuItems);

        defaultMenuShareItemNames.add("shareWeixinSession");
        defaultMenuShareItemNames.add("shareWeixinTimeline");

        defaultMenuActionItemNames.add("copyURL");
        defaultMenuActionItemNames.add("openInBrowser");
        defaultMenuActionItemNames.add("refresh");

        owMenu = new OWMenu(mContext);

        prepare();

        WebSettings webSettings = this.getSettings();
        // JavaScript must be enabled for the HTMLOUT bridge and for observers that call back into
        // the page.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);//启用 DOMStorage API
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDatabaseEnabled(true);// 启用数据库存储
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
        webSettings.setUseWideViewPort(true);// 支持 viewport 标签

        // The client's constructor also stores the given context into this view's mContext.
        client = new OWClient(mContext);
        this.setWebViewClient(client);
        this.setWebChromeClient(new WebChromeClient());

        MyJavaScriptInterface jsInterface = new MyJavaScriptInterface();
        // Pages reach MyJavaScriptInterface as window.HTMLOUT; its method hands strings to the
        // handler instead of acting on the calling thread.
        this.addJavascriptInterface(jsInterface, "HTMLOUT");
    }

    /**
     * Must run before showMenu, because it loads the current item map and name lists into the
     * menu; changes to those lists made later are not seen until this runs again.
     */
    public void initMenu() {
        //设置菜单item的数据
        owMenu.setData(getMenuItems(), getMenuShareItemNames(), getMenuActionItemNames());
        owMenu.setListener(new OWMenuListener() {

            @Override
            public void onItemClicked(OWMenuItemData item) {
                Log.e("sss", "onItemClicked");
                // Share items are created with an empty action class name, so clicking them does
                // nothing here. Only items that have a class name are run, and they run without an
                // observer.
                String owActionName = item.getOwAction();
                if(!TextUtils.isEmpty(owActionName)) {
                    performActivity(item);
                }
            }

            @Override
            public void onDismiss() {
                Log.e("sss", "onDismiss");
                // Dismisses only while still showing, so a repeated dismiss callback does nothing.
                if (owMenu != null && owMenu.isShowing()) {
                    owMenu.dismiss();
                }
            }
        });
    }

    /**
     * Goes through the actions table under the name showMenu instead of calling showMenu directly,
     * so a class registered with setActions under that name replaces the default behavior. The
     * params carry no callback, so createObserver falls back to the page's default callback for
     * showMenu.
     */
    public void showMyMenu() {
        HashMap<String, String> action = new HashMap<String, String>();
        action.put("name", "showMenu");
        performActivity(action);
    }

    public void showMenu() {
        if (owMenu != null && !owMenu.isShowing()) {
            // The menu is anchored to the bottom of this view and is shown only if it is not
            // already visible.
            owMenu.showAtLocation(OWWebView.this, Gravity.BOTTOM, 0, 0);
        }
    }

    private void dismissMenu() {
        if (owMenu != null && owMenu.isShowing()) {
            owMenu.dismiss();
        }
    }

    //============================================================
    public void registerReceiver(ArrayList<String> actions) {
        // A null or empty list, or a missing context, leaves nothing registered and the flag
        // unchanged.
        if (actions == null || actions.isEmpty() || mContext == null) {
            return;
        }
        hasRegisterReceiver = true;
        this.receiverActrions = actions;

        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        // API 33 and later require an explicit export flag; with RECEIVER_NOT_EXPORTED only
        // broadcasts from this app are delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver,intentFilter);
        }
    }

    public void unRegisterReceiver() {
        if (mContext == null || !hasRegisterReceiver) {
            return;
        }
        // Clearing the flag first makes a second call do nothing, since unregistering a receiver
        // that is not registered throws.
        hasRegisterReceiver = false;
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    //============================================================

    public void setWebViewDelegate(int delegate) {
        this.webViewDelegate = delegate;
    }

    /**
     * Creates the providers and UI manager if they are missing and fills the action table with the
     * defaults. It then replaces the session and page providers with new ones. Passing null makes
     * both resets run without an observer.
     */
    public void prepare() {
        prepareProperties();
        prepareActivities();
        resetSession(null);
        resetPage(null);
    }

    public void prepareProperties() {
        if (sessionProvider == null) {
            sessionProvider = new OWSessionProvider();
        }
        if (pageProvider == null) {
            pageProvider = new OWPageProvider();
        }
        if (UIManager == null) {
            UIManager = new OWUIManager();
        }
    }

    public void prepareActivities() {

        // Each pass writes the same five entries, so the result is the defaults table copied into
        // actions; any entries under these names added earlier by setActions are overwritten.
        for (int i = 0; i < mDefaultActions.size(); i++) {
            actions.put("showMenu", mDefaultActions.get("showMenu"));
            actions.put("copyURL", mDefaultActions.get("copyURL"));
            actions.put("openInBrowser", mDefaultActions.get("openInBrowser"));
            actions.put("refresh", mDefaultActions.get("refresh"));
            actions.put("openURL", mDefaultActions.get("openURL"));
        }

    }

    /**
     * sessionProvider 中的数据可以自动设置在 Cookie 中
     */
    public void resetSession(HashMap<String, String> params) {
        // The observer, built from the params name and callback, gets onStart before the new
        // provider is installed. After cookies are reapplied from that provider, it gets onSuccess
        // and then onComplete.
        OWObserver observer = createObserver(params);
        if (observer != null) {
            observer.onStart(null);
        }

        sessionProvider = new OWSessionProvider();

        setCookies();

        if (observer != null) {
            observer.onSuccess(null);
        }

        if (observer != null) {
            observer.onComplete(null);
        }
    }

    public void resetPage(HashMap<String, String> params) {
        // Same observer sequence as resetSession, but only the page provider is replaced and no
        // cookies are touched.
        OWObserver observer = createObserver(params);
        if (observer != null) {
            observer.onStart(null);
        }

        pageProvider = new OWPageProvider();

        if (observer != null) {
            observer.onSuccess(null);
        }

        if (observer != null) {
            observer.onComplete(null);
        }
    }

    @SuppressLint("NewApi")
    public void setCookies(String url) {
        // Writes one cookie per session entry for the given URL. An empty value or the text null
        // expires the cookie by setting its expiry to the Unix epoch; any other value becomes
        // key=value. Example: entries {token: abc, uid: null} set token=abc and expire uid.
        if (!isAutoSetCookie() || TextUtils.isEmpty(url)) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        Set<String> keys = getSessionProvider().keySet();
        for (String key : keys) {
            String value = getSessionProvider().get(key);
            if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                cookieManager.setCookie(url, key + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                continue;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(key + "=").append(value);
            cookieManager.setCookie(url, sb.toString());
        }
    }

    @SuppressLint("NewApi")
    public void setCookies() {
        // Same cookie rules as setCookies(url), applied to mUrl; it does nothing before the first
        // loadUrl of a non-javascript URL.
        if (!isAutoSetCookie()) {
            return;
        }

        // Set cookies for current url (the page's, not a javascript: call's).
        String url = mUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        Set<String> keys = getSessionProvider().keySet();
        for (String key : keys) {
            String value = getSessionProvider().get(key);
            if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                cookieManager.setCookie(url, key + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                continue;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(key + "=").append(value);
            cookieManager.setCookie(url, sb.toString());
        }
    }

    @Override
    public void loadUrl(String url) {
        // Reset here so canGoBack works again after a new load. The url must not be null, since
        // startsWith is called on it.
        hasError = false;

        // javascript: URLs run script in the current page, so they neither set cookies nor replace
        // mUrl. For other URLs, cookies are set before super.loadUrl so they are in place for that
        // load.
        if (!url.startsWith("javascript:")) {
            setCookies(url);
            mUrl = url;
        }
        super.loadUrl(url);
    }

    public class OWClient extends WebViewClient {

        public OWClient(Context context) {
            mContext = context;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error page goes in through loadData, not through this class's loadUrl, so
            // hasError stays true until the next loadUrl.
            OWWebView.this.hasError = true;
            Log.e("onReceivedError", errorCode + "<--->" + description
                    + "<--->" + failingUrl);

            OWWebView.this.loadData(
                    OWErrorHelper.getErrorHTMLWithError(errorCode),
                    "text/html; charset=UTF-8", null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Returning true stops the WebView from loading the URL. Scheme URLs are always
            // consumed and processed. http and https links are consumed only when
            // autoOpenLinkInNewController sends them to a new activity, and anything else loads
            // normally. An empty URL skips every check and returns true.
            boolean consumed = true;
            if (!TextUtils.isEmpty(url)) {
                String decodeurl = url;
                try {
                    // The decoded form is used only for the log; matching and processing use the
                    // raw URL.
                    decodeurl = URLDecoder.decode(decodeurl, "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Log.e("shouldOverrideUrlLoading", "url--->" + decodeurl);
                //===================================================================

                if (TextUtils.isEmpty(url)) {
                    consumed = false;
                } else if (url.startsWith(scheme)) {
                    processScheme(url);
                } else if (url.startsWith("http")) {
                    if (autoOpenLinkInNewController) {
                        openInOWActivity(url);
                    } else {
                        consumed = false;
                    }
                } else {
                    consumed = false;
                }
            }
            return consumed;
        }

        /**
         * 用自定义OWWebViewActivity来打开网页
         */
        public void openInOWActivity(String url) {
            // Returns without opening when the URL is empty or the text null. The extras copy this
            // view's configuration so the new activity can rebuild the same actions, menus,
            // scheme, cookie setting and provider contents. The maps and lists go through as
            // Serializable extras.
            if (TextUtils.isEmpty(url) || url.equals("null")) {
                Log.e("sss", "openInOWActivity()  null");
                return;
            }

            Intent intent = new Intent(mContext, OWWebViewActivity.class);
            intent.putExtra("userAgent", getUserAgent());
            intent.putExtra("actions", getActions());
            intent.putExtra("menuItems", getMenuItems());
            intent.putExtra("menuShareItemNames", getMenuShareItemNames());
            intent.putExtra("menuActionItemNames", getMenuActionItemNames());
            intent.putExtra("scheme", getScheme());
            intent.putExtra("autoSetCookie", isAutoSetCookie());
            intent.putExtra("pageProvider", getPageProvider());
            intent.putExtra("sessionProvider", getSessionProvider());
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        }

        public void processScheme(String url) {
            // Needs both :// and ? in the URL; otherwise it ignores it. The text between them
            // names the command and the rest is the query. Example: a URL ending in
            // ://performActivity?name=refresh&callback=cb gives the command performActivity and
            // params {name: refresh, callback: cb}. Unknown commands are dropped without any
            // callback.
            if (!(url.contains("://") && url.contains("?")))
                return;
            String linkInfo = url.substring(url.indexOf("://") + 3, url.indexOf("?"));
            String query = url.substring(url.indexOf("?") + 1);
            HashMap<String, String> params = getParams(query);
            // Raw map because values may be strings or nested maps after JSON decoding; each
            // command method casts entries as it needs.
            HashMap fparams = getDecodedParams(params);

            if (linkInfo.equals("resetSession")) {
                resetSession(fparams);
            } else if (linkInfo.equals("resetPage")) {
                resetPage(fparams);
            } else if (linkInfo.equals("putPage")) {
                putPage(fparams);
            } else if (linkInfo.equals("performActivity")) {

                performActivity(fparams);
            }
        }

        private HashMap<String, String> getParams(String params) {
            // Splits on & and then on the first =, so values may themselves contain =. Values are
            // URL-decoded. Empty values are dropped, the text null becomes an empty string, and a
            // pair that fails to decode is skipped. Example: a=1&b=&c=null&d=x%3Dy gives {a: 1, c:
            // empty, d: x=y}.
            HashMap<String, String> ps = new HashMap<String, String>();
            if (TextUtils.isEmpty(params)) {
                return ps;
            }
            String[] kvs = params.split("&");
            for (String string : kvs) {
                if (TextUtils.isEmpty(string)) {
                    continue;
                }
                String[] entity = string.split("=", 2);
                String key = entity[0];
                String value = "";
                if (entity.length > 1) {
                    value = entity[1];
                }

                try {
                    value = URLDecoder.decode(value, "utf-8");
                    if (!TextUtils.isEmpty(value)) {
                        if (value.equalsIgnoreCase("null")) {
                            value = "";
                        }
                        ps.put(key, value);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return ps;
        }

        private HashMap<String, Object> getDecodedParams(HashMap<String, String> params) {
            // A value containing both { and } is tried as a JSON object. If it parses, it is
            // stored as a string map; otherwise the original string is kept.
            HashMap<String, Object> ps = new HashMap<String, Object>();

            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                HashMap<String, String> jsonValueParams = null;
                if (value.contains("{") && value.contains("}")) {
                    jsonValueParams = jsonDecode(value);
                }
                if (jsonValueParams != null) {
                    ps.put(key, jsonValueParams);
                } else {
                    ps.put(key, value);
                }
            }
            return ps;
        }

        private HashMap<String, String> jsonDecode(String json) {
            // Returns null for empty input or invalid JSON. Each member is read with optString, so
            // numbers and booleans become text. Empty members are dropped and the text null
            // becomes empty. Example: {"k":"v","e":""} gives {k: v}.
            HashMap<String, String> ret = null;
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            ret = new HashMap<String, String>();
            JSONObject jobj;
            try {
                jobj = new JSONObject(json);
                Iterator<String> keys = jobj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jobj.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        if (value.equalsIgnoreCase("null")) {
                            value = "";
                        }
                        ret.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ret = null;
            }
            return ret;
        }
    }

    public void putPage(HashMap<String, Object> params) {

        // Params must not be null, since the observer is used without a check. Without a decoded
        // JSON map under value, the observer gets only onStart and onComplete. Each non-empty
        // entry is written to the page store and each empty one removes its key. Because
        // jsonDecode turns the text null into empty, {"title":"A","tmp":"null"} stores title and
        // deletes tmp.
        OWObserver observer = createObserver(params);
        observer.onStart(null);

        if (!(params.get("value") instanceof HashMap)) {
            observer.onComplete(null);
            return;
        }
        HashMap<String, String> value = (HashMap<String, String>) params.get("value");
        Set<String> keys = value.keySet();
        for (String key : keys) {
            String realValue = value.get(key);
            if (!TextUtils.isEmpty(realValue)) {
                pageProvider.getProvider().put(key, realValue);
            } else {
                pageProvider.getProvider().remove(key);
            }
        }
        observer.onSuccess(null);
        observer.onComplete(null);
    }

    private ArrayList valueGetKey(Map map, String value) {
        Set set = map.entrySet();
        ArrayList arr = new ArrayList();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue().equals(value)) {
                int key = (Integer) entry.getKey();
                arr.add(key);
            }
        }
        return arr;
    }

    /**
     * 执行actionName对应的action
     */
    public void performActivity(OWMenuItemData item) {
        // Runs the menu item's action class by name with no observer; a class that cannot be found
        // or instantiated only logs its stack trace.
        String actionName = item.getOwAction();

        try {
            Class<OWAction> cls;
            cls = (Class<OWAction>) Class.forName(actionName);
            OWAction owAction = cls.newInstance();
            if (owAction == null) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("error", OW.OWActivityErrorNonExistentActivity);
            } else {
                owAction.setWebView(this);
                owAction.setContext(mContext);
                owAction.perform();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void performActivity(HashMap<String, String> params) {

        // Resolves the params name through the actions table to a class name, creates the class
        // with its no-argument constructor and runs it with an observer. Example: name=copyURL
        // loads OWCopyUrlAction. A missing name or unknown key returns without any callback. A
        // class that cannot be loaded or instantiated sends onFailed with the non-existent
        // activity error.
        OWObserver observer = createObserver(params);
        String key = params.get("name");
        if (TextUtils.isEmpty(key))
            return;

        String actionName = actions.get(key);
        if (TextUtils.isEmpty(actionName)) {
            return;
        }
        try {
            Class<OWAction> cls;
            cls = (Class<OWAction>) Class.forName(actionName);
            OWAction owAction = cls.newInstance();
            if (owAction == null) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("error", OW.OWActivityErrorNonExistentActivity);
                observer.onFailed(data);
            } else {
                owAction.setWebView(this);
                owAction.setObserver(observer);
                owAction.setContext(mContext);
                owAction.perform();
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("error", OW.OWActivityErrorNonExistentActivity);
            observer.onFailed(data);
        }

    }

    /**
     * 根据参数中的 callback（或页面中默认的 callback）创建回调 observer
     */
    private OWObserver createObserver(HashMap params) {

        // With null params there is no observer. Otherwise the explicit callback is used. When it
        // is empty or the text null, the page store is read under
        // OW.OWActivityDefaultCallbackPrefix followed by the action name. The observer gets a null
        // callback if neither is present.
        if (params == null) {
            return null;
        }
        String name = (String) params.get("name");
        String callback = (String) params.get("callback");
        if (TextUtils.isEmpty(callback) || callback.equalsIgnoreCase("null")) {
            String callbackPageKey = OW.OWActivityDefaultCallbackPrefix + name;
            callback = pageProvider.getProvider().get(callbackPageKey);
        }
        return new OWObserver(this, callback);
    }

    @SuppressWarnings("rawtypes")
    public String stringByEvaluatingJavaScriptFromString(String javaScript) {

        // Reaches through the WebView's private mWebViewCore and mBrowserFrame fields by
        // reflection and calls the frame's evaluation method directly. A missing field or method,
        // or a refused access, returns null. A null result from the call comes back as the text
        // null from String.valueOf.
        try {
            Field field_webviewcore = WebView.class
                    .getDeclaredField("mWebViewCore");
            field_webviewcore.setAccessible(true);
            Object obj_webviewcore = field_webviewcore.get(this);
            Field field_BrowserFrame = obj_webviewcore.getClass()
                    .getDeclaredField("mBrowserFrame");
            field_BrowserFrame.setAccessible(true);
            Object obj_frame = field_BrowserFrame.get(obj_webviewcore);
            Method method_stringByEvaluatingJavaScriptFromString = obj_frame
                    .getClass().getMethod("stringByEvaluatingJavaScriptFromString", String.class);
            Object obj_value = method_stringByEvaluatingJavaScriptFromString
                    .invoke(obj_frame, javaScript);
            return String.valueOf(obj_value);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean canGoBack() {

        // While hasError is set, back navigation is reported as unavailable regardless of the
        // history.
        if (hasError) {
            return false;
        } else {
            return super.canGoBack();
        }
    }


    @Override
    public void destroy() {
        // The menu and receiver are released before the WebView itself is destroyed;
        // unRegisterReceiver does nothing when no receiver is registered.
        dismissMenu();

        unRegisterReceiver();
        super.destroy();
    }

    //===================================================================

    public HashMap<String, String> getSessionProvider() {
        return sessionProvider.provider();
    }

    public void setSessionProvider(HashMap<String, String> sessionProvider) {
        // Cookies are reapplied right away for mUrl when autoSetCookie is on.
        this.sessionProvider.setProvider(sessionProvider);
        setCookies();
    }

    public HashMap<String, String> getPageProvider() {
        return pageProvider.getProvider();
    }

    public void setPageProvider(HashMap<String, String> pageProvider) {
        this.pageProvider.setProvider(pageProvider);
    }

    public HashMap<String, String> getActions() {
        return actions;
    }

    public void setActions(HashMap<String, String> actions) {
        // While the table is empty, the given map is taken as is; otherwise its entries are merged
        // in, replacing any with the same name. After init the table already holds the defaults,
        // so this normally merges.
        if (this.actions == null || this.actions.isEmpty()) {
            this.actions = actions;
        } else {
            this.actions.putAll(actions);
        }
    }

    public String getActionKey(String actionValue) {
        // Reverse lookup from class name to action name, ignoring case. It returns the first match
        // in hash order, or an empty string for empty input or no match.
        if (TextUtils.isEmpty(actionValue)) {
            return "";
        }
        Set<String> keys = actions.keySet();
        for (String key : keys) {
            String value = actions.get(key);
            if (value.equalsIgnoreCase(actionValue)) {
                return key;
            }
        }

        return "";
    }

    public HashMap<String, OWMenuItemData> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(HashMap<String, OWMenuItemData> items) {
        // Merges into menuItems and replaces entries with the same key; defaults without a
        // replacement stay.
        Set<String> keys = items.keySet();
        for (String key : keys) {
            OWMenuItemData value = items.get(key);
            menuItems.put(key, value);
        }
    }

    public ArrayList<String> getMenuShareItemNames() {
        return menuShareItemNames;
    }

    public void setMenuShareItemNames(ArrayList<String> menuShareItemNames) {
        this.menuShareItemNames = menuShareItemNames;
    }

    public void setMenuShareItemNames(String menuShareItemNames) {
        // This string overload stores the names in the page store under menuShareItemNames and
        // leaves the list field unchanged.
        getPageProvider().put("menuShareItemNames", menuShareItemNames);
    }

    public ArrayList<String> getMenuActionItemNames() {
        return menuActionItemNames;
    }

    public void setMenuActionItemNames(String menuActionItemNames) {
        // This string overload stores the names in the page store under menuActionItemNames and
        // leaves the list field unchanged.
        getPageProvider().put("menuActionItemNames", menuActionItemNames);
    }

    public void setMenuActionItemNames(ArrayList<String> menuActionItemNames) {
        this.menuActionItemNames = menuActionItemNames;
    }

    public boolean isAutoOpenLinkInNewController() {
        return autoOpenLinkInNewController;
    }

    public void setAutoOpenLinkInNewController(boolean autoOpenLinkInNewController) {
        this.autoOpenLinkInNewController = autoOpenLinkInNewController;
    }

    public boolean isAutoSetCookie() {
        return autoSetCookie;
    }

    public void setAutoSetCookie(boolean autoSetCookie) {
        this.autoSetCookie = autoSetCookie;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public HashMap<String, OWMenuItemData> getDefaultMenuItems() {
        return defaultMenuItems;
    }

    public ArrayList<String> getDefaultMenuShareItemNames() {
        return defaultMenuShareItemNames;
    }

    public ArrayList<String> getDefaultMenuActionItemNames() {
        return defaultMenuActionItemNames;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * Registered by registerReceiver. On the first intent that matches a listened action it
     * unregisters, so each registration handles one broadcast. The putPage extra is processed
     * before the performActivity extra. Both must be full scheme URLs, because processScheme reads
     * the command from them.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for(String receiverAction : receiverActrions) {
                if (intent.getAction().equalsIgnoreCase(receiverAction)) {
                    unRegisterReceiver();
                    String pupage = intent.getStringExtra("putPage");
                    if(!TextUtils.isEmpty(pupage)){
                        Log.e("onReceive", "pupage---" + pupage);
                        client.processScheme(pupage);
                    }
                    String perform = intent.getStringExtra("performActivity");
                    if(!TextUtils.isEmpty(perform)){
                        Log.e("onReceive", "perform---" + perform);
                        client.processScheme(perform);
                    }
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the view, so scheme commands from the
     * JavaScript bridge run there instead of on the bridge's thread. A message with what 0 carries
     * the page-store URL and one with what 1 carries the action URL.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String perform;
            String pupage;
            switch (msg.what){
                case 0:
                    pupage = (String)msg.obj;
                    client.processScheme(pupage);
                    break;
                case 1:
                    perform = (String)msg.obj;
                    client.processScheme(perform);
                    break;
                default:
                    break;
            }
        }
    };

    public class MyJavaScriptInterface {

        @JavascriptInterface
        public void pugPageAndPerformActivity(final String pupage, final String perform) {
            if(!TextUtils.isEmpty(pupage)){
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = pupage;
                handler.sendMessage(message);
            }
            if(!TextUtils.isEmpty(perform)){
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = perform;
                handler.sendMessage(message);
            }
        }
    }
}
