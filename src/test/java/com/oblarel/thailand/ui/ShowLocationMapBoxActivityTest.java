/*
 * Runs the same scenario as ShowLocationMapActivityTest on ShowLocationMapBoxActivity, reusing its
 * poi(), fix and DIRECTIONS. It checks the title and that both the marker point and the map centre
 * are the place's coordinates. It drives the item overlay's tap listener directly, then checks the
 * info window, the directions link, and the icon for a type without one.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetPoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowLocationMapBoxActivityTest {

    @Test
    public void placeShowsAsMarkerWithInfoWindowAndDirections() {
        NetPoi poi = ShowLocationMapActivityTest.poi();
        // This is a type for which the info window shows an icon, unlike type 0, which is set at
        // the end of the test.
        poi.type = 5;
        ShowLocationMapBoxActivity activity = Robolectric.buildActivity(ShowLocationMapBoxActivity.class, new Intent().putExtra("poi", poi)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wat Arun", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

        MapView map = (MapView) activity.findViewById(R.id.map);
        // The place's marker is read as the first item of the first itemized overlay.
        Marker marker = map.getItemizedOverlays().get(0).getItem(0);
        assertEquals(13.7437, marker.getPoint().getLatitude(), 1e-6);
        assertEquals(100.4888, marker.getPoint().getLongitude(), 1e-6);
        // The map centre is checked with a looser tolerance than the marker point.
        assertEquals(13.7437, map.getCenter().getLatitude(), 1e-4);
        assertEquals(100.4888, map.getCenter().getLongitude(), 1e-4);

        // a tap on the marker reaches the screen through its item overlay (drawing, which would
        // fetch tiles, is what places markers for hit tests)
        activity.itemListener.onItemSingleTapUp(0, marker);
        // The info title view exists only once the info window has been shown.
        TextView title = (TextView) activity.findViewById(R.id.txt_info_title);
        assertNotNull(title);
        assertEquals("Wat Arun", title.getText().toString());
        assertNotNull(activity.findViewById(R.id.img_info_icon).getBackground());

        ShowLocationMapActivityTest.locatedWithMapsApp();
        activity.findViewById(R.id.txt_direction).performClick();
        assertEquals(ShowLocationMapActivityTest.DIRECTIONS, shadowOf(activity).getNextStartedActivity().getDataString());

        // a place type without an icon leaves the icon empty
        activity.poi.type = 0;
        // The window is rebuilt for the changed type so that the icon check applies to type 0.
        activity.showInfoWindow(marker);
        assertNull(activity.findViewById(R.id.img_info_icon).getBackground());
    }
}
