/*
 * Holds one price type's counts, limits and fees; the adult and child sides each have a fee and a
 * retail fee.
 */
package com.oblarel.thailand.data;

/**
 * A price type of a product (for example adult and child) with its counts and fees.
 */
public class ProductTag {
    public int adultCount;
    public int childCount;
    public int max;
    public int normal;
    public int count;
    public String name;
    public String childName;
    public double adultFee;
    public double childFee;
    public double adultRetailFee;
    public double childRetailFee;
}
