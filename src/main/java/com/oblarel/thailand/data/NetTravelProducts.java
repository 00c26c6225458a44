package com.oblarel.thailand.data;

import java.util.List;

/**
 * A page of travel products: the total, or the start of the next page (0 at the end).
 */
public class NetTravelProducts {

    public int total;
    public int nextStart;
    public List<NetTravelProduct> products;
}
