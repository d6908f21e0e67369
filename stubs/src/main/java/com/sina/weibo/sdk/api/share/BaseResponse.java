/* Stand-in for the Weibo SDK's answer to a share request. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /** 0 success, 1 cancelled, 2 failed. */
    public int errCode;

    public String errMsg;

    /** The transaction of the request this answers. */
    public String transaction;
}
