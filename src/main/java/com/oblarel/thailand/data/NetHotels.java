/*
 * Holds a count and a list of hotels, which starts empty rather than null.
 */
package com.oblarel.thailand.data;

import java.util.ArrayList;

public class NetHotels {
    public int count;
    public ArrayList<NetMtu> hotels = new ArrayList<>();
}
