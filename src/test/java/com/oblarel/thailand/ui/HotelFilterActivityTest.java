/*
 * Checks the hotel filter screen. It opens with price 0, sort 0, no stars and the distance sort
 * hidden. The user picks price sort and the second price option, and the top-right icon returns
 * those values with RESULT_OK.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.oblarel.thailand.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HotelFilterActivityTest {

    @Test
    public void chosenSortAndPriceComeBack() {
        Intent intent = new Intent().putExtra("key_hotel_price", 0).putExtra("key_hotel_sort", 0)
                .putExtra("key_hotel_stars", "").putExtra("key_hide_distance_sort", true);
        HotelFilterActivity activity = Robolectric.buildActivity(HotelFilterActivity.class, intent).setup().get();
        // Idling the main looper runs work the activity posted during setup, so the pages' views
        // exist before they are looked up.
        ShadowLooper.idleMainLooper();

        // the sort page shows its own grid, without the distance option
        assertNull(activity.findViewById(R.id.tv_distance_sort));
        assertTrue(activity.findViewById(R.id.tv_default_sort).isSelected());
        activity.findViewById(R.id.tv_price_sort).performClick();
        assertFalse(activity.findViewById(R.id.tv_default_sort).isSelected());

        // This switches to the filter page. Selection moves to its tab, and the price options on
        // that page become clickable.
        activity.findViewById(R.id.tv_filter_stars).performClick();
        assertTrue(activity.findViewById(R.id.tv_filter_stars).isSelected());
        activity.findViewById(R.id.tv_price_option2).performClick();
        activity.findViewById(R.id.icon_right_top).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Price sort comes back as 5 and the second price option as 2. Stars stay an empty string
        // because none were picked.
        assertEquals(5, result.getIntExtra("key_hotel_sort", -1));
        assertEquals(2, result.getIntExtra("key_hotel_price", -1));
        assertEquals("", result.getStringExtra("key_hotel_stars"));
    }
}
