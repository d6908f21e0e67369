/* Stand-in for the Tencent XG push SDK's settings: the device has no push token. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    /** Never null; empty because nothing was registered. */
    public static String getToken(Context context) {
        return "";
    }
}
