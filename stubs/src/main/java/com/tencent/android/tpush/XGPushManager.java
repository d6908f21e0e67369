/* Stand-in for the Tencent XG push SDK: registers nothing; no activity is ever opened from a push. */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context) {
    }

    /** Null: the activity was not opened by clicking a push notification. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    /* The SDK's own spelling. */
    public static void onActivityStoped(Activity activity) {
    }
}
