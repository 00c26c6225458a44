package com.oblarel.thailand.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblarel.thailand.util.PathUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private HttpServer server;
    private final byte[] body = new byte[20000];
    private final List<String> events = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void run(String path) throws Exception {
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + path, new DownloadTaskListener() {
            public void onStart() { events.add("start"); }
            public void onComplete(DownloadTask task) { events.add("complete " + task.getProgress()); }
            public void onProgress(DownloadTask task) { }
            public void onError(int errorCode) { events.add("error " + errorCode); }
        });
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadWritesTheFixedFileAndCompletes() throws Exception {
        run("/pack");
        assertEquals("[start, complete 100]", events.toString());
        assertArrayEquals(body, Files.readAllBytes(PathUtility.getFile("vacation.db.gzip").toPath()));
    }

    @Test
    public void unsuccessfulAnswerEndsInErrorNotCompletion() throws Exception {
        run("/missing");
        assertEquals("[start, error 2]", events.toString());
    }

    @Test(expected = MalformedURLException.class)
    public void malformedUrlIsRefused() throws Exception {
        new DownloadTask(RuntimeEnvironment.getApplication(), "not a url", null);
    }
}
