/* Stand-in for the Umeng feedback SDK: opens no feedback screen and sends nothing. */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }
}
