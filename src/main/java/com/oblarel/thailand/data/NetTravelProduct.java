/*
 * Plain data holder for one travel product, with price, fee and commission amounts, rating, sales,
 * links and a numeric type; nothing here computes them.
 */
package com.oblarel.thailand.data;

public class NetTravelProduct {

    public long id;
    public String name;
    public String description;
    public String url;
    public double price;
    public int sales;
    public double rating;
    public String categoryName;
    public String cover;
    public double fee;
    public double retailFee;
    public String region;
    public long mtuId;
    public String website;
    public double commission;
    public String photoUrl;
    public int type;

}
