/*
 * Downloads a gzip-compressed content database from a test server and writes it, decompressed, to
 * the app's database file, so UI tests start with content already in place. The server URL system
 * property is read before the server starts and written back afterwards.
 */
package com.oblarel.thailand.ui;

import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.database.VacationDatabase;
import com.oblarel.thailand.http.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import server.Server;

/**
 * Puts the server replacement's content database in place, as a finished download leaves it; a
 * server that the test already runs stays the one the app talks to.
 */
final class ContentDatabase {

    private ContentDatabase() {
    }

    /**
     * Copies the decompressed stream in 8192-byte chunks until read returns 0 or less. The finally
     * block stops the server even when the request or copy throws, and restores the URL property
     * only if one was set before.
     */
    static void install() throws Exception {
        String previous = System.getProperty(OkHttpClientManager.SERVER_URL_PROPERTY);
        Server server = TestServer.start();
        try {
            InputStream in = new GZIPInputStream(OkHttpClientManager.getInstance().newCall(
                    new Request.Builder().url("http://api.example/download_database/").build())
                    .execute().body().byteStream());
            OutputStream out = new FileOutputStream(VacationDatabase.DATABASE_FILE);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } finally {
            TestServer.stop(server);
            if (previous != null) {
                System.setProperty(OkHttpClientManager.SERVER_URL_PROPERTY, previous);
            }
        }
    }
}
