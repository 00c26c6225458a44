/*
 * One page of travel notes, plus adverts and whether to show them.
 */
package com.oblarel.thailand.data.oblarel;

import com.oblarel.thailand.data.NetAd;

import java.util.List;

public class NetTrips {
    public int nextStart;
    public List<NetTrip> trips;
    public boolean isShowAds;
    public List<NetAd> ads;
}
