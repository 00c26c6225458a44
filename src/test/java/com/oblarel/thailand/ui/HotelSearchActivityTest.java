/*
 * Runs two screens against a test server that is started and stopped around each test. On the
 * hotel search screen, typing a keyword fetches suggestions for region 6046393, and the tapped
 * suggestion is returned. On the region screen, regions load and the tapped one is returned along
 * with the region lists.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetThirdRegion;
import com.oblarel.thailand.data.hotelsearch.TagItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class HotelSearchActivityTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    @Test
    public void suggestionsForTypedKeywordAndThePickedOneComesBack() throws Exception {
        // The region id is sent with the search. For "palace" the server answers with two
        // suggestions.
        Intent intent = new Intent().putExtra("key_region_id", 6046393);
        HotelSearchActivity activity = Robolectric.buildActivity(HotelSearchActivity.class, intent).setup().get();
        final HotelSearchInputFragment fragment = activity.inputFragment;

        activity.searchText.setText("palace");
        // Suggestions arrive from a request, so the test waits for the adapter count rather than
        // asserting at once.
        TestServer.await(() -> fragment.adapter.getCount() == 2);
        assertEquals("Riverside Palace Hotel", ((TagItem) fragment.adapter.getItem(0)).nameCn);
        assertEquals(2, ((TagItem) fragment.adapter.getItem(1)).type);

        // an empty keyword clears the suggestions
        activity.searchText.setText(" ");
        // This is asserted without waiting: a keyword of only a space clears the adapter straight
        // away, with no request.
        assertEquals(0, fragment.adapter.getCount());

        activity.searchText.setText("palace");
        TestServer.await(() -> fragment.adapter.getCount() == 2);
        ListView list = (ListView) activity.findViewById(R.id.lv_hotel_search_input_result);
        // performItemClick is called with no view and position 1, which selects the second
        // suggestion, "Grand Palace" with type 2.
        list.performItemClick(null, 1, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TagItem tag = shadowOf(activity).getResultIntent().getParcelableExtra("key_tagitem");
        assertEquals("Grand Palace", tag.nameCn);
        assertEquals(2, tag.type);
    }

    @Test
    public void regionScreenLoadsRegionsAndGivesBackThePickedOne() throws Exception {
        // The screen is given an empty hot-cities list. The result carries two hot cities, so the
        // returned list is not the one passed in.
        Intent intent = new Intent().putParcelableArrayListExtra("key_hot_cities", new ArrayList<NetThirdRegion>());
        final BookHotelRegionActivity activity = Robolectric.buildActivity(BookHotelRegionActivity.class, intent).setup().get();
        TestServer.await(() -> activity.regionList.getAdapter() != null);
        assertEquals(4, activity.regionList.getCount());

        // Position 1 is the region with id 6046401. The result also returns all four loaded
        // regions as key_cities.
        activity.regionList.performItemClick(null, 1, 0);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(6046401, ((NetThirdRegion) result.getParcelableExtra("key_hotel_region")).regionId);
        assertEquals(4, result.getParcelableArrayListExtra("key_cities").size());
        assertEquals(2, result.getParcelableArrayListExtra("key_hot_cities").size());
    }
}
