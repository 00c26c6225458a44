package com.oblarel.thailand.data.hotelsearch;

/**
 * A hotel brand of the search data; nothing reads its fields, so it carries none.
 */
public class NetBrandItem {
}
