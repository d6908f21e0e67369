/* Stand-in for the Qihoo 360 ad SDK: loads and shows no ads. */
package com.qihoo.gamead;

import android.content.Context;

public class QihooAdAgent {

    public static void init(Context context) {
    }

    public static void disablePush(Context context) {
    }

    public static void setADWallMode(int mode) {
    }

    public static void loadAd(Context context) {
    }
}
