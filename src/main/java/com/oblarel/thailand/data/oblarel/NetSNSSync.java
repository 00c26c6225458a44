/*
 * Five independent flags, one per network; any number of them may be true.
 */
package com.oblarel.thailand.data.oblarel;

/**
 * Which social networks the user's account is synced with.
 */
public class NetSNSSync {
    public boolean renren;
    public boolean douban;
    public boolean tencent;
    public boolean sina;
    public boolean qq;
}
