/*
 * Builds the travel app's server requests. Each method names an endpoint path relative to the
 * server and hands it, with the caller's request id and listener, to the inherited get or post.
 * Query or form values are passed as alternating name, value arguments. Nothing is parsed here:
 * the answer goes to the listener, which tells requests apart by the id it was given. Argument
 * order is not uniform, since some methods take the listener before the id and some after, so
 * callers must match each signature. Paging values such as start and page come from the previous
 * answer and are sent back unchanged.
 */
package com.oblarel.thailand.http;

import android.content.Context;

import com.oblarel.thailand.data.NetCommInfo;
import com.oblarel.thailand.data.hotelsearch.TagItem;

/**
 * The travel requests: countries, cities, itineraries, places, hotels, products and orders.
 */
public class NetOptionsManager extends BaseNetManager {

    /**
     * Builds a manager with no tag; the tagged constructor is the one to use when a group of
     * requests must be cancelled from elsewhere.
     */
    public NetOptionsManager(Context context) {
        super(context);
    }

    /**
     * The tag lets another manager built with the same tag cancel these requests:
     * OrdersManager.reset() makes a fresh NetOptionsManager with its TAG and cancels what
     * refresh() started.
     */
    public NetOptionsManager(Context context, String tag) {
        super(context, tag);
    }

    /** The signed-in user's orders of every kind. */
    public void requestOrders(int requestId, HttpTask.EventListener listener) {
        get("orders/", requestId, listener);
    }

    /** The signed-in user's hotel orders. */
    public void requestHotelOrders(int requestId, HttpTask.EventListener listener) {
        get("hotel/orders/", requestId, listener);
    }

    /** Products of a destination and a type (0 = all), from start (next_start of the last page). */
    public void getTravelProducts(long destinationId, long productTypeId, int start, HttpTask.EventListener listener, int what) {
        get("products/", what, listener, "destination_id", destinationId, "type_id", productTypeId, "start", start);
    }

    /**
     * Uses the same products/ endpoint and paging as the destination overload, with the keyword
     * sent as one more parameter.
     */
    public void getTravelProductsByKeyword(long destinationId, long productTypeId, String keyword, int start, HttpTask.EventListener listener, int what) {
        get("products/", what, listener, "destination_id", destinationId, "type_id", productTypeId, "keyword", keyword, "start", start);
    }

    /**
     * Unlike the overloads above, it sends no destination or type, only the keyword and start, and
     * it goes to products/search/.
     */
    public void searchTravelProducts(String keyword, int start, HttpTask.EventListener listener, int what) {
        get("products/search/", what, listener, "keyword", keyword, "start", start);
    }

    /** Products of a city (0 or -1 = all) by page; the answer's total is the page, 0 on the last. */
    public void getTravelProducts(long cityId, int page, HttpTask.EventListener listener, int what) {
        get("products/by_city/", what, listener, "city_id", cityId, "page", page);
    }

    /** Products whose name holds the keyword, for the search box. */
    public void requestProductMatches(String keyword, HttpTask.EventListener listener, int what) {
        get("products/match/", what, listener, "keyword", keyword);
    }

    /**
     * Sends no parameters; the what value comes back with the answer, so one listener can serve
     * several of these lookups.
     */
    public void requestProductTypes(HttpTask.EventListener listener, int what) {
        get("products/types/", what, listener);
    }

    /**
     * A plain GET with no parameters, like requestProductTypes.
     */
    public void getProductDestinations(HttpTask.EventListener listener, int what) {
        get("products/destinations/", what, listener);
    }

    /** The countries that have products, with their cities. */
    public void getProductCountries(HttpTask.EventListener listener, int what) {
        get("products/countries/", what, listener);
    }

    /** A plan's booked products. */
    public void getBookProducts(long planId, HttpTask.EventListener listener, int what) {
        get("booking/plan/" + planId + "/", what, listener);
    }

    /**
     * Takes what before the listener, the reverse of getBookProducts. The order id is built into
     * the path, so it is part of the URL rather than a query value.
     */
    public void getOrder(long orderId, int what, HttpTask.EventListener listener) {
        get("booking/order/" + orderId + "/", what, listener);
    }

    /** Asks whether the plan's orders (a JSON array of ids) can be paid, or their booking message. */
    public void checkOrders(long planId, String orderIds, int what, HttpTask.EventListener listener) {
        // This is posted rather than fetched, and orderIds goes out as one string value, so the
        // caller must serialise the id array before calling.
        post("booking/check/", what, listener, "plan_id", planId, "order_ids", orderIds);
    }

    /** The signed-in user's booking contact. */
    public void getCommInfo(HttpTask.EventListener listener, int what) {
        get("booking/contact/", what, listener);
    }

    /**
     * Posts to the same path that getCommInfo reads with GET, so reading and saving the contact
     * share one endpoint and differ only by method.
     */
    public void saveCommInfo(NetCommInfo info, HttpTask.EventListener listener, int what) {
        // info is dereferenced for every field, so it must not be null. Its nameCn is what goes
        // out as contact_name, and each field is passed to post as it is.
        post("booking/contact/", what, listener, "contact_name", info.nameCn, "first_name", info.firstName,
                "last_name", info.lastName, "contact_tel", info.tel, "contact_email", info.email,
                "contact_address", info.address, "person_num", info.personNum);
    }

    /**
     * One page of the hotels of a region for a stay: the search tag (a hotel name or a place, may be
     * null), the keyword, sort, price level and star levels (a comma list, "" for any).
     */
    public void requestHotels(int regionId, TagItem tag, String keyword, int sort, int price, String stars,
                              int start, int count, String checkInDate, String checkOutDate,
                              HttpTask.EventListener listener, int requestId) {
        get("hotels/", requestId, listener, "region_id", regionId,
                "tag", tag == null ? "" : tag.nameCn, "tag_type", tag == null ? 0 : tag.type,
                "keyword", keyword == null ? "" : keyword, "sort", sort, "price", price,
                "stars", stars == null ? "" : stars, "start", start, "count", count,
                "check_in", checkInDate, "check_out", checkOutDate);
    }

    /** Hotel names and places of a region that match what the user is typing. */
    public void requestHotelSearchInput(int regionId, String query, HttpTask.EventListener listener, int requestId) {
        get("hotels/search/", requestId, listener, "region_id", regionId, "q", query);
    }

    /** One hotel by its id. */
    public void requestHotel(String hotelId, HttpTask.EventListener listener, int requestId) {
        get("hotels/detail/", requestId, listener, "hotel_id", hotelId);
    }

    /** The regions that have hotels, and the hot ones among them. */
    public void requestHotelRegions(HttpTask.EventListener listener, int requestId) {
        get("hotels/regions/", requestId, listener);
    }

    /** The region of the user's resident-region tree that is nearest to the position. */
    public void requestRegionByLocation(double latitude, double longitude, HttpTask.EventListener listener, int requestId) {
        get("region/by_location/", requestId, listener, "latitude", latitude, "longitude", longitude);
    }

    /** The countries, nearest to the given position first (0, 0 when it is unknown). */
    public void requestCountryList(double latitude, double longitude, HttpTask.EventListener listener, int requestId) {
        get("countries/", requestId, listener, "lat", latitude, "lng", longitude);
    }

    /** The cities of a country that a trip can visit. */
    public void loadCountryCities(long countryId, HttpTask.EventListener listener, int requestId) {
        get("country/cities/", requestId, listener, "country_id", countryId);
    }

    /** The cities a trip can start from. */
    public void loadDepartureCities(HttpTask.EventListener listener, int requestId) {
        get("cities/departure/", requestId, listener);
    }

    /** The cities a trip can go to. */
    public void loadDestinationCities(HttpTask.EventListener listener, int requestId) {
        get("cities/destination/", requestId, listener);
    }

    /**
     * One page of a place's comments from start (0 first, then the "page" value of the last answer).
     * The last flag is not sent; the callers pass false.
     */
    public void getPoiComments(int requestId, long poiId, int start, int count, boolean flag, HttpTask.EventListener listener) {
        get("poi/comments/", requestId, listener, "poi_id", poiId, "start", start, "count", count);
    }

    /** The signed-in user's review of a place for an order, with its rating in stars. */
    public void submitPoiComment(int requestId, long poiId, long orderId, String content, float rating, HttpTask.EventListener listener) {
        // rating is sent as the float given, and orderId ties the review to that order.
        post("poi/comments/add/", requestId, listener, "poi_id", poiId, "order_id", orderId, "content", content, "rating", rating);
    }

    /** A place by its server id, or the place of a product (mtu) when the id is 0. */
    public void requestPoi(long poiId, long mtuId, int requestId, HttpTask.EventListener listener) {
        get("poi/", requestId, listener, "id", poiId, "mtu_id", mtuId);
    }

    /** The signed-in user's plans kept on the server. */
    public void requestItineraryPlans(int requestId, HttpTask.EventListener listener) {
        get("itinerary/plans/", requestId, listener);
    }

    /** One of the signed-in user's plans on the server, whole. */
    public void requestItinerary(long planNetId, int requestId, HttpTask.EventListener listener) {
        get("itinerary/", requestId, listener, "id", planNetId);
    }

    /**
     * Takes the same planNetId that requestItinerary reads.
     */
    public void deleteItinerary(long planNetId, int requestId, HttpTask.EventListener listener) {
        // Deletion goes out as a POST with the id as a form value, not as a path segment like the
        // booking requests.
        post("itinerary/delete/", requestId, listener, "id", planNetId);
    }
}
