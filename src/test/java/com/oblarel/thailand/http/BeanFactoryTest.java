/*
 * Checks BeanFactory's JSON parsers. A full server itinerary becomes cities, transports, flights
 * and per-day entries, and saving it through ThailandDatabase reads back the same stays and
 * flight. A transport list is merged with the caller's own city objects. Paged list parsers map
 * server keys to fields. Empty lists give empty results, while text that is not JSON gives an
 * empty list or null depending on the parser. A push message maps to its fields.
 */
package com.oblarel.thailand.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.Flight;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.NetChannelMessage;
import com.oblarel.thailand.data.NetCountry;
import com.oblarel.thailand.data.NetMtus;
import com.oblarel.thailand.data.NetPoiComments;
import com.oblarel.thailand.data.NetTravelProducts;
import com.oblarel.thailand.data.NetUserItinerary;
import com.oblarel.thailand.data.Transport;
import com.oblarel.thailand.data.UserItinerary;
import com.oblarel.thailand.database.ThailandDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeanFactoryTest {

    /**
     * The local id is set apart from the destination id so assertions can tell whether the
     * caller's object or a server copy survived.
     */
    private static DestinationCity city(long localId, long destinationId, int type, int dayCount) {
        DestinationCity city = new DestinationCity();
        city.id = localId;
        city.destinationId = destinationId;
        city.type = type;
        city.dayCount = dayCount;
        city.arrivalTime = "10:00";
        return city;
    }

    /** Start Bangkok (flight out), Chiang Mai two days (bus out), transfer Lampang, end Pai. */
    static final String ITINERARY = "{\"data\":{\"counts\":3,\"itinerary_type\":1,\"type\":2,\"plan_id\":77,\"items\":["
            + "{\"city\":{\"destination_id\":1,\"name\":\"Bangkok\",\"days\":0,\"departure_date\":1700000000000},"
            + "\"transport\":{\"id\":5,\"name\":\"plane\",\"flight\":\"TG101\",\"tool_id\":1,\"fee_min\":90,\"fee_max\":120,\"transport_type\":1},\"days\":[]},"
            + "{\"city\":{\"destination_id\":2,\"name\":\"Chiang Mai\",\"days\":2,\"arrival_date\":1700003600000},"
            + "\"transport\":{\"id\":6,\"name\":\"bus\",\"tool_id\":3,\"fee_min\":5,\"fee_max\":8,\"transport_type\":2},"
            + "\"days\":[{\"day\":1,\"day_type\":1,\"pois\":{}},{\"day\":2,\"same_day_destination_id\":0,\"pois\":{}}]},"
            + "{\"city\":{\"destination_id\":3,\"name\":\"Lampang\",\"is_transfer\":true},\"transport\":{},\"days\":[]},"
            + "{\"city\":{\"destination_id\":4,\"name\":\"Pai\",\"recommend_days\":1},"
            + "\"days\":[{\"before_transport__destination_id\":2}]}]}}";

    @Test
    public void serverItineraryKeepsCitiesDaysTransportsAndFlights() {
        // Parsing takes a context, as the name's "WithDb" part suggests database access during the
        // parse.
        NetUserItinerary itinerary = BeanFactory.parseUserItineraryWithDb(ITINERARY, RuntimeEnvironment.getApplication());

        assertEquals(77, itinerary.itineraryPlan.planId);
        assertEquals(4, itinerary.cities.size());
        long[] ids = {1, 2, 3, 4};
        // Types follow each city's role rather than its position: start 1, a stay with days 3, the
        // transfer 2, the end 4.
        int[] types = {1, 3, 2, 4};
        // Pai has no days key, so its count of 1 comes from recommend_days.
        int[] dayCounts = {0, 2, 0, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(ids[i], itinerary.cities.get(i).destinationId);
            assertEquals(types[i], itinerary.cities.get(i).type);
            assertEquals(dayCounts[i], itinerary.cities.get(i).dayCount);
        }
        // One transport per item that has a transport key: Pai's item has none, so 3, and
        // Lampang's empty object still yields an entry.
        assertEquals(3, itinerary.transports.size());
        Transport flight = itinerary.transports.get(0);
        assertEquals(1, flight.type);
        assertEquals(5, flight.selectedItem.id);
        // The selected option is the same object as the first option, not a copy.
        assertSame(flight.selectedItem, flight.transportItems.get(0));
        assertEquals("TG101", flight.flight.flightNumber);
        // The flight and its transport both point at the very Chiang Mai object held in the cities
        // list.
        assertSame(itinerary.cities.get(1), flight.flight.arrivalCity);
        assertSame(itinerary.cities.get(1), flight.arrivalCity);
        Transport bus = itinerary.transports.get(1);
        assertEquals(2, bus.type);
        assertEquals(3, bus.selectedItem.toolId);
        assertNull(bus.flight);
        // An empty transport object produces a Transport with no selected option.
        assertNull(itinerary.transports.get(2).selectedItem);

        // The start, one entry per day of the stay, none for the transfer, and the end.
        List<UserItinerary> days = itinerary.itineraries;
        assertEquals(4, days.size());
        // Index 0 is the start, indexes 1 and 2 are Chiang Mai's day 1 and day 2, and index 3 is
        // Pai.
        assertEquals(2, days.get(2).day);
        assertEquals(1, days.get(1).dayType);
        // Pai's before_transport__destination_id of 2 lands in transportBeforeCityId.
        assertEquals(2, days.get(3).transportBeforeCityId);

        // Saved as the app saves a downloaded itinerary, the store reads the same back.
        ThailandDatabase store = new ThailandDatabase(RuntimeEnvironment.getApplication());
        ItineraryPlan plan = new ItineraryPlan();
        // The plan needs its stored id before saveNetItinerary, which keys the saved rows by it.
        plan.id = store.insertPlan(plan);
        store.saveNetItinerary(itinerary, plan);
        List<DestinationCity> stays = store.getCities(plan.id);
        // Only Chiang Mai and Lampang come back from getCities, in that order; the start and end
        // cities are not among them.
        assertEquals(2, stays.size());
        assertEquals(2, stays.get(0).destinationId);
        assertEquals(2, stays.get(0).dayCount);
        assertEquals(3, stays.get(1).destinationId);
        // The second argument filters by transport type, so type 1 returns just the flight leg.
        List<Transport> flights = store.getTransports(plan.id, 1);
        assertEquals(1, flights.size());
        assertEquals(5, flights.get(0).selectedItem.id);
        // getFlights elements need a cast to Flight to reach flightNumber.
        assertEquals("TG101", ((Flight) store.getFlights(plan.id).get(0)).flightNumber);
    }

    @Test
    public void transportsKeepTheUsersCitiesAndSelectTheFirstOption() {
        // The first leg has two options, one of them with a repeated fee_min key; the second leg
        // names only destination ids and has no transports.
        String json = "[{\"departure\":{\"destination_id\":1,\"name\":\"A\",\"days\":9},"
                + "\"arrival\":{\"destination_id\":2,\"name\":\"B\",\"days\":9},"
                + "\"transports\":[{\"id\":7,\"name\":\"bus\",\"tool_id\":3,\"fee_min\":5,\"fee_max\":8,\"fee_min\":5},"
                + "{\"id\":8,\"name\":\"x\",\"flight\":\"TG101\"}]},"
                + "{\"departure\":{\"destination_id\":5},\"arrival\":{\"destination_id\":6}}]";
        // Destination ids 1 and 2 match the first leg's departure and arrival, with local ids 11
        // and 12.
        DestinationCity last = city(11, 1, 1, 0);
        DestinationCity next = city(12, 2, 2, 3);

        List<Transport> transports = BeanFactory.parseTransports(json, last, next);

        assertEquals(2, transports.size());
        Transport leg = transports.get(0);
        // The caller's objects replace the server's: local id 11 and dayCount 0 instead of the
        // server's 9.
        assertEquals(11, leg.departureCity.id);
        assertEquals(0, leg.departureCity.dayCount);
        assertEquals(12, leg.arrivalCity.id);
        assertEquals(3, leg.arrivalCity.dayCount);
        assertEquals("10:00", leg.arrivalCity.arrivalTime);
        // The parsed arrival city ends up flagged as a transfer.
        assertTrue(leg.arrivalCity.isTransfer);
        assertEquals(2, leg.transportItems.size());
        assertSame(leg.transportItems.get(0), leg.selectedItem);
        assertEquals(3, leg.selectedItem.toolId);
        // For an option carrying a flight number, name holds that number instead of the server's
        // name "x".
        assertEquals("TG101", leg.transportItems.get(1).name);
        // Cities the user has not planned keep the server's values; no options, no selection.
        Transport other = transports.get(1);
        // With no matching caller city, the departure is built from server data and has no local
        // id, so it reads 0.
        assertEquals(0, other.departureCity.id);
        assertNull(other.selectedItem);
        assertNull(other.transportItems);
    }

    @Test
    public void listParsersReadItemsAndPaging() {
        NetMtus hotels = BeanFactory.parseHotels("{\"next_start\":10,\"items\":[{\"hotel_id\":\"h1\","
                + "\"name\":\"Inn\",\"fee\":12.5,\"stars\":4,\"comment_score\":4.5}]}");
        assertEquals(10, hotels.nextStart);
        assertEquals("h1", hotels.mNetMtuList.get(0).hotelId);
        // Delta 0 demands that 4.5 comes back exactly.
        assertEquals(4.5, hotels.mNetMtuList.get(0).commentScore, 0);

        NetTravelProducts products = BeanFactory.parseTravelProducts(
                "{\"total\":31,\"next_start\":20,\"items\":[{\"id\":3,\"name\":\"Tour\",\"price\":9.5}]}");
        assertEquals(31, products.total);
        assertEquals(20, products.nextStart);
        assertEquals("Tour", products.products.get(0).name);

        NetPoiComments comments = BeanFactory.parseNetPoiComments("{\"total\":3,\"page\":2,"
                + "\"comments\":[{\"content\":\"good\",\"userName\":\"ann\",\"rating\":4}]}");
        assertEquals(3, comments.total);
        assertEquals(2, comments.page);
        assertEquals("good", comments.comments.get(0).content);

        List<NetCountry> countries = BeanFactory.parseCountries("{\"items\":[{\"id\":1,\"name\":\"Thailand\","
                + "\"dataUrl\":\"http://x/th.zip\",\"cities\":[{\"id\":4,\"name\":\"Bangkok\"}]}]}");
        assertEquals("http://x/th.zip", countries.get(0).dataUrl);
        DestinationCity bangkok = countries.get(0).cities.get(0);
        assertEquals(4, bangkok.id);

        // parseDestinationCities puts the JSON id into destination_id.
        assertEquals(6, BeanFactory.parseDestinationCities("{\"items\":[{\"id\":6,\"name\":\"Pai\","
                + "\"recommend_days\":2,\"location\":{\"latitude\":19.3}}]}").get(0).destination_id);

        List<ItineraryPlan> plans = BeanFactory.parseItineraryPlans(
                "{\"items\":[{\"id\":42,\"name\":\"Trip\",\"create_date\":2}]}");
        // The JSON id goes to planNetId, leaving the local id for storage.
        assertEquals(42, plans.get(0).planNetId);
        // create_date is scaled by 1000: 2 becomes 2000.
        assertEquals(2000, plans.get(0).createDate);
    }

    @Test
    public void emptyListsGiveEmptyResultsAndTextThatIsNotJsonGivesNull() {
        // One string carries both items and comments, so every list parser finds its key present
        // but empty.
        String empty = "{\"items\":[],\"comments\":[]}";
        assertTrue(BeanFactory.parseHotels(empty).mNetMtuList.isEmpty());
        assertTrue(BeanFactory.parseTravelProducts(empty).products.isEmpty());
        assertTrue(BeanFactory.parseNetPoiComments(empty).comments.isEmpty());
        assertTrue(BeanFactory.parseCountryList(empty).isEmpty());
        assertTrue(BeanFactory.parseOrders(empty).isEmpty());
        // Text that is not JSON gives parseHotelOrderList an empty list, while the parsers below
        // return null.
        assertTrue(BeanFactory.parseHotelOrderList("not json").isEmpty());
        assertTrue(BeanFactory.parseItineraryPlans(empty).isEmpty());

        assertNull(BeanFactory.parseUserRegion("not json"));
        assertNull(BeanFactory.parseNetSearchInputMatch("not json"));
        assertNull(BeanFactory.parsePoi("not json", 1));
        assertNull(BeanFactory.parseBookProduct("not json"));
    }

    @Test
    public void pushMessageCarriesItsTextAndTarget() {
        // Keys map as msg to message, is_dialog to isDialog, hotel_id to hotelId, mtu_id to mtuId
        // and poi_name to poiName.
        NetChannelMessage message = BeanFactory.parseChannelMessage("{\"msg\":\"Hello\",\"is_dialog\":true,"
                + "\"hotel_id\":\"h9\",\"mtu_id\":5,\"poi_name\":\"Wat\"}");
        assertEquals("Hello", message.message);
        assertTrue(message.isDialog);
        assertEquals("h9", message.hotelId);
        assertEquals(5, message.mtuId);
        assertEquals("Wat", message.poiName);
    }
}
