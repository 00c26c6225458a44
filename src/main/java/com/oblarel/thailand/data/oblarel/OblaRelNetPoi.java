/*
 * A plain data holder for a place as one service returns it. It has public fields and no behavior,
 * and other code fills and reads it. The place carries both a numeric id and a text id, and its
 * coordinates, fee and distance are doubles.
 */
package com.oblarel.thailand.data.oblarel;

/**
 * A place of a travel note; its type is text.
 */
public class OblaRelNetPoi {
    public long id;
    public String idString;
    public String province;
    public String tel;
    public String description;
    public String city;
    public String country;
    public String timeOpen;
    public String timeClosed;
    public String address;
    public String name;
    public String currency;
    public String cover;
    public String type;
    public int category;
    public int wishToGoCount;
    public int visitedCount;
    public double fee;
    public double distance;
    public double latitude;
    public double longitude;
    public boolean verified;
}
