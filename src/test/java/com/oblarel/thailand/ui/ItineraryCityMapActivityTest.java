/*
 * Opens the itinerary city map with cities passed in the intent and inspects its Mapbox MapView.
 * Labels are counted as TextView children whose text is a city name, and the overlays must include
 * a CityLineOverlay. The camera must either fit every city or centre a single city at zoom 10.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.oblarel.thailand.R;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.map.CityLineOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ItineraryCityMapActivityTest {

    private static DestinationCity city(long id, String name, double lat, double lng) {
        DestinationCity city = new DestinationCity();
        city.destinationId = id;
        city.name = name;
        city.latitude = lat;
        city.longitude = lng;
        return city;
    }

    /**
     * visible() attaches the activity's window so the map gets a size. Idling the main looper then
     * runs posted work, such as adding labels and moving the camera, before the title is checked.
     */
    private static MapView open(DestinationCity... cities) {
        Intent intent = new Intent().putParcelableArrayListExtra("citys", new ArrayList<DestinationCity>(java.util.Arrays.asList(cities)));
        ItineraryCityMapActivity activity = Robolectric.buildActivity(ItineraryCityMapActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.view_track), ((TextView) activity.findViewById(R.id.tv_my_trip_activity_title)).getText().toString());
        return activity.mapView;
    }

    /**
     * Only the map's direct children are searched. A label nested deeper inside another view would
     * not be counted.
     */
    private static int labels(MapView map, String name) {
        int count = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void citiesGetOneLabelEachTheLineAndTheMapFitsThem() {
        DestinationCity bangkok = city(1, "Bangkok", 13.75, 100.50);
        // Bangkok is passed twice with id 1 and the same name, yet exactly one Bangkok label is
        // expected, so the duplicate must not add a second label.
        MapView map = open(bangkok, city(2, "Chiang Mai", 18.79, 98.98), city(1, "Bangkok", 13.75, 100.50));
        assertEquals(1, labels(map, "Bangkok"));
        assertEquals(1, labels(map, "Chiang Mai"));
        boolean line = false;
        for (Overlay overlay : map.getOverlays()) {
            // The |= keeps the flag true once any overlay is a CityLineOverlay, wherever it sits
            // in the list.
            line |= overlay instanceof CityLineOverlay;
        }
        assertTrue(line);
        BoundingBox shown = map.getBoundingBox();
        assertTrue(shown.contains(new LatLng(13.75, 100.50)));
        assertTrue(shown.contains(new LatLng(18.79, 98.98)));
        // The bounds must contain both cities, and a zoom level above 5 is also required alongside
        // that.
        assertTrue(map.getZoomLevel() > 5);
    }

    @Test
    public void oneCityIsCentredAtZoomTen() {
        MapView map = open(city(3, "Phuket", 7.88, 98.39));
        assertEquals(1, labels(map, "Phuket"));
        // With one city there are no bounds to fit. The map must be centred on Phuket at zoom 10,
        // each value within 0.01.
        assertEquals(10, map.getZoomLevel(), 0.01);
        assertEquals(7.88, map.getCenter().getLatitude(), 0.01);
        assertEquals(98.39, map.getCenter().getLongitude(), 0.01);
    }
}
