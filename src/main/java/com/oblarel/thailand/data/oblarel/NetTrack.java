/*
 * Holds one waypoint as parsed. It keeps two coordinate pairs, latitude and longitude as well as
 * lat and lng, and nothing here relates one pair to the other.
 */
package com.oblarel.thailand.data.oblarel;

/**
 * A waypoint of a travel note: a photo, a text, a place.
 */
public class NetTrack {
    public long id;
    public long tripId;
    public long dateAdded;
    public String smallPhoto;
    public String photo;
    public String province;
    public String city;
    public String text;
    public String localTime;
    public String country;
    public String model;
    public String timezone;
    public int privacy;
    public int commentCount;
    public int recommendations;
    public int device;
    public int shared;
    public int photoHeight;
    public int photoWidth;
    public boolean track;
    public boolean recommended;
    /**
     * poi is an OblaRelNetPoi, not the NetPoi used by plans.
     */
    public OblaRelNetPoi poi;
    public double latitude;
    public double longitude;
    public double lat;
    public double lng;
}
