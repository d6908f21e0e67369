/* Stand-in for the Tencent GDT banner ad view: an empty frame; every load answers "no ad". */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    /** The error code passed to onNoAD. */
    static final int NO_AD = 501;

    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean showClose) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    /** Fetches nothing; answers the listener's onNoAD on the main thread. */
    public void loadAD() {
        final BannerADListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onNoAD(NO_AD);
            }
        });
    }
}
