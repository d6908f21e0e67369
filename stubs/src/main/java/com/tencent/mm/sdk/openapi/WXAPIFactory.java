/*
 * Stand-in for the WeChat SDK's factory. Its IWXAPI records every request in sentRequests and,
 * as WeChat would, answers a sign-in or share with success by starting the app's
 * <package>.wxapi.WXEntryActivity, whose handleIntent call passes the answer to onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WXAPIFactory {

    /** Every request passed to sendReq, oldest first. Tests may read and clear it. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    private static final String EXTRA_TYPE = "wxapi_stand_in.type";
    private static final String EXTRA_ERR_CODE = "wxapi_stand_in.errCode";
    private static final String EXTRA_TRANSACTION = "wxapi_stand_in.transaction";
    private static final String EXTRA_CODE = "wxapi_stand_in.code";
    private static final String EXTRA_STATE = "wxapi_stand_in.state";

    private static final AtomicInteger codeCounter = new AtomicInteger();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Both this appId and, below, checkSignature are ignored; the real SDK ties the API to the
        // appId it is given.
        return new StandInAPI(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInAPI(context);
    }

    private static final class StandInAPI implements IWXAPI {

        private final Context context;

        StandInAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true, even without WeChat installed, where the real SDK returns false.
            return true;
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            sentRequests.add(req);
            // Without a context the request is recorded but never answered, and true is still
            // returned.
            if (context == null) {
                return true;
            }
            final Intent answer;
            if (req instanceof SendAuth.Req) {
                answer = entryIntent(ConstantsAPI.COMMAND_SENDAUTH, req.transaction);
                answer.putExtra(EXTRA_CODE, "code-" + codeCounter.incrementAndGet());
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req) {
                answer = entryIntent(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, req.transaction);
            } else {
                return true;
            }
            // WeChat answers later, on the app's main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every answer reports ERR_OK; WeChat itself may instead return
                        // ERR_USER_CANCEL or ERR_AUTH_DENIED when the user declines.
                        context.startActivity(answer);
                    } catch (ActivityNotFoundException e) {
                        // The app has no WXEntryActivity, so the answer is lost, as with WeChat.
                    }
                }
            });
            return true;
        }

        private Intent entryIntent(int type, String transaction) {
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, type);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_TRANSACTION, transaction);
            return intent;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
