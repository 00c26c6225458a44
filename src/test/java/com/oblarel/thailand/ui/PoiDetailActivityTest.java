package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetPoi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PoiDetailActivityTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    private static String text(PoiDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** As the order list opens it: only the product's mtu id. */
    @Test
    public void productIdLoadsThePlaceWithItsMapAndComments() throws Exception {
        final PoiDetailActivity activity = Robolectric.buildActivity(PoiDetailMapBoxActivity.class,
                new Intent().putExtra("mtu_id", 501L)).setup().get();
        TestServer.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("Wat Arun", text(activity, R.id.tv_poi_name));
        assertEquals("158 Thanon Wang Doem, Bangkok", text(activity, R.id.tv_address));

        activity.findViewById(R.id.btn_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowLocationMapBoxActivity.class.getName(), map.getComponent().getClassName());
        NetPoi poi = map.getParcelableExtra("poi");
        assertEquals(13.7437, poi.latitude, 1e-6);
        assertEquals(100.4888, poi.longitude, 1e-6);

        activity.findViewById(R.id.btn_comments).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoiCommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(101L, comments.getLongExtra("poi_id", -1));
    }

    /** As the older order list opens it: a place with its name and server id only. */
    @Test
    public void placeWithoutPositionShowsItsNameAndLoadsTheRest() throws Exception {
        NetPoi poi = new NetPoi();
        poi.name = "Grand Palace";
        poi.netId = 102;
        final PoiDetailActivity activity = Robolectric.buildActivity(PoiDetailActivity.class,
                new Intent().putExtra("poi", poi)).setup().get();
        assertEquals("Grand Palace", text(activity, R.id.tv_poi_name));
        TestServer.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("Na Phra Lan Road, Bangkok", text(activity, R.id.tv_address));
        assertEquals(13.75, activity.poi.latitude, 1e-6);
    }
}
