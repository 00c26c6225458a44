/*
 * One page of comments: the NetPoiComment items, the total count and the page number.
 */
package com.oblarel.thailand.data;

import java.util.List;

public class NetPoiComments {
    public List<NetPoiComment> comments;
    public int total;
    public int page;
}
