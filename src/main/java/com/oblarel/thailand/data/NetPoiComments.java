package com.oblarel.thailand.data;

import java.util.List;

public class NetPoiComments {
    /**
     * Raw List, so its element type is not checked at compile time.
     */
    public List comments;
    public int total;
    public int page;
}
