/*
 * Posts the push service's id to the server, once for the signed-in user and once for the device.
 */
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

    /** Ties the push service's id to the signed-in user. */
    public void uploadUserPushId(String pushUserId, int requestId, HttpTask.EventListener listener) {
        // Sends the same push_id field as uploadDevicePushId; only the path differs.
        post("push/user/", requestId, listener, "push_id", pushUserId);
    }

    /** Ties the push service's id to this device. */
    public void uploadDevicePushId(String pushUserId, int requestId, HttpTask.EventListener listener) {
        post("push/device/", requestId, listener, "push_id", pushUserId);
    }
}
