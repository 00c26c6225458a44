/*
 * Holds one day entry with its city, places and legs. It also carries the flags isSameDay,
 * hasTransportBefore, isContinuation and isNewCity and two city ids, which this class does not
 * check against each other.
 */
package com.oblarel.thailand.data;

import java.util.List;

/**
 * One day (or the start or end entry) of an itinerary: its city, places and the legs before it.
 */
public class UserItinerary {
    public long id;
    public int day;
    public DestinationCity city;
    public List<NetPoi> pois;
    public List<Transport> transports;
    public long sameDayCityId;
    public long transportBeforeCityId;
    public boolean isSameDay;
    public boolean hasTransportBefore;
    public int dayType;
    public boolean isContinuation;
    public boolean isNewCity;
}
