/*
 * Models a destination city from the server and converts it into the app's DestinationCity in two
 * ways: a full conversion with day limits and coordinates, and a light one with only the id and
 * name.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NetDestinationCity {
    @JSONField(name = "id")
    public long destination_id;
    public String name;

    public boolean isChoosed;

    public NetLocation location;
    @JSONField(name = "max_days")
    public int maxDays;
    @JSONField(name = "min_days")
    public int minDays;
    public int dayCount;
    //推荐游玩天数
    @JSONField(name = "recommend_days")
    public int recommendDays;

    public List<String> tags = new ArrayList<String>();

    public List<String> images = new ArrayList<String>();

    @JSONField(name = "periphery")
    public List<String> nearBys = new ArrayList<String>();

    /**
     * Uses recommendDays for both dayCount and recommendCount and ignores this object's own
     * dayCount. It reads location, so location must be non-null when this is called.
     */
    public DestinationCity netDestinationCityTransToDestinationCity(){
        DestinationCity city = new DestinationCity();
        city.destinationId = destination_id;
        city.name =  this.name;
        city.maxDays = this.maxDays;
        city.minDays = this.minDays;
        city.dayCount = this.recommendDays;
        city.recommendCount = this.recommendDays;
        city.latitude = this.location.latitude;
        city.longitude = this.location.longitude;
        return city;
    }

    /**
     * Copies only the id and name, so it works even when location is null. Every other
     * DestinationCity field is left as the new object sets it.
     */
    public DestinationCity departuredCityTransToDestinationCity(){
        DestinationCity city = new DestinationCity();
        city.destinationId = destination_id;
        city.name =  this.name;
        return city;
    }
}
