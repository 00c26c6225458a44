/*
 * Checks the city picker's three modes, chosen by the key_type extra. Each mode returns its result
 * in the shape its caller reads: type 1 returns a list after confirming, while types 2 and 3
 * return a single parcelable on one tap. One server serves all three modes. It is then stopped, so
 * a fourth launch must end in the network-error toast.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.DestinationCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class AddDestinationCityActivityTest {

    /**
     * The list becomes visible only once the cities have loaded, so start() returns an activity
     * whose list can already be clicked.
     */
    private AddDestinationCityActivity start(Intent intent) throws Exception {
        AddDestinationCityActivity activity = Robolectric.buildActivity(AddDestinationCityActivity.class, intent).setup().get();
        final ListView list = activity.listView;
        TestServer.await(() -> list.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void eachModeGivesBackWhatItsCallerReads() throws Exception {
        Server server = TestServer.start();
        try {
            // several cities of a country
            AddDestinationCityActivity several = start(new Intent().putExtra("key_type", 1).putExtra("key_country_id", 1L));
            // Rows 1 and 3 are ticked, then the right header button confirms. The result keeps
            // list order: Bangkok, then Phuket with type 3.
            shadowOf(several.listView).performItemClick(1);
            shadowOf(several.listView).performItemClick(3);
            several.findViewById(R.id.header_view_right).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(several).getResultCode());
            List<DestinationCity> cities = shadowOf(several).getResultIntent().getParcelableArrayListExtra("destination_city");
            assertEquals(2, cities.size());
            assertEquals("Bangkok", cities.get(0).name);
            assertEquals("Phuket", cities.get(1).name);
            assertEquals(3, cities.get(1).type);

            // the departure city, the current one checked
            AddDestinationCityActivity departure = start(new Intent().putExtra("key_type", 2).putExtra("key_city_name", "shanghai"));
            // Measuring and laying out by hand creates the list's child rows; without this,
            // getChildAt(1) would be null. The check mark appears on the row of the city passed as
            // key_city_name.
            departure.listView.measure(0, 0);
            departure.listView.layout(0, 0, 1000, 2000);
            assertEquals(View.VISIBLE, departure.listView.getChildAt(1).findViewById(R.id.button_destination_city).getVisibility());
            // In departure mode a tap returns at once with no confirm step: row 0 is Beijing,
            // destination id 101.
            shadowOf(departure.listView).performItemClick(0);
            DestinationCity city = shadowOf(departure).getResultIntent().getParcelableExtra("destination_city");
            assertEquals("Beijing", city.name);
            assertEquals(101, city.destinationId);

            // one destination city
            AddDestinationCityActivity destination = start(new Intent().putExtra("key_type", 3));
            shadowOf(destination.listView).performItemClick(2);
            city = shadowOf(destination).getResultIntent().getParcelableExtra("destination_city");
            assertEquals("Phuket", city.name);
        } finally {
            TestServer.stop(server);
        }

        // The server is down now. The failure arrives asynchronously, so the test waits for the
        // toast rather than asserting right away.
        Robolectric.buildActivity(AddDestinationCityActivity.class, new Intent().putExtra("key_type", 3)).setup();
        final String message = RuntimeEnvironment.getApplication().getString(R.string.network_error);
        TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
