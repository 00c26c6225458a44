/*
 * Checks the itinerary options screen for a city and a day count, with a test server started
 * before and stopped after each test. The test installs the content database and waits for the
 * list: a header, two itineraries and a footer. It checks that a row reused for an itinerary with
 * an empty image URL drops the previous bitmap. It then checks that tapping an itinerary or the
 * footer starts the day screen with mode 2 or 1.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.DestinationItinerary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class DestinationOptionsActivityTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        // Runs before the activity is built, so the server is already up when
        // ContentDatabase.install starts its own and later restores the URL property.
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    @Test
    public void choosingAnItineraryOrCustomisingOpensTheDayScreen() throws Exception {
        ContentDatabase.install();
        DestinationCity city = new DestinationCity();
        city.destinationId = 1;
        city.name = "Bangkok";
        // The cast picks the Parcelable overload of putExtra, so the activity reads the city as a
        // Parcelable.
        Intent intent = new Intent().putExtra("destination_city", (Parcelable) city).putExtra("day", 2);
        final DestinationOptionsActivity activity = Robolectric.buildActivity(DestinationOptionsActivity.class, intent).setup().get();
        TestServer.await(() -> activity.listView.getVisibility() == View.VISIBLE);
        // header, two itineraries of the city, the customise footer
        assertEquals(4, activity.listView.getCount());

        // a row taken over by an itinerary with an empty image slot no longer shows the other's image
        final String url = ((DestinationItinerary) activity.adapter.itineraries.get(0)).imageUrls.get(0);
        // The test waits until the first itinerary's first image is cached, so row 0 really shows
        // that bitmap before the row is reused.
        TestServer.await(() -> activity.imageStorage.isCached(url));
        View row = activity.adapter.getView(0, null, activity.listView);
        ((DestinationItinerary) activity.adapter.itineraries.get(1)).imageUrls.set(0, "");
        ImageView slot = (ImageView) activity.adapter.getView(1, row, activity.listView).findViewById(R.id.imageview_item1);
        // assertNotSame compares object identity: the slot must not still hold the cached bitmap
        // from itinerary 0.
        assertNotSame(activity.imageStorage.getBitmap(url), ((BitmapDrawable) slot.getDrawable()).getBitmap());

        // Position 2 is the second itinerary after the header. It has id 102 and leads to self
        // mode 2.
        shadowOf(activity.listView).performItemClick(2);
        Intent day = shadowOf(activity).getNextStartedActivity();
        // no Play services here: the Mapbox screen
        assertEquals(ItineraryByDayMapBoxActivity.class.getName(), day.getComponent().getClassName());
        // The options activity stores itself in a static field of the day screen before starting
        // it, and the test checks that exact instance.
        assertSame(activity, ItineraryByDayMapBoxActivity.destinationOptionsActivity);
        assertEquals(2, day.getIntExtra("key_self_mode", 0));
        assertEquals(102, ((DestinationItinerary) day.getParcelableExtra("destination_itinerary")).id);
        assertEquals(2, day.getIntExtra("day", 0));

        // Position 3 is the customise footer, which starts the day screen with self mode 1.
        shadowOf(activity.listView).performItemClick(3);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("key_self_mode", 0));
    }
}
