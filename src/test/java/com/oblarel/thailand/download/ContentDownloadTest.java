package com.oblarel.thailand.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.util.PathUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The content database comes from the server replacement through the app's own URL. */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    @Test
    public void downloadsTheGzippedContentDatabase() throws Exception {
        final List<String> events = new ArrayList<String>();
        final List<Long> progress = new ArrayList<Long>();
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(),
                "http://api.example/download_database/?db_version=1", new DownloadTaskListener() {
            public void onStart() { events.add("start"); }
            public void onComplete(DownloadTask t) { events.add("complete"); }
            public void onProgress(DownloadTask t) { progress.add(t.getProgress()); }
            public void onError(int errorCode) { events.add("error " + errorCode); }
        });
        task.execute();
        TestServer.await(() -> events.size() == 2);
        assertEquals("[start, complete]", events.toString());
        assertEquals(100L, (long) progress.get(progress.size() - 1));

        File db = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vacation.db");
        InputStream in = new GZIPInputStream(new FileInputStream(PathUtility.getFile("vacation.db.gzip")));
        OutputStream out = new FileOutputStream(db);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        SQLiteDatabase content = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor tables = content.rawQuery("select count(*) from sqlite_master where type = 'table'", null);
        tables.moveToFirst();
        assertTrue(tables.getInt(0) > 0);
        tables.close();
        content.close();
    }
}
