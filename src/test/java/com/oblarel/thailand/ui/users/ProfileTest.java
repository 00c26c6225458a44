/*
 * Tests UserInfoChooseRegionActivity against the test server. The first test walks the region tree
 * level by level and checks the leaf returned in the result. The second feeds a location fix,
 * waits for the server to name the region, and returns it. It then stops the server and runs the
 * timeout task directly to show the failure text. Each list read idles the main looper first,
 * since the rows arrive by posted work.
 */
package com.oblarel.thailand.ui.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.region.UserRegion;
import com.oblarel.thailand.location.LocationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    /**
     * Builds the activity with the given site id in KEY_SITE_ID; the second test passes null.
     */
    private static UserInfoChooseRegionActivity chooseRegion(String siteId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoChooseRegionActivity.class)
                .putExtra(UserInfoChooseRegionActivity.KEY_SITE_ID, siteId);
        return Robolectric.buildActivity(UserInfoChooseRegionActivity.class, intent).setup().get();
    }

    private static ListView regionList(Activity activity) {
        ShadowLooper.idleMainLooper();
        // The main looper is idled before the list is read, so that rows posted after a load or a
        // tap are present.
        return (ListView) activity.findViewById(R.id.fragment_list);
    }

    private static String rowText(ListView list, int position) {
        // Reads the region name from the adapter's item, not from the row's view.
        return ((UserRegion) list.getAdapter().getItem(position)).name;
    }

    private static void tap(ListView list, int position) {
        // Clicks the row through the ListView with no row view. The looper is idled so the next
        // level or the finish has happened before the caller checks.
        list.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void regionTreeGivesBackTheChosenLeafWithItsFullName() {
        UserInfoChooseRegionActivity activity = chooseRegion("440106");
        ListView list = regionList(activity);
        // With site id "440106" the top level has 4 rows.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("广东省", rowText(list, 0));

        tap(list, 0);
        list = regionList(activity);
        assertEquals("广州市", rowText(list, 0));
        tap(list, 0);
        list = regionList(activity);
        assertEquals("天河区", rowText(list, 0));
        assertEquals("荔湾区", rowText(list, 1));

        // Picking the second row of the third level picks a leaf, which finishes the activity with
        // RESULT_OK.
        tap(list, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserRegion region = shadowOf(activity).getResultIntent()
                .getParcelableExtra(UserInfoChooseRegionActivity.KEY_LOCATION);
        assertEquals("440103", region.code);
        // The full name joins the first-level name and the leaf name with "_", without the middle
        // level 广州市.
        assertEquals("广东省_荔湾区", region.fullName);
    }

    @Test
    public void positionAsksTheServerForItsRegionAndTimeoutShowsTheFailure() throws Exception {
        UserInfoChooseRegionActivity activity = chooseRegion(null);
        TextView text = (TextView) activity.findViewById(R.id.curr_location_text);

        Location fix = new Location("gps");
        fix.setLatitude(22.54);
        fix.setLongitude(114.05);
        LocationCenter.getInstance(activity).onLocationChanged(fix);
        // The fix is sent to LocationCenter, and the test waits until the label shows the server's
        // answer for that position.
        TestServer.await(() -> text.getText().toString().equals("广东省 福田区"));

        // Clicking the current-location row returns that region as the result.
        activity.findViewById(R.id.curr_location).performClick();
        UserRegion region = shadowOf(activity).getResultIntent()
                .getParcelableExtra(UserInfoChooseRegionActivity.KEY_LOCATION);
        assertEquals("440304", region.code);

        // no server: a position already known gets no answer, so only the timeout speaks
        TestServer.stop(server);
        UserInfoChooseRegionActivity waiting = chooseRegion(null);
        // The timeout task is run directly instead of waiting for its delay, and the looper is
        // idled so that its text update lands.
        new UserInfoChooseRegionActivity.LocationTimeoutTask(waiting).run();
        ShadowLooper.idleMainLooper();
        assertEquals(waiting.getString(R.string.location_failed),
                ((TextView) waiting.findViewById(R.id.curr_location_text)).getText().toString());
    }
}
