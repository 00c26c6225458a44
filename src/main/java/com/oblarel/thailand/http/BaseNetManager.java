/*
 * Base for classes that call the app's server. Subclasses pass a path, a request id, a listener
 * and name/value pairs to get or post. These build an OkHttp request tagged with this manager's
 * tag, add the stored access token and run it through HttpTask. The token lives in private shared
 * preferences; saveAccessToken in this package writes it, and every request reads it.
 */
package com.oblarel.thailand.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblarel.thailand.http.okhttp.OkHttpClientManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

/**
 * What the request managers share: GET and POST requests to the app's server with the signed-in
 * user's token, tagged so that a screen can cancel its own requests.
 */
public abstract class BaseNetManager {

    /** The app's server as the code names it; the shared client sends it to the base-URL setting. */
    public static final String API_URL = "http://api.example/";

    private static final String PREFS = "net_session";
    private static final String KEY_TOKEN = "access_token";

    protected final Context context;
    protected final Object tag;

    public BaseNetManager(Context context) {
        this(context, null);
    }

    public BaseNetManager(Context context, String tag) {
        // The application context is preferred, so a long-lived manager does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without a tag, the manager itself is the tag, so cancelRequests reaches only this
        // manager's requests. Managers built with the same tag cancel each other's requests.
        this.tag = tag != null ? tag : this;
    }

    /** GET API_URL + path with the given name/value pairs as the query. */
    protected HttpTask get(String path, int requestId, HttpTask.EventListener listener, Object... params) {
        HttpUrl.Builder url = HttpUrl.parse(API_URL + path).newBuilder();
        // Params are read in pairs, and each item goes through String.valueOf. Example: ("page",
        // 2, "size") sends page=2, and the unpaired last item is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.addQueryParameter(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        return send(newRequest().url(url.build()), requestId, listener);
    }

    /** POST API_URL + path with the given name/value pairs as a form. */
    protected HttpTask post(String path, int requestId, HttpTask.EventListener listener, Object... params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.add(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        return send(newRequest().url(API_URL + path).post(form.build()), requestId, listener);
    }

    private Request.Builder newRequest() {
        Request.Builder builder = new Request.Builder().tag(tag);
        String token = getAccessToken(context);
        if (token != null) {
            // No header is sent when no token is stored, so the request goes out without
            // authorization.
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    private HttpTask send(Request.Builder request, int requestId, HttpTask.EventListener listener) {
        return new HttpTask(request.build(), requestId, listener).execute();
    }

    /** Cancels this manager's pending requests; their listeners are not called. */
    public void cancelRequests() {
        OkHttpClientManager.getInstance().cancel(tag);
    }

    public void cancelAll() {
        cancelRequests();
    }

    public void release() {
        cancelRequests();
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    static void saveAccessToken(Context context, String token) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (token == null) {
            editor.remove(KEY_TOKEN);
        } else {
            editor.putString(KEY_TOKEN, token);
        }
        // commit writes to disk before returning.
        editor.commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
