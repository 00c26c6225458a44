/*
 * Plain data holder for one comment, with its text, author name, creation time, id and rating.
 */
package com.oblarel.thailand.data;

public class NetPoiComment {
    public String content;
    public String createTime;
    public String userName;
    public String id;
    public float rating;
}
