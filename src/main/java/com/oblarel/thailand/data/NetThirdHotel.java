/*
 * Holds a hotel's detail and its room-type list from the products key, plus the hotel id, check-in
 * and check-out dates, a dialog count and a room count.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class NetThirdHotel {
    //房型列表
    @JSONField(name = "products")
    public ArrayList<NetRoomType> roomTypes;

    public String checkInDate;

    public String checkOutDate;

    public int dialogs_count;

    public int rooms_num;

    public NetHotelDetail hotel;

    public String hotel_id;
}
