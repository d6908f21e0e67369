/* Stand-in for the Tencent GDT banner ad callbacks, as the app implements them. */
package com.qq.e.ads.banner;

public interface BannerADListener {

    void onNoAD(int errorCode);

    void onADReceiv();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
