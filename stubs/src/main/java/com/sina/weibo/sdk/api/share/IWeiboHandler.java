/* Stand-in for the Weibo SDK's callbacks; the app implements Response. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
