/*
 * Holds the list read from the JSON key items and the int next_start, which stays 0 when that key
 * is absent.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NetMtus {
    @JSONField(name = "next_start")
    public int nextStart;

    @JSONField(name = "items")
    public List<NetMtu> mNetMtuList = new ArrayList<NetMtu>();
}
