/* Stand-in for the Tencent GDT splash ad callbacks, as the app implements them. */
package com.qq.e.ads.splash;

public interface SplashADListener {

    void onADDismissed();

    void onADPresent();

    void onNoAD(int errorCode);
}
