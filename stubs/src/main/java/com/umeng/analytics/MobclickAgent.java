/* Stand-in for the Umeng analytics SDK: records nothing of use. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Every method is empty; Umeng's real agent records these.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
