/*
 * Adds check-in and check-out dates and the hotel id, read from snake-case JSON keys, on top of
 * the base order fields.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

public class NetHotelOrder extends NetOrder {
    @JSONField(name = "checkin_date")
    public String checkInDate;
    @JSONField(name = "checkout_date")
    public String checkOutDate;
    @JSONField(name = "hotel_id")
    public String hotelId;
}
