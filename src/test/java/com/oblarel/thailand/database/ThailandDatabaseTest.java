/*
 * Robolectric tests of ThailandDatabase that save a downloaded itinerary into a new plan and read
 * it back. The helpers build cities, days with places and transport legs, and downloaded() joins
 * them into a four-city trip with one real flight. The tests check stay cities, flights,
 * transports by type, the JSON built from a plan, renaming and deleting. They also check that
 * saving a plan's cities twice keeps one flight, and that days and places come back in order.
 */
package com.oblarel.thailand.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.Flight;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.data.NetUserItinerary;
import com.oblarel.thailand.data.Transport;
import com.oblarel.thailand.data.TransportItem;
import com.oblarel.thailand.data.UserItinerary;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThailandDatabaseTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86 400 000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final long T0 = 1767232800000L; // 2026-01-01 02:00 UTC

    /**
     * Every city gets arrival 12:00 and departure 10:00. Its type stays at the default, so any
     * type read back was set by the database.
     */
    static DestinationCity city(long destinationId, String name, int dayCount, long arrival, long departure) {
        DestinationCity c = new DestinationCity();
        c.destinationId = destinationId;
        c.name = name;
        c.dayCount = dayCount;
        c.arrivalDate = arrival;
        c.departureDate = departure;
        c.arrivalTime = "12:00";
        c.departureTime = "10:00";
        return c;
    }

    static UserItinerary day(DestinationCity city, int day, long... poiIds) {
        UserItinerary it = new UserItinerary();
        it.city = city;
        it.day = day;
        it.pois = new ArrayList<NetPoi>();
        for (long id : poiIds) {
            NetPoi poi = new NetPoi();
            poi.netId = id;
            poi.name = "place " + id;
            // Even ids are afternoon places and odd ones morning, so 1001 is am and 1002 pm; the
            // expected strings of the tests rely on this.
            poi.timeType = id % 2 == 0 ? "pm" : "am";
            it.pois.add(poi);
        }
        return it;
    }

    /**
     * Each leg has one item with a minimum fee of 100, and that item is also the selected one.
     */
    static Transport leg(int type, String itemName) {
        Transport t = new Transport();
        t.type = type;
        TransportItem item = new TransportItem();
        item.name = itemName;
        item.feeMin = 100;
        t.transportItems = new ArrayList<TransportItem>(Arrays.asList(item));
        t.selectedItem = item;
        return t;
    }

    /** A downloaded itinerary: Beijing, Bangkok (2 days), Chiang Mai (1 day), back to Beijing. */
    static NetUserItinerary downloaded() {
        // Beijing appears twice with destination id 100 and no days: the start has only a
        // departure time, the end only an arrival.
        DestinationCity start = city(100, "Beijing", 0, 0, T0);
        DestinationCity bangkok = city(1, "Bangkok", 2, T0, T0 + 2 * DAY);
        DestinationCity chiangMai = city(2, "Chiang Mai", 1, T0 + 2 * DAY, T0 + 3 * DAY);
        DestinationCity end = city(100, "Beijing", 0, T0 + 3 * DAY, 0);
        NetUserItinerary it = new NetUserItinerary();
        it.cities = new ArrayList<DestinationCity>(Arrays.asList(start, bangkok, chiangMai, end));
        Transport flight = leg(1, "plane");
        flight.flight = new Flight();
        flight.flight.departureCity = start;
        flight.flight.arrivalCity = bangkok;
        flight.flight.flightNumber = "TG615";
        flight.flight.departureDate = T0;
        // Two legs are of type 1 and one of type 3. Only the first carries a Flight, so getFlights
        // finds one and getTransports(…, 1) finds two.
        it.transports = new ArrayList<Transport>(Arrays.asList(flight, leg(3, "train"), leg(1, "plane")));
        UserItinerary endDay = day(end, 1);
        // Points the end day's transport link at destination 2, Chiang Mai; the first test reads
        // it back from buildPlanJson.
        endDay.transportBeforeCityId = 2;
        UserItinerary cmDay = day(chiangMai, 1, 2001);
        cmDay.hasTransportBefore = true;
        it.itineraries = new ArrayList<UserItinerary>(Arrays.asList(
                day(bangkok, 1, 1001, 1002), day(bangkok, 2, 1003), cmDay, endDay));
        return it;
    }

    @Test
    public void planIsSavedReadBackWholeRenamedAndDeleted() throws Exception {
        ThailandDatabase db = new ThailandDatabase(RuntimeEnvironment.getApplication());
        ItineraryPlan plan = new ItineraryPlan();
        plan.name = "Thailand";
        plan.planId = 7;
        plan.id = db.insertPlan(plan);
        db.saveNetItinerary(downloaded(), plan);

        ItineraryPlan read = db.getPlanById(plan.id);
        assertEquals("Thailand", read.name);
        assertEquals("Beijing", read.startCity.name);
        // The end city is built with the default type, yet reads back as 4, so saving is what sets
        // it.
        assertEquals(4, read.endCity.type);
        List stays = db.getStayCities(plan.id);
        // Only Bangkok and Chiang Mai are stay cities; both Beijing entries are left out.
        assertEquals(2, stays.size());
        assertEquals("Chiang Mai", ((DestinationCity) stays.get(1)).name);
        List flights = db.getFlights(plan.id);
        assertEquals("TG615", ((Flight) flights.get(0)).flightNumber);
        List planes = db.getTransports(plan.id, 1);
        assertEquals(2, planes.size());
        assertEquals("plane", ((Transport) planes.get(0)).selectedItem.name);

        // the end city's link goes to the last stay city (Chiang Mai, destination 2)
        JSONArray items = new JSONObject(db.buildPlanJson(read)).getJSONArray("items");
        // One item per city: start, Bangkok, Chiang Mai and end.
        assertEquals(4, items.length());
        JSONObject endDay = items.getJSONObject(3).getJSONArray("days").getJSONObject(0);
        assertEquals(2, endDay.getLong("before_transport__destination_id"));
        JSONObject bangkokDay1 = items.getJSONObject(1).getJSONArray("days").getJSONObject(0);
        // Bangkok's first day has 1001 under am and 1002 under pm.
        assertEquals("{\"am\":[1001],\"pm\":[1002]}", bangkokDay1.getJSONObject("pois").toString());

        read.name = "Siam";
        db.updatePlanName(read);
        assertEquals("Siam", db.getPlanById(plan.id).name);

        // deletePlan gives a positive count, and the plan's cities and flights go with it.
        assertTrue(db.deletePlan(plan.id) > 0);
        assertTrue(db.getPlans(true).isEmpty());
        assertTrue(db.getStayCities(plan.id).isEmpty());
        assertTrue(db.getFlights(plan.id).isEmpty());
    }

    @Test
    public void savingACitysLegsAgainKeepsOneFlight() {
        ThailandDatabase db = new ThailandDatabase(RuntimeEnvironment.getApplication());
        ItineraryPlan plan = new ItineraryPlan();
        plan.id = db.insertPlan(plan);
        NetUserItinerary it = downloaded();
        db.saveDestinationCities(plan.id, it.transports, it.cities);
        // The same cities and legs are saved twice; the flight count must still be one.
        db.saveDestinationCities(plan.id, it.transports, it.cities);
        assertEquals(1, db.getFlights(plan.id).size());
    }

    @Test
    public void downloadedItineraryGivesTheSameDaysAndPlacesBack() {
        ThailandDatabase db = new ThailandDatabase(RuntimeEnvironment.getApplication());
        ItineraryPlan plan = new ItineraryPlan();
        plan.id = db.insertPlan(plan);
        db.saveNetItinerary(downloaded(), plan);

        List<String> days = new ArrayList<String>();
        for (Object o : db.getItineraryPlans(plan.id)) {
            UserItinerary it = (UserItinerary) o;
            StringBuilder s = new StringBuilder(it.city.name + " " + it.day + ":");
            // A day may come back with no place list, as the Beijing end day can; the check keeps
            // that from throwing.
            if (it.pois != null) {
                for (NetPoi poi : it.pois) s.append(" ").append(poi.netId).append(poi.timeType);
            }
            days.add(s.toString());
        }
        // The start city has no day of its own, and the end day, built as day 1 with no places,
        // reads back as day 0.
        assertEquals("[Bangkok 1: 1001am 1002pm, Bangkok 2: 1003am, Chiang Mai 1: 2001am, Beijing 0:]",
                days.toString());
    }
}
