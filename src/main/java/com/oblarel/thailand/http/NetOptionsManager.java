package com.oblarel.thailand.http;

import android.content.Context;

/**
 * The travel requests: countries, cities, itineraries, places, hotels, products and orders.
 */
public class NetOptionsManager extends BaseNetManager {

    public NetOptionsManager(Context context) {
        super(context);
    }

    public NetOptionsManager(Context context, String tag) {
        super(context, tag);
    }

    /** The signed-in user's orders of every kind. */
    public void requestOrders(int requestId, HttpTask.EventListener listener) {
        get("orders/", requestId, listener);
    }
}
