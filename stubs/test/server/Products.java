/*
 * Part of the stand-in for the app's server (see Server): travel products with their filters and
 * paging, product types, destinations and countries, a plan's booked products with the booking
 * check before paying, and the signed-in user's booking contact, from products.json.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class Products {

    private Products() {
    }

    static void register(Server server) {
        server.register("/products/", Products::products);
        server.register("/products/search/", Products::products);
        server.register("/products/by_city/", Products::byCity);
        server.register("/products/types/", request -> request.json(Request.items(data(request).getJSONArray("types"))));
        server.register("/products/countries/", Products::countries);
        server.register("/products/destinations/", Products::destinations);
        server.register("/products/match/", Products::match);
        server.register("/booking/plan/", Products::plan);
        server.register("/booking/order/", Products::order);
        server.register("/booking/check/", Products::check);
        server.register("/booking/contact/", Products::contact);
    }

    static JSONObject data(Request request) {
        return request.server.data("products");
    }

    /** The products of a city (id > 0) or of all, of a type (id > 0) or of all, whose name holds keyword. */
    static JSONArray select(Request request, long cityId, long typeId, String keyword) {
        JSONArray selected = new JSONArray();
        for (Object o : data(request).getJSONArray("products")) {
            JSONObject product = (JSONObject) o;
            if ((cityId <= 0 || product.getLongValue("city_id") == cityId)
                    && (typeId <= 0 || product.getLongValue("type") == typeId)
                    && (keyword == null || product.getString("name").toLowerCase().contains(keyword.toLowerCase()))) {
                JSONObject copy = (JSONObject) product.clone();
                copy.put("cover", request.url(product.getString("cover")));
                copy.put("photo_url", request.url(product.getString("photo_url")));
                selected.add(copy);
            }
        }
        return selected;
    }

    /** GET destination_id, type_id, keyword, start, count: one page (items, next_start, total). */
    static void products(Request request) throws IOException {
        String keyword = request.param("keyword");
        request.json(request.page(select(request, request.longParam("destination_id", 0),
                request.longParam("type_id", 0), keyword == null || keyword.isEmpty() ? null : keyword)));
    }

    /** GET city_id, page (from 1; 0 is 1): ten products; total is this page's number, 0 on the last. */
    static void byCity(Request request) throws IOException {
        JSONArray all = select(request, request.longParam("city_id", 0), 0, null);
        int page = (int) Math.max(1, request.longParam("page", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
            items.add(all.get(i));
        }
        JSONObject answer = Request.items(items);
        answer.put("total", page * 10 < all.size() ? page : 0);
        request.json(answer);
    }

    /** GET: the countries that have products, each with its cities that have some. */
    static void countries(Request request) throws IOException {
        JSONArray countries = new JSONArray();
        for (Object c : data(request).getJSONArray("countries")) {
            JSONArray cities = new JSONArray();
            for (Object city : ((JSONObject) c).getJSONArray("cities")) {
                if (!select(request, ((JSONObject) city).getLongValue("id"), 0, null).isEmpty()) {
                    cities.add(city);
                }
            }
            if (!cities.isEmpty()) {
                JSONObject country = (JSONObject) ((JSONObject) c).clone();
                country.put("cities", cities);
                countries.add(country);
            }
        }
        request.json(Request.items(countries));
    }

    /** GET: every city with products; hot_destinations are the three with the most. */
    static void destinations(Request request) throws IOException {
        Map<JSONObject, Integer> counts = new LinkedHashMap<JSONObject, Integer>();
        for (Object c : data(request).getJSONArray("countries")) {
            for (Object city : ((JSONObject) c).getJSONArray("cities")) {
                int n = select(request, ((JSONObject) city).getLongValue("id"), 0, null).size();
                if (n > 0) {
                    counts.put((JSONObject) city, n);
                }
            }
        }
        JSONArray destinations = new JSONArray();
        destinations.addAll(counts.keySet());
        JSONArray hot = new JSONArray();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(3).forEach(e -> hot.add(e.getKey().clone()));
        JSONObject answer = new JSONObject();
        answer.put("destinations", destinations);
        answer.put("hot_destinations", hot);
        request.json(answer);
    }

    /** GET keyword: {"products": at most ten products whose name holds it}. */
    static void match(Request request) throws IOException {
        String keyword = request.param("keyword");
        JSONArray products = new JSONArray();
        for (Object o : select(request, 0, 0, keyword == null ? "" : keyword)) {
            if (products.size() < 10) {
                products.add(o);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("products", products);
        request.json(answer);
    }

    static JSONObject findPlan(Request request, long planId) {
        for (Object o : data(request).getJSONArray("plans")) {
            if (((JSONObject) o).getLongValue("id") == planId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONObject findOrder(Request request, long orderId) {
        for (Object p : data(request).getJSONArray("plans")) {
            for (Object o : ((JSONObject) p).getJSONArray("orders")) {
                if (((JSONObject) o).getLongValue("order_id") == orderId) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    /** GET /booking/plan/<id>/: {"items": the plan's booked products, "is_share"}, or 404. */
    static void plan(Request request) throws IOException {
        JSONObject plan = findPlan(request, lastId(request));
        if (plan == null) {
            request.error(404, "no such plan");
            return;
        }
        JSONObject answer = Request.items(plan.getJSONArray("orders"));
        answer.put("is_share", plan.getBooleanValue("is_share"));
        request.json(answer);
    }

    /** GET /booking/order/<id>/: the booked product, or 404. */
    static void order(Request request) throws IOException {
        JSONObject order = findOrder(request, lastId(request));
        if (order == null) {
            request.error(404, "no such order");
        } else {
            request.json(order);
        }
    }

    /**
     * POST plan_id, order_ids (a JSON array): the first of those orders that has a booking message
     * (its "message" type and "message_text") is told back; with none, the orders can be paid.
     */
    static void check(Request request) throws IOException {
        JSONObject plan = findPlan(request, request.longParam("plan_id", 0));
        if (plan == null) {
            request.error(404, "no such plan");
            return;
        }
        java.util.Set<Long> ids = new java.util.HashSet<Long>();
        for (Object id : JSONArray.parseArray(request.param("order_ids"))) {
            ids.add(((Number) id).longValue());
        }
        JSONObject answer = new JSONObject();
        answer.put("needs_payment", true);
        for (Object o : plan.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (ids.contains(order.getLongValue("order_id")) && order.getIntValue("message") != 0) {
                answer.put("needs_payment", false);
                answer.put("message_type", order.getIntValue("message"));
                answer.put("message_text", order.getString("message_text"));
                answer.put("order_id", order.getLongValue("order_id"));
                answer.put("city_id", order.getLongValue("city_id"));
                break;
            }
        }
        request.json(answer);
    }

    static final String[] CONTACT_KEYS = {"contact_name", "first_name", "last_name", "contact_tel",
            "contact_email", "contact_address", "person_num"};

    /**
     * Signed in. GET: the user's booking contact. POST the contact's fields: stores them; an
     * empty name or phone, or a person count below 1, is refused with error_code and prompt.
     */
    static void contact(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user == null) {
            return;
        }
        JSONObject contacts = data(request).getJSONObject("contacts");
        String key = user.getString("id");
        if ("POST".equals(request.method())) {
            String missing = null;
            for (String field : new String[]{"contact_name", "contact_tel"}) {
                String value = request.param(field);
                if (value == null || value.trim().isEmpty()) {
                    missing = field;
                }
            }
            if (missing == null && request.longParam("person_num", 0) < 1) {
                missing = "person_num";
            }
            if (missing != null) {
                JSONObject error = new JSONObject();
                error.put("error_code", 400);
                error.put("prompt", missing + " is not valid");
                request.send(400, "application/json; charset=utf-8", error.toJSONString().getBytes("UTF-8"));
                return;
            }
            JSONObject contact = new JSONObject();
            for (String field : CONTACT_KEYS) {
                contact.put(field, request.param(field));
            }
            contact.put("person_num", request.longParam("person_num", 1));
            synchronized (contacts) {
                contacts.put(key, contact);
            }
            request.json(contact);
        } else {
            JSONObject contact = contacts.getJSONObject(key);
            request.json(contact != null ? contact : new JSONObject());
        }
    }

    /** The number that ends the path, e.g. 7001 of "/booking/plan/7001/". */
    static long lastId(Request request) {
        String[] parts = request.path().split("/");
        try {
            return Long.parseLong(parts[parts.length - 1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
