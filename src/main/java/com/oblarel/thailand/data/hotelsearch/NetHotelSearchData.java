/*
 * fastjson target for a hotel search response, mapping hot_poi_list and all_poi_list onto fields;
 * the latter groups NetSearchItem entries by category with a count, beside a brand list.
 */
package com.oblarel.thailand.data.hotelsearch;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class NetHotelSearchData {
    @JSONField(name = "hot_poi_list")
    public List<NetSearchItem> hotPoiList;

    @JSONField(name = "all_poi_list")
    public List<AllPoiList> allPoiList;

    public static class AllPoiList {
        public List<NetSearchItem> data;
        public int count;
        public String category_text;
        public String category;
    }

    public List<NetBrandItem> brands;
}
