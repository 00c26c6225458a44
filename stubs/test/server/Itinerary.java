/*
 * Part of the stand-in for the app's server (see Server): the countries (nearest to the asking
 * position first, with their local time), the cities, and the signed-in user's plans of
 * itinerary.json.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class Itinerary {

    private Itinerary() {
    }

    static void register(Server server) {
        server.register("/countries/", Itinerary::countries);
        server.register("/country/cities/", Itinerary::countryCities);
        server.register("/cities/departure/", request -> cities(request, "departure_cities"));
        server.register("/cities/destination/", request -> cities(request, "destination_cities"));
        server.register("/itinerary/plans/", Itinerary::plans);
        server.register("/itinerary/delete/", Itinerary::deletePlan);
        server.register("/itinerary/", Itinerary::plan);
    }

    /** GET lat, lng (0, 0 = unknown): {"items": countries, nearest first, with local_time}. */
    static void countries(Request request) throws IOException {
        double lat = request.doubleParam("lat", 0);
        double lng = request.doubleParam("lng", 0);
        JSONArray items = new JSONArray();
        for (Object o : request.server.data("itinerary").getJSONArray("countries")) {
            JSONObject country = (JSONObject) ((JSONObject) o).clone();
            country.remove("cities");
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("GMT" + country.getString("timezone")));
            country.put("local_time", format.format(new Date()));
            country.put("data_url", request.url(country.getString("data_url")));
            country.put("image_url", request.url(country.getString("image_url")));
            items.add(country);
        }
        if (lat != 0 || lng != 0) {
            items.sort((a, b) -> Double.compare(distance((JSONObject) a, lat, lng), distance((JSONObject) b, lat, lng)));
        }
        request.json(Request.items(items));
    }

    /** GET country_id: {"items": the country's cities}, 404 for an unknown country. */
    static void countryCities(Request request) throws IOException {
        long id = request.longParam("country_id", 0);
        for (Object o : request.server.data("itinerary").getJSONArray("countries")) {
            JSONObject country = (JSONObject) o;
            if (country.getLongValue("id") == id) {
                JSONArray cities = new JSONArray();
                for (Object c : country.getJSONArray("cities")) {
                    JSONObject city = (JSONObject) ((JSONObject) c).clone();
                    JSONArray images = new JSONArray();
                    for (Object image : city.getJSONArray("images")) {
                        images.add(request.url((String) image));
                    }
                    city.put("images", images);
                    cities.add(city);
                }
                request.json(Request.items(cities));
                return;
            }
        }
        request.error(404, "no such country");
    }

    static void cities(Request request, String list) throws IOException {
        request.json(Request.items(request.server.data("itinerary").getJSONArray(list)));
    }

    private static double distance(JSONObject country, double lat, double lng) {
        double dLat = country.getDoubleValue("latitude") - lat;
        double dLng = country.getDoubleValue("longitude") - lng;
        return dLat * dLat + dLng * dLng;
    }

    /** GET, signed in: {"items": the user's plans (id, name, category, create_date)}. */
    static void plans(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user == null) {
            return;
        }
        JSONArray items = new JSONArray();
        for (Object o : plansOf(request)) {
            JSONObject plan = (JSONObject) ((JSONObject) o).clone();
            if (plan.getLongValue("user_id") == user.getLongValue("id")) {
                plan.remove("data");
                items.add(plan);
            }
        }
        request.json(Request.items(items));
    }

    /** GET id, signed in: {"data": the plan's cities, days and transports}; 404 if not the user's. */
    static void plan(Request request) throws IOException {
        JSONObject plan = ownPlan(request);
        if (plan != null) {
            JSONObject answer = new JSONObject();
            answer.put("data", plan.getJSONObject("data"));
            request.json(answer);
        }
    }

    /** POST id, signed in: removes the user's plan; 404 if not the user's. */
    static void deletePlan(Request request) throws IOException {
        JSONObject plan = ownPlan(request);
        if (plan != null) {
            synchronized (request.server) {
                plansOf(request).remove(plan);
            }
            request.json(new JSONObject());
        }
    }

    private static JSONObject ownPlan(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user == null) {
            return null;
        }
        long id = request.longParam("id", 0);
        for (Object o : plansOf(request)) {
            JSONObject plan = (JSONObject) o;
            if (plan.getLongValue("id") == id && plan.getLongValue("user_id") == user.getLongValue("id")) {
                return plan;
            }
        }
        request.error(404, "no such plan");
        return null;
    }

    private static JSONArray plansOf(Request request) {
        return request.server.data("itinerary").getJSONArray("plans");
    }
}
