/* Stand-in for the WeChat SDK's command types, which tell one response kind from another. */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;

    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
