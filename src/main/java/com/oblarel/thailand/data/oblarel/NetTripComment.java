/*
 * Same shape as NetComment: id, text, time added, device and author.
 */
package com.oblarel.thailand.data.oblarel;

public class NetTripComment {
    public long id;
    public String comment;
    public long dateAdded;
    public int device;
    public NetUser user;
}
