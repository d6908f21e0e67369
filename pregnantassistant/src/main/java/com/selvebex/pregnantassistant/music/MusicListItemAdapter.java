package com.selvebex.pregnantassistant.music;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.application.PaApplication;
import com.selvebex.pregnantassistant.owaction.ADSessionProvider;
import com.selvebex.pregnantassistant.util.MyWebViewClient;
import com.selvebex.pregnantassistant.ymkk.YmkkWebViewActivity;

import java.util.ArrayList;

public class MusicListItemAdapter extends
RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Content of the single row; an empty string means the list shows nothing.
	 */
	private String url;
	/**
	 * Used by the URL listener to start activities; null until setContext is called, and while
	 * null no activity is started.
	 */
	private Context mContext;
	/**
	 * Every web view built by a holder, collected so destroy can release all of them.
	 */
	private ArrayList<OWWebView> views;

	public MusicListItemAdapter() {
		url = "";
		views = new ArrayList<OWWebView>();
	}
	
	public void setContext(Context context){
		mContext = context;
	}

	/**
	 * Replaces the URL and redraws the list; an empty or null value leaves the list with no rows.
	 */
	public void setData(String data) {
		this.url = data;
		notifyDataSetChanged();
	}
	
	public String getData(){
		return url;
	}

	@Override
	public int getItemCount() {
		// The row count follows the URL alone, e.g. setData("") gives 0 rows and setData with any
		// page address gives 1.
		return TextUtils.isEmpty(url) ? 0 : 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((ListItemHoler) holder).updateUI(url);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewtype) {
		// Every row uses the same layout, which must contain the discovery_webview view looked up
		// by the holder.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.discovery_list_listitem, null);

		return new ListItemHoler(v);
	}

	public class ListItemHoler extends RecyclerView.ViewHolder {

		private View itemView;
		private OWWebView mWebView;

		public ListItemHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			itemView.setOnClickListener(mOnItemClickListener);
			mWebView = (OWWebView) itemView
					.findViewById(R.id.discovery_webview);
			// Recorded here, at creation, so the adapter's destroy call can later release this
			// view.
			views.add(mWebView);
			mWebView.setAutoSetCookie(true);
			mWebView.setAutoOpenLinkInNewController(true);
			mWebView.setScheme("adding");
			mWebView.setActions(PaApplication.actionMap);
			mWebView.setMenuItems(PaApplication.items);
			mWebView.setSessionProvider(new ADSessionProvider().provider());
			// Example result: the default agent followed by " PregnantAssistant/1.2 Android/9"; if
			// the version lookup throws, the "/version " part is skipped and "Android/" follows
			// the app name directly.
			StringBuilder userAgentBuilder = new StringBuilder();
			userAgentBuilder.append(mWebView.getSettings().getUserAgentString());
			userAgentBuilder.append(" PregnantAssistant");
			try {
			     PackageManager manager = itemView.getContext().getPackageManager();
			     PackageInfo info = manager.getPackageInfo(itemView.getContext().getPackageName(), 0);
			     String version = info.versionName;
			     userAgentBuilder.append("/").append(version).append(" ");
			 } catch (Exception e) {
			     e.printStackTrace();
			 }
			userAgentBuilder.append("Android/").append(Build.VERSION.RELEASE);
			String userAgent = userAgentBuilder.toString();
			mWebView.getSettings().setUserAgentString(userAgent);
			// The same string goes both to the WebView settings and to the OWWebView's own setter.
			mWebView.setUserAgent(userAgent);
			// Stays empty if getDeviceId throws SecurityException, for example without the
			// phone-state permission.
			String imeiString = "";
			try {
			TelephonyManager paAppTelephonyManager = (TelephonyManager) itemView.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
				imeiString = paAppTelephonyManager.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			// TextUtils.isEmpty also covers a null ID, so the cookie is written only when an ID
			// was actually read.
			if(!TextUtils.isEmpty(imeiString)){
				CookieManager cookieManager = CookieManager.getInstance();
				StringBuilder cookieBuilder = new StringBuilder();
				cookieBuilder.append("imei=").append(imeiString).append("; Secure");
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(itemView.getContext());
				// Sync is started before the cookie is written so the CookieSyncManager exists
				// when setCookie runs.
				cookieSyncManager.startSync();
				cookieManager.setCookie("https://www.pregnancy-app.example/course", cookieBuilder.toString());
			}
		}

		public void updateUI(String url) {
			// The row view's tag holds the loaded URL so code holding only the view can read it.
			itemView.setTag(url);
			mWebView.setFocusable(false);
			mWebView.loadUrl(url);
		}

	}

	// ///////////////////////////////////////////////////////////
	// to deal with the url open
	// ///////////////////////////////////////////////////////////

	@SuppressWarnings("unused")
	private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	private MyWebViewClient.SpecialConditionListener specialConditionListener = new MyWebViewClient.SpecialConditionListener() {
		@Override
		public boolean onContentShare(String title) {
			return false;
		}

		@Override
		public boolean onSetRess(String ress) {
			return false;
		}

		@Override
		public boolean onOepnRess(String ress) {
			return false;
		}

		@Override
		public boolean onOpenComment(String url) {
			return false;
		}

		@Override
		public boolean onOpenWebView(String url) {
			return false;
		}

		@Override
		public boolean onOpenSearch(String search) {
			return false;
		}

		@Override
		public boolean onOtherCondition(String url) {
			 // Returns true only when an activity was started; false if no context was set or a
			 // putPage URL has an empty replayId.
			 boolean isSet = false;
			 if (mContext != null) {
				 Intent webViewIntent = new Intent();
				 if(url.startsWith("adding://putPage")){
					 String replayId = url.substring(url.indexOf("replayId=")+9);
					 if(!TextUtils.isEmpty(replayId)){
						 webViewIntent.setClass(mContext, MusicActivity.class);
						 webViewIntent.putExtra("replayId", replayId);
						 mContext.startActivity(webViewIntent);
						 isSet = true;
					 }
				 }else{
					 webViewIntent.setClass(mContext, YmkkWebViewActivity.class);
					 webViewIntent.putExtra("url", url);
					 mContext.startActivity(webViewIntent);
					 isSet = true;
				 }
			 }
			return isSet;
		}
	};
	
	/**
	 * Destroys each collected web view; after this the views must not be loaded again.
	 */
	public void destroy(){
		if(views != null && !views.isEmpty()){
			for(OWWebView owView : views){
				if(owView != null)
					owView.destroy();
			}
		}
	}
}
