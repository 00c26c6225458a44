/*
 * Stand-in for the app's server (not served anywhere): a small plain Java HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 that answers the requests the app's managers send, computed
 * from the request and from the JSON data files beside this file. Each area of the app adds its
 * endpoints in its own class (one line in start() below) and its data in its own JSON file.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {

    /** One endpoint: answers one request through the given Request. */
    public interface Endpoint {
        void handle(Request request) throws IOException;
    }

    /** The folder of this file: the data files, the content database's SQL and the images. */
    public static final File DIR = new File(System.getProperty("user.dir"), "stubs/test/server");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
    /** Signed-in sessions: token -> account (a user object of users.json). */
    final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

    private Server() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        register("/", request -> request.error(404, "no such endpoint"));
    }

    /** Starts the server on a free port of 127.0.0.1 with every area's endpoints. */
    public static Server start() throws IOException {
        Server server = new Server();
        Users.register(server);
        Orders.register(server);
        Content.register(server);
        Products.register(server);
        Hotels.register(server);
        HotelOrders.register(server);
        Profiles.register(server);
        Itinerary.register(server);
        Places.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/" */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Answers requests whose path starts with path (the longest registered path wins). */
    public void register(String path, Endpoint endpoint) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request(Server.this, exchange);
                try {
                    endpoint.handle(request);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    request.error(500, String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** The data file name + ".json" beside this file, read once per server (changes stay in memory). */
    public synchronized JSONObject data(String name) {
        JSONObject object = data.get(name);
        if (object == null) {
            try {
                byte[] bytes = Files.readAllBytes(new File(DIR, name + ".json").toPath());
                object = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("no data file " + name + ".json", e);
            }
            data.put(name, object);
        }
        return object;
    }

    /** Opens a session for the account and gives its token. */
    public synchronized String signIn(JSONObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        return token;
    }

    synchronized JSONObject account(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized boolean signOut(String token) {
        return sessions.remove(token) != null;
    }
}
