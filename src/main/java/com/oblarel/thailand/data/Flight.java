/*
 * A plain record of one flight leg: departureDate is a long, while the two times stay strings.
 */
package com.oblarel.thailand.data;

/**
 * A flight between two cities of a plan; times are "HH:mm".
 */
public class Flight {
    public long id;
    public DestinationCity departureCity;
    public DestinationCity arrivalCity;
    public long departureDate;
    public String departureTime;
    public String arrivalTime;
    public String flightNumber;
}
