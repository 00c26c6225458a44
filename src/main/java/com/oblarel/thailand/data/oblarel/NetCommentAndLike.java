/*
 * The counts sit beside the comment and recommender lists and are not derived from their sizes
 * here.
 */
package com.oblarel.thailand.data.oblarel;

import java.util.List;

public class NetCommentAndLike {
    public int commentCount;
    public int recommenderCount;
    public boolean recommended;
    public long ownerId;
    public List<NetComment> comments;
    public List<NetUser> recommenders;
}
