package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.DestinationItinerary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DestinationOptionsActivityTest {

    @Test
    public void choosingAnItineraryOrCustomisingOpensTheDayScreen() throws Exception {
        ContentDatabase.install();
        DestinationCity city = new DestinationCity();
        city.destinationId = 1;
        city.name = "Bangkok";
        Intent intent = new Intent().putExtra("destination_city", (Parcelable) city).putExtra("day", 2);
        final DestinationOptionsActivity activity = Robolectric.buildActivity(DestinationOptionsActivity.class, intent).setup().get();
        TestServer.await(() -> activity.listView.getVisibility() == View.VISIBLE);
        // header, two itineraries of the city, the customise footer
        assertEquals(4, activity.listView.getCount());

        shadowOf(activity.listView).performItemClick(2);
        Intent day = shadowOf(activity).getNextStartedActivity();
        // no Play services here: the Mapbox screen
        assertEquals(ItineraryByDayMapBoxActivity.class.getName(), day.getComponent().getClassName());
        assertSame(activity, ItineraryByDayMapBoxActivity.destinationOptionsActivity);
        assertEquals(2, day.getIntExtra("key_self_mode", 0));
        assertEquals(102, ((DestinationItinerary) day.getParcelableExtra("destination_itinerary")).id);
        assertEquals(2, day.getIntExtra("day", 0));

        shadowOf(activity.listView).performItemClick(3);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("key_self_mode", 0));
    }
}
