/*
 * A plain holder for a booked hotel's name and address, with no behavior.
 */
package com.oblarel.thailand.data;

public class BookingHotel {
    public String name;
    public String address;
}
