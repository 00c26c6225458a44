/*
 * Plain data holder for a hotel, with identity, star level, price, address and phone, update time,
 * and the user's favorite and booking flags, all as public fields.
 */
package com.oblarel.thailand.data;

public class NetHotel {
    public String name;
    public long id;
    public long poiId;
    public int starLevel;
    public String imageUrl;
    public double price;
    public String address;
    public String phone;
    public long updateTime;
    public boolean favorited;
    public boolean booked;
}
