/*
 * Stand-in for the Weibo SDK's factory. Its IWeiboShareAPI records every share request in
 * sentRequests and, as the Weibo client would, answers it with success by starting the sending
 * activity again with the answer in the intent, which the app passes to handleWeiboResponse.
 * A share with an empty token first signs in: the listener's onComplete gets a new token.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WeiboShareSDK {

    /** Every request passed to sendRequest, oldest first. Tests may read and clear it. */
    public static final List<BaseRequest> sentRequests =
            Collections.synchronizedList(new ArrayList<BaseRequest>());

    /** The Weibo client's package; the client counts as installed when the PackageManager knows it. */
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final int CLIENT_API_LEVEL = 10351;

    private static final String EXTRA_ERR_CODE = "weibo_stand_in.errCode";
    private static final String EXTRA_ERR_MSG = "weibo_stand_in.errMsg";
    private static final String EXTRA_TRANSACTION = "weibo_stand_in.transaction";

    private static final AtomicInteger tokenCounter = new AtomicInteger();

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInAPI(context);
    }

    private static final class StandInAPI implements IWeiboShareAPI {

        private final Context context;

        StandInAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return isWeiboAppInstalled() ? CLIENT_API_LEVEL : -1;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return send(activity, request, null, null);
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                WeiboAuthListener listener) {
            return send(activity, request, token, listener);
        }

        private boolean send(final Activity activity, BaseRequest request, String token,
                final WeiboAuthListener listener) {
            if (activity == null || request == null) {
                return false;
            }
            sentRequests.add(request);
            final Intent answer = new Intent(activity, activity.getClass());
            answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_ERR_CODE, 0);
            answer.putExtra(EXTRA_ERR_MSG, "");
            answer.putExtra(EXTRA_TRANSACTION, request.transaction);
            final Bundle signIn;
            if (listener != null && TextUtils.isEmpty(token)) {
                signIn = new Bundle();
                signIn.putString("access_token", "token-" + tokenCounter.incrementAndGet());
            } else {
                signIn = null;
            }
            // Weibo answers later, on the app's main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (signIn != null) {
                        listener.onComplete(signIn);
                    }
                    try {
                        activity.startActivity(answer);
                    } catch (ActivityNotFoundException e) {
                        // The answer is lost, as with the Weibo client.
                    }
                }
            });
            return true;
        }
    }
}
