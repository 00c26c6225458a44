/*
 * Part of the stand-in for the app's server (see Server): the hotel regions, the hotels of a region
 * for a stay with their filters, sort and paging, the search suggestions and one hotel by its id,
 * from hotels.json.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Hotels {

    /** Price levels 1-5 of the filter as [from, to) per night; 0 and 6 are any price. */
    private static final double[][] PRICES = {{0, 800}, {800, 1200}, {1200, 1800}, {1800, 2500}, {2500, Double.MAX_VALUE}};

    private Hotels() {
    }

    static void register(Server server) {
        server.register("/hotels/", Hotels::hotels);
        server.register("/hotels/regions/", Hotels::regions);
        server.register("/hotels/search/", Hotels::search);
        server.register("/hotels/detail/", Hotels::detail);
    }

    /** GET hotel_id: that hotel, its cover as a full URL; 404 when there is none. */
    static void detail(Request request) throws IOException {
        for (Object o : request.server.data("hotels").getJSONArray("hotels")) {
            JSONObject hotel = (JSONObject) o;
            if (hotel.getString("hotel_id").equals(request.param("hotel_id"))) {
                JSONObject answer = (JSONObject) hotel.clone();
                answer.put("cover", request.url(hotel.getString("cover")));
                request.json(answer);
                return;
            }
        }
        request.error(404, "no such hotel");
    }

    /** GET: {"cities": every region with its hotel_count, "hot_cities": the hot ones}. */
    static void regions(Request request) throws IOException {
        JSONObject data = request.server.data("hotels");
        JSONArray cities = new JSONArray();
        JSONArray hot = new JSONArray();
        for (Object o : data.getJSONArray("regions")) {
            JSONObject region = (JSONObject) ((JSONObject) o).clone();
            region.put("hotel_count", ofRegion(data, region.getIntValue("region_id")).size());
            region.remove("pois");
            cities.add(region);
            if (region.getBooleanValue("hot")) {
                hot.add(region);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("cities", cities);
        answer.put("hot_cities", hot);
        request.json(answer);
    }

    /**
     * GET region_id, check_in, check_out (yyyy-MM-dd, at least one night), optional tag and
     * tag_type (1 hotel name, 2 place), keyword, price (level 0-6), stars (comma list of levels),
     * sort (0 as listed, 1 popular, 2 rating, 5 price, 6 distance), start, count: one page of the
     * matching hotels, covers as full URLs.
     */
    static void hotels(Request request) throws IOException {
        LocalDate checkIn;
        LocalDate checkOut;
        try {
            checkIn = LocalDate.parse(String.valueOf(request.param("check_in")));
            checkOut = LocalDate.parse(String.valueOf(request.param("check_out")));
        } catch (DateTimeParseException e) {
            request.error(400, "check_in and check_out must be yyyy-MM-dd");
            return;
        }
        if (!checkOut.isAfter(checkIn)) {
            request.error(400, "check_out must be after check_in");
            return;
        }
        String tag = lower(request.param("tag"));
        long tagType = request.longParam("tag_type", 0);
        String keyword = lower(request.param("keyword"));
        int price = (int) request.longParam("price", 0);
        String stars = request.param("stars");
        List<String> starLevels = stars == null || stars.isEmpty() ? null : Arrays.asList(stars.split(","));

        JSONArray found = new JSONArray();
        for (JSONObject hotel : ofRegion(request.server.data("hotels"), (int) request.longParam("region_id", 0))) {
            String name = lower(hotel.getString("name"));
            String places = lower(String.valueOf(hotel.getJSONArray("pois")));
            if (!tag.isEmpty() && !(tagType == 2 ? places : name).contains(tag)
                    || !keyword.isEmpty() && !(name + lower(hotel.getString("region")) + places).contains(keyword)
                    || price >= 1 && price <= 5 && (hotel.getDoubleValue("fee") < PRICES[price - 1][0]
                            || hotel.getDoubleValue("fee") >= PRICES[price - 1][1])
                    || starLevels != null && !starLevels.contains(hotel.getString("stars"))) {
                continue;
            }
            JSONObject copy = (JSONObject) hotel.clone();
            copy.put("cover", request.url(hotel.getString("cover")));
            found.add(copy);
        }
        Comparator<Object> order = sortOrder((int) request.longParam("sort", 0));
        if (order != null) {
            found.sort(order);
        }
        request.json(request.page(found));
    }

    /** GET region_id, q: {"hotel_names": hotels of the region whose name has q, "poi_list": its places with q}. */
    static void search(Request request) throws IOException {
        JSONObject data = request.server.data("hotels");
        int regionId = (int) request.longParam("region_id", 0);
        String q = lower(request.param("q"));
        JSONArray names = new JSONArray();
        JSONArray places = new JSONArray();
        if (!q.isEmpty()) {
            for (JSONObject hotel : ofRegion(data, regionId)) {
                if (lower(hotel.getString("name")).contains(q)) {
                    names.add(tag(hotel.getString("name"), 1));
                }
            }
            for (Object o : data.getJSONArray("regions")) {
                JSONObject region = (JSONObject) o;
                if (region.getIntValue("region_id") == regionId) {
                    for (Object place : region.getJSONArray("pois")) {
                        if (lower((String) place).contains(q)) {
                            places.add(tag((String) place, 2));
                        }
                    }
                }
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("hotel_names", names);
        answer.put("poi_list", places);
        request.json(answer);
    }

    private static List<JSONObject> ofRegion(JSONObject data, int regionId) {
        return data.getJSONArray("hotels").toJavaList(JSONObject.class).stream()
                .filter(h -> h.getIntValue("region_id") == regionId)
                .collect(java.util.stream.Collectors.toList());
    }

    private static Comparator<Object> sortOrder(int sort) {
        switch (sort) {
            case 1:
                return Comparator.comparingDouble(h -> -((JSONObject) h).getDoubleValue("popularity"));
            case 2:
                return Comparator.comparingDouble(h -> -((JSONObject) h).getDoubleValue("comment_score"));
            case 5:
                return Comparator.comparingDouble(h -> ((JSONObject) h).getDoubleValue("fee"));
            case 6:
                return Comparator.comparingDouble(h -> ((JSONObject) h).getDoubleValue("distance"));
            default:
                return null;
        }
    }

    private static JSONObject tag(String name, int type) {
        JSONObject tag = new JSONObject();
        tag.put("name_cn", name);
        tag.put("type", type);
        return tag;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
