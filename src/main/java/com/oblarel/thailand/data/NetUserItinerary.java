/*
 * Holds a parsed itinerary; count sits beside the itineraries list and is not derived from it
 * here.
 */
package com.oblarel.thailand.data;

import java.util.List;

/**
 * A whole itinerary from the server: its days, its cities in order and the legs between them.
 */
public class NetUserItinerary {
    public int count;
    public List<UserItinerary> itineraries;
    public List<DestinationCity> cities;
    public List<Transport> transports;
    public ItineraryPlan itineraryPlan;
}
