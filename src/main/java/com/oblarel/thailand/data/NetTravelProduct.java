package com.oblarel.thailand.data;

/**
 * Plain data holder; its fields are set directly and never checked.
 */
public class NetTravelProduct {

    public long id;
    public String name;
    public String description;
    public String url;
    public double price;
    public int sales;
    public double rating;

}
