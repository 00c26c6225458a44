/*
 * Pairs an order category name with a count.
 */
package com.oblarel.thailand.data;

public class OrderType {
    public String name;
    public int count;
}
