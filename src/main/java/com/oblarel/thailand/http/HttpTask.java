/*
 * Wraps one OkHttp call. execute reports onStart on the calling thread and enqueues the request on
 * the shared client. The client's callbacks all funnel into deliver, which posts the result to the
 * main looper. Only onReturnValues receives results, and non-2xx answers arrive there too with
 * their body and code, so listeners must check the status.
 */
package com.oblarel.thailand.http;

import android.os.Handler;
import android.os.Looper;

import com.oblarel.thailand.http.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Runs one request on the shared client off the main thread and hands the answer to its listener
 * on the main thread: the body and the HTTP status, or status 0 when no connection was made.
 */
public class HttpTask implements Callback {

    public interface EventListener {
        void onStart(int requestId);

        void onReturnBytes(byte[] result, int requestId, int statusCode);

        void onReturnValues(String result, int requestId, int statusCode);
    }

    private final Request request;
    private final int requestId;
    private final EventListener listener;
    /**
     * The handler is bound to the main looper, so results reach the listener on the UI thread no
     * matter which thread created the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Call call;

    public HttpTask(Request request, int requestId, EventListener listener) {
        this.request = request;
        this.requestId = requestId;
        this.listener = listener;
    }

    public HttpTask execute() {
        if (listener != null) {
            listener.onStart(requestId);
        }
        // call is assigned before enqueue, so deliver always finds it set. This means execute must
        // run before any result can arrive.
        call = OkHttpClientManager.getInstance().newCall(request);
        call.enqueue(this);
        return this;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        deliver(null, 0);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        String body;
        try {
            // Reading the body can fail after the headers have arrived, and that failure is
            // reported like a connection failure, with status 0.
            body = response.body().string();
        } catch (IOException e) {
            deliver(null, 0);
            return;
        }
        deliver(body, response.code());
    }

    private void deliver(final String body, final int statusCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // a cancelled request calls no one back: its screen has let it go
                if (listener != null && !call.isCanceled()) {
                    listener.onReturnValues(body, requestId, statusCode);
                }
            }
        });
    }
}
