/*
 * One page of trip comments; hasMore says whether another page follows.
 */
package com.oblarel.thailand.data.oblarel;

import java.util.List;

public class NetTripComments {
    public boolean hasMore;
    public long ownerId;
    public List<NetTripComment> comments;
}
