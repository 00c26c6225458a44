/*
 * Tests the product list fragment inside OblaRelActivity against the test server. It covers the
 * first page, photo placeholders on reused rows, a next page that fails offline, choosing a
 * country and city from the drop-down panel, and opening a product. Opening one either leads to
 * the map-based place screen, which the test also builds and checks, or to a web page. The server
 * is stopped and restarted in mid-test to cover the failure paths, so the teardown always finds it
 * running.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.data.NetTravelProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class BuyProductListFragmentTest {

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
    public void productsOfTheChosenCityAndOpeningOne() throws Exception {
        OblaRelActivity activity = Robolectric.buildActivity(OblaRelActivity.class).setup().get();
        final BuyProductListFragment f = new BuyProductListFragment();
        activity.switchContent(f);
        // Pending transactions are run so the fragment's views exist before the test waits on its
        // loading view.
        activity.getSupportFragmentManager().executePendingTransactions();
        TestServer.await(() -> f.loadingView.getVisibility() == View.GONE);
        assertEquals(10, f.travelProductAdapter.getCount());
        // The first load gives 10 products, and currentPage is 1 after it.
        assertEquals(1, f.currentPage);

        // a row used again for a photo not yet loaded shows the placeholder, not the last photo
        String photo = ((NetTravelProduct) f.travelProductAdapter.products.get(0)).photoUrl;
        // After the first photo is cached, the cache is released and row 0's view is reused for
        // item 1. The row must show default_product_bg, not the stale photo.
        TestServer.await(() -> f.imageStorage.isCached(photo));
        View row = f.travelProductAdapter.getView(0, null, f.productList);
        f.imageStorage.release();
        f.travelProductAdapter.getView(1, row, f.productList);
        ImageView image = (ImageView) row.findViewById(R.id.photo_view);
        assertEquals(R.drawable.default_product_bg, shadowOf(image.getDrawable()).getCreatedFromResId());

        // without network a next page fails, and loads once the network is back
        ListAdapter rows = f.productList.getAdapter();
        View footer = rows.getView(rows.getCount() - 1, null, f.productList);
        TestServer.stop(server);
        footer.performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        server = TestServer.start();
        footer.performClick();
        TestServer.await(() -> f.travelProductAdapter.getCount() > 10);

        // The filter bar opens the panel with 3 countries, and choosing country 1 lists 3 cities.
        f.getView().findViewById(R.id.filter_bar).performClick();
        TestServer.await(() -> f.dropDownPanel.getVisibility() == View.VISIBLE);
        assertEquals(3, f.countryListView.getAdapter().getCount());
        f.countryListView.performItemClick(null, 1, 1);
        assertEquals(3, f.cityListView.getAdapter().getCount());
        // a city's list that fails without network hides the loading panel
        TestServer.stop(server);
        // A city chosen while offline fails, yet the loading view must still hide.
        f.cityListView.performItemClick(null, 1, 1);
        TestServer.await(() -> f.loadingView.getVisibility() == View.GONE);
        server = TestServer.start();
        // The panel is reopened and the city chosen again online. The panel closes, the title
        // becomes Phuket, 4 products load and currentPage resets to 0.
        f.getView().findViewById(R.id.filter_bar).performClick();
        f.cityListView.performItemClick(null, 1, 1);
        TestServer.await(() -> f.loadingView.getVisibility() == View.GONE);
        assertEquals(View.GONE, f.dropDownPanel.getVisibility());
        assertEquals("Phuket", ((TextView) f.getView().findViewById(R.id.title_text)).getText().toString());
        assertEquals(4, f.travelProductAdapter.getCount());
        assertEquals(0, f.currentPage);

        // Rows open different screens: row 1 opens the map place screen with that product's id as
        // net_id, while row 0 opens a URL ending in /product/2007/.
        f.productList.performItemClick(null, 1, 1);
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoiDetailMapBoxActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(((NetTravelProduct) f.travelProductAdapter.products.get(1)).id, place.getLongExtra("net_id", 0));
        // The place screen is built from the captured intent because Robolectric does not launch
        // it. Its map button passes a NetPoi at latitude 7.88.
        final PoiDetailActivity poi = Robolectric.buildActivity(PoiDetailMapBoxActivity.class, place).setup().get();
        TestServer.await(() -> poi.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("James Bond island by long-tail", ((TextView) poi.findViewById(R.id.tv_poi_name)).getText().toString());
        assertEquals("Phang Nga Bay, Phuket", ((TextView) poi.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("Day tour, Phuket.", ((TextView) poi.findViewById(R.id.tv_description)).getText().toString());
        poi.findViewById(R.id.btn_map).performClick();
        assertEquals(7.88, ((NetPoi) shadowOf(poi).getNextStartedActivity().getParcelableExtra("poi")).latitude, 1e-6);
        f.productList.performItemClick(null, 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/product/2007/"));
    }
}
