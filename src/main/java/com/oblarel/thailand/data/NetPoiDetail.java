/*
 * One point of interest, its comments and the comment count.
 */
package com.oblarel.thailand.data;

public class NetPoiDetail {

    public NetPoi poi;
    public NetPoiComments comments;
    public int commentCount;
}
