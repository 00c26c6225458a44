/*
 * Tests ShowLocationMapActivity by passing a NetPoi as the "poi" extra. The test checks the title,
 * that the camera centres the marker's pin, that tapping the pin opens the info window, and that
 * the directions link is built from the current fix. poi(), locatedWithMapsApp() and DIRECTIONS
 * are shared with ShowLocationMapBoxActivityTest, so changing them changes both tests.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.location.LocationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowLocationMapActivityTest {

    /**
     * Its latitude and longitude are the daddr part of DIRECTIONS.
     */
    static NetPoi poi() {
        NetPoi poi = new NetPoi();
        poi.name = "Wat Arun";
        poi.latitude = 13.7437;
        poi.longitude = 100.4888;
        return poi;
    }

    /** A fix arrives, and a maps app answers http links. */
    static void locatedWithMapsApp() {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location("gps");
        fix.setLatitude(13.75);
        fix.setLongitude(100.5);
        // A fix of 13.75, 100.5 becomes the saddr part of DIRECTIONS.
        LocationCenter.getInstance(app).onLocationChanged(fix);
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        // The package manager first learns the activity and then its filter, so that an
        // ACTION_VIEW http intent resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    static final String DIRECTIONS = "http://maps.google.com/maps?saddr=13.75,100.5&daddr=13.7437,100.4888";

    @Test
    public void placeShowsAsMarkerWithInfoWindowAndDirections() {
        Intent intent = new Intent().putExtra("poi", poi());
        ShowLocationMapActivity activity = Robolectric.buildActivity(ShowLocationMapActivity.class, intent).setup().visible().get();
        // Work posted during setup, such as layout and the camera move, runs before anything is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wat Arun", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

        // the camera moved to the marker: its pin stands on the centre of the map
        View map = (View) activity.marker.icon.getParent();
        View pin = activity.marker.icon;
        // The pin's bottom centre must sit on the map's centre, within 1 px. For example, a
        // 480-wide map and a 40-wide pin need x = 220, since 220 + 20 = 240.
        assertEquals(map.getWidth() / 2f, pin.getX() + pin.getWidth() / 2f, 1);
        assertEquals(map.getHeight() / 2f, pin.getY() + pin.getHeight(), 1);

        // The pin is clicked as a view; with no marker listener taking the click, this opens the
        // info window.
        pin.performClick();
        assertEquals("Wat Arun", ((TextView) activity.findViewById(R.id.txt_info_title)).getText().toString());

        // The fix and the maps app are set up only now, before the direction click that reads
        // them.
        locatedWithMapsApp();
        activity.findViewById(R.id.txt_direction).performClick();
        assertEquals(DIRECTIONS, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
