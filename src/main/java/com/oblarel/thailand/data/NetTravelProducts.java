package com.oblarel.thailand.data;

import java.util.List;

/**
 * Holds a total and a raw, untyped list of products.
 */
public class NetTravelProducts {

    public int total;
    public List products;
}
