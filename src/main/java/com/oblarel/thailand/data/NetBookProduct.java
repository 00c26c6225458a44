/*
 * A plain holder for a product line. It records what the product is and when (poi ids, date, time,
 * region), its state flags, its person counts and its fee totals as doubles.
 */
package com.oblarel.thailand.data;

import java.util.List;

/**
 * A bookable product of a plan, or an order line of it, with its fee totals and person tags.
 */
public class NetBookProduct {
    public long poiId;
    public long poiEncryptId;
    public String name;
    public String timeSummary;
    public String date;
    public String time;
    public String region;
    public String website;
    public int categoryId;
    public int orderState;
    public int message;
    public int exceedPeopleCount;
    public int adultCount;
    public int childCount;
    public boolean isOrdered;
    public boolean isBooking;
    public boolean isOnlyOneType;
    public boolean isUpdated;
    public boolean isMultiplayer;
    public boolean isConfirmed;
    public long orderId;
    public long destinationId;
    public double surchargeFee;
    public double exceedFee;
    public double hotelFee;
    public double totalFee;
    public double totalRetailFee;
    /**
     * selectedTags and allTags are both lists of ProductTag, each carrying per-type counts and
     * fees.
     */
    public List<ProductTag> selectedTags;
    public List<ProductTag> allTags;

    /**
     * The fields from here on carry price, discount, status and display flags; nothing in this
     * class ties them to the fee totals above.
     */
    public boolean refreshed;
    public boolean checked;
    public boolean booked;
    public boolean showOrderInfo;
    public double price;
    public double originalPrice;
    public double discount;
    public double discountFactor;
    public long cityId;
    public int status;
    public int type;
    public String expireTime;
    public String title;
    public String url;
    public String extraName;
    public String extraValue;
}
