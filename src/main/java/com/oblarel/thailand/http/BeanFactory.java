/*
 * Turns JSON response text from the travel service into the app's data objects. Many methods parse
 * the raw string with org.json and copy fields through opt getters, so a missing key gives 0,
 * false, NaN or empty text instead of an error. A JSONException is printed rather than thrown;
 * depending on the method, unparsable text then yields null, an empty object or whatever was
 * filled so far. Nested parts are handed on to sibling parsers, sometimes as objects and sometimes
 * re-serialized as text: parseUserInfo calls parseToken and parseSnsSync, and parseWayPoints calls
 * parseOblaRelPoi and parseUser. Later methods map whole objects or arrays through fastjson via
 * parseItems and parseObject. The two itinerary builders chain cities, transports and per-day
 * entries; one builds POIs from JSON, the other looks them up by id in VacationDatabase.
 */
package com.oblarel.thailand.http;

import android.content.Context;

import com.oblarel.thailand.data.BookingHotel;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.Flight;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.NetAd;
import com.oblarel.thailand.data.NetAllOrder;
import com.oblarel.thailand.data.NetCommInfo;
import com.oblarel.thailand.data.NetCountry;
import com.oblarel.thailand.data.NetDestinationCity;
import com.oblarel.thailand.data.NetHotelOrder;
import com.oblarel.thailand.data.NetMtu;
import com.oblarel.thailand.data.NetMtus;
import com.oblarel.thailand.data.NetOrder;
import com.oblarel.thailand.data.NetPoiComment;
import com.oblarel.thailand.data.NetPoiComments;
import com.oblarel.thailand.data.NetProductMessage;
import com.oblarel.thailand.data.NetProductType;
import com.oblarel.thailand.data.NetTravelProduct;
import com.oblarel.thailand.data.NetTravelProducts;
import com.oblarel.thailand.data.NetBookProduct;
import com.oblarel.thailand.data.NetBookProducts;
import com.oblarel.thailand.data.NetChannelMessage;
import com.oblarel.thailand.data.NetDatabaseVersion;
import com.oblarel.thailand.data.NetLikesPhotos;
import com.oblarel.thailand.data.NetOverview;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.data.NetShare;
import com.oblarel.thailand.data.NetUserItinerary;
import com.oblarel.thailand.data.NetVersion;
import com.oblarel.thailand.data.NetWxPayInfo;
import com.oblarel.thailand.data.ProductTag;
import com.oblarel.thailand.data.Question;
import com.oblarel.thailand.data.Questions;
import com.oblarel.thailand.data.Transport;
import com.oblarel.thailand.data.TransportItem;
import com.oblarel.thailand.data.UserItinerary;
import com.oblarel.thailand.data.hotelsearch.NetSeachInputMatch;
import com.oblarel.thailand.data.oblarel.OblaRelNetPoi;
import com.oblarel.thailand.data.oblarel.NetComment;
import com.oblarel.thailand.data.oblarel.NetCommentAndLike;
import com.oblarel.thailand.data.oblarel.NetDay;
import com.oblarel.thailand.data.oblarel.NetSNSSync;
import com.oblarel.thailand.data.oblarel.NetSNSUserInfo;
import com.oblarel.thailand.data.oblarel.NetToken;
import com.oblarel.thailand.data.oblarel.NetTrack;
import com.oblarel.thailand.data.oblarel.NetTrip;
import com.oblarel.thailand.data.oblarel.NetTripComment;
import com.oblarel.thailand.data.oblarel.NetTripComments;
import com.oblarel.thailand.data.oblarel.NetTrips;
import com.oblarel.thailand.data.oblarel.NetUser;
import com.oblarel.thailand.data.oblarel.NetUserInfo;
import com.oblarel.thailand.data.oblarel.NetWayPoints;
import com.oblarel.thailand.data.region.UserRegion;
import com.oblarel.thailand.database.VacationDatabase;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.Utility;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so no call depends on an earlier one; each method builds new result objects
 * from its arguments alone, apart from parseUserItineraryWithDb, which also reads POIs through the
 * VacationDatabase instance of the given Context.
 */
public class BeanFactory {

    /**
     * Used for transport endpoints and for the city of each item in parseUserItineraryWithDb;
     * every read uses an opt getter, so keys missing from the object leave 0, false or empty text
     * rather than throwing.
     */
    public static final DestinationCity parseDestinationCity(JSONObject jsonObject) {
        DestinationCity destinationCity = new DestinationCity();
        destinationCity.destinationId = jsonObject.optLong("destination_id");
        destinationCity.dayCount = jsonObject.optInt("days");
        // recommend_days is the fallback: when days is absent or JSON null, dayCount is taken from
        // it instead, e.g. {"days":null,"recommend_days":3} gives 3 while
        // {"days":2,"recommend_days":3} keeps 2.
        if (jsonObject.isNull("days")) {
            destinationCity.dayCount = jsonObject.optInt("recommend_days");
        }
        // A nested place object wins over the top-level name; isNull is true for a missing key as
        // well as for a JSON null, so the place branch runs only when place holds a value.
        if (jsonObject.isNull("place")) {
            destinationCity.name = jsonObject.optString("name");
        } else {
            destinationCity.name = jsonObject.optJSONObject("place").optString("name");
        }
        destinationCity.isTransfer = jsonObject.optBoolean("is_transfer");
        destinationCity.departureDate = jsonObject.optLong("departure_date");
        destinationCity.arrivalDate = jsonObject.optLong("arrival_date");
        destinationCity.departureTime = jsonObject.optString("departure_time");
        destinationCity.arrivalTime = jsonObject.optString("arrival_time");
        // _id fills id and is kept apart from destinationId; parseTransports matches endpoints on
        // destinationId and then overwrites id with the id of the caller's city.
        destinationCity.id = jsonObject.optLong("_id");

        return destinationCity;
    }

    /**
     * An endpoint whose destinationId matches lastCity (departure) or nextCity (arrival) takes
     * that city's local id, dayCount, dates, times and type, so the user's schedule survives the
     * server data. type 2 also forces isTransfer.
     */
    public static final List<Transport> parseTransports(
            String result, DestinationCity lastCity, DestinationCity nextCity) {
        List<Transport> transports = new ArrayList<Transport>();
        try {
            // result must be a top-level JSON array, one element per route between two endpoints;
            // text that is not an array ends in the catch and returns the list built so far, which
            // is empty at this point.
            JSONArray array = new JSONArray(result);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                Transport transport = new Transport();
                transport.arrivalCity = BeanFactory.parseDestinationCity(jsonObject
                        .optJSONObject("arrival"));
                // nextCity and lastCity are read for every element, so both must be non-null even
                // when no endpoint is expected to match; without a match the server values stay as
                // sent.
                if (transport.arrivalCity.destinationId == nextCity.destinationId) {
                    transport.arrivalCity.id = nextCity.id;
                    transport.arrivalCity.dayCount = nextCity.dayCount;
                    transport.arrivalCity.arrivalDate = nextCity.arrivalDate;
                    transport.arrivalCity.departureDate = nextCity.departureDate;
                    transport.arrivalCity.arrivalTime = nextCity.arrivalTime;
                    transport.arrivalCity.departureTime = nextCity.departureTime;
                    transport.arrivalCity.type = nextCity.type;
                    if (transport.arrivalCity.type == 2) {
                        transport.arrivalCity.isTransfer = true;
                    }
                }

                // isTransfer is only forced to true in this method, never cleared, so a server
                // value of true survives even when the local city's type is not 2.
                transport.departureCity = BeanFactory.parseDestinationCity(jsonObject
                        .optJSONObject("departure"));
                if (transport.departureCity.destinationId == lastCity.destinationId) {
                    transport.departureCity.id = lastCity.id;
                    transport.departureCity.dayCount = lastCity.dayCount;
                    transport.departureCity.arrivalDate = lastCity.arrivalDate;
                    transport.departureCity.departureDate = lastCity.departureDate;
                    transport.departureCity.arrivalTime = lastCity.arrivalTime;
                    transport.departureCity.departureTime = lastCity.departureTime;
                    transport.departureCity.type = lastCity.type;
                    if (transport.departureCity.type == 2) {
                        transport.departureCity.isTransfer = true;
                    }
                }

                // Each element of transports becomes a TransportItem in array order and the first
                // is preselected, so a route offering two options starts with the first chosen; a
                // missing or empty transports array leaves transportItems and selectedItem unset.
                JSONArray tools = jsonObject.optJSONArray("transports");
                if (tools != null && tools.length() > 0) {
                    transport.transportItems = new ArrayList<TransportItem>();
                    int toolLength = tools.length();
                    for (int j = 0; j < toolLength; j++) {
                        JSONObject toolItem = tools.optJSONObject(j);
                        TransportItem item = BeanFactory.parseTransportItem(toolItem);
                        transport.transportItems.add(item);
                        if (j == 0) {
                            transport.selectedItem = item;
                        }
                    }
                }

                transports.add(transport);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return transports;
    }

    /**
     * Reads the units array of a single object. parseTransportItem fills the shared fields first,
     * then the id and name of the nested tool object overwrite toolId and name, so the tool's name
     * replaces even a flight number that parseTransportItem took from flight.
     */
    public static final List<TransportItem> parseTransportItems(String result) {
        List<TransportItem> transports = new ArrayList<TransportItem>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray array = jsonObject.optJSONArray("units");
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject itemJson = array.optJSONObject(i);
                TransportItem item = parseTransportItem(itemJson);

                JSONObject tool = itemJson.optJSONObject("tool");
                item.toolId = tool.optInt("id");
                item.name = tool.optString("name");
                transports.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return transports;
    }

    /**
     * Type 2 reads small_cover, category, decrypt_id as netId, id as encryptId, and lat/lng. Any
     * other type reads category_id, id and latitude/longitude, and reuses cover as smallCover.
     * Returns null when result is not a JSON object.
     */
    public static final NetPoi parsePoi(String result, int type) {
        // netPoi is created only after the text parses, so unparsable input returns null rather
        // than an empty POI.
        NetPoi netPoi = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            netPoi = new NetPoi();
            netPoi.tel = jsonObject.optString("tel");
            netPoi.description = jsonObject.optString("description");
            netPoi.currency = jsonObject.optString("currency");
            netPoi.address = jsonObject.optString("address");
            netPoi.website = jsonObject.optString("website");

            // covers stays unset unless the array has at least one entry; cover below is a
            // separate single field and is read either way.
            JSONArray covers = jsonObject.optJSONArray("covers");
            if (covers != null && covers.length() > 0) {
                netPoi.covers = new ArrayList<String>();
                for (int i = 0; i < covers.length(); i++) {
                    String cover = covers.optString(i);
                    netPoi.covers.add(cover);
                }
            }

            netPoi.cover = jsonObject.optString("cover");
            netPoi.name = jsonObject.optString("name");
            if (type == 2) {
                netPoi.smallCover = jsonObject.optString("small_cover");
                netPoi.category = jsonObject.optInt("category");
                netPoi.netId = jsonObject.optLong("decrypt_id");
                netPoi.encryptId = jsonObject.optLong("id");
            } else {
                netPoi.smallCover = netPoi.cover;
                netPoi.category = jsonObject.optInt("category_id");
                netPoi.netId = jsonObject.optLong("id");
            }

            netPoi.recommendReason = jsonObject.optString("recommended_reason");
            // fee and, further down, distance are read without a fallback, so a missing key gives
            // NaN rather than 0.
            netPoi.fee = jsonObject.optDouble("fee");
            netPoi.openingTime = jsonObject.optString("opening_time");
            netPoi.arrivalType = jsonObject.optString("arrival_type");
            netPoi.englishName = jsonObject.optString("name_en");
            // englishName falls back to name when empty.
            if (!Utility.isValidString(netPoi.englishName)) {
                netPoi.englishName = netPoi.name;
            }
            netPoi.type = jsonObject.optInt("type");
            netPoi.distance = jsonObject.optDouble("distance");
            netPoi.percentage = jsonObject.optInt("percentage");
            netPoi.canBook = jsonObject.optBoolean("is_can_book");

            JSONObject location = jsonObject.optJSONObject("location");
            // Without a location object latitude and longitude keep the field defaults of NetPoi.
            if (location != null) {
                if (type == 2) {
                    netPoi.latitude = location.optDouble("lat");
                    netPoi.longitude = location.optDouble("lng");
                } else {
                    netPoi.latitude = location.optDouble("latitude");
                    netPoi.longitude = location.optDouble("longitude");
                }
            }
            netPoi.isNearby = jsonObject.optBoolean("is_nearby");
            netPoi.productId = jsonObject.optLong("product_id");

            netPoi.maxConsumingTime = jsonObject.optInt("time_consuming_max");
            netPoi.minConsumingTime = jsonObject.optInt("time_consuming_min");
            // timeConsuming is derived only after both bounds are read and takes the minimum
            // first; the raw bounds stay in minConsumingTime and maxConsumingTime.
            netPoi.timeConsuming = Utility.formatDurationRange(netPoi.minConsumingTime, netPoi.maxConsumingTime);

            netPoi.stars = jsonObject.optInt("stars");
            netPoi.prefered = jsonObject.optBoolean("prefered");
            netPoi.region = jsonObject.optString("region");
            netPoi.isBooking = jsonObject.optBoolean("is_booking");
            netPoi.isToped = jsonObject.optBoolean("is_toped");
            netPoi.hotelTransfer = jsonObject.optBoolean("hotel_transfer");
            netPoi.travelTime = jsonObject.optBoolean("travel_time");

            // Each element becomes one NetOverview holding its description and, only when it has
            // images, its image paths in order; overviews stays unset for a missing or empty
            // elements array.
            JSONArray elements = jsonObject.optJSONArray("elements");
            if (elements != null && elements.length() > 0) {
                int elelen = elements.length();
                List<NetOverview> elements_list = new ArrayList<NetOverview>();
                for (int m = 0; m < elelen; m++) {
                    NetOverview netOverview = new NetOverview();
                    JSONObject elementJson = elements.optJSONObject(m);
                    netOverview.description = elementJson.optString("description");
                    JSONArray images = elementJson.optJSONArray("images");
                    if (images != null && images.length() > 0) {
                        int lens = images.length();
                        List<String> netImages = new ArrayList<String>();
                        for (int n = 0; n < lens; n++) {
                            String imagePath = images.optString(n);
                            netImages.add(imagePath);
                        }
                        netOverview.images = netImages;
                    }
                    elements_list.add(netOverview);
                }
                netPoi.overviews = elements_list;
            }
            JSONObject destinationJson = jsonObject.optJSONObject("destination");
            if (destinationJson != null) {
                DestinationCity destinationCity = new DestinationCity();
                destinationCity.name = destinationJson.optString("name");
                destinationCity.destinationId = destinationJson.optLong("destination_id");
            }
            // telphone is read as a number, apart from the tel text read at the top; a value that
            // cannot be read as a number gives 0.
            netPoi.telphone = jsonObject.optLong("telphone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netPoi;
    }

    public static final NetLikesPhotos parseLikesPhotos(String result) {
        // Returns null only when result is not a JSON object; otherwise both lists exist, possibly
        // empty, and next_start is copied as sent, 0 when absent.
        NetLikesPhotos netLikesPhotos = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            netLikesPhotos = new NetLikesPhotos();
            netLikesPhotos.photos = new ArrayList<String>();
            netLikesPhotos.smallPhotos = new ArrayList<String>();
            netLikesPhotos.nextStart = jsonObject.optInt("next_start");
            // photos
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            if (jsonArray != null) {
                int len = jsonArray.length();
                // photos and smallPhotos are appended together, so index i in one list matches
                // index i in the other; an item without photo still adds an empty entry to photos,
                // which keeps the two lists aligned.
                for (int i = 0; i < len; i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    String smallPhoto = itemJson.optString("photo_s");
                    if (smallPhoto == null)
                        continue;
                    netLikesPhotos.smallPhotos.add(smallPhoto);
                    String photo = itemJson.optString("photo");
                    netLikesPhotos.photos.add(photo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netLikesPhotos;
    }

    public static final NetTrack parseTrack(String result) {
        // The NetTrack is created before parsing, so unparsable text gives an empty track rather
        // than null; photo_s is the one field read.
        NetTrack netTrack = new NetTrack();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netTrack.smallPhoto = jsonObject.optString("photo_s");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netTrack;
    }

    public static final NetUser parseUser(String result) {
        // Null on text that is not a JSON object. Takes the user as text, which is how
        // parseWayPoints and parseTripComment hand over their nested user via optString, and
        // unlike parseUserObject it does not read bio.
        NetUser netUser = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            netUser = new NetUser();
            netUser.id = jsonObject.optLong("id");
            netUser.name = jsonObject.optString("name");
            netUser.avatarSmall = jsonObject.optString("avatar_s");
            netUser.avatarMedium = jsonObject.optString("avatar_m");
            netUser.relationship = jsonObject.optInt("relationship");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netUser;
    }

    public static final NetBookProducts parseBookProducts(String result) {
        // The container is never null; on unparsable text products and isShare keep their
        // defaults. Each item is turned back into text with optString and re-parsed by
        // parseBookProduct, so counts and fee totals are worked out per product.
        NetBookProducts netBooks = new NetBookProducts();
        try {
            List<NetBookProduct> netBookProducts = new ArrayList<NetBookProduct>();
            JSONObject resultJson = new JSONObject(result);
            JSONArray jsonArray = resultJson.optJSONArray("items");
            boolean isShare = resultJson.optBoolean("is_share");
            int len = jsonArray.length();

            for (int i = 0; i < len; i++) {
                String resultProduct = jsonArray.optString(i);
                NetBookProduct netBookProduct = parseBookProduct(resultProduct);
                netBookProducts.add(netBookProduct);
            }
            netBooks.products = netBookProducts;
            netBooks.isShare = isShare;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netBooks;
    }

    public static final ItineraryPlan parseItineraryPlan(String result) {
        // Null on unparsable text; only the summary fields product count, plan id and share id are
        // read.
        ItineraryPlan itineraryPlan = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            itineraryPlan = new ItineraryPlan();

            itineraryPlan.count = jsonObject.optInt("product_count");

            itineraryPlan.id = jsonObject.optLong("plan_id");

            itineraryPlan.shareId = jsonObject.optString("share_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itineraryPlan;
    }

    public static final NetBookProduct parseBookProduct(String result) {
        // Null only when result is not a JSON object; the fields below are copied as sent, and the
        // types array then drives the derived people counts and fee totals.
        NetBookProduct netBookProduct = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            netBookProduct = new NetBookProduct();

            netBookProduct.poiId = jsonObject.optLong("poi_id");
            netBookProduct.poiEncryptId = jsonObject.optLong("poi_encrypt_id");
            netBookProduct.name = jsonObject.optString("name");
            netBookProduct.timeSummary = jsonObject.optString("time_summary");
            netBookProduct.categoryId = jsonObject.optInt("category_id");
            netBookProduct.isOrdered = jsonObject.optBoolean("is_ordered");
            netBookProduct.orderId = jsonObject.optLong("order_id");
            netBookProduct.orderState = jsonObject.optInt("order_state");
            netBookProduct.date = jsonObject.optString("date");
            netBookProduct.isBooking = jsonObject.optBoolean("is_booking");
            netBookProduct.time = jsonObject.optString("time");
            netBookProduct.surchargeFee = jsonObject.optDouble("surcharge_fee");
            netBookProduct.destinationId = jsonObject.optLong("destination_id");
            netBookProduct.isOnlyOneType = jsonObject.optBoolean("is_only_one_type");
            netBookProduct.region = jsonObject.optString("region");
            netBookProduct.website = jsonObject.optString("website");
            boolean isUpdated = jsonObject.optBoolean("is_updated");
            netBookProduct.isUpdated = isUpdated;
            netBookProduct.message = jsonObject.optInt("message");
            boolean isMultiplePerson = jsonObject.optBoolean("is_multiplayer");
            netBookProduct.isMultiplayer = isMultiplePerson;
            netBookProduct.exceedFee = jsonObject.optDouble("exceed_fee");
            netBookProduct.exceedPeopleCount = jsonObject.optInt("exceed_people_count");
            // What the booking list shows of the product and of its order.
            netBookProduct.title = jsonObject.optString("title");
            netBookProduct.url = jsonObject.optString("url");
            netBookProduct.type = jsonObject.optInt("type");
            netBookProduct.status = jsonObject.optInt("status");
            netBookProduct.cityId = jsonObject.optLong("city_id");
            // These prices pass 0 as fallback, so a missing price reads as 0; surcharge_fee and
            // exceed_fee above are read without one and become NaN when absent.
            netBookProduct.price = jsonObject.optDouble("price", 0);
            netBookProduct.originalPrice = jsonObject.optDouble("original_price", 0);
            netBookProduct.discount = jsonObject.optDouble("discount", 0);
            netBookProduct.discountFactor = jsonObject.optDouble("discount_factor", 0);
            netBookProduct.expireTime = jsonObject.optString("expire_time");
            netBookProduct.extraName = jsonObject.optString("extra_name");
            netBookProduct.extraValue = jsonObject.optString("extra_value");
            netBookProduct.showOrderInfo = jsonObject.optBoolean("show_order_info");
            netBookProduct.booked = jsonObject.optBoolean("booked");

            // hotelFee is assigned only when the key exists, so an absent hotel_fee keeps the
            // field's own default instead of the NaN an unguarded optDouble would give.
            if (jsonObject.has("hotel_fee")) {
                netBookProduct.hotelFee = jsonObject.optDouble("hotel_fee");
            }

            // orderState 1 is the one state that marks the product confirmed; other states leave
            // isConfirmed as NetBookProduct was created.
            if (netBookProduct.orderState == 1) {
                netBookProduct.isConfirmed = true;
            }

            // Counts and fees are summed over every tag, including tags with zero people, before
            // any tag is changed. Example: one tag with 2 adults at 100 and 1 child at 50 gives
            // totalFee 250, adultCount 2 and childCount 1.
            JSONArray jsonArray = jsonObject.optJSONArray("types");
            int adultCount = 0;
            int childCount = 0;
            double totalFee = 0;
            double totalRetailFee = 0;
            if (jsonArray != null) {
                int len = jsonArray.length();
                List<ProductTag> netProductTags = new ArrayList<ProductTag>();
                List<ProductTag> allNetProductTags = new ArrayList<ProductTag>();
                for (int i = 0; i < len; i++) {
                    ProductTag tag = new ProductTag();
                    JSONObject productTag = jsonArray.optJSONObject(i);
                    tag.adultCount = productTag.optInt("adult_count");
                    tag.childCount = productTag.optInt("child_count");
                    tag.name = productTag.optString("name");
                    tag.childName = productTag.optString("child_name");
                    tag.adultFee = productTag.optDouble("adult_fee");
                    tag.childFee = productTag.optDouble("child_fee");
                    tag.adultRetailFee = productTag.optDouble("adult_retail_fee");
                    tag.childRetailFee = productTag.optDouble("child_retail_fee");
                    tag.max = productTag.optInt("max");
                    tag.normal = productTag.optInt("normal");
                    // count is taken before the multiplayer reset below, so it keeps the server's
                    // people count, 3 in the example, even when adultCount is then forced to 1.
                    tag.count = tag.adultCount + tag.childCount;
                    adultCount += tag.adultCount;
                    childCount += tag.childCount;
                    totalFee += tag.adultFee * tag.adultCount + tag.childFee * tag.childCount;
                    totalRetailFee += tag.adultRetailFee * tag.adultCount + tag.childRetailFee * tag.childCount;

                    // selectedTags keeps only tags with at least one person while allTags keeps
                    // every tag; both lists hold the same ProductTag objects, so the reset to
                    // adultCount 1 shows in both.
                    if (tag.adultCount > 0 || tag.childCount > 0) {
                        if (isMultiplePerson && !isUpdated) {
                            tag.adultCount = 1;
                        }
                        netProductTags.add(tag);
                    }
                    allNetProductTags.add(tag);
                }
                // A multiplayer product that is not updated gets half the summed fee plus one
                // surcharge: 250 with surcharge 10 gives 135. Otherwise the surcharge is charged
                // per person: 250 + 10 × 3 = 280. Retail totals are halved the same way but carry
                // no surcharge.
                if (isMultiplePerson && !isUpdated) {
                    netBookProduct.totalFee = totalFee / 2 + netBookProduct.surchargeFee;
                    netBookProduct.totalRetailFee = totalRetailFee / 2;
                } else {
                    netBookProduct.totalFee = totalFee + netBookProduct.surchargeFee
                            * (adultCount + childCount);
                    netBookProduct.totalRetailFee = totalRetailFee;
                }
                // Extra people are charged only on updated products with a positive exceed fee: 2
                // extra at 30 turns 280 into 340. Updated products never take the halving branch,
                // so the two adjustments never combine; a NaN exceedFee fails the test and adds
                // nothing.
                if (netBookProduct.exceedFee > 0 && isUpdated) {
                    netBookProduct.totalFee = netBookProduct.totalFee + netBookProduct.exceedPeopleCount
                            * netBookProduct.exceedFee;
                }
                // adultCount and childCount are the sums from the loop, not the reset tag values.
                // Without a types array none of the totals or tag lists are set.
                netBookProduct.adultCount = adultCount;
                netBookProduct.childCount = childCount;
                netBookProduct.selectedTags = netProductTags;
                netBookProduct.allTags = allNetProductTags;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netBookProduct;
    }

    public static NetToken parseToken(JSONObject jsonToken) {
        // Takes the nested object itself; a missing access_token object arrives as null and gives
        // a null token rather than an empty one.
        NetToken netToken = null;
        if (jsonToken != null) {
            netToken = new NetToken();
            netToken.accessToken = jsonToken.optString("access_token");
            netToken.tokenType = jsonToken.optString("token_type");
            netToken.expiresIn = jsonToken.optLong("expires_in");
        }
        return netToken;
    }

    public static final NetSNSSync parseSnsSync(String result) {
        // Every flag is false unless set; parseUserInfo passes the sns_sync value as text, so when
        // that key is missing the text does not parse and all five flags stay false.
        NetSNSSync netSNSSync = new NetSNSSync();
        try {
            JSONObject jsonObject = new JSONObject(result);

            netSNSSync.renren = jsonObject.optBoolean("renren");
            netSNSSync.douban = jsonObject.optBoolean("douban");
            netSNSSync.tencent = jsonObject.optBoolean("tencent");
            netSNSSync.sina = jsonObject.optBoolean("sina");
            netSNSSync.qq = jsonObject.optBoolean("qq");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netSNSSync;
    }

    public static final NetUserInfo parseUserInfo(String result) {
        // Never null; the nested access_token and sns_sync are parsed by parseToken and
        // parseSnsSync, so a missing token leaves token null while snsSync is still an object.
        NetUserInfo netUserInfo = new NetUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netUserInfo.id = jsonObject.optLong("id");
            netUserInfo.name = jsonObject.optString("name");
            netUserInfo.cover = jsonObject.optString("cover");
            netUserInfo.avatarMedium = jsonObject.optString("avatar_m");
            netUserInfo.avatarSmall = jsonObject.optString("avatar_s");
            netUserInfo.avatarLarge = jsonObject.optString("avatar_l");

            JSONObject jsonToken = jsonObject.optJSONObject("access_token");
            netUserInfo.token = BeanFactory.parseToken(jsonToken);

            String snsSyncStr = jsonObject.optString("sns_sync");
            netUserInfo.snsSync = BeanFactory.parseSnsSync(snsSyncStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netUserInfo;
    }

    public static final NetSNSUserInfo parseSnsUserInfo(String result) {
        NetSNSUserInfo netSNSUserInfo = null;
        // the response carries an access token, so its content is not logged
        Logger.debug("debug", "snsUserInfo received");
        // Null on text that cannot be parsed, and any exception is caught here, not only
        // JSONException. userInfo is parsed from the user text and comes back as an empty
        // NetUserInfo rather than null when user is missing, while token is read from the
        // top-level access_token, apart from any token inside user.
        try {
            JSONObject jsonObject = new JSONObject(result);
            netSNSUserInfo = new NetSNSUserInfo();

            netSNSUserInfo.isNewUser = jsonObject.optBoolean("new_user");
            netSNSUserInfo.needChangeName = jsonObject.optBoolean("need_change_name");
            String userInfo = jsonObject.optString("user");
            netSNSUserInfo.userInfo = BeanFactory.parseUserInfo(userInfo);
            JSONObject jsonToken = jsonObject.optJSONObject("access_token");
            netSNSUserInfo.token = BeanFactory.parseToken(jsonToken);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return netSNSUserInfo;
    }

    public static final Flight parseFlight(String result) {
        // Null only when result does not parse; a flight whose airports lack a positive
        // destination_id still comes back with its number and times, and with departureCity and
        // arrivalCity left as Flight creates them.
        Flight flight = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            flight = new Flight();

            flight.flightNumber = jsonObject.optString("flight");

            flight.departureTime = jsonObject.optString("departure_time");
            flight.arrivalTime = jsonObject.optString("arrival_time");

            JSONObject oJFrom = jsonObject.optJSONObject("departure_airport");
            if (oJFrom != null) {
                long fromPlace = oJFrom.optLong("destination_id");
                // A city is built only for a positive destination_id; otherwise departureCity
                // stays as the Flight has it. recommendCount mirrors dayCount.
                if (fromPlace > 0) {
                    DestinationCity destinationCity = new DestinationCity();

                    destinationCity.name = oJFrom.optString("city_name");
                    destinationCity.destinationId = fromPlace;
                    destinationCity.isDepartured = oJFrom.optBoolean("is_departured");
                    destinationCity.dayCount = oJFrom.optInt("recommend_days");
                    destinationCity.recommendCount = destinationCity.dayCount;
                    destinationCity.isTransfer = oJFrom.optBoolean("is_transfer");
                    flight.departureCity = destinationCity;
                }
            }

            // The arrival airport follows the same rule as the departure airport above and fills
            // arrivalCity.
            JSONObject oJTo = jsonObject.optJSONObject("arrival_airport");
            if (oJTo != null) {
                long to = oJTo.optLong("destination_id");
                if (to > 0) {
                    DestinationCity destinationCity = new DestinationCity();

                    destinationCity.destinationId = to;
                    destinationCity.name = oJTo.optString("city_name");
                    destinationCity.isDepartured = oJTo.optBoolean("is_departured");
                    destinationCity.dayCount = oJTo.optInt("recommend_days");
                    destinationCity.recommendCount = destinationCity.dayCount;
                    destinationCity.isTransfer = oJTo.optBoolean("is_transfer");
                    flight.arrivalCity = destinationCity;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flight;
    }

    public static final List<BookingHotel> parseBookingHotels(String result) {
        // result is a top-level array of hotel objects; name and address are kept in array order,
        // and unparsable text gives the hotels read so far.
        List<BookingHotel> bookingHotels = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); ++i) {
                BookingHotel bookingHotel = new BookingHotel();
                bookingHotel.name = jsonArray.optJSONObject(i).optString("name");
                bookingHotel.address = jsonArray.optJSONObject(i).optString("address");
                bookingHotels.add(bookingHotel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bookingHotels;
    }

    public static NetWxPayInfo parseWxPayInfo(String result) {
        // The keys here are camelCase, unlike the snake_case keys elsewhere in this class; null on
        // unparsable text.
        NetWxPayInfo info = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            info = new NetWxPayInfo();
            info.packageValue = jsonObject.optString("package");
            info.nonceStr = jsonObject.optString("nonceStr");
            info.partnerId = jsonObject.optString("partnerId");
            info.prepayId = jsonObject.optString("prepayId");
            info.sign = jsonObject.optString("sign");
            info.timeStamp = jsonObject.optString("timeStamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try block, so it also logs when parsing failed and info is still null.
        Logger.debug("debug", "netWxpayInfo = " + info);

        return info;
    }

    public static final NetShare parseShare(String result) {
        // Never null: unparsable text gives a NetShare with default shareId and id.
        NetShare share = new NetShare();
        try {
            JSONObject jsonObject = new JSONObject(result);
            share.shareId = jsonObject.optString("share_id");
            share.id = jsonObject.optLong("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return share;
    }

    public static final NetVersion parseVersion(String result) {
        // Returns an object in every case; on unparsable text all four fields keep their defaults.
        NetVersion netVersion = new NetVersion();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netVersion.newVersion = jsonObject.optString("new_version");
            netVersion.duration = jsonObject.optString("duration");
            netVersion.downloadUrl = jsonObject.optString("download_url");
            netVersion.prompt = jsonObject.optString("prompt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netVersion;
    }

    public static final NetDatabaseVersion parseDatabaseVersion(String result) {
        // As with parseVersion, never null; changed and compatible read false when absent or when
        // the text does not parse.
        NetDatabaseVersion netDatabaseVersion = new NetDatabaseVersion();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netDatabaseVersion.newVersion = jsonObject.optString("new_version");
            netDatabaseVersion.changed = jsonObject.optBoolean("changed");
            netDatabaseVersion.compatible = jsonObject.optBoolean("compatible");
            netDatabaseVersion.prompt = jsonObject.optString("prompt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netDatabaseVersion;
    }

    public static final NetTrips parseTrips(String result) {
        // The trip list and the ad block come from one response. Each trip element is handed on as
        // text, so parseTrip can return null for a JSON null element, and that null is added to
        // the list as is.
        NetTrips netTrips = new NetTrips();
        List<NetTrip> netTripItems = new ArrayList<NetTrip>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netTrips.nextStart = jsonObject.optInt("next_start");
            JSONArray items = jsonObject.optJSONArray("items");
            int len = items.length();
            for (int i = 0; i < len; i++) {
                // getString turns a JSON null element into the text null, which parseTrip maps to
                // a null trip.
                NetTrip trip = BeanFactory.parseTrip(items.getString(i));
                netTripItems.add(trip);
            }

            // Ads sit under elements.items and isShowAds comes from elements.is_show; trips is
            // assigned last, after both loops have run.
            JSONObject ads = jsonObject.optJSONObject("elements");
            List<NetAd> netAds = new ArrayList<NetAd>();
            JSONArray netAdItems = ads.optJSONArray("items");
            int netAdItemsLen = netAdItems.length();
            for (int i = 0; i < netAdItemsLen; i++) {
                JSONObject imageItem = netAdItems.optJSONObject(i);
                NetAd netAd = new NetAd();
                netAd.htmlUrl = imageItem.optString("html_url");
                netAd.imageUrl = imageItem.optString("image_url");
                netAds.add(netAd);
            }

            netTrips.isShowAds = ads.optBoolean("is_show");
            netTrips.ads = netAds;

            netTrips.trips = netTripItems;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netTrips;
    }

    public static final NetTrip parseTrip(String result) {
        // A JSON null element reaches here as the text null and yields a null trip; any other
        // unparsable text yields an empty NetTrip.
        NetTrip netTrip = new NetTrip();
        try {
            if (result.equals("null")) {
                netTrip = null;
            } else {
                JSONObject jsonObject = new JSONObject(result);
                netTrip.id = jsonObject.optLong("id");
                netTrip.name = jsonObject.optString("name");
                netTrip.coverImage = jsonObject.optString("cover_image");
                netTrip.dayCount = jsonObject.optInt("day_count");
                netTrip.destinations = jsonObject.optString("destinations");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netTrip;
    }

    public static final NetWayPoints parseWayPoints(String result) {
        // time serves only the parse duration logged at the end.
        long time = System.currentTimeMillis();
        NetWayPoints netWayPoints = new NetWayPoints();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netWayPoints.waypointCount = jsonObject.optInt("waypoints");
            netWayPoints.wifiSync = jsonObject.optBoolean("wifi_sync");
            netWayPoints.id = jsonObject.optLong("id");
            netWayPoints.city = jsonObject.optString("city");
            netWayPoints.privacy = jsonObject.optInt("privacy");
            netWayPoints.dayCount = jsonObject.optInt("day_count");
            netWayPoints.commentCount = jsonObject.optLong("comment_count", 0);
            netWayPoints.coverImage = jsonObject.optString("cover_image");
            netWayPoints.recommendations = jsonObject.optInt("recommendations");
            netWayPoints.recommended = jsonObject.optBoolean("recommended");
            netWayPoints.province = jsonObject.optString("province");

            netWayPoints.mileage = jsonObject.optDouble("mileage");
            netWayPoints.description = jsonObject.optString("description");

            // last_modified, date_added and each waypoint's date_added are multiplied by 1000 and
            // truncated to long: 1.5 gives 1500.
            netWayPoints.lastModified = (long) (jsonObject.optDouble("last_modified") * 1000);
            // -1 is both the fallback and a kept value, so a missing date_complete stays -1
            // instead of going through Utility.secondsToMillis; any other value is converted.
            double dateComplete = jsonObject.optDouble("date_complete", -1);
            if (dateComplete == -1) {
                netWayPoints.dateComplete = -1;
            } else {
                netWayPoints.dateComplete = Utility.secondsToMillis(dateComplete);
            }

            netWayPoints.dateAdded = (long) (jsonObject.optDouble("date_added") * 1000);
            netWayPoints.name = jsonObject.optString("name");
            netWayPoints.device = jsonObject.optInt("device");
            netWayPoints.country = jsonObject.optString("country");

            netWayPoints.trackpointsThumbnailImage = jsonObject.optString("trackpoints_thumbnail_image");

            JSONArray cities = jsonObject.optJSONArray("cities");
            int citiesLen = cities.length();
            // cities becomes an array of the same length as the JSON array, filled in order.
            netWayPoints.cities = new String[citiesLen];
            for (int i = 0; i < citiesLen; i++) {
                netWayPoints.cities[i] = cities.optString(i);
            }

            netWayPoints.days = new ArrayList<NetDay>();
            JSONArray days = jsonObject.optJSONArray("days");

            int daysLen = days.length();
            // trackCount is the sum of waypoints over all days, so days with 3 and 2 waypoints
            // give 5.
            netWayPoints.trackCount = 0;
            for (int i = 0; i < daysLen; i++) {
                JSONObject day = days.optJSONObject(i);
                NetDay netDay = new NetDay();
                netDay.date = day.optString("date");
                netDay.day = day.optInt("day");
                JSONArray wayPoints = day.optJSONArray("waypoints");

                int wayPointsLen = wayPoints.length();

                netWayPoints.trackCount += wayPointsLen;
                netDay.tracks = new ArrayList<NetTrack>();
                for (int j = 0; j < wayPointsLen; j++) {
                    JSONObject wayPoint = wayPoints.optJSONObject(j);
                    NetTrack netTrack = new NetTrack();
                    netTrack.province = wayPoint.optString("province");
                    netTrack.city = wayPoint.optString("city");
                    netTrack.smallPhoto = wayPoint.optString("photo_s");
                    netTrack.privacy = wayPoint.optInt("privacy");
                    netTrack.track = wayPoint.optBoolean("track");
                    netTrack.photo = wayPoint.optString("photo");
                    netTrack.commentCount = wayPoint.optInt("comments");
                    netTrack.recommended = wayPoint.optBoolean("recommended");
                    netTrack.text = wayPoint.optString("text");

                    netTrack.localTime = wayPoint.optString("local_time");
                    netTrack.recommendations = wayPoint.optInt("recommendations");
                    netTrack.device = wayPoint.optInt("device");
                    netTrack.dateAdded = (long) (wayPoint.optDouble("date_added") * 1000);
                    netTrack.country = wayPoint.optString("country");
                    netTrack.tripId = wayPoint.optLong("trip_id");
                    netTrack.id = wayPoint.optLong("id");
                    netTrack.shared = wayPoint.optInt("shared");
                    netTrack.model = wayPoint.optString("model");
                    netTrack.timezone = wayPoint.optString("timezone");
                    String poi = wayPoint.optString("poi");
                    // A hotel object wins over poi: its nested hotel text is parsed as the POI,
                    // and then currency and fee from the outer hotel object overwrite the POI's
                    // own. Without a hotel, a poi that is JSON null, which optString gives as the
                    // text null, leaves poi null.
                    JSONObject hotelObj = wayPoint.optJSONObject("hotel");
                    if (hotelObj != null) {
                        OblaRelNetPoi oblaRelNetPoi = BeanFactory.parseOblaRelPoi(hotelObj.optString("hotel"));
                        oblaRelNetPoi.currency = hotelObj.optString("currency");
                        oblaRelNetPoi.fee = hotelObj.optDouble("fee");
                        netTrack.poi = oblaRelNetPoi;
                    } else {
                        if (poi != null && !poi.equals("null")) {
                            OblaRelNetPoi oblaRelNetPoi = BeanFactory.parseOblaRelPoi(poi);
                            netTrack.poi = oblaRelNetPoi;
                        } else {
                            netTrack.poi = null;
                        }
                    }
                    // A missing photo_info makes optJSONObject return null; the exception from
                    // reading it is dropped here, so photoHeight and photoWidth keep their
                    // defaults and parsing goes on with the next field.
                    try {
                        JSONObject photoInfo = wayPoint.optJSONObject("photo_info");
                        netTrack.photoHeight = photoInfo.optInt("h");

                        netTrack.photoWidth = photoInfo.optInt("w");
                    } catch (Exception e) {
                    }
                    try {
                        // Both key pairs are read from location, latitude/longitude and lat/lng; a
                        // missing location skips all four in the same way as photo_info.
                        JSONObject location = wayPoint.optJSONObject("location");
                        netTrack.latitude = location.optDouble("latitude");

                        netTrack.longitude = location.optDouble("longitude");
                        netTrack.lat = location.optDouble("lat");

                        netTrack.lng = location.optDouble("lng");
                    } catch (Exception e) {
                    }

                    netDay.tracks.add(netTrack);
                }

                netWayPoints.days.add(netDay);
            }

            // The user arrives as text and goes through parseUser, so user text that is missing or
            // does not parse makes netWayPoints.user null.
            String userStr = jsonObject.optString("user");
            NetUser netUser = BeanFactory.parseUser(userStr);
            netWayPoints.user = netUser;
        } catch (JSONException e) {
        }

        // A JSONException anywhere above is dropped without a trace; the duration is logged and
        // the partly filled object returned either way.
        Logger.log("trip json time:" + (System.currentTimeMillis() - time));

        return netWayPoints;
    }

    public static final OblaRelNetPoi parseOblaRelPoi(String result) {
        // Never null; unparsable text gives an empty POI. parseWayPoints relies on this, setting
        // currency and fee on the result straight after the call.
        OblaRelNetPoi netPoi = new OblaRelNetPoi();
        try {
            JSONObject jsonObject = new JSONObject(result);

            netPoi.id = jsonObject.optLong("id");
            netPoi.province = jsonObject.optString("province");
            netPoi.category = jsonObject.optInt("category");
            netPoi.fee = jsonObject.optDouble("fee");
            netPoi.tel = jsonObject.optString("tel");
            netPoi.description = jsonObject.optString("description");
            netPoi.city = jsonObject.optString("city");
            netPoi.country = jsonObject.optString("country");
            netPoi.timeOpen = jsonObject.optString("time_open");
            netPoi.timeClosed = jsonObject.optString("time_closed");
            netPoi.address = jsonObject.optString("address");
            netPoi.name = jsonObject.optString("name");
            netPoi.currency = jsonObject.optString("currency");

            netPoi.verified = jsonObject.optBoolean("verified");
            netPoi.cover = jsonObject.optString("cover");

            // distance passes 0 as fallback, while fee above becomes NaN when absent.
            netPoi.distance = jsonObject.optDouble("distance", 0);

            netPoi.wishToGoCount = jsonObject.optInt("wish_to_go_count");
            netPoi.visitedCount = jsonObject.optInt("visited_count");
            // id is read twice, as a number into id and as text into idString, so an id that is
            // not numeric survives only in idString.
            netPoi.idString = jsonObject.optString("id");
            netPoi.type = jsonObject.optString("type");

            JSONObject location = jsonObject.optJSONObject("location");
            if (location != null) {
                netPoi.latitude = location.optDouble("lat");
                netPoi.longitude = location.optDouble("lng");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netPoi;
    }

    /**
     * Builds the itinerary from a list of day groups, each holding city entries in visiting order,
     * and returns three views: kept itinerary entries, the distinct cities in the order they are
     * entered, and the transport legs between them. lastUserItinerary and itineraryCount carry
     * across groups, so groups and entries are processed strictly in order.
     */
    public static final NetUserItinerary parseUserItinerary(String result) {
        NetUserItinerary netUserItinerary = new NetUserItinerary();

        List<UserItinerary> userItineraries = new ArrayList<UserItinerary>();
        List<DestinationCity> netDestinationCities = new ArrayList<DestinationCity>();
        List<Transport> netTransports = new ArrayList<Transport>();
        try {
            JSONObject jsonObject = new JSONObject(result);

            netUserItinerary.count = jsonObject.optInt("counts");

            JSONArray items = jsonObject.optJSONArray("items");
            int itemsLen = items.length();
            UserItinerary lastUserItinerary = null;
            int itineraryCount = 0;
            for (int i = 0; i < itemsLen; i++) {
                JSONObject destinationItem = items.optJSONObject(i);
                // day is a comma list; its length sets itineraryCount when a new city with
                // destination id 10 starts, e.g. "3,4,5" gives 3.
                String dayStr = destinationItem.optString("day");
                String[] days = dayStr.split(",");
                JSONArray destinationItems = destinationItem.optJSONArray("items");
                int destinationLen = destinationItems.length();
                List<UserItinerary> userItinerarySets = new ArrayList<UserItinerary>();
                for (int j = 0; j < destinationLen; j++) {
                    UserItinerary userItinerary = new UserItinerary();

                    JSONObject cityItem = destinationItems.optJSONObject(j);
                    DestinationCity netDestinationCity = new DestinationCity();
                    netDestinationCity.name = cityItem.optString("name");
                    netDestinationCity.isTransfer = cityItem.optBoolean("is_transfer");
                    netDestinationCity.destinationId = cityItem.optLong("id");

                    // Position decides type: the first city of the first group is 1 and the one
                    // city added to cities here, the last city of the last group is 4, otherwise
                    // transfer cities are 2 and the rest 3. The first test wins, so a one-city
                    // itinerary gets 1.
                    if (i == 0 && j == 0) {
                        netDestinationCity.type = 1;

                        netDestinationCities.add(netDestinationCity);
                    } else if (i == (itemsLen - 1) && j == (destinationLen - 1)) {
                        netDestinationCity.type = 4;
                        netDestinationCity.isDepartured = true;
                    } else if (netDestinationCity.isTransfer) {
                        netDestinationCity.type = 2;

                    } else {
                        netDestinationCity.type = 3;
                    }
                    int setsLen = userItinerarySets.size();
                    // An entry after the first one in its group is marked a continuation once the
                    // group has already kept an entry.
                    if (j > 0 && setsLen > 0) {
                        userItinerary.isContinuation = true;
                    }

                    userItinerary.city = netDestinationCity;

                    JSONObject poiJson = cityItem.optJSONObject("pois");
                    if (poiJson != null) {
                        List<NetPoi> netPoiList = new ArrayList<NetPoi>();
                        JSONArray pmPoisArray = poiJson.optJSONArray("pm");
                        JSONArray amPoisArray = poiJson.optJSONArray("am");
                        JSONArray nightsPoisArray = poiJson.optJSONArray("night");
                        // POIs are always listed am, then pm, then night, whatever order the keys
                        // have in the JSON. Type 1 makes parsePoi take id as netId.
                        if (amPoisArray != null) {
                            for (int m = 0; m < amPoisArray.length(); m++) {
                                NetPoi netPoi = BeanFactory.parsePoi(amPoisArray.getString(m), 1);
                                netPoi.timeType = "am";
                                netPoiList.add(netPoi);
                            }
                        }
                        if (pmPoisArray != null) {
                            for (int m = 0; m < pmPoisArray.length(); m++) {
                                NetPoi netPoi = BeanFactory.parsePoi(pmPoisArray.getString(m), 1);
                                netPoi.timeType = "pm";
                                netPoiList.add(netPoi);
                            }
                        }

                        if (nightsPoisArray != null) {
                            for (int m = 0; m < nightsPoisArray.length(); m++) {
                                NetPoi netPoi = BeanFactory.parsePoi(nightsPoisArray.getString(m), 1);
                                netPoi.timeType = "night";
                                netPoiList.add(netPoi);
                            }
                        }

                        userItinerary.pois = netPoiList;
                    }

                    JSONObject toolsJson = cityItem.optJSONObject("transport");
                    List<Transport> tools = new ArrayList<Transport>();
                    // Each entry gets one transport arriving at its own city. Its departure is
                    // this city unless a previous entry has transports, in which case it is the
                    // previous entry's city; dayCount is set to 1 here and corrected when the next
                    // city starts.
                    Transport transport = new Transport();
                    netDestinationCity.dayCount = 1;
                    transport.departureCity = netDestinationCity;
                    if (lastUserItinerary != null && lastUserItinerary.transports != null) {
                        transport.departureCity = lastUserItinerary.city;
                    }

                    transport.arrivalCity = netDestinationCity;

                    // The transport object of a city describes the leg leaving it; it is stored as
                    // nextItem and becomes the selectedItem of the next city's transport. An empty
                    // object counts as none.
                    if (toolsJson != null && toolsJson.length() > 0) {
                        TransportItem transportItem = parseTransportItem(toolsJson);
                        transportItem.toolId = toolsJson.optJSONObject("tool").optInt("id");
                        transport.nextItem = transportItem;
                    }

                    // A change of destinationId opens a new city: the chosen leg is the nextItem
                    // of the previous entry's first transport, and it is the single option in
                    // transportItems. Staying in the same city skips this block.
                    if (lastUserItinerary != null && netDestinationCity.destinationId != lastUserItinerary.city.destinationId) {
                        transport.selectedItem = lastUserItinerary.transports.get(0).nextItem;

                        transport.transportItems = new ArrayList<TransportItem>();
                        if (transport.selectedItem != null) {
                            transport.transportItems.add(transport.selectedItem);
                        }

                        if (j == 0) {
                            // When the previous city is the start (type 1), this transport
                            // goes onto the very first itinerary entry instead. This entry then
                            // gets a fresh transport whose departure and arrival are both this
                            // city, so the start entry owns the outbound leg.
                            if (lastUserItinerary.city.type == 1) {
                                tools.add(transport);
                                userItineraries.get(0).transports = tools;
                                netTransports.add(transport);

                                tools = new ArrayList<Transport>();
                                transport = new Transport();
                                transport.departureCity = netDestinationCity;
                                transport.arrivalCity = netDestinationCity;
                                userItinerary.isNewCity = true;
                            } else {
                                // A transfer city's transports are put in front of this entry's
                                // own, so the leg into the transfer stop and the leg out of it sit
                                // in one list, older first.
                                if (lastUserItinerary.city.isTransfer) {
                                    tools.addAll(0, lastUserItinerary.transports);
                                }
                                userItinerary.isNewCity = true;
                                netTransports.add(transport);
                            }
                        } else {
                            // Later entries within the same group follow the same transfer rule
                            // but are not marked isNewCity.
                            if (lastUserItinerary.city.isTransfer) {
                                tools.addAll(0, lastUserItinerary.transports);
                            }
                            netTransports.add(transport);
                        }

                        // Closes the previous city: its dayCount becomes the days counted since it
                        // was entered. Example: a city B seen on one more entry with POIs gets 2,
                        // while a start city left at once gets 0.
                        netDestinationCities.get(netDestinationCities.size() - 1).dayCount = itineraryCount;
                        netDestinationCities.add(netDestinationCity);
                        // A new city counts 1 day, except a city with destination id 10 in a group
                        // whose day list has several entries, which starts at that list's length.
                        if (days.length > 1 && netDestinationCity.destinationId == 10) {
                            itineraryCount = days.length;
                        } else {
                            itineraryCount = 1;
                        }


                    } else {
                        // Another entry in the same city adds one day only when it has POIs; the
                        // very first entry never counts, as it has no previous entry.
                        if (lastUserItinerary != null && userItinerary.pois != null && userItinerary.pois.size() > 0) {
                            ++itineraryCount;
                        }
                    }
                    tools.add(transport);
                    userItinerary.transports = tools;
                    // Entries kept: the lone city of a one-city first group, any entry with POIs,
                    // and the final city of the whole list. Entries without POIs are left out of
                    // the result but still become lastUserItinerary, so they still shape the next
                    // transport.
                    if (i == 0 && destinationLen == 1) {
                        userItinerarySets.add(userItinerary);
                    } else {
                        if (userItinerary.pois != null) {
                            userItinerarySets.add(userItinerary);
                        } else {
                            if (i == (itemsLen - 1) && j == (destinationLen - 1)) {
                                userItinerarySets.add(userItinerary);
                            }
                        }
                    }
                    lastUserItinerary = userItinerary;
                }

                if (userItinerarySets != null) {
                    userItineraries.addAll(userItinerarySets);
                }
            }
            netUserItinerary.itineraries = userItineraries;
            // The last city's dayCount stays at the 1 set in the loop, since no later city closes
            // it.
            netUserItinerary.cities = netDestinationCities;
            netUserItinerary.transports = netTransports;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netUserItinerary;
    }

    public static final NetTripComment parseTripComment(String result) {
        // Never null; the nested user is handed over as text to parseUser, so it is null when
        // missing, and date_added passes through Utility.secondsToMillis.
        NetTripComment netTripComment = new NetTripComment();
        try {
            JSONObject jsonObject = new JSONObject(result);

            netTripComment.id = jsonObject.optLong("id");
            netTripComment.comment = jsonObject.optString("comment");
            netTripComment.dateAdded = Utility.secondsToMillis(jsonObject.optDouble("date_added"));
            netTripComment.device = jsonObject.optInt("device");
            String user = jsonObject.optString("user");
            NetUser netUser = BeanFactory.parseUser(user);
            netTripComment.user = netUser;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netTripComment;
    }

    public static final NetTripComments parseTripComments(String result) {
        // hasMore is false unless more is true, and ownerId stays unset without an owner object.
        // comments is created before reading, so it is an empty list when the array is missing;
        // each element is re-parsed as text by parseTripComment.
        NetTripComments netTripComments = new NetTripComments();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject owner = null;

            boolean hasMore = jsonObject.optBoolean("more", false);
            long ownerId = 0;
            netTripComments.hasMore = hasMore;
            owner = jsonObject.optJSONObject("owner");
            if (owner != null) {
                ownerId = owner.optLong("id");
                netTripComments.ownerId = ownerId;
            }

            JSONArray comments = jsonObject.optJSONArray("comments");
            netTripComments.comments = new ArrayList<NetTripComment>();
            if (comments != null) {
                int len = comments.length();
                for (int i = 0; i < len; i++) {
                    String item = comments.optString(i);
                    NetTripComment netTripComment = BeanFactory.parseTripComment(item);

                    netTripComments.comments.add(netTripComment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netTripComments;
    }

    public static final long parseId(String result) {
        // Returns 0 when the text does not parse or has no id.
        long trackId = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);

            trackId = jsonObject.optLong("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return trackId;
    }

    public static final NetCommentAndLike parseCommentAndLike(String result) {
        // Never null; comment authors and recommenders are both read from nested objects with
        // parseUserObject.
        NetCommentAndLike netCommentAndLike = new NetCommentAndLike();
        try {
            List<NetComment> netComments = new ArrayList<NetComment>();
            JSONObject object = new JSONObject(result);
            netCommentAndLike.commentCount = object.optInt("comment_count");
            netCommentAndLike.recommenderCount = object.optInt("recommender_count");
            netCommentAndLike.recommended = object.optBoolean("recommended");
            JSONObject owner = object.optJSONObject("owner");
            long ownerId = 0;
            if (owner != null) {
                ownerId = owner.optLong("id");
                netCommentAndLike.ownerId = ownerId;
            }
            JSONArray commentArray = object.optJSONArray("comments");
            if (commentArray != null) {
                int itemsLen = commentArray.length();
                for (int i = 0; i < itemsLen; i++) {
                    JSONObject commentItem = commentArray.optJSONObject(i);
                    NetComment netComment = new NetComment();
                    netComment.comment = commentItem.optString("comment");
                    // getDouble, unlike the opt getters, throws JSONException when date_added is
                    // missing or not numeric; that ends the whole parse at the catch below, so
                    // comments and recommenders are then left unassigned.
                    double dateAddedDouble = commentItem.getDouble("date_added");
                    netComment.dateAdded = Utility.secondsToMillis(dateAddedDouble);
                    netComment.device = commentItem.optInt("device");
                    netComment.id = commentItem.optLong("id");

                    NetUser user = parseUserObject(commentItem.optJSONObject("user"));
                    netComment.user = user;

                    netComments.add(netComment);
                }
            }
            netCommentAndLike.comments = netComments;
            JSONArray recomenderArray = object.optJSONArray("recommenders");
            List<NetUser> recommenders = new ArrayList<NetUser>();
            if (recomenderArray != null) {
                int itemsLen = recomenderArray.length();
                for (int i = 0; i < itemsLen; i++) {
                    JSONObject item = recomenderArray.optJSONObject(i);
                    NetUser recommender = parseUserObject(item);
                    recommenders.add(recommender);
                }
            }
            netCommentAndLike.recommenders = recommenders;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netCommentAndLike;
    }

    /**
     * Works on an already parsed object and, unlike parseUser, reads bio and never returns null;
     * the argument must not be null, since its fields are read without a check.
     */
    public static final NetUser parseUserObject(JSONObject jsonObject) {
        NetUser netUser = new NetUser();

        netUser.id = jsonObject.optLong("id");
        netUser.name = jsonObject.optString("name");
        netUser.avatarSmall = jsonObject.optString("avatar_s");
        netUser.avatarMedium = jsonObject.optString("avatar_m");
        netUser.bio = jsonObject.optString("bio");
        netUser.relationship = jsonObject.optInt("relationship");
        return netUser;
    }

    public static final NetChannelMessage parseChannelMessage(String result) {
        // Never null, and every exception is dropped without a trace, so a bad message gives an
        // object with default fields; hotelId is kept as text while the other ids are numbers.
        NetChannelMessage channelMessage = new NetChannelMessage();
        try {
            JSONObject jsonObject = new JSONObject(result);
            channelMessage.message = jsonObject.optString("msg");
            channelMessage.tripId = jsonObject.optLong("trip_id");
            channelMessage.itineraryUrl = jsonObject.optString("itinerary_url");
            channelMessage.htmlUrl = jsonObject.optString("html_url");
            channelMessage.isDialog = jsonObject.optBoolean("is_dialog");
            channelMessage.poiId = jsonObject.optLong("poi_id");
            channelMessage.poiName = jsonObject.optString("poi_name");
            channelMessage.mtuId = jsonObject.optLong("mtu_id");
            channelMessage.hotelId = jsonObject.optString("hotel_id");
            channelMessage.alert = jsonObject.optString("alert");
        } catch (Exception e) {
        }
        return channelMessage;
    }

    public static List<ItineraryPlan> parseItineraryPlans(String result) {
        // Each item becomes a plan keyed by planNetId, apart from the id that parseItineraryPlan
        // fills; create_date passes through Utility.secondsToMillis. Unparsable text gives the
        // plans read so far.
        List<ItineraryPlan> itineraryPlans = new ArrayList<ItineraryPlan>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            int itemsLen = jsonArray.length();
            for (int i = 0; i < itemsLen; i++) {
                JSONObject itemTrip = jsonArray.optJSONObject(i);
                ItineraryPlan plan = new ItineraryPlan();
                plan.planNetId = itemTrip.optLong("id");
                plan.name = itemTrip.optString("name");
                plan.category = itemTrip.optInt("category");
                plan.createDate = Utility.secondsToMillis(itemTrip.optDouble("create_date"));

                itineraryPlans.add(plan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itineraryPlans;
    }

    public static int countItems(String result) {
        // Counts the items array alone without building any objects; 0 when the text does not
        // parse.
        int itemsLen = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            itemsLen = jsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemsLen;
    }

    /**
     * Builds the same three views as parseUserItinerary from the data object, but with one item
     * per city, each carrying its city, transport and days, and with POIs looked up by id in
     * VacationDatabase. The returned itineraryPlan holds the counts, types and plan id of the
     * response.
     */
    public static final NetUserItinerary parseUserItineraryWithDb(String result, Context context) {
        NetUserItinerary netUserItinerary = new NetUserItinerary();

        List<UserItinerary> userItineraries = new ArrayList<UserItinerary>();
        List<DestinationCity> netDestinationCities = new ArrayList<DestinationCity>();
        List<Transport> netTransports = new ArrayList<Transport>();

        VacationDatabase database = VacationDatabase.getInstance(context);

        ItineraryPlan itineraryPlan = new ItineraryPlan();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject dataObj = jsonObject.optJSONObject("data");

            JSONArray items = dataObj.optJSONArray("items");

            itineraryPlan.count = dataObj.optInt("counts");
            itineraryPlan.itineraryType = dataObj.optInt("itinerary_type");
            itineraryPlan.type = dataObj.optInt("type");
            itineraryPlan.planId = dataObj.optLong("plan_id");
            netUserItinerary.itineraryPlan = itineraryPlan;

            int itemsLen = items.length();
            Transport lastTransport = null;
            for (int i = 0; i < itemsLen; i++) {
                JSONObject itemObj = items.optJSONObject(i);
                DestinationCity netDestinationCity = BeanFactory.parseDestinationCity(itemObj.optJSONObject("city"));
                // Type follows position in items alone: first 1 and last 4, both marked
                // departured; a transfer in between is 2, others 3. The first test wins, so a
                // single item gets 1.
                if (i == 0) {
                    netDestinationCity.isDepartured = true;
                    netDestinationCity.type = 1;
                } else if (i == itemsLen - 1) {
                    netDestinationCity.isDepartured = true;
                    netDestinationCity.type = 4;
                } else if (netDestinationCity.isTransfer) {
                    netDestinationCity.type = 2;
                } else {
                    netDestinationCity.type = 3;
                }
                netDestinationCities.add(netDestinationCity);
                // Each city opens a transport departing from it. Its arrival is filled in, and the
                // transport added to transports, only when the next city is read, so n cities give
                // n - 1 transports and the last city's transport is not returned. Example: cities
                // A, B, C give A→B and B→C.
                Transport transport = new Transport();

                // 默认
                transport.departureCity = netDestinationCity;
                if (lastTransport != null) {
                    // 上一个点默认的To
                    lastTransport.arrivalCity = netDestinationCity;
                    // 上一个点航班的到达城市和时间
                    if (lastTransport.flight != null) {
                        // A flight on the previous leg takes this city as arrival and the arrival
                        // time from this city's arrivalDate, formatted HH:mm.
                        lastTransport.flight.arrivalCity = netDestinationCity;
                        lastTransport.flight.arrivalTime = Utility.formatWithPattern(netDestinationCity.arrivalDate, "HH:mm");
                    }
                    netTransports.add(lastTransport);
                }
                lastTransport = transport;

                JSONObject transportObj = itemObj.optJSONObject("transport");
                // An empty transport object counts as none. The parsed item becomes both the
                // selected item and the single option; transport_type 1 also builds a Flight
                // departing from this city at its departureDate, named by the item's name.
                if (transportObj != null && transportObj.length() > 0) {
                    TransportItem transportItem = BeanFactory.parseTransportItem(transportObj);
                    transport.selectedItem = transportItem;

                    int transportType = transportObj.optInt("transport_type");
                    transport.type = transportType;
                    if (transportType == 1) {
                        Flight flight = new Flight();
                        flight.departureCity = netDestinationCity;
                        flight.departureDate = netDestinationCity.departureDate;
                        flight.flightNumber = transportItem.name;
                        flight.departureTime = Utility.formatWithPattern(flight.departureDate, "HH:mm");
                        transport.flight = flight;
                    }

                    transport.transportItems = new ArrayList<TransportItem>();
                    if (transport.selectedItem != null) {
                        transport.transportItems.add(transport.selectedItem);
                    }
                }

                JSONArray daysObj = itemObj.optJSONArray("days");
                int daysLen = daysObj.length();

                // Start city: one entry with no days or POIs. End city: one entry only when it has
                // days, taking transportBeforeCityId from the first day; an end city without days
                // gets none. Any other city: one entry per day, with POIs resolved through
                // parsePoiList.
                if (netDestinationCity.type == 1) {
                    UserItinerary userItinerary = new UserItinerary();
                    userItinerary.city = netDestinationCity;
                    userItineraries.add(userItinerary);
                } else if (netDestinationCity.type == 4 && daysLen > 0) {
                    UserItinerary userItinerary = new UserItinerary();
                    userItinerary.city = netDestinationCity;
                    userItinerary.transportBeforeCityId = daysObj.optJSONObject(0).optLong("before_transport__destination_id");
                    userItineraries.add(userItinerary);
                } else {
                    for (int j = 0; j < daysLen; j++) {
                        UserItinerary userItinerary = new UserItinerary();
                        userItinerary.city = netDestinationCity;
                        JSONObject dayObj = daysObj.optJSONObject(j);
                        userItinerary.day = dayObj.optInt("day");
                        userItinerary.sameDayCityId = dayObj.optLong("same_day_destination_id");
                        userItinerary.transportBeforeCityId = dayObj.optLong("before_transport__destination_id");
                        userItinerary.dayType = dayObj.optInt("day_type");
                        JSONObject poisObj = dayObj.optJSONObject("pois");
                        userItinerary.pois = parsePoiList(poisObj, database);

                        userItineraries.add(userItinerary);
                    }
                }
            }

            netUserItinerary.cities = netDestinationCities;
            netUserItinerary.transports = netTransports;
            netUserItinerary.itineraries = userItineraries;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netUserItinerary;
    }

    /**
     * Reads one transport option from an already parsed object; when Utility.isValidString accepts
     * flight, it replaces name. fee_max and fee_min become NaN when absent.
     */
    public static TransportItem parseTransportItem(JSONObject itemObj) {
        TransportItem transportItem = new TransportItem();
        transportItem.timeMin = itemObj.optInt("time_min");
        transportItem.timeMax = itemObj.optInt("time_max");

        transportItem.feeMax = itemObj.optDouble("fee_max");
        transportItem.feeMin = itemObj.optDouble("fee_min");
        transportItem.id = itemObj.optLong("id");
        transportItem.name = itemObj.optString("name");
        transportItem.toolId = itemObj.optInt("tool_id");
        String flight = itemObj.optString("flight");
        if (Utility.isValidString(flight)) {
            transportItem.name = flight;
        }
        transportItem.description = itemObj.optString("description");
        return transportItem;
    }

    /**
     * Turns the id lists of one day into POIs from the database, tagging each with the key it came
     * from. Keys are taken in a fixed order, am, pm, night, hotel, leave_before, day, top, unique,
     * whatever their order in the JSON. A null poiJson gives an empty list; getLong throws
     * JSONException on an id that is not a number, and the caller catches it.
     */
    public static List<NetPoi> parsePoiList(JSONObject poiJson, VacationDatabase database) throws JSONException {
        List<NetPoi> netPoiList = new ArrayList<NetPoi>();
        if (poiJson != null) {
            JSONArray amPoisArray = poiJson.optJSONArray("am");
            JSONArray pmPoisArray = poiJson.optJSONArray("pm");
            JSONArray nightsPoisArray = poiJson.optJSONArray("night");
            JSONArray hotelsArray = poiJson.optJSONArray("hotel");
            JSONArray leaveBeforesArray = poiJson.optJSONArray("leave_before");
            JSONArray daysArray = poiJson.optJSONArray("day");

            JSONArray topArray = poiJson.optJSONArray("top");
            JSONArray uniqueArray = poiJson.optJSONArray("unique");

            if (amPoisArray != null) {
                for (int m = 0; m < amPoisArray.length(); m++) {
                    NetPoi netPoi = database.getPoi(amPoisArray.getLong(m));
                    netPoi.timeType = "am";
                    netPoiList.add(netPoi);
                }
            }
            if (pmPoisArray != null) {
                for (int m = 0; m < pmPoisArray.length(); m++) {
                    NetPoi netPoi = database.getPoi(pmPoisArray.getLong(m));
                    netPoi.timeType = "pm";
                    netPoiList.add(netPoi);
                }
            }

            if (nightsPoisArray != null) {
                for (int m = 0; m < nightsPoisArray.length(); m++) {
                    NetPoi netPoi = database.getPoi(nightsPoisArray.getLong(m));
                    netPoi.timeType = "night";
                    netPoiList.add(netPoi);
                }
            }

            if (hotelsArray != null) {
                for (int m = 0; m < hotelsArray.length(); m++) {
                    NetPoi netPoi = database.getPoi(hotelsArray.getLong(m));
                    netPoi.timeType = "hotel";
                    netPoiList.add(netPoi);
                }
            }

            if (leaveBeforesArray != null) {
                for (int m = 0; m < leaveBeforesArray.length(); m++) {
                    NetPoi netPoi = database.getPoi(leaveBeforesArray.getLong(m));
                    netPoi.timeType = "leave_before";
                    netPoiList.add(netPoi);
                }
            }

            if (daysArray != null) {
                for (int m = 0; m < daysArray.length(); m++) {
                    NetPoi netPoi = database.getPoi(daysArray.getLong(m));
                    netPoi.timeType = "day";
                    netPoiList.add(netPoi);
                }
            }

            if (topArray != null) {
                for (int m = 0; m < topArray.length(); m++) {
                    NetPoi netPoi = database.getPoi(topArray.getLong(m));
                    netPoi.timeType = "top";
                    netPoiList.add(netPoi);
                }
            }

            if (uniqueArray != null) {
                for (int m = 0; m < uniqueArray.length(); m++) {
                    NetPoi netPoi = database.getPoi(uniqueArray.getLong(m));
                    netPoi.timeType = "unique";
                    netPoiList.add(netPoi);
                }
            }
        }
        return netPoiList;
    }

    /**
     * Each user is given as text inside its item and read into a NetUserInfo field by field,
     * without token or sync flags. A JSONException, such as from user text that does not parse,
     * jumps past the assignments, so items and nextStart stay unset.
     */
    public static Questions parseQuestions(String result) {
        Questions questions = new Questions();
        List<Question> questionItems = new ArrayList<Question>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject itemJson = jsonArray.optJSONObject(i);
                Question question = new Question();
                question.text = itemJson.optString("text");
                // date_added is kept as the long sent, without the Utility.secondsToMillis step
                // used for trip comments.
                question.dateAdded = itemJson.optLong("date_added");
                NetUserInfo netUserInfo = new NetUserInfo();
                JSONObject userJson = new JSONObject(itemJson.optString("user"));
                netUserInfo.id = userJson.optLong("id");
                netUserInfo.name = userJson.optString("name");
                netUserInfo.cover = userJson.optString("cover");
                netUserInfo.avatarMedium = userJson.optString("avatar_m");
                netUserInfo.avatarSmall = userJson.optString("avatar_s");
                netUserInfo.avatarLarge = userJson.optString("avatar_l");
                question.user = netUserInfo;
                questionItems.add(question);
            }

            questions.items = questionItems;
            questions.nextStart = jsonObject.optInt("next_start");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return questions;
    }

    /**
     * The array under key, each element read into cls by its field and @JSONField names. Text
     * that is not JSON, or no such array, gives an empty list.
     */
    private static <T> List<T> parseItems(String result, String key, Class<T> cls) {
        List<T> items = new ArrayList<T>();
        try {
            JSONArray jsonArray = new JSONObject(result).optJSONArray(key);
            if (jsonArray != null) {
                items = JSON.parseArray(jsonArray.toString(), cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The whole object read into cls by its field and @JSONField names; null when result is not
     * JSON.
     */
    private static <T> T parseObject(String result, Class<T> cls) {
        T object = null;
        try {
            object = JSON.parseObject(result, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static final List<NetDestinationCity> parseDestinationCities(String result) {
        // Thin wrapper over parseItems, so its rules for unparsable text and a missing items array
        // apply here too.
        return parseItems(result, "items", NetDestinationCity.class);
    }

    public static final List<NetCountry> parseCountryList(String result) {
        return parseItems(result, "items", NetCountry.class);
    }

    /**
     * Countries with their cities, for the product filter.
     */
    public static final List<NetCountry> parseCountries(String result) {
        // Same items array and class as parseCountryList, so both methods return the same result
        // for the same text.
        return parseCountryList(result);
    }

    /**
     * page is the next page to ask for, 0 when there is no more.
     */
    public static final NetPoiComments parseNetPoiComments(String result) {
        // result is parsed twice: total and page through org.json, the comments through fastjson
        // in parseItems. Unparsable text gives total and page 0 and an empty comment list.
        NetPoiComments netPoiComments = new NetPoiComments();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netPoiComments.total = jsonObject.optInt("total");
            netPoiComments.page = jsonObject.optInt("page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netPoiComments.comments = parseItems(result, "comments", NetPoiComment.class);
        return netPoiComments;
    }

    /**
     * nextStart is where the next page starts, 0 when there is no more.
     */
    public static final NetMtus parseHotels(String result) {
        // Same two-pass approach: nextStart through org.json and the hotels from items through
        // fastjson, so unparsable text gives 0 and an empty list.
        NetMtus netMtus = new NetMtus();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netMtus.nextStart = jsonObject.optInt("next_start");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netMtus.mNetMtuList = parseItems(result, "items", NetMtu.class);
        return netMtus;
    }

    /** One hotel; null on text that is not JSON. */
    public static final NetMtu parseHotel(String result) {
        return parseObject(result, NetMtu.class);
    }

    /**
     * Reads the total and the start of the next page (0 when there is no more).
     */
    public static final NetTravelProducts parseTravelProducts(String result) {
        // The counters are read through org.json and the products through fastjson in parseItems;
        // unparsable text gives zeros and an empty list.
        NetTravelProducts netTravelProducts = new NetTravelProducts();
        try {
            JSONObject jsonObject = new JSONObject(result);
            netTravelProducts.total = jsonObject.optInt("total");
            netTravelProducts.nextStart = jsonObject.optInt("next_start");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netTravelProducts.products = parseItems(result, "items", NetTravelProduct.class);
        return netTravelProducts;
    }

    public static final NetTravelProducts parseNetTravelProducts(String result) {
        // Alias kept beside parseTravelProducts; both return the same result.
        return parseTravelProducts(result);
    }

    public static final List<NetProductType> parseProductTypes(String result) {
        // Product types from items through parseItems; empty on unparsable text.
        return parseItems(result, "items", NetProductType.class);
    }

    public static final NetProductMessage parseProductMessage(String result) {
        // Whole object through parseObject, so null on unparsable text.
        return parseObject(result, NetProductMessage.class);
    }

    public static final NetCommInfo parseCommInfo(String result) {
        // Whole object through parseObject, so null on unparsable text.
        return parseObject(result, NetCommInfo.class);
    }

    public static final List<NetHotelOrder> parseHotelOrderList(String result) {
        // Hotel orders from items through parseItems; empty on unparsable text.
        return parseItems(result, "items", NetHotelOrder.class);
    }

    public static final List<NetOrder> parseOrders(String result) {
        // Orders from items through parseItems; empty on unparsable text.
        return parseItems(result, "items", NetOrder.class);
    }

    /**
     * The orders of every kind with their payment fields, as OrdersManager keeps them.
     */
    public static final List<NetAllOrder> parseAllOrders(String result) {
        return parseItems(result, "items", NetAllOrder.class);
    }

    public static final UserRegion parseUserRegion(String result) {
        // Whole object through parseObject, so null on unparsable text.
        return parseObject(result, UserRegion.class);
    }

    /**
     * Returns the NetUserInfo of the data package, a different class from the oblarel NetUserInfo
     * used by parseUserInfo, hence the full name.
     */
    public static final com.oblarel.thailand.data.NetUserInfo parseNetUserInfo(String result) {
        return parseObject(result, com.oblarel.thailand.data.NetUserInfo.class);
    }

    public static final NetSeachInputMatch parseNetSearchInputMatch(String result) {
        // Whole object through parseObject, so null on unparsable text.
        return parseObject(result, NetSeachInputMatch.class);
    }
}
