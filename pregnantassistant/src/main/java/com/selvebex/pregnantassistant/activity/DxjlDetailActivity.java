/*
 * Shows one stored record image and lets the user share it to WeChat or delete it. onCreate
 * registers the WeChat API, routes every button to one MyClickListener and builds the image
 * options before initIntent reads the "id" and "uri" extras and starts the load. Both share paths
 * read the local file behind the uri extra and attach it with a 150-pixel square thumbnail; they
 * differ only in the target scene. Delete removes the file, then the provider row, then leaves the
 * screen.
 */
package com.selvebex.pregnantassistant.activity;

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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DxjlDetailActivity extends Activity{

	private LinearLayout dxjl_detail_share_ly;
	private MyClickListener listener;
	private boolean isEdit=false;
	private ImageView dxjl_detail_iv;
	private String id,uri;
	private IWXAPI api;
	/**
	 * Side length in pixels of the square share thumbnail; createScaledBitmap ignores aspect
	 * ratio, so a 3000x2000 photo becomes 150x150.
	 */
	private static final int THUMB_SIZE = 150;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * The fade-in memory lives in a static list, so it is shared by every instance of this
	 * activity until onDestroy clears it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dxjl_detail);
		api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		initViews();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading)
		.showImageForEmptyUri(R.drawable.image_empty)
		.showImageOnFail(R.drawable.image_error)
    	.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))  //圆角
		.build();
		
		// Must follow the options build, because initIntent hands options to displayImage.
		initIntent();
	}

	private void initViews() {
		listener = new MyClickListener();
		TextView tools_title_tv= (TextView) this.findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(this.getString(R.string.dxjl_my_tv));
		this.findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		this.findViewById(R.id.dxjl_delete_btn).setOnClickListener(listener);
		this.findViewById(R.id.dxjl_share_btn).setOnClickListener(listener);
		this.findViewById(R.id.dxjl_detail_share_friend_ib).setOnClickListener(listener);
	    this.findViewById(R.id.dxjl_detail_share_wx_ib).setOnClickListener(listener);
		dxjl_detail_share_ly=(LinearLayout) this.findViewById(R.id.dxjl_detail_share_ly);
		dxjl_detail_iv=(ImageView) this.findViewById(R.id.dxjl_detail_iv);
	}

	private void initIntent() {
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");
		uri=intent.getStringExtra("uri");
		// With a missing or empty uri, displayImage is never called, so the empty-URI drawable is
		// not shown either and the view keeps its layout content.
		if(!TextUtils.isEmpty(uri)){
			imageLoader.displayImage(uri, dxjl_detail_iv, options, animateFirstListener);
		}
	}
	
	/**
	 * Runs the 500 ms fade only the first time a given URI finishes loading; a later load of the
	 * same URI, for example from cache, appears without animation. A failed load passes a null
	 * bitmap and is not recorded, so a later success still fades in.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = (!displayedImages.contains(imageUri));
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	class MyClickListener implements View.OnClickListener {
		private ContentResolver contentResolver;

		@Override
		public void onClick(View v) {
			// Fetched on every click, though only the delete branch uses it.
			contentResolver=DxjlDetailActivity.this.getContentResolver();
			switch (v.getId()) {
			case R.id.dxjl_detail_share_wx_ib:
				// 分享至wx--朋友圈
				String path2 = Uri.parse(uri).getPath();
				File file2 = new File(path2);
				if (!file2.exists()) {
					String tip = "文件不存在";
					ToastUtils.showMytoast(DxjlDetailActivity.this, tip + " path = " + path2);
					return;
				}
			
				WXImageObject imgObj2= new WXImageObject();
				// The SDK picks up the full image from this path; only the thumbnail is carried as
				// bytes in the message.
				imgObj2.setImagePath(path2);

				WXMediaMessage msg2= new WXMediaMessage();
				msg2.mediaObject = imgObj2;

				Bitmap bmp2 = BitmapFactory.decodeFile(path2);
				Bitmap thumbBmp2 = Bitmap.createScaledBitmap(bmp2, THUMB_SIZE,
						THUMB_SIZE, true);
				// Only the thumbnail is needed after scaling, so the full-size bitmap is released
				// right away, unless scaling returned it as is.
				if (thumbBmp2 != bmp2) {
					bmp2.recycle();
				}
				msg2.thumbData = Util.bmpToByteArray(thumbBmp2, true);

				SendMessageToWX.Req req2 = new SendMessageToWX.Req();
				// The tag is the type followed by the current milliseconds, e.g. "img" at 12345 ms
				// gives "img12345".
				req2.transaction = buildTransaction("img");
				req2.message = msg2;
				// Timeline scene posts to Moments, while the friend branch below uses the Session
				// scene to send to a chat.
				req2.scene =SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req2);
				break;
			// Same steps as the Moments branch, including the file check and thumbnail release;
			// only the scene differs.
			case R.id.dxjl_detail_share_friend_ib:
				// 分享至friend
				String path = Uri.parse(uri).getPath();
				File file = new File(path);
				if (!file.exists()) {
					String tip = "文件不存在";
					ToastUtils.showMytoast(DxjlDetailActivity.this, tip + " path = " + path);
					return;
				}

				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(path);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				Bitmap bmp = BitmapFactory.decodeFile(path);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene =SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				
				break;
			case R.id.dxjl_share_btn:
				// Toggles the share panel each time the share button is tapped.
				if(dxjl_detail_share_ly.getVisibility()==View.GONE){
					dxjl_detail_share_ly.setVisibility(View.VISIBLE);
				}else{
					dxjl_detail_share_ly.setVisibility(View.GONE);
				}
				break;
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			case R.id.dxjl_delete_btn:
				// Without an id nothing happens, not even leaving the screen. The provider row is
				// deleted even when the file is already gone.
				if(!TextUtils.isEmpty(id)){
					String path3=Uri.parse(uri).getPath();
					if (!TextUtils.isEmpty(path3)) {
						File file3 = new File(path3);
					    if (file3.exists()) {
							file3.delete();
						}
					}
					ProviderUtil.deleteDxjl(contentResolver, id);
					onBackPressed();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private String buildTransaction(final String type) {
	    // A null type yields just the millisecond string.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(type).append(System.currentTimeMillis()).toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerApp in onCreate.
		api.unregisterApp();
		// Clearing the shared list makes images fade in again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}
}
