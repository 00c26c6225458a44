// Stand-in for the WeChat SDK (not rebuilt): a response from WeChat; error code 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /**
     * No errStr or transaction here, unlike the SDK.
     */
    public int errCode;

    public abstract int getType();
}
