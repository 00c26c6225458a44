/*
 * Runs DownloadTask against a JDK HttpServer on loopback with four endpoints: a sized body, a
 * chunked body, a body paused halfway and a 404. Each test builds a task whose listener appends
 * start, complete and error events to a list. It runs the task and drains the main looper so the
 * callbacks land, then checks the events and the file written to vacation.db.gzip. The two latches
 * let the cancel test act while the slow endpoint is blocked mid-body.
 */
package com.oblarel.thailand.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.util.PathUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private HttpServer server;
    /**
     * Filled as i cast to byte, so the content repeats 0 to 255; any truncation or reordering
     * fails the array comparison.
     */
    private final byte[] body = new byte[20000];
    private final List<String> events = new ArrayList<String>();
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch released = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // Port 0 lets the system pick a free port, which task() reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.createContext("/unsized", exchange -> {
            // A length of 0 makes the JDK server send a chunked reply with no Content-Length,
            // which the task treats as error 3.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            requested.countDown();
            exchange.sendResponseHeaders(200, body.length);
            // The first 8192 bytes are flushed, then the handler blocks for up to 10 seconds until
            // released is counted down, so the client has data but no end of body.
            exchange.getResponseBody().write(body, 0, 8192);
            exchange.getResponseBody().flush();
            try {
                released.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseBody().write(body, 8192, body.length - 8192);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 means no body is sent.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadTask task(String path) throws Exception {
        return new DownloadTask(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + path, new DownloadTaskListener() {
            public void onStart() { events.add("start"); }
            public void onComplete(DownloadTask task) { events.add("complete " + task.getProgress()); }
            public void onProgress(DownloadTask task) { }
            public void onError(int errorCode) { events.add("error " + errorCode); }
        });
    }

    private void run(String path) throws Exception {
        DownloadTask task = task(path);
        task.execute();
        // get blocks until the background work returns; the callbacks are posted to the main
        // looper, and idle runs them before the assertions.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadWritesTheFixedFileAndCompletes() throws Exception {
        run("/pack");
        // Completion reports progress 100 only after the whole 20000-byte body has been written.
        assertEquals("[start, complete 100]", events.toString());
        assertArrayEquals(body, Files.readAllBytes(PathUtility.getFile("vacation.db.gzip").toPath()));
    }

    @Test
    public void unsuccessfulAnswerEndsInErrorNotCompletion() throws Exception {
        run("/missing");
        assertEquals("[start, error 2]", events.toString());
    }

    @Test
    public void answerWithoutALengthEndsInErrorOnly() throws Exception {
        run("/unsized");
        assertEquals("[start, error 3]", events.toString());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        final DownloadTask task = task("/slow");
        task.execute();
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        // cancel(false) does not interrupt the thread; releasing the server afterwards lets the
        // task finish, and the file holds fewer than 20000 bytes.
        task.cancel(false);
        released.countDown();
        TestServer.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(PathUtility.getFile("vacation.db.gzip").length() < body.length);
    }

    @Test(expected = MalformedURLException.class)
    public void malformedUrlIsRefused() throws Exception {
        // The constructor parses the URL itself and throws at once, so the null listener is never
        // reached.
        new DownloadTask(RuntimeEnvironment.getApplication(), "not a url", null);
    }
}
