/*
 * Splits one day's items into am, pm and night lists, and each list starts empty rather than null.
 */
package com.oblarel.thailand.data;

import java.util.ArrayList;
import java.util.List;

/**
 * mtu for individual day
 */
public class NetMtuList {
    public List<NetMtu> night = new ArrayList<NetMtu>();
    public List<NetMtu> pm = new ArrayList<NetMtu>();
    public List<NetMtu> am = new ArrayList<NetMtu>();
}
