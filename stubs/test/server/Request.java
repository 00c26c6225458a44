/*
 * Part of the stand-in for the app's server (see Server): one request and its answer, with the
 * helpers the endpoints share (parameters, sign-in check, paging, JSON answers).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {

    public final Server server;
    private final HttpExchange exchange;
    private final Map<String, String> params = new HashMap<String, String>();
    private boolean answered;

    Request(Server server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The path, e.g. "/user/info/". */
    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** A query or form parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public long longParam(String name, long fallback) {
        String value = params.get(name);
        try {
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public double doubleParam(String name, double fallback) {
        String value = params.get(name);
        try {
            return value == null || value.isEmpty() ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The signed-in account that the request's "Authorization: Bearer <token>" names, or null. */
    public JSONObject user() {
        return server.account(token());
    }

    String token() {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    /** The signed-in account; without one, answers 401 and gives null (the endpoint then returns). */
    public JSONObject requireUser() throws IOException {
        JSONObject user = user();
        if (user == null) {
            error(401, "sign-in required");
        }
        return user;
    }

    /**
     * One page of all: the parameters "start" (default 0) and "count" (default 10) pick it.
     * Gives {"items": [...], "next_start": start of the next page or 0 at the end, "total": n}.
     */
    public JSONObject page(JSONArray all) {
        int start = (int) Math.max(0, longParam("start", 0));
        int count = (int) Math.max(1, longParam("count", 10));
        int end = Math.min(all.size(), start + count);
        JSONArray items = new JSONArray();
        for (int i = start; i < end; i++) {
            items.add(all.get(i));
        }
        JSONObject page = items(items);
        page.put("next_start", end < all.size() ? end : 0);
        page.put("total", all.size());
        return page;
    }

    /** {"items": items}, the list answer that BeanFactory's parsers read. */
    public static JSONObject items(JSONArray items) {
        JSONObject answer = new JSONObject();
        answer.put("items", items);
        return answer;
    }

    /** Makes a server path ("/images/x.png") a full URL of this server. */
    public String url(String path) {
        return server.url() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Answers 200 with value as JSON. */
    public void json(Object value) throws IOException {
        send(200, "application/json; charset=utf-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Answers status with {"message": message}. */
    public void error(int status, String message) throws IOException {
        JSONObject body = new JSONObject();
        body.put("message", message);
        send(status, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] body) throws IOException {
        if (answered) {
            return;
        }
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void parse(String query) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
