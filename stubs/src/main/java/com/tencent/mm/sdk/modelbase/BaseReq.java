/* Stand-in for the WeChat SDK's base request: what the app hands to IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The app's own id for the request; it comes back in the response. */
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_* types. */
    public abstract int getType();
}
