/*
 * Shows a share sheet that sends a web page link, with a title, description and thumbnail, through
 * the IWXAPI client, either to the timeline or to a single chat. The launching intent supplies the
 * text, image URL and page URL as extras. onClick picks the scene and starts a MyAsyncShareTask,
 * which builds and sends the message off the main thread while mProgressDialog is shown. The task
 * finishes the activity when it is done, whatever its result; tapping cancel or the background
 * view closes the sheet without sharing.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.ImageUtils;
import com.selvebex.pregnantassistant.util.Util;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class YmkkShareActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler {
    
    private IWXAPI mWxapi;
    private String mTitle;
    private String mDescription;
    private String mUrlImage;
    private String mWebPageUrl;
    
    private ProgressDialog mProgressDialog;
    private Intent intent;
    private String action;
    public static final String EXTRA_TYPE = "type";
    public static final int EXTRA_TYPE_ARTICAL = 10411;
    public static final int EXTRA_TYPE_VIDEO = 10412;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_IMAGE_URL = "imageUrl";
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_webview);
        // The client is created and registered with the app id before any share task can run,
        // since the tasks send through mWxapi.
        mWxapi = WXAPIFactory.createWXAPI(this, WXEntryActivity.getWxAppId(this), false);
        mWxapi.registerApp(WXEntryActivity.getWxAppId(this));
        // initViews must run first: it creates mProgressDialog, which onDestroy and onPreExecute
        // use without a null check.
        initViews();
        getMyIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Missing extras stay null. A null or empty image URL skips the download and uses a bundled
     * thumbnail.
     */
    private void getMyIntent() {
        intent = this.getIntent();
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        mDescription = intent.getStringExtra(EXTRA_DESCRIPTION);
        mUrlImage = intent.getStringExtra(EXTRA_IMAGE_URL);
        mWebPageUrl = intent.getStringExtra(EXTRA_URL);
    }

    private void initViews() {
        findViewById(R.id.share_view).setOnClickListener(this);
        findViewById(R.id.share_cancel_tv).setOnClickListener(this);
        findViewById(R.id.share_timeline_rl).setOnClickListener(this);
        findViewById(R.id.share_friend_rl).setOnClickListener(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_cancel_tv:
        case R.id.share_view:
            finish();
            break;
        case R.id.share_timeline_rl:
            // Disabling the tapped row stops a second tap from starting a second share. It is not
            // re-enabled because the task closes the activity.
            v.setEnabled(false);
            ShareAll();
            break;
        case R.id.share_friend_rl:
            v.setEnabled(false);
            ShareFriend();
            break;
        default:
            break;
        }
    }

    private void ShareAll() {
        MyAsyncShareTask myAsyncShareTask = new MyAsyncShareTask(mTitle, mDescription, mUrlImage, mWebPageUrl, SendMessageToWX.Req.WXSceneTimeline);
        myAsyncShareTask.execute();
    }

    private void ShareFriend() {
        MyAsyncShareTask myAsyncShareTask = new MyAsyncShareTask(mTitle, mDescription, mUrlImage, mWebPageUrl, SendMessageToWX.Req.WXSceneSession);
        myAsyncShareTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to both analytics agents, paired with onPause below.
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests and responses from the SDK are only printed to standard error.
        System.err.println("onReq" + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        System.err.println("onResp" + resp);
    }
    
    /**
     * Holds the share fields and scene passed in, so each task sends the values it was created
     * with.
     */
    class MyAsyncShareTask extends AsyncTask<Void, Void, Boolean> {
        
        String shareTitle;
        String shareDescription;
        String shareUrlImage;
        String shareUrl;
        int shareScene;

        MyAsyncShareTask(String title, String description, String urlImage, String url, int scene) {
            shareTitle = title;
            shareDescription = description;
            shareUrlImage = urlImage;
            shareUrl = url;
            shareScene = scene;
        }

        @Override
        protected void onPreExecute() {
            // Any dialog already up is dismissed and shown again, so one dialog covers the running
            // task.
            if (!isCancelled()) {
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;
            Bitmap bmp = null;
            try {
                // The thumbnail is downloaded from shareUrlImage and scaled to 100 by 100 in FILL
                // mode. A download error is printed and leaves bmp null.
                if (!TextUtils.isEmpty(shareUrlImage)) {
                    InputStream in = null;
                    try {
                        in = new URL(shareUrlImage).openStream();
                        bmp = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                    if (bmp != null) {
                        bmp = ImageUtils.getScaledBitmap(bmp, 100, 100, ImageUtils.ScaleMode.FILL);
                    }
                }
                // When the title equals the video share title, ignoring case, the bundled video
                // icon replaces any downloaded image. A timeline share then uses the activity's
                // description as its title.
                if(getString(R.string.ymkk_share_title_tv).equalsIgnoreCase(shareTitle)) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ymkk_video_share_icon);
                    if(shareScene == SendMessageToWX.Req.WXSceneTimeline){
                        msg.title = mDescription;
                    }
                }
                // Falls back to the default cover when there is no image URL, the download fails
                // or the stream does not decode to a bitmap.
                if(bmp == null){
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_cover_default);
                }
                msg.thumbData = Util.bmpToByteArray(bmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is "webpage" followed by the current time in milliseconds, so
                // requests sent in different milliseconds get distinct ids.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = shareScene;
                mWxapi.sendReq(req);
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }
            finish();
        }
        
        /**
         * A null type gives just the millisecond count as text.
         */
        private String buildTransaction(final String type) {
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }
    }

}
