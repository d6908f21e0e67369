/* Stand-in for the Weibo SDK's helpers: a fresh id for shared content. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** 32 hex digits, new on every call. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
