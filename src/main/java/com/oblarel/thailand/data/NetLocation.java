/*
 * A latitude and longitude pair; both stay 0.0 until set.
 */
package com.oblarel.thailand.data;

public class NetLocation {
    public double latitude;
    public double longitude;
}
