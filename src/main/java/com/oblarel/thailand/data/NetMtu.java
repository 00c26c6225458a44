/*
 * A plain holder for a hotel or product result. The JSONField names map the server keys hotel_id
 * and comment_score onto these fields.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A hotel or product in a result list.
 */
public class NetMtu {
    @JSONField(name = "hotel_id")
    public String hotelId;
    public String name;
    public String region;
    public String cover;
    public double fee;
    public int stars;
    @JSONField(name = "comment_score")
    public double commentScore;
}
