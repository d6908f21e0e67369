/*
 * Displays one saved image and lets the user delete it or share it to a WeChat chat or the
 * timeline. The image URL and record id come from the launching intent. The image is loaded with
 * Universal Image Loader using rounded corners, and it fades in the first time each URI is shown.
 * Deleting removes the local file and the provider row off the UI thread, then sets result code
 * 16221 and finishes. Sharing needs the URL to resolve to an existing local file, from which a
 * 150-pixel square thumbnail is built.
 */
package com.selvebex.pregnantassistant.dxjl;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.util.Util;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DxjlDetailActivity extends Activity {
	private final static int THUMB_SIZE = 150;
	private LinearLayout dxjl_detail_share_ly;
	private MyClickListener listener;
	private ImageView dxjl_detail_iv;
	private IWXAPI api;
	private String url;
	private String id;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dxjl_detail);
		// The WeChat API object is created and registered at start and unregistered in onDestroy,
		// so share requests can be sent while the activity is alive.
		api = WXAPIFactory.createWXAPI(this, WXEntryActivity.getWxAppId(this));
		api.registerApp(WXEntryActivity.getWxAppId(this));
		initViews();
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.image_empty)
        .showImageOnLoading(R.drawable.image_loading)
        .showImageOnFail(R.drawable.image_error)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(20))
        .build();
		// initIntent runs last because displayImage needs both the views from initViews and the
		// options built above.
		initIntent();
	}
	
	private void initViews() {
		listener = new MyClickListener();
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.dxjl_my_tv));
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		findViewById(R.id.dxjl_delete_btn).setOnClickListener(listener);
		findViewById(R.id.dxjl_share_btn).setOnClickListener(listener);
		findViewById(R.id.dxjl_detail_share_friend_ib).setOnClickListener(listener);
		findViewById(R.id.dxjl_detail_share_wx_ib).setOnClickListener(listener);
		dxjl_detail_share_ly = (LinearLayout) findViewById(R.id.dxjl_detail_share_ly);
		dxjl_detail_iv = (ImageView) findViewById(R.id.dxjl_detail_iv);
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		url = intent.getStringExtra("url");
		imageLoader.displayImage(url, dxjl_detail_iv, options, animateFirstListener);
	}
	
	private String buildTransaction(final String type) {
		// Tags each share request with its type followed by the current time in milliseconds, or
		// with just the time when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	class MyClickListener implements View.OnClickListener {
		private ContentResolver contentResolver;
		
		@Override
		public void onClick(View v) {
			// The resolver is read on every click so the delete thread has one to use.
			contentResolver = getContentResolver();
			switch (v.getId()) {
			case R.id.tools_back_ib:
				DxjlDetailActivity.this.onBackPressed();
				break;
			// Nothing happens without an id. The file and the provider row are removed on a new
			// thread; the row is deleted only when url is non-empty, yet the activity finishes
			// either way.
			case R.id.dxjl_delete_btn:
				//删除
				if (!TextUtils.isEmpty(id)) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if (!TextUtils.isEmpty(url)) {
								String path = Uri.parse(url).getPath();
								if (!TextUtils.isEmpty(path)) {
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
								}
								ProviderUtil.deleteDxjl(contentResolver, id);
							}
							// setResult and finish are posted back to the UI thread once deletion
							// is done.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									setResult(16221);
									DxjlDetailActivity.this.finish();
								}
							});
						}
					}).start();
				}
				break;
			case R.id.dxjl_share_btn:
				// Toggles the share panel between shown and gone.
				if (dxjl_detail_share_ly.getVisibility() == View.GONE) {					
					dxjl_detail_share_ly.setVisibility(View.VISIBLE);
				} else {
					dxjl_detail_share_ly.setVisibility(View.GONE);
				}
				break;
			case R.id.dxjl_detail_share_friend_ib: {
				// The URL is reduced to its path, so only URIs that point at an existing local
				// file can be shared. Otherwise a toast with the path is shown and onClick
				// returns.
				String path = Uri.parse(url).getPath();
				File file = new File(path);
				if (!file.exists()) {
					String tip = "\u6587\u4ef6\u4e0d\u5b58\u5728";
					ToastUtils.showMyToastCenter(DxjlDetailActivity.this, tip + " path = " + path);
					return;
				}
				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(path);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				Bitmap bmp = BitmapFactory.decodeFile(path);
				// The thumbnail is forced to 150×150 whatever the image's aspect ratio. The full
				// bitmap is recycled once the thumbnail exists, unless scaling returned it as is.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				// The session scene sends to a chat; the other share button uses the timeline
				// scene.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
			
			break;
		// Same steps as the chat share except for the scene.
		case R.id.dxjl_detail_share_wx_ib: {
				String path = Uri.parse(url).getPath();
				File file = new File(path);
				if (!file.exists()) {
					String tip = "\u6587\u4ef6\u4e0d\u5b58\u5728";
					ToastUtils.showMyToastCenter(DxjlDetailActivity.this, tip + " path = " + path);
					return;
				}
				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(path);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				Bitmap bmp = BitmapFactory.decodeFile(path);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
			break;
			
			default:
				break;
			}
		}
		
	}
	/**
	 * 汇报Umeng Time
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Analytics sessions for both Umeng and TalkingData are resumed here and paused in
		// onPause.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	/**
	 * 汇报Umeng Time
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		api.unregisterApp();
		// Clearing the static list means images fade in again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so every instance of the activity shares it; it is synchronized for
		 * access from loader callbacks.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: if a URI was already displayed once and is displayed again later, the
				// 500 ms fade is skipped.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
