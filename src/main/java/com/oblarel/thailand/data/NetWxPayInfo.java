/*
 * Holds the WeChat pay request fields, all strings, timeStamp included.
 */
package com.oblarel.thailand.data;

/**
 * What a WeChat payment request needs.
 */
public class NetWxPayInfo {
    public String packageValue;
    public String nonceStr;
    public String partnerId;
    public String prepayId;
    public String sign;
    public String timeStamp;
}
