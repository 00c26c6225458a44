/*
 * Pairs a share id string with a numeric id.
 */
package com.oblarel.thailand.data;

public class NetShare {
    public String shareId;
    public long id;
}
