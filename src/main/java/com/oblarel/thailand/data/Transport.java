/*
 * Holds one leg: the offered items, the chosen item with its id and name also kept as separate
 * fields, the next item and, for flights, a Flight.
 */
package com.oblarel.thailand.data;

import java.util.List;

/**
 * A leg between two cities of a plan, with its transport options and the chosen one. type 1 is
 * a flight.
 */
public class Transport {
    public long id;
    public int type;
    public DestinationCity departureCity;
    public DestinationCity arrivalCity;
    public List<TransportItem> transportItems;
    public TransportItem selectedItem;
    public TransportItem nextItem;
    public long selectedId;
    public String selectedName;
    public Flight flight;
}
