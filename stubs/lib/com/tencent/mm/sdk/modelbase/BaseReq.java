// Stand-in for the WeChat SDK (not rebuilt): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * Unlike the SDK class, no getType or checkArgs is declared.
 */
public abstract class BaseReq {
    public String transaction;
}
