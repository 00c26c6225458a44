// Stand-in for the WeChat SDK (not rebuilt): a shared message around one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /**
     * Empty here; the SDK interface declares serialize, type and checkArgs.
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }
}
