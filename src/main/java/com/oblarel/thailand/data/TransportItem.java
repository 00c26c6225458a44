/*
 * Holds one way to travel a leg, with time, fee and range each given as a min and max pair.
 */
package com.oblarel.thailand.data;

/**
 * One way to travel a leg; times in minutes.
 */
public class TransportItem {
    public long id;
    public String name;
    public int timeMin;
    public int timeMax;
    public double feeMin;
    public double feeMax;
    public int toolId;
    public String description;
    public double rangeMin;
    public double rangeMax;
}
