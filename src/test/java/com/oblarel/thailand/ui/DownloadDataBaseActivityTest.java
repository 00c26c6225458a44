/*
 * Checks the database download screen. It shows a dialog and starts DownloadDateBaseService, then
 * on completion either installs the new database or closes the dialog and shows not_network. The
 * helper starts the service itself, because Robolectric only records started services, and waits
 * for the activity to finish. The second test writes a short file and broadcasts completion
 * directly, without a server.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.database.VacationDatabase;
import com.oblarel.thailand.service.DownloadDateBaseService;
import com.oblarel.thailand.util.PathUtility;
import com.oblarel.thailand.util.PrefUtils;
import com.oblarel.thailand.util.ThailandUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class DownloadDataBaseActivityTest {

    /** Starts the screen for the version and runs the download service it asks for. */
    private Activity download(String version) throws Exception {
        // The version goes in key_net_version. In the first test "1" downloads successfully and
        // "9" fails.
        Intent intent = new Intent().putExtra("key_net_version", version);
        final Activity activity = Robolectric.buildActivity(DownloadDataBaseActivity.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadDateBaseService.class.getName(), service.getComponent().getClassName());
        // The service is built from the intent the activity started, then receives one start
        // command with flags 0 and start id 1.
        Robolectric.buildService(DownloadDateBaseService.class, service).create().startCommand(0, 1);
        TestServer.await(() -> activity.isFinishing());
        return activity;
    }

    @Test
    public void replacesTheContentDatabaseAndAFailedDownloadClosesTheDialog() throws Exception {
        Server server = TestServer.start();
        try {
            // Deleting the file first means the three-city check below can only pass if this
            // download wrote the database.
            new File(VacationDatabase.DATABASE_FILE).delete();
            download("1");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // On success, the stored database version becomes the requested "1", and destination 1
            // has three cities.
            assertEquals("1", PrefUtils.getDatabaseVersion(RuntimeEnvironment.getApplication()));
            assertEquals(3, VacationDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .getDestinationCities(1).size());

            // The second download fails. The dialog still closes, and the not_network toast
            // explains the failure.
            download("9");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_network),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            TestServer.stop(server);
        }
    }

    @Test
    public void aTruncatedDownloadSaysSo() throws Exception {
        Activity activity = Robolectric.buildActivity(DownloadDataBaseActivity.class,
                new Intent().putExtra("key_net_version", "2")).setup().get();
        // Only four bytes are written to vacation.db.gzip, so the activity's completion handling
        // has to cope with data that ends early.
        ThailandUtility.copy(new ByteArrayInputStream(new byte[]{31, -117, 8, 0}), PathUtility.getFile("vacation.db.gzip"));
        activity.sendBroadcast(new Intent(DownloadDateBaseService.ACTION_COMPLETE));
        // Idling the main looper delivers the ACTION_COMPLETE broadcast to the activity's receiver
        // before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
    }
}
