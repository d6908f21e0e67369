/* Stand-in for the WeChat SDK's shared message: a title, a description, a thumbnail and one media object. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message can carry: a web page, an image. */
    public interface IMediaObject {
    }

    public String title;

    public String description;

    public byte[] thumbData;

    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
