/*
 * Shares a titled web page with a thumbnail to Weibo from a background task. Given a non-null
 * Context, the constructor creates the share API, records whether the Weibo client is installed
 * and registers the app. doInBackground then builds a message from text, image and web page parts
 * and sends it. If the client is installed, the message goes straight to it. Otherwise it is sent
 * together with auth info and any saved access token. The Context is cast to Activity for sending
 * and for UI posting, so callers must pass an Activity, and onResponse turns a result code into a
 * toast.
 */
package com.selvebex.pregnantassistant.owaction;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * Also acts as the Weibo response handler, so the same instance that sends a share can report its
 * result through onResponse.
 */
public class ShareWbAsyncTask extends AsyncTask<Void, Void, Boolean> implements IWeiboHandler.Response {

    /**
     * Share content from the caller, used unchanged in the text, image and web page parts of the
     * message.
     */
    private String shareTitle;
    private String shareDescription;
    private String shareUrlImage;
    private String shareUrl;

    /**
     * All four of these are set only when the constructor gets a non-null Context; otherwise they
     * keep their defaults (null, false, 0).
     */
    private IWeiboShareAPI mWeiboShareAPI;
    private boolean isInstalledWeibo;
    private int supportApiLevel;
    private Context mContext;

    /**
     * Package-private, so tasks are created from inside this package; nothing is sent until the
     * task is executed.
     */
    ShareWbAsyncTask(Context context, String title, String description, String urlImage, String url) {
        this.mContext = context;
        this.shareTitle = title;
        this.shareDescription = description;
        this.shareUrlImage = urlImage;
        this.shareUrl = url;

        // With a null Context no API is created, and doInBackground relies on its own null check
        // to stop before touching mWeiboShareAPI.
        if (mContext != null) {
            // 创建微博分享接口实例
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");

            // 获取微博客户端相关信息，如是否安装、支持 SDK 的版本
            isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
            // Captured once here; later checks in doInBackground use isInstalledWeibo from this
            // moment, not a fresh query.
            supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();

            // 注册第三方应用到微博客户端中
            mWeiboShareAPI.registerApp();
        }
    }

    @Override protected void onPreExecute() {
        if (isCancelled()) {
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Guards the same null case as the constructor, since mWeiboShareAPI would be null here.
        if (mContext == null)
            return false;

        // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        // getImageObj may download the image over the network, which is why message building
        // happens in doInBackground on a worker thread.
        weiboMessage.imageObject = getImageObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds gives each request its own transaction string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        if (isInstalledWeibo) {
            // Installation was checked when the task was built, but SDK support is checked again
            // just before sending.
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                mWeiboShareAPI.getWeiboAppSupportAPI();
                // The cast throws ClassCastException if the task was built with a non-Activity
                // Context.
                mWeiboShareAPI.sendRequest((Activity)mContext, request);
            } else {
                // shown on the main thread, as this worker thread has no looper for a toast
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(mContext, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // 未安装微博客户端时，带上授权信息发送请求
            AuthInfo authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "http://www.share-redirect.example/pa",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

            // With no saved token the request carries an empty string, and the auth flow behind
            // the listener below can supply a new one.
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest((Activity)mContext, request, authInfo, token, new WeiboAuthListener() {

                @Override public void onWeiboException(WeiboException arg0) {
                }

                // The new token is parsed and saved, so the next share without the client picks it
                // up through readAccessToken.
                @Override public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(mContext, newToken);
                    Toast.makeText(mContext, "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
                }

                @Override public void onCancel() {
                }
            });
        }
        // Every path returns false, including after a send, so the result does not report whether
        // sharing happened.
        return false;
    }

    /**
     * Builds the thumbnail in three steps: download, decode and scale the image at shareUrlImage
     * to 100 by 100; swap in a bundled icon when the title matches a string resource; else fall
     * back to the default cover. A MalformedURLException or IOException from the URL or the stream
     * skips both later steps, so null is returned.
     */
    private Bitmap getBitmap() {
        Bitmap bmp = null;
        try {
            if (!TextUtils.isEmpty(shareUrlImage)) {
                URL url = new URL(shareUrlImage);
                InputStream is = url.openStream();
                try {
                    bmp = BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        // Closing in finally releases the stream even when decoding throws.
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                // decodeStream returns null for data it cannot decode, which leaves bmp null and
                // lets the default cover apply below.
                if (bmp != null) {
                    bmp = ImageUtils.getScaledBitmap(bmp, 100, 100, ImageUtils.ScaleMode.FILL);
                }
            }

            // Checked after the download, so a matching title replaces even a downloaded image; a
            // null shareTitle never matches.
            if (mContext.getString(R.string.ymkk_share_title_tv).equalsIgnoreCase(shareTitle)) {
                bmp =
                        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ymkk_video_share_icon);
            }

            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_cover_default);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = shareTitle;

        return textObject;
    }

    /**
     * The thumbnail is set only when a bitmap was obtained; otherwise an empty ImageObject is
     * still attached to the message.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            imageObject.setThumbImage(getBitmap());
        }
        return imageObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is generated on each call, so every message gets its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareDescription;
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * 接收微博客户端返回的分享结果，并提示用户。
     *
     * @param baseResp
     * 微博返回数据对象
     */
    @Override public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Codes 0, 1 and 2 map to success, cancel and failure; failure adds errMsg, and any
            // other code shows nothing.
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    /**
     * Prefixes the millisecond time with the type, e.g. "webpage" plus the current millis, or
     * gives the bare millis for null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
