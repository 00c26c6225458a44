/*
 * Test helpers around the local server. start publishes the server's URL as a system property.
 * await drives Robolectric's main looper until a condition holds. signIn logs the stored account
 * in through NetUserManager and stores the answer in UserCenter.
 */
package com.oblarel.thailand;

import android.content.Context;

import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetUserManager;
import com.oblarel.thailand.http.okhttp.OkHttpClientManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.Server;

/**
 * Starts the server replacement (stubs/test/server) on 127.0.0.1 and points the app's base-URL
 * setting at it; waits for answers that come back on the main thread.
 */
public final class TestServer {

    private TestServer() {
    }

    public static Server start() throws IOException {
        Server server = Server.start();
        // Start calls this before building the launcher, so the property is already set when the
        // app starts up.
        System.setProperty(OkHttpClientManager.SERVER_URL_PROPERTY, server.url());
        return server;
    }

    public static void stop(Server server) {
        server.stop();
    }

    /** Runs the main looper until done is true (at most 10 s). */
    public static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked before the first wait, so one that already holds returns at
        // once without running the looper.
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                // The AssertionError fails the calling test.
                throw new AssertionError("no answer within 10 s");
            }
            Thread.sleep(10);
            // Answers are delivered on the main looper. Idling it runs those callbacks, and that
            // is what lets done turn true.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Signs the stored account somchai@example.com in, as the sign-in screen does: token and user kept. */
    public static void signIn(Context context) throws Exception {
        // A one-element array lets the anonymous listener hand the body back, because local
        // variables it captures must be effectively final.
        final String[] body = new String[1];
        new NetUserManager(context).login("somchai@example.com", "mango-rice", new HttpTask.EventListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onReturnBytes(byte[] result, int requestId, int statusCode) {
            }

            @Override
            public void onReturnValues(String result, int requestId, int statusCode) {
                body[0] = result;
            }
        }, 1);
        // Any body ends the wait, whatever the status code; the parsed user then becomes the
        // current one in UserCenter.
        await(() -> body[0] != null);
        UserCenter.getInstance(context).createUser(BeanFactory.parseNetUserInfo(body[0]));
    }
}
