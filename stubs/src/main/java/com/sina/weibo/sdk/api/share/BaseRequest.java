/* Stand-in for the Weibo SDK's base share request. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    /** The app's own id for the request; it comes back in the response. */
    public String transaction;
}
