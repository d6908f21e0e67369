/* Stand-in for the Tencent GDT splash ad: there is never an ad, so the listener hears "no ad". */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {

    /** The error code passed to onNoAD. */
    static final int NO_AD = 501;

    /** Fetches nothing; answers listener.onNoAD on the main thread, as a failed fetch would. */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
            final SplashADListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NO_AD);
            }
        });
    }
}
