/*
 * Robolectric test of the country list. With a location near Tokyo simulated, the fragment loads
 * countries from the test server and lists the nearest one first. Picking a country stores the
 * choice and opens the main screen. The activity is then restarted with the server stopped: it
 * shows the cached list, and once that cache is cleared it shows an empty adapter and a toast. The
 * two helpers build the activity and wait for the fragment's loading view to close.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetCountry;
import com.oblarel.thailand.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class CountryListFragmentTest {

    /**
     * Robolectric's setup drives the activity through its whole start-up lifecycle, so its
     * fragment exists when this returns.
     */
    private CountryListActivity start() {
        return Robolectric.buildActivity(CountryListActivity.class).setup().get();
    }

    /**
     * The list is filled after a network or cache load, so callers wait here until the loading
     * view is GONE before reading the adapter.
     */
    private CountryListFragment fragment(CountryListActivity activity) throws Exception {
        final CountryListFragment fragment = (CountryListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        TestServer.await(() -> fragment.loadingView.getVisibility() == View.GONE);
        return fragment;
    }

    @Test
    public void nearestCountryFirstThenPickDownloadsItsDataAndOpensTheMainScreenOfflineTheCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The location is reported for the network provider. The assertion that Japan is the first
        // of the two countries depends on this point being near Tokyo.
        Location tokyo = new Location(LocationManager.NETWORK_PROVIDER);
        tokyo.setLatitude(35.6);
        tokyo.setLongitude(139.7);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(tokyo);
        Server server = TestServer.start();
        CountryListActivity activity;
        try {
            activity = start();
            CountryListFragment fragment = fragment(activity);
            assertEquals(2, fragment.adapter.getCount());
            assertEquals("Japan", ((NetCountry) fragment.adapter.items.get(0)).name);

            final ListView list = fragment.listView;
            // a row taken over by a country whose image is still to come shows the default picture
            TestServer.await(() -> fragment.imageStorage.isCached(((NetCountry) fragment.adapter.items.get(0)).imageUrl));
            // A row is built for item 0 once its image is cached, so it holds a real picture. Item
            // 1's URL is then changed so its image cannot be in the cache yet.
            View row = fragment.adapter.getView(0, null, list);
            ((NetCountry) fragment.adapter.items.get(1)).imageUrl += "?thailand";
            // Passing Japan's row as the convertView checks that the adapter replaces the old
            // picture with the default resource instead of keeping it.
            ImageView image = (ImageView) fragment.adapter.getView(1, row, list).findViewById(R.id.country_image);
            assertEquals(R.drawable.bg_default_country_item, shadowOf(image.getDrawable()).getCreatedFromResId());
            // Position 1 is Thailand. The main screen only starts after that country's data has
            // downloaded, so the test waits for the started intent.
            shadowOf(list).performItemClick(1);
            TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            TestServer.stop(server);
        }
        // This is read after the server has stopped. The intent was already recorded by the
        // shadow, so stopping the server does not affect it.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(OblaRelActivity.class.getName(), main.getComponent().getClassName());
        NetCountry picked = main.getParcelableExtra("key_country");
        assertEquals("Thailand", picked.name);
        assertEquals("Thailand", PrefUtils.getCountryName(app));
        // A data version of "1" stored under "thailand" shows that the country's data download
        // completed before the main screen opened.
        assertEquals("1", PrefUtils.getDataVersion(app, "thailand"));

        // offline: the cached list
        CountryListFragment offline = fragment(start());
        // The server is stopped by now, so the two rows can only come from the list saved during
        // the first run.
        assertEquals(View.VISIBLE, offline.listView.getVisibility());
        assertEquals(2, offline.adapter.getCount());

        // offline without a cache: the message
        PrefUtils.saveCountryList(app, null);
        // With the saved list set to null, the adapter's items stay null and the no-network toast
        // is the only output.
        CountryListFragment none = fragment(start());
        assertNull(none.adapter.items);
        assertEquals(app.getString(R.string.no_available_networking), ShadowToast.getTextOfLatestToast());
    }
}
