/*
 * Part of the stand-in for the app's server (see Server): the signed-in user's orders of
 * orders.json.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

final class Orders {

    private Orders() {
    }

    static void register(Server server) {
        server.register("/orders/", Orders::orders);
    }

    /** GET, signed in: {"items": the user's orders, newest first}. */
    static void orders(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user == null) {
            return;
        }
        request.json(Request.items(ofUser(request, user)));
    }

    /** The user's orders, newest (date_added) first, image paths made full URLs. */
    static JSONArray ofUser(Request request, JSONObject user) {
        JSONArray mine = new JSONArray();
        for (Object o : request.server.data("orders").getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (order.getLongValue("user_id") == user.getLongValue("id")) {
                JSONObject copy = (JSONObject) order.clone();
                copy.put("share_photo", request.url(order.getString("share_photo")));
                mine.add(copy);
            }
        }
        mine.sort((a, b) -> ((JSONObject) b).getString("date_added").compareTo(((JSONObject) a).getString("date_added")));
        return mine;
    }
}
