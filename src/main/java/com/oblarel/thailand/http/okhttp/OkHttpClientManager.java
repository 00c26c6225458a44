/*
 * Holds the single OkHttpClient that all requests share, and rewrites each request's target on the
 * way out. Its interceptor passes every request through toServer, which swaps in the scheme, host
 * and port of getServerUrl when the host is one of SERVER_HOSTS. newCall records request tags in a
 * weak set, so cancelAllRequests can cancel every tagged call without keeping finished tags alive.
 */
package com.oblarel.thailand.http.okhttp;

import android.content.Context;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ThailandApplication;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide OkHttp client. Requests for the server hosts that the code names are sent to the
 * server of the one base-URL setting: the string resource server_base_url, or the system property
 * "thailand.server.url" when it is set.
 */
public class OkHttpClientManager {

    public static final String SERVER_URL_PROPERTY = "thailand.server.url";
    /** The hosts of the app's server as the code writes them. */
    static final List<String> SERVER_HOSTS = Arrays.asList("api.example", "app.example");

    private static OkHttpClientManager instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Weak keys let the tags of finished work be collected. The synchronized wrapper still needs
     * manual locking while it is iterated.
     */
    private final Set<Object> tags = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    private OkHttpClientManager() {
        // A connection may take up to 15 seconds and each read up to 30.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The base URL is looked up for each request, so a changed property applies from
                // the next call.
                return chain.proceed(toServer(chain.request()));
            }
        });
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** A call on the shared client; its tag is remembered for cancelAllRequests. */
    public Call newCall(Request request) {
        // Calls made directly on getClient(), or made without a tag, are not recorded, so
        // cancelAllRequests does not reach them.
        if (request.tag() != null) {
            tags.add(request.tag());
        }
        return client.newCall(request);
    }

    public void cancel(Object tag) {
        client.cancel(tag);
    }

    public void cancelAllRequests() {
        List<Object> live;
        // Copies the set under its lock, then cancels outside the lock so that cancelling does not
        // hold it.
        synchronized (tags) {
            live = new ArrayList<Object>(tags);
        }
        for (Object tag : live) {
            client.cancel(tag);
        }
    }

    /** The server's base URL ("http://host[:port]/"). */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        // An empty property counts as unset.
        if (url == null || url.length() == 0) {
            Context context = ThailandApplication.getInstance();
            url = context.getString(R.string.server_base_url);
        }
        return url;
    }

    static Request toServer(Request request) {
        HttpUrl url = request.httpUrl();
        if (!SERVER_HOSTS.contains(url.host())) {
            return request;
        }
        // The base URL must parse as an http or https URL. Only its scheme, host and port are
        // used, and path and query come from the request, so any path in the base URL is dropped.
        // For example, an https request to api.example for orders/, with a base of http on port
        // 8000 of host h, goes over http to h:8000 with the path orders/ unchanged.
        HttpUrl server = HttpUrl.parse(getServerUrl());
        HttpUrl target = url.newBuilder().scheme(server.scheme()).host(server.host())
                .port(server.port()).build();
        return request.newBuilder().url(target).build();
    }
}
