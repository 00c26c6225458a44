/*
 * Holds one route: imageUrls is an ArrayList while tags and thumbs are plain Lists, and cost is a
 * string.
 */
package com.oblarel.thailand.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A route of a travel option: its tags, full-size images, thumbnails and cost.
 */
public class Route {
    public long id;
    public String name;
    public List<String> tags;
    public ArrayList<String> imageUrls;
    public List<String> thumbs;
    public String cost;
}
