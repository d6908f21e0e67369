/*
 * Shares a web page to WeChat from a background task. The constructor creates the WeChat API with
 * the app id from WXEntryActivity and registers it. doInBackground then builds a message with the
 * URL, title and description. It adds a thumbnail downloaded and scaled to 100 by 100, or the
 * default cover, and sends the request to the scene chosen by the caller. It returns true once the
 * request has been passed to sendReq, and false for a null Context or a URL or I/O failure.
 */
package com.selvebex.pregnantassistant.owaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.ImageUtils;
import com.selvebex.pregnantassistant.util.Util;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareWxAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private String shareTitle;
    private String shareDescription;
    private String shareUrlImage;
    private String shareUrl;

    private IWXAPI mWxapi;
    private Context mContext;
    private int shareScene;

    /**
     * The scene is passed on unchanged as req.scene, so the caller chooses the share destination.
     */
    ShareWxAsyncTask(Context context, String title, String description, String urlImage, String url, int scene) {
        this.mContext = context;
        this.shareTitle = title;
        this.shareDescription = description;
        this.shareUrlImage = urlImage;
        this.shareUrl = url;
        this.shareScene = scene;

        // With a null Context mWxapi stays null, and doInBackground returns false before using it.
        if (mContext != null) {
            mWxapi = WXAPIFactory.createWXAPI(mContext, WXEntryActivity.getWxAppId(mContext), false);
            mWxapi.registerApp(WXEntryActivity.getWxAppId(mContext));
        }
    }

    @Override protected void onPreExecute() {
        if (isCancelled()) {
        }
    }

    @Override protected Boolean doInBackground(Void... params) {
        if (mContext == null)
            return false;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDescription;

        try {
            Bitmap bmp = null;
            if (!TextUtils.isEmpty(shareUrlImage)) {
                URL url = new URL(shareUrlImage);
                // Opening the URL does network I/O, which is allowed here because doInBackground
                // runs off the main thread.
                InputStream is = url.openStream();
                try {
                    bmp = BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bmp != null) {
                    bmp = ImageUtils.getScaledBitmap(bmp, 100, 100, ImageUtils.ScaleMode.FILL);
                }
            }

            // Covers an empty image URL and undecodable data alike; an exception above skips this
            // and sends nothing.
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_cover_default);
            }

            msg.thumbData = Util.bmpToByteArray(bmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives a transaction such as "webpage" followed by the current millisecond count.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = shareScene;
            mWxapi.sendReq(req);
            // True means the request was handed to sendReq, not that the share completed.
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
