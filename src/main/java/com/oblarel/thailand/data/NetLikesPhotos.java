/*
 * A page of photos with their small versions; nextStart is where the next page begins.
 */
package com.oblarel.thailand.data;

import java.util.List;

public class NetLikesPhotos {
    public List<String> photos;
    public List<String> smallPhotos;
    public int nextStart;
}
