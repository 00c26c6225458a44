/*
 * Checks the destination city picker, which reads from the installed content database. For type 2
 * it lists a header row and three cities, shows an image on one row and a tag on another, and
 * returns the tapped city with RESULT_OK.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.DestinationCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DestinationCityActivityTest {

    @Test
    public void listsTheCitiesOfTheTypeAndGivesBackThePickedOne() throws Exception {
        // The database must be in place before the activity is built, because the screen reads its
        // cities from that file.
        ContentDatabase.install();
        Intent intent = new Intent().putExtra("key_type", 2).putExtra("key_city_name", "芭提雅");
        DestinationCityActivity activity = Robolectric.buildActivity(DestinationCityActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_city);
        TestServer.await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.title_activity_destination_city_in),
                ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        // the header row, then the three type-2 cities
        assertEquals(4, list.getAdapter().getCount());
        // Measuring and laying out the list in a 1000 by 2000 box makes it create its child views.
        // Without this step getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View pattaya = list.getChildAt(2);
        assertEquals(View.VISIBLE, pattaya.findViewById(R.id.imageview_item).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.textview_tag_item).getVisibility());

        // The list is not scrolled, so adapter position 2 is the same row as child 2: Pattaya,
        // after the header and the first city.
        shadowOf(list).performItemClick(2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DestinationCity city = shadowOf(activity).getResultIntent().getParcelableExtra("destination_city");
        assertEquals("芭提雅", city.name);
        // The id 4 comes from the installed database, not from the intent.
        assertEquals(4, city.destinationId);
    }
}
