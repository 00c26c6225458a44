/*
 * Part of the stand-in for the app's server (see Server): changes to the signed-in user's profile,
 * the region nearest to a position (regions in profiles.json) and the push ids of users and devices.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

final class Profiles {

    private Profiles() {
    }

    static void register(Server server) {
        server.register("/user/update/", Profiles::update);
        server.register("/region/by_location/", Profiles::regionByLocation);
        server.register("/push/user/", Profiles::userPushId);
        server.register("/push/device/", Profiles::devicePushId);
    }

    /** POST email and/or name, signed in: the updated profile (a new e-mail is not verified yet). */
    static void update(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user == null) {
            return;
        }
        String email = request.param("email");
        String name = request.param("name");
        if (email != null) {
            if (!email.equalsIgnoreCase(user.getString("email"))) {
                user.put("email_verified", false);
            }
            user.put("email", email);
        }
        if (name != null) {
            user.put("name", name);
        }
        request.json(Users.profile(request, user));
    }

    /** GET latitude, longitude: the region of profiles.json nearest to them, as {code, name}. */
    static void regionByLocation(Request request) throws IOException {
        double latitude = request.doubleParam("latitude", Double.NaN);
        double longitude = request.doubleParam("longitude", Double.NaN);
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            request.error(400, "latitude and longitude required");
            return;
        }
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (Object o : request.server.data("profiles").getJSONArray("regions")) {
            JSONObject region = (JSONObject) o;
            double dLat = region.getDoubleValue("latitude") - latitude;
            double dLng = (region.getDoubleValue("longitude") - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = region;
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("code", nearest.getString("code"));
        answer.put("name", nearest.getString("name"));
        request.json(answer);
    }

    /** POST push_id, signed in: ties it to the user. */
    static void userPushId(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user != null) {
            savePushId(request, "users", String.valueOf(user.getLongValue("id")));
        }
    }

    /** POST push_id: records the device's push id. */
    static void devicePushId(Request request) throws IOException {
        savePushId(request, "devices", null);
    }

    private static void savePushId(Request request, String list, String userId) throws IOException {
        String pushId = request.param("push_id");
        if (pushId == null || pushId.isEmpty()) {
            request.error(400, "push_id required");
            return;
        }
        JSONObject pushIds = request.server.data("profiles").getJSONObject("push_ids");
        synchronized (pushIds) {
            JSONArray ids = pushIds.getJSONArray(list);
            JSONObject entry = new JSONObject();
            entry.put("push_id", pushId);
            if (userId != null) {
                entry.put("user_id", userId);
            }
            ids.add(entry);
        }
        request.json(new JSONObject());
    }
}
