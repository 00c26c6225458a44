/*
 * Holds a full travel note as parsed: counts, privacy and device codes, timestamps as longs, place
 * names, and the list of days that holds the waypoints.
 */
package com.oblarel.thailand.data.oblarel;

import java.util.List;

/**
 * A whole travel note: its days of waypoints and its author.
 */
public class NetWayPoints {
    public int waypointCount;
    public int privacy;
    public int dayCount;
    public int recommendations;
    public int device;
    public int trackCount;
    public boolean wifiSync;
    public boolean recommended;
    public long id;
    public long commentCount;
    public long lastModified;
    public long dateComplete;
    public long dateAdded;
    public String city;
    public String province;
    public String coverImage;
    public String description;
    public String name;
    public String country;
    public String trackpointsThumbnailImage;
    public double mileage;
    /**
     * cities is an array while days is a List; dayCount is a separate number, not derived from
     * days.
     */
    public String[] cities;
    public List<NetDay> days;
    public NetUser user;
}
