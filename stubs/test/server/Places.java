/*
 * Part of the stand-in for the app's server (see Server): places looked up by id or by a product
 * at them, their comments page by page, and the signed-in user's reviews, from places.json.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class Places {

    private Places() {
    }

    static void register(Server server) {
        server.register("/poi/", Places::poi);
        server.register("/poi/comments/", Places::comments);
        server.register("/poi/comments/add/", Places::add);
    }

    /** The place whose id, or else whose mtu_id, is the given one; null when none is. */
    static JSONObject place(Request request, long id, long mtuId) {
        for (Object o : request.server.data("places").getJSONArray("places")) {
            JSONObject place = (JSONObject) o;
            if (id > 0 ? place.getLongValue("id") == id : mtuId > 0 && place.getLongValue("mtu_id") == mtuId) {
                return place;
            }
        }
        return null;
    }

    /** GET id or mtu_id: the place without its comments, its cover as a full URL. */
    static void poi(Request request) throws IOException {
        JSONObject place = place(request, request.longParam("id", 0), request.longParam("mtu_id", 0));
        if (place == null) {
            request.error(404, "no such place");
            return;
        }
        JSONObject answer = (JSONObject) place.clone();
        answer.remove("comments");
        answer.put("cover", request.url(place.getString("cover")));
        request.json(answer);
    }

    /** GET poi_id, start, count: {comments, total, page: the start of the next page, 0 at the end}. */
    static void comments(Request request) throws IOException {
        JSONObject place = place(request, request.longParam("poi_id", 0), 0);
        if (place == null) {
            request.error(404, "no such place");
            return;
        }
        synchronized (place) {
            JSONObject page = request.page(place.getJSONArray("comments"));
            JSONObject answer = new JSONObject();
            answer.put("comments", page.get("items"));
            answer.put("total", page.get("total"));
            answer.put("page", page.get("next_start"));
            request.json(answer);
        }
    }

    /**
     * POST poi_id (a place's id, or else the mtu id of an order at it), order_id, content, rating,
     * signed in: the review joins the place's comments first.
     */
    static void add(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user == null) {
            return;
        }
        long poiId = request.longParam("poi_id", 0);
        JSONObject place = place(request, poiId, 0);
        if (place == null) {
            place = place(request, 0, poiId);
        }
        String content = request.param("content");
        if (place == null || content == null || content.isEmpty()) {
            request.error(400, "a place and a text are needed");
            return;
        }
        synchronized (place) {
            JSONArray comments = place.getJSONArray("comments");
            JSONObject comment = new JSONObject();
            comment.put("id", String.valueOf(place.getLongValue("id") * 1000 + comments.size() + 1));
            comment.put("userName", user.getString("name"));
            comment.put("content", content);
            comment.put("rating", request.doubleParam("rating", 0));
            comment.put("orderId", request.longParam("order_id", -1));
            comment.put("createTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            comments.add(0, comment);
            JSONObject answer = new JSONObject();
            answer.put("id", comment.get("id"));
            request.json(answer);
        }
    }
}
