/*
 * Takes a share link in the "url" extra, splits it into title, description, page address and image
 * address, and sends a web-page message through the WeChat IWXAPI. The first button sends to a
 * chat session and the second to the timeline, using two AsyncTask classes that differ only in
 * scene and in which button they re-enable. Parsing runs on the UI thread and stores the parts in
 * fields, and each task then reads those fields on its worker thread. So a task must start only
 * after parsing succeeds. Each button disables itself on tap and is re-enabled only when parsing
 * or the image download fails.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class WarmTimeShareActivity extends Activity implements View.OnClickListener,IWXAPIEventHandler {

	private ImageButton share_center_rl_ib1;
	private ImageButton share_center_rl_ib2;
	
	private IWXAPI api;
	
    /**
     * Raw share link copied from the "url" extra; stays null when the extra is absent.
     */
    private String url;
	
	private String mTitle; 
	private String mDescription; 
	private String mUrlImage;
	private String mwebPageUrl;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		// Registration is done here in onCreate, so it always comes before any sendReq in the
		// tasks.
		api.registerApp("YOUR_WEIXIN_APP_ID");
		
		initViews();
		getMyIntent();
	}
	
	private void getMyIntent() {
		Intent intent = getIntent();
		if (intent.getStringExtra("url") != null) {
			url = intent.getStringExtra("url");
			try {
				URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initViews() {
		share_center_rl_ib2 = (ImageButton) findViewById(R.id.share_center_rl_ib2);
		share_center_rl_ib2.setOnClickListener(this);
		share_center_rl_ib1 = (ImageButton) findViewById(R.id.share_center_rl_ib1);
		share_center_rl_ib1.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_center_rl_ib1:
			// Disabling blocks repeat taps while a send is pending; only the failure paths turn
			// the button back on.
			v.setEnabled(false);
			ShareFriend();
			break;
		case R.id.share_center_rl_ib2:
			v.setEnabled(false);
			ShareAll();
			break;
		default:
			break;
		}
	}
	
	private void ShareAll() {
		try {
			String urlString = URLDecoder.decode(url, "utf-8");
			mTitle = urlString.substring(urlString.indexOf("title")+6, urlString.indexOf("&description"));
			mDescription = urlString.substring(urlString.indexOf("&description")+13, urlString.indexOf("&url=http"));
			mwebPageUrl = urlString.substring(urlString.indexOf("&url=http")+5, urlString.indexOf("&image"));
			mUrlImage = urlString.substring(urlString.indexOf("&image")+7, urlString.length());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			// A missing end marker makes indexOf return -1 and substring throw, so the button is
			// re-enabled and no task is started.
			share_center_rl_ib2.setEnabled(true);
			return;
		}

		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		wxWebpageObject.webpageUrl = mwebPageUrl;
		
		WXMediaMessage mediaMessage = new WXMediaMessage(wxWebpageObject);
		
		// A still-running earlier task is cancelled before a new one replaces it in the field.
		if (myAsyncTask != null && myAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			myAsyncTask.cancel(true);
		}
		myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute(mediaMessage);
	}
	
	private void ShareFriend() {
		try {
			String urlString = URLDecoder.decode(url, "utf-8");
			mTitle = urlString.substring(urlString.indexOf("title")+6, urlString.indexOf("&description"));
			mDescription = urlString.substring(urlString.indexOf("&description")+13, urlString.indexOf("&url=http"));
			mwebPageUrl = urlString.substring(urlString.indexOf("&url=http")+5, urlString.indexOf("&image"));
			mUrlImage = urlString.substring(urlString.indexOf("&image")+7, urlString.length());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			share_center_rl_ib1.setEnabled(true);
			return;
		}
		
		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		wxWebpageObject.webpageUrl = mwebPageUrl;
		
		WXMediaMessage mediaMessage = new WXMediaMessage(wxWebpageObject);

		if (myAsyncShareTask != null && myAsyncShareTask.getStatus() == AsyncTask.Status.RUNNING) {
			myAsyncShareTask.cancel(true);
		}
		myAsyncShareTask = new MyAsyncShareTask();
		myAsyncShareTask.execute(mediaMessage);
	}
	
	private MyAsyncShareTask myAsyncShareTask;
	/**
	 * Sends to a single chat (WXSceneSession); its failure path re-enables the first button.
	 */
	class MyAsyncShareTask extends AsyncTask<WXMediaMessage, Void, Void>{

		@Override
		protected void onPreExecute() {
			if (this.isCancelled()) {
				return;
			}
		}
		
		@Override
		protected Void doInBackground(WXMediaMessage... params) {
			params[0].title = mTitle;
			params[0].description = mDescription;
			Bitmap bmp = null;
			InputStream in = null;
			try {
				in = new URL(mUrlImage).openStream();
				bmp = BitmapFactory.decodeStream(in);
				params[0].thumbData = Util.bmpToByteArray(bmp, true); // 设置缩略图  
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The tag is "webpage" followed by the current time in milliseconds, so each
				// request gets a new transaction value.
				req.transaction = buildTransaction("webpage");
				req.message = params[0];
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req); 
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Set on the worker thread and read in onPostExecute on the UI thread, which runs
				// only after doInBackground has returned.
				mFailed = true;
			} catch (IOException e) {
				e.printStackTrace();
				mFailed = true;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		private boolean mFailed;

		@Override
		protected void onPostExecute(Void result) {
			if (mFailed) {
				share_center_rl_ib1.setEnabled(true);
				Toast.makeText(WarmTimeShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private MyAsyncTask myAsyncTask;
	/**
	 * Same flow as MyAsyncShareTask, but it posts to the timeline (WXSceneTimeline) and re-enables
	 * the second button on failure.
	 */
	class MyAsyncTask extends AsyncTask<WXMediaMessage, Void, Void>{

		@Override
		protected void onPreExecute() {
			if (this.isCancelled()) {
				return;
			}
		}
		
		@Override
		protected Void doInBackground(WXMediaMessage... params) {
			params[0].title = mTitle;
			params[0].description = mDescription;
			Bitmap bmp = null;
			InputStream in = null;
			try {
				in = new URL(mUrlImage).openStream();
				bmp = BitmapFactory.decodeStream(in);
				params[0].thumbData = Util.bmpToByteArray(bmp, true); // 设置缩略图  
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = params[0];
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req); 
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mFailed = true;
			} catch (IOException e) {
				e.printStackTrace();
				mFailed = true;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		private boolean mFailed;

		@Override
		protected void onPostExecute(Void result) {
			if (mFailed) {
				share_center_rl_ib2.setEnabled(true);
				Toast.makeText(WarmTimeShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * A null type yields only the millisecond count; any other type gets the count appended, for
	 * example "webpage" plus the digits.
	 */
	private String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onReq(BaseReq arg0) {
		// Both WeChat callbacks only print the request or response to standard error.
		System.err.println("onReq"+arg0);
	}

	@Override
	public void onResp(BaseResp arg0) {
		System.err.println("onResp"+arg0);
	}

}
