/*
 * Holds a user's id, name, two avatar sizes, bio and relationship number.
 */
package com.oblarel.thailand.data.oblarel;

public class NetUser {
    public long id;
    public String name;
    public String avatarSmall;
    public String avatarMedium;
    public String bio;
    public int relationship;
}
