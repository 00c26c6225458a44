/*
 * Checks a country's city list against the test server. Five cities load, and a row that is reused
 * for another city and then given back shows its images again. The plan button warns until a city
 * is chosen, and the chosen cities are passed on to the recommendation screen. After the server
 * stops, starting the screen again ends in a "cannot link server" toast.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.NetCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class DestinationCityListActivityTest {

    /**
     * The activity reads the country from the key_country extra at creation, here Thailand with
     * countryNetId 1.
     */
    private DestinationCityListActivity start() {
        NetCountry country = new NetCountry();
        country.countryNetId = 1;
        country.name = "Thailand";
        Intent intent = new Intent().putExtra("key_country", country);
        return Robolectric.buildActivity(DestinationCityListActivity.class, intent).setup().get();
    }

    @Test
    public void togglesCitiesAndStartsPlanningWithTheChosenOnes() throws Exception {
        Server server = TestServer.start();
        try {
            final DestinationCityListActivity activity = start();
            final ListView list = (ListView) activity.findViewById(R.id.lv_city);
            TestServer.await(() -> list.getVisibility() == View.VISIBLE);
            assertEquals(5, list.getCount());
            // Bangkok's row, taken by a city without images and given back, shows its image again
            View row = activity.adapter.getView(0, null, list);
            // Row reuse is traced as 0, then 1, then back to 0. Position 1 hides thumb1, and the
            // assertion checks that position 0 makes it visible again.
            activity.adapter.getView(1, row, list);
            assertEquals(View.VISIBLE, activity.adapter.getView(0, row, list).findViewById(R.id.thumb1).getVisibility());

            // Pressed before any city is selected, which produces the should_select_city toast.
            activity.findViewById(R.id.btn_plan_tip).performClick();
            assertEquals(activity.getString(R.string.should_select_city), ShadowToast.getTextOfLatestToast());

            // Taps go 2, then 1, then 1 again. The second tap on 1 deselects it, which leaves only
            // position 2 (Chiang Mai) in the list that is sent.
            shadowOf(list).performItemClick(2);
            shadowOf(list).performItemClick(1);
            shadowOf(list).performItemClick(1);
            assertEquals(View.GONE, activity.findViewById(R.id.btn_plan_tip).getVisibility());
            activity.findViewById(R.id.btn_plan_next).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(RecommendCityActivity.class.getName(), next.getComponent().getClassName());
            // Mode 3 is sent to RecommendCityActivity, and the single city carries a dayCount of
            // 3.
            assertEquals(3, next.getIntExtra("mode", 0));
            List<?> cities = (List<?>) next.getSerializableExtra("citys");
            assertEquals(1, cities.size());
            assertEquals("Chiang Mai", ((DestinationCity) cities.get(0)).name);
            assertEquals(3, ((DestinationCity) cities.get(0)).dayCount);
        } finally {
            TestServer.stop(server);
        }

        // This runs after the server is stopped. The failed load shows only as a toast, which is
        // why the returned activity is not kept.
        start();
        // The message is resolved before the lambda, so the wait compares against a fixed string.
        final String message = activity();
        TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads cannot_link_server from the application's resources, so no activity instance is
     * needed.
     */
    private static String activity() {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.cannot_link_server);
    }
}
