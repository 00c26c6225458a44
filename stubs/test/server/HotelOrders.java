/*
 * Part of the stand-in for the app's server (see Server): the signed-in user's hotel orders, the
 * orders of orders.json in the hotel category (10).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

final class HotelOrders {

    private HotelOrders() {
    }

    static void register(Server server) {
        server.register("/hotel/orders/", HotelOrders::hotelOrders);
    }

    /** GET, signed in: {"items": the user's hotel orders, newest first}. */
    static void hotelOrders(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user == null) {
            return;
        }
        JSONArray hotels = new JSONArray();
        for (Object o : Orders.ofUser(request, user)) {
            if (((JSONObject) o).getIntValue("category_id") == 10) {
                hotels.add(o);
            }
        }
        request.json(Request.items(hotels));
    }
}
