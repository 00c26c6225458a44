/*
 * Input-match result pairing poi_list search items with hotel_names keyword entries.
 */
package com.oblarel.thailand.data.hotelsearch;

import java.util.List;

public class NetSeachInputMatch {
    public List<NetSearchItem> poi_list;//Match data
    public List<KeyWordItem> hotel_names;//酒店名称数据
}
