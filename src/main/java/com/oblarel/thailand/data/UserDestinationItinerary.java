/*
 * Itinerary for one city, with its id, day count, start time and an untyped list of items.
 */
package com.oblarel.thailand.data;

import java.util.List;

public class UserDestinationItinerary {
    public long id;
    public int dayCount;
    public DestinationCity city;
    public long startTime;
    public List items;
}
