/*
 * One day of a travel note, with its waypoints in list order.
 */
package com.oblarel.thailand.data.oblarel;

import java.util.List;

public class NetDay {
    public String date;
    public int day;
    public List<NetTrack> tracks;
}
