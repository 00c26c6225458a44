package com.oblarel.thailand.http;

import android.content.Context;

/**
 * Requests about the device and the app rather than the user's travels.
 */
public class NetUtilityManager extends BaseNetManager {

    public NetUtilityManager(Context context) {
        super(context);
    }

    public NetUtilityManager(Context context, String tag) {
        super(context, tag);
    }
}
