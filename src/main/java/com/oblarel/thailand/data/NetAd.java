/*
 * A plain holder for an advert's target page and image, as listed in NetTrips.
 */
package com.oblarel.thailand.data;

/**
 * An advert: the page it opens and its image.
 */
public class NetAd {
    public String htmlUrl;
    public String imageUrl;
}
