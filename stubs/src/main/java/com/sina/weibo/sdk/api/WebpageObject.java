/* Stand-in for the Weibo SDK's shared web page. */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    /** The text posted when the page cannot be shown as a card. */
    public String defaultText;
}
