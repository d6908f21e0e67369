/*
 * Stand-in for the Umeng feedback SDK: as the SDK opens its screen where the user writes feedback and
 * sends it, this opens the app's own such screen, <package>.activity.FeedBackActivity (by mail).
 */
package com.umeng.fb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        String pkg = context.getPackageName();
        context.startActivity(new Intent().setComponent(new ComponentName(pkg, pkg + ".activity.FeedBackActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
