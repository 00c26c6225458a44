/*
 * A plain holder for one order as fastjson parses it. The JSONField annotations bind the
 * snake_case keys, so renaming a Java field keeps its mapping, but changing a name attribute
 * breaks it.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An order of the signed-in user. status: 1 unpaid, 3 voucher available, 4 and 5 closed, 6
 * completed (to review). categoryId 10 is a hotel.
 */
public class NetOrder {
    @JSONField(name = "order_id")
    public long orderId;
    public int status;
    @JSONField(name = "category_id")
    public int categoryId;
    @JSONField(name = "poi_id")
    public long poiId;
    @JSONField(name = "poi_name")
    public String poiName;
    public String destination;
    public String date;
    public String time;
    @JSONField(name = "website")
    public String webSite;
    public double price;
    public String currency;
    @JSONField(name = "share_photo")
    public String sharePhoto;
    @JSONField(name = "share_text")
    public String shareText;
    @JSONField(name = "share_title")
    public String shareTitle;
    @JSONField(name = "share_url")
    public String shareUrl;
    @JSONField(name = "mtu_id")
    public long mtuId;
    @JSONField(name = "is_booking")
    public boolean isBooking;
    /**
     * is_reviewed maps to reviewed and is_booking to isBooking, so the JSON names cannot be read
     * off the field names.
     */
    @JSONField(name = "is_reviewed")
    public boolean reviewed;
    public NetLocation location;
    public List<OrderType> types;
}
