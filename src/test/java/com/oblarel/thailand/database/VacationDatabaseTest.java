/*
 * Robolectric test that drives the app's real content download against the local test server,
 * unpacks the result into the database location and then queries the VacationDatabase singleton.
 * Control runs in a fixed order: DownloadTask fetches the file, the listener flips a flag that the
 * test waits on, and the server is stopped. The gzip is then decompressed onto
 * VacationDatabase.DATABASE_FILE, and only after that is getInstance called and are the city,
 * itinerary, route and POI queries checked.
 */
package com.oblarel.thailand.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.DestinationItinerary;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.data.Route;
import com.oblarel.thailand.download.DownloadTask;
import com.oblarel.thailand.download.DownloadTaskListener;
import com.oblarel.thailand.util.PathUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class VacationDatabaseTest {

    /** Downloads the server's content database as the app does, then answers the four queries. */
    @Test
    public void downloadedContentDatabaseAnswersItsQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Server server = TestServer.start();
        try {
            final boolean[] done = new boolean[1];
            // The anonymous listener cannot assign a captured local, so completion is recorded in
            // a one-element array; onError leaves the flag unset.
            new DownloadTask(app, "http://api.example/download_database/?db_version=1", new DownloadTaskListener() {
                public void onStart() { }
                public void onComplete(DownloadTask task) { done[0] = true; }
                public void onProgress(DownloadTask task) { }
                public void onError(int errorCode) { }
            }).execute();
            TestServer.await(() -> done[0]);
        } finally {
            // Stopping in finally frees the server even when the download or the wait throws.
            TestServer.stop(server);
        }
        // DownloadTask writes its body to vacation.db.gzip. The file has to be unpacked onto
        // DATABASE_FILE before getInstance below opens the database, or the queries would run
        // against an absent or stale file.
        InputStream in = new GZIPInputStream(new FileInputStream(PathUtility.getFile("vacation.db.gzip")));
        OutputStream out = new FileOutputStream(VacationDatabase.DATABASE_FILE);
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; each pass copies exactly the n
        // bytes just read.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        out.close();

        VacationDatabase db = VacationDatabase.getInstance(app);
        List<DestinationCity> guideCities = db.getDestinationCities(1);
        assertEquals(3, guideCities.size());
        assertEquals("曼谷", guideCities.get(0).name);
        assertEquals(1, guideCities.get(0).destinationId);
        // The argument selects a group of cities: in group 2 the third entry carries destination
        // id 10.
        assertEquals(10, db.getDestinationCities(2).get(2).destinationId);

        List<DestinationItinerary> days = db.getDestinationItineraries(1);
        assertEquals(2, days.size());
        assertEquals(4, days.get(0).imageUrls.size());

        List<Route> routes = db.getRoutes(1);
        assertEquals(2, routes.size());
        assertEquals("[寺庙, 夜市, 购物]", routes.get(0).tags.toString());
        assertEquals(4, routes.get(0).thumbs.size());
        // An id with no routes yields an empty list, not null.
        assertTrue(db.getRoutes(99).isEmpty());

        NetPoi hotel = db.getPoi(1004);
        assertEquals("hotel", hotel.timeType);
        assertTrue(hotel.canBook);
        assertEquals(4, hotel.stars);
        // A POI id with no data still returns an object: netId is filled from the argument, name
        // stays null and canBook false.
        NetPoi unknown = db.getPoi(5);
        assertEquals(5, unknown.netId);
        assertNull(unknown.name);
        assertFalse(unknown.canBook);
    }
}
