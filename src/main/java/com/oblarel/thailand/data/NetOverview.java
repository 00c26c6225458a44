/*
 * One overview section of a place; NetPoi's parcel leaves these out.
 */
package com.oblarel.thailand.data;

import java.util.List;

/**
 * One overview section of a place: a text and its images.
 */
public class NetOverview {
    public String description;
    public List<String> images;
}
