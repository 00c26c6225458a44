/*
 * Holds one stored city day. itineraryId refers to the chosen itinerary by id rather than holding
 * the object, while city holds the full DestinationCity.
 */
package com.oblarel.thailand.data;

import java.util.List;

/**
 * A stored day of a city: the recommended itinerary chosen for it and the small covers of its
 * places.
 */
public class UserDestinationItineraries {
    public long id;
    public int day;
    public int dayType;
    public List<String> smallCovers;
    public long itineraryId;
    public DestinationCity city;
    public String name;
}
