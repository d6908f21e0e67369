/*
 * Shows a share screen whose two buttons send a WeChat webpage message built from the "url" and
 * "title" extras of the launching Intent, one to a chat session and one to the timeline. onCreate
 * creates and registers the WeChat API, wires the buttons and reads the extras into url and
 * description. A click copies those values into the mTitle, mDescription and mwebPageUrl fields
 * and starts an AsyncTask. That task reads the fields on its background thread, adds the app icon
 * as a thumbnail, sends the request and then finishes the activity.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 分享到微信
 */
public class YmtcShareActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler{
	
	/**
	 * App id used both to create the API object and to register the app.
	 */
	private static final String ID_WX = "YOUR_WX_APP_ID";
	
	private String url;
	private String description;
	private String mTitle;
	private String mDescription;
	private String mwebPageUrl;
	private String mUrlImage;
	
	private IWXAPI api;
	
	private ImageButton share_center_rl_ib1;
	private ImageButton share_center_rl_ib2;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share);
		
		//初始化微信接口
		api = WXAPIFactory.createWXAPI(this, ID_WX, false);
        // Registration is done in onCreate, before any button can be clicked, so it happens before
        // either task calls sendReq.
        api.registerApp(ID_WX);

		initViews();
		
		getMyIntent();
	}
	
	/**
	 * 获取Intent传过来的值
	 */
	private void getMyIntent(){
		Intent intent = getIntent();
		// When the "url" extra is missing, url and description both stay null, because the title
		// is read only alongside a url.
		if(intent.getStringExtra("url")!= null){
			url = intent.getStringExtra("url");
			try {
				URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			description = intent.getStringExtra("title");
		}
	}
	
	private void initViews(){
		share_center_rl_ib2 = (ImageButton)findViewById(R.id.share_center_rl_ib2);
		share_center_rl_ib2.setOnClickListener(this);
		share_center_rl_ib1 = (ImageButton)findViewById(R.id.share_center_rl_ib1);
		share_center_rl_ib1.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.share_center_rl_ib1:
			// Disabling the tapped button stops repeated taps from starting more sends. The
			// activity finishes once the task completes, so the button is not re-enabled.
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
	
	private void ShareAll(){
		try {
			String mUrl = URLDecoder.decode(url, "utf-8");
			// The timeline share puts the passed title into the message title and leaves the
			// description empty.
			mTitle = description ;
			mDescription = ""; 
			mwebPageUrl = mUrl;
			mUrlImage = mUrl.substring(mUrl.indexOf("&image")+7, mUrl.length());
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl =  mwebPageUrl;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		//异步分享
		if (myAsyncTask != null && myAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			// A still-running earlier timeline task is cancelled before a new one is created and
			// stored in the same field.
			myAsyncTask.cancel(true);
		}
		myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute(msg);
	}

	private void ShareFriend(){
		//微信
		try {
			String mUrl = URLDecoder.decode(url, "utf-8");
			// The chat share uses a fixed title and puts the passed title into the description
			// instead.
			mTitle = "孕妈秘密";
			mDescription = description;
			mwebPageUrl = mUrl;
			mUrlImage = mUrl.substring(mUrl.indexOf("&image")+7, mUrl.length());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl =  mwebPageUrl;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		//微信好友分享
		
		if (myAsyncShareTask != null && myAsyncShareTask.getStatus() == AsyncTask.Status.RUNNING) {
			myAsyncShareTask.cancel(true);
		}
		myAsyncShareTask = new MyAsyncShareTask();
		myAsyncShareTask.execute(msg);
	}
	
	
	
	private String buildTransaction(final String type) {
		// The transaction id is the type followed by the current time in milliseconds, so
		// "webpage" at 1234 ms gives "webpage1234". A null type gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Both WeChat callbacks only print the received object to standard error.
		System.err.println("onReq" +req);
	}
	@Override
	public void onResp(BaseResp resp) {
		System.err.println("onResp" +resp);
	}
	
	class MyAsyncShareTask extends AsyncTask<WXMediaMessage, Void, Void>{
	
		@Override
		protected void onPreExecute() {
			if (isCancelled()) {
			}
		}
		
		@Override
		protected Void doInBackground(WXMediaMessage... params) {
			// mTitle and mDescription are read here on the worker thread, after ShareFriend set
			// them on the main thread before calling execute.
			params[0].title = mTitle;
			params[0].description = mDescription;
			// The thumbnail is the app's icon drawable, turned into bytes by Util.bmpToByteArray.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			params[0].thumbData = Util.bmpToByteArray(bmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
	
			req.transaction = buildTransaction("webpage");
			req.message = params[0];
			// WXSceneSession sends the message to a chat session rather than the timeline.
			req.scene =  SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after sendReq has returned and closes the share screen.
			finish();
		}
	}
	
	private MyAsyncShareTask myAsyncShareTask ;
	
	private MyAsyncTask myAsyncTask;
	
	/**
	 * 异步分享
	 */
	class MyAsyncTask extends AsyncTask<WXMediaMessage, Void, Void>{
	
		@Override
		protected void onPreExecute() {
			if (isCancelled()) {
			}
		}
		
		@Override
		protected Void doInBackground(WXMediaMessage... params) {
			params[0].title = mTitle;
			params[0].description = mDescription;
			
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			params[0].thumbData = Util.bmpToByteArray(bmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			
			req.transaction = buildTransaction("webpage");
			req.message = params[0];
			// The timeline scene is the only difference from the chat task.
			req.scene =  SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finish();
		}
	}
}
