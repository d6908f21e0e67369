/*
 * Shares a title, description, image URL and link, taken from the launching intent's extras, to
 * Weibo. onCreate creates and registers the share API and caches whether the client is installed.
 * On a fresh start, initIntent reads the extras and runs share() on a background thread. share()
 * sends a multi-part message directly to an installed, supporting client; when no client is
 * installed, it sends through a web authorization path that stores any new access token. Results
 * come back through onNewIntent or a recreated onCreate into onResponse, which shows a toast and
 * finishes.
 */
package com.selvebex.pregnantassistant.owaction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.ImageUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class OwShareWbActivity extends Activity implements IWeiboHandler.Response {

	private String shareTitle;
	private String shareDescription;
	private String shareUrlImage;
	private String shareUrl;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;
	private boolean registered;
	private boolean isInstalledWeibo;
	private int supportApiLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册微博分享
		registered = mWeiboShareAPI.registerApp();
		// Installation state is read once here; share() uses this cached value even if the client
		// is installed or removed later.
		isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
		// A recreated activity only handles a pending response and does not read extras, so the
		// share is not sent a second time.
		if (savedInstanceState != null) {
			Log.e("sss", "savedInstanceState");
			mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
		} else {
			initIntent();
		}
	}

	private void initIntent() {
		Intent intent = getIntent();
		shareTitle = intent.getStringExtra("shareTitle");
		shareDescription = intent.getStringExtra("shareDescription");
		shareUrlImage = intent.getStringExtra("shareUrlImage");
		shareUrl = intent.getStringExtra("shareUrl");
		Log.e("sss", shareTitle + "---" + shareDescription + "---" + shareUrlImage + "---" + shareUrl + "---"
				+ mWeiboShareAPI.isWeiboAppSupportAPI() + "----" + registered + "---" + isInstalledWeibo);

		// Either a title or a link is enough to share; with neither, the activity closes without
		// sending.
		if (TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(shareUrl)) {
			finish();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					share();
				}
			}).start();

		}
	}

	private void share() {
		// 分享信息类
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();
		// 初始化微博分享消息
		SendMultiMessageToWeiboRequest appRequest = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		appRequest.transaction = String.valueOf(System.currentTimeMillis());
		appRequest.multiMessage = weiboMessage;
		if (isInstalledWeibo) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				   mWeiboShareAPI.getWeiboAppSupportAPI();  
                   mWeiboShareAPI.sendRequest(this, appRequest); 
			} else {
				// 在后台线程中调用，Toast 需切回主线程
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(OwShareWbActivity.this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

		} else {
			// 暂全网授权通用
			AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/pa",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, appRequest, mAuthInfo, token,
					new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException arg0) {
						}

						@Override
						public void onComplete(Bundle bundle) {
							Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
							AccessTokenKeeper.writeAccessToken(OwShareWbActivity.this, newToken);
						}

						@Override
						public void onCancel() {
							Log.e("sss", "onCancelonCancelonCancelonCancelonCancelonCancel");
						}
					});
		}
	}

	/**
	 * 对url的图片进行缩放，100*100
	 */
	private Bitmap getBitmap() {
		// An exception from building the URL or opening the stream skips the default-cover
		// fallback, so the method then returns null.
		String imageurl = shareUrlImage;
		Bitmap bmp = null;
		URL myFileUrl = null;
		try {
			if (!TextUtils.isEmpty(imageurl)) {
				myFileUrl = new URL(imageurl);
				InputStream fin = myFileUrl.openStream();
				try {
					bmp = BitmapFactory.decodeStream(fin);
				} finally {
					try {
						fin.close();
					} catch (IOException ignored) {
					}
				}
				if (bmp != null) {
					bmp = ImageUtils.getScaledBitmap(bmp, 100, 100, ImageUtils.ScaleMode.FILL);
				}
			}
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_cover_default);

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 获取分享的文本模板。
	 * 
	 * @return 分享的文本模板
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = shareTitle;
		return textObject;
	}

	/**
	 * 获取分享的图片模板。
	 * 
	 * @return 分享的图片模板
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// The thumbnail is always the app icon; the image URL string is put into imagePath
		// unchanged.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		imageObject.setThumbImage(bitmap);
		imageObject.imagePath = shareUrlImage;
		return imageObject;
	}

	/**
	 * 获取分享的Webpage模板。
	 * 
	 * @return 分享的Webpage模板
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each call produces a new random identifier for the webpage object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareTitle;
		mediaObject.description = shareDescription;

		mediaObject.actionUrl = shareUrl;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		mediaObject.setThumbImage(bitmap);
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	/**
	 * The Weibo client returns its result as a new intent to this activity, which is passed on to
	 * onResponse.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("sss", "onNewIntent");
		// 接收微客户端博请求的数据。
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.e("sss", "onResponse--->" + baseResp.errCode);
		if (baseResp != null) {
			// Codes 0, 1 and 2 show a success, cancel or failure toast and close the activity; any
			// other code leaves it open without a message.
			switch (baseResp.errCode) {
			case 0:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				this.finish();
				break;
			case 1:
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
				this.finish();
				break;
			case 2:
				Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
				this.finish();
				break;
			default:
				break;
			}
		}
	}
}
