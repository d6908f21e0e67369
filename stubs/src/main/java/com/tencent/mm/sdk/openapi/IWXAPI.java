/* Stand-in for the WeChat SDK's entry point, as the app calls it. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    void unregisterApp();

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from an intent and passes it to the handler; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
