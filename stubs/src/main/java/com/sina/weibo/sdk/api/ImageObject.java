/* Stand-in for the Weibo SDK's shared image, given by a path and a thumbnail. */
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {

    public String imagePath;
}
