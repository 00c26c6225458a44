package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
        activity.getSupportFragmentManager().executePendingTransactions();
        TestServer.await(() -> f.loadingView.getVisibility() == View.GONE);
        assertEquals(10, f.travelProductAdapter.getCount());
        assertEquals(1, f.currentPage);

        f.getView().findViewById(R.id.filter_bar).performClick();
        TestServer.await(() -> f.dropDownPanel.getVisibility() == View.VISIBLE);
        assertEquals(3, f.countryListView.getAdapter().getCount());
        f.countryListView.performItemClick(null, 1, 1);
        assertEquals(3, f.cityListView.getAdapter().getCount());
        f.cityListView.performItemClick(null, 1, 1);
        TestServer.await(() -> f.loadingView.getVisibility() == View.GONE);
        assertEquals(View.GONE, f.dropDownPanel.getVisibility());
        assertEquals("Phuket", ((TextView) f.getView().findViewById(R.id.title_text)).getText().toString());
        assertEquals(4, f.travelProductAdapter.getCount());
        assertEquals(0, f.currentPage);

        f.productList.performItemClick(null, 1, 1);
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoiDetailMapBoxActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(((NetTravelProduct) f.travelProductAdapter.products.get(1)).id, place.getLongExtra("net_id", 0));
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
