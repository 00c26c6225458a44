/*
 * Extends the hotel order with an order type, a payment link, a creation date and a classify id
 * read from JSON keys, plus a local selection flag.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

public class NetAllOrder extends NetHotelOrder{
    public int orderType;
    @JSONField(name = "pay_url")
    public String payUrl;
    //是否选中
    public boolean checked = false;
    @JSONField(name = "date_added")
    public String dateAdded;
    @JSONField(name = "classify_id")
    public int classifyId;
}
