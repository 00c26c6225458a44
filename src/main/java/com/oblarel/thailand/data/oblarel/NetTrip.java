/*
 * destinations is a single string, not a list; dayCount is an int.
 */
package com.oblarel.thailand.data.oblarel;

/**
 * A travel note in a list.
 */
public class NetTrip {
    public long id;
    public String name;
    public String coverImage;
    public String destinations;
    public int dayCount;
}
