/*
 * A plain holder for a pushed message's text and alert, plus the trip, page, place, product or
 * hotel it can point to.
 */
package com.oblarel.thailand.data;

/**
 * A pushed message: its text and what it points to.
 */
public class NetChannelMessage {
    public String message;
    public long tripId;
    public String itineraryUrl;
    public String htmlUrl;
    public boolean isDialog;
    public long poiId;
    public String poiName;
    public long mtuId;
    public String hotelId;
    public String alert;
}
