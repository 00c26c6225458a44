/*
 * Fixes type to 1 so a hotel-name tag can be told apart from a place.
 */
package com.oblarel.thailand.data.hotelsearch;

/**
 * A hotel-name match of the search input.
 */
public class KeyWordItem extends TagItem {
    public KeyWordItem() {
        type = 1;
    }
}
