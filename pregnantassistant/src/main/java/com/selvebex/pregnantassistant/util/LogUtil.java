/*
 * Wraps android.util.Log so that an int level picks the log priority. Four overloads cover every
 * mix of an explicit tag or the fixed TAG, with or without an exception. Levels 1 to 5 map to
 * verbose, debug, info, warn and error; any other value is logged as an error.
 */
package com.selvebex.pregnantassistant.util;

import android.util.Log;

public class LogUtil {
    /**
     * Level codes accepted by every log overload; values outside 1 to 5 fall to the error default.
     */
    public static final int LOGV = 1;
    public static final int LOGD = 2;
    public static final int LOGI = 3;
    public static final int LOGW = 4;
    public static final int LOGE = 5;
    private static final String TAG = "Musci";
    private static final boolean isDebug = true;

    /**
     * Uses the caller's tag and attaches the exception's stack trace; for example, level 3 goes to
     * Log.i and level 0 to Log.e.
     */
    public static void log(String tag, String msg, Exception ex, int level) {
        switch (level) {
            case LOGV:
                Log.v(tag, msg, ex);
                break;
            case LOGD:
                Log.d(tag, msg, ex);
                break;
            case LOGI:
                Log.i(tag, msg, ex);
                break;
            case LOGW:
                Log.w(tag, msg, ex);
                break;
            case LOGE:
                Log.e(tag, msg, ex);
                break;
            default:
                Log.e(tag, msg, ex);
                break;
        }
    }

    /**
     * Same level mapping as above, without an exception argument.
     */
    public static void log(String tag, String msg, int level) {
        switch (level) {
            case LOGV:
                Log.v(tag, msg);
                break;
            case LOGD:
                Log.d(tag, msg);
                break;
            case LOGI:
                Log.i(tag, msg);
                break;
            case LOGW:
                Log.w(tag, msg);
                break;
            case LOGE:
                Log.e(tag, msg);
                break;
            default:
                Log.e(tag, msg);
                break;
        }
    }

    /**
     * Uses the fixed TAG instead of a caller tag, with the exception attached.
     */
    public static void log(String msg, Exception ex, int level) {
        switch (level) {
            case LOGV:
                Log.v(TAG, msg, ex);
                break;
            case LOGD:
                Log.d(TAG, msg, ex);
                break;
            case LOGI:
                Log.i(TAG, msg, ex);
                break;
            case LOGW:
                Log.w(TAG, msg, ex);
                break;
            case LOGE:
                Log.e(TAG, msg, ex);
                break;
            default:
                Log.e(TAG, msg, ex);
                break;
        }
    }

    /**
     * Uses the fixed TAG with no exception; for example, level 4 logs a warning and level 7 falls
     * to Log.e.
     */
    public static void log(String msg, int level) {
        switch (level) {
            case LOGV:
                Log.v(TAG, msg);
                break;
            case LOGD:
                Log.d(TAG, msg);
                break;
            case LOGI:
                Log.i(TAG, msg);
                break;
            case LOGW:
                Log.w(TAG, msg);
                break;
            case LOGE:
                Log.e(TAG, msg);
                break;
            default:
                Log.e(TAG, msg);
                break;
        }
    }
}
