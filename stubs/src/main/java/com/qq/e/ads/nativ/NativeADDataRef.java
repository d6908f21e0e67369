/* Stand-in for one Tencent GDT native ad, as the app reads and reports it. */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {

    String getIconUrl();

    String getImgUrl();

    String getTitle();

    String getDesc();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
