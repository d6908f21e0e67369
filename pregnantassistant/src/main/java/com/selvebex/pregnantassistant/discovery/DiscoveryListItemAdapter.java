/*
 * Adapter holding at most one item: a web view that loads the URL last passed to setData. Each
 * setData call triggers a full rebind, and an empty URL yields zero items, so the list shows its
 * empty view.
 */
package com.selvebex.pregnantassistant.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.MyWebViewClient;
import com.selvebex.pregnantassistant.views.XXWebView;

public class DiscoveryListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private String url = "";
	private Context mContext;
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	public void setData(String url){
		this.url = url;
		notifyDataSetChanged();
	}
	
	public String getData(){
		return url;
	}
	
	@Override
	public int getItemCount() {
		// Example: setData("") gives 0; any file or http URL gives 1.
		return TextUtils.isEmpty(url) ? 0 : 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((ListItemHoler) holder).updateUI(url);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_list_listitem, null);
		return new ListItemHoler(v);
	}
	
	public class ListItemHoler extends RecyclerView.ViewHolder {
		private View itemView;
		private XXWebView mWebView;
		
		public ListItemHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			itemView.setOnClickListener(mOnItemClickListener);
			mWebView = (XXWebView) itemView.findViewById(R.id.discovery_webview);
			// Each holder reads the device ID and, when it is non-empty, stores it as an "imei="
			// cookie for the discovery URL before any page loads.
			CookieManager cookieManager = CookieManager.getInstance();
			TelephonyManager TelephonyMgr = (TelephonyManager)itemView.getContext().getSystemService(Context.TELEPHONY_SERVICE);  
			String imeiString = TelephonyMgr.getDeviceId();
			StringBuilder cookieBuilder = new StringBuilder();
			if (!TextUtils.isEmpty(imeiString)) {
				cookieBuilder.append("imei=").append(imeiString);
				synCookies(itemView.getContext(), cookieBuilder.toString());
			}
			// mContext comes from setContext, so setContext must be called before the adapter
			// creates holders.
			mWebView.setWebViewClient(new MyWebViewClient(mContext));
		}

		/**
		 * 同步cookie
		 */
		private void synCookies(Context context, String imei){
		    // The CookieSyncManager is created and started before the cookie is set. The cookie is
		    // tied to CommonUtil.getDiscoveryUrl, not to whichever URL the holder later loads.
		    CookieSyncManager cookieSyncManager =  CookieSyncManager.createInstance(context);
		    cookieSyncManager.startSync();
		    CookieManager cookieManager = CookieManager.getInstance();		   
		    cookieManager.setCookie(CommonUtil.getDiscoveryUrl(), imei);	    
		}
		
		public void updateUI(String url) {
			// The URL is stored as the item view's tag as well as loaded into the web view.
			itemView.setTag(url);
			mWebView.loadUrl(url);
		}
	}
	
	private View.OnClickListener mOnItemClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View itemView) {
		}
	};
}
