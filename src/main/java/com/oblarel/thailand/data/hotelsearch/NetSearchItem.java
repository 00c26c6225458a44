/*
 * Fixes type to 2, marking the tag as a place match.
 */
package com.oblarel.thailand.data.hotelsearch;

/**
 * A place match of the hotel search.
 */
public class NetSearchItem extends TagItem {
    public NetSearchItem() {
        type = 2;
    }
}
