/*
 * Follows the place detail screen from the two ways orders open it. The orders-by-type list opens
 * it with only an mtu id, and the order list opens it with a parcelled place that carries its name
 * and server id. Each test signs in, reaches the detail screen through the real list and the
 * intent that list starts, and waits for the loading layout to hide. It then checks the fetched
 * fields and the intents for comments and map. The map screens are built from those intents and
 * made visible, and a marker tap must load the place's image.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetPoi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PoiDetailActivityTest {

    private Server server;
    /**
     * Fetched once per test instance, so the sign-in and the order helpers share the same
     * application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        TestServer.signIn(app);
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    /**
     * The id must name a TextView, since any other view type fails the cast.
     */
    private static String text(PoiDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the place screen as the caller's intent says, and waits for the place. */
    private static PoiDetailActivity openPlace(Class<? extends PoiDetailActivity> screen, Intent intent) throws Exception {
        final PoiDetailActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The loading layout hides when the place request ends, so callers read the fields only
        // after the server has answered.
        TestServer.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return activity;
    }

    /** As the orders by type open it: only the order's mtu id. */
    @Test
    public void orderByTypeLoadsItsPlaceWithItsMapImageAndComments() throws Exception {
        // With 2, loadAndOpen gives the list whose first order has mtu id 901, as the assertion
        // below checks.
        MyOrdersActivity list = MyOrdersActivityTest.loadAndOpen(app, 2);
        ListView rows = MyOrdersActivityTest.list(list);
        // performItemClick positions count header views, so the header count is the index of the
        // first order row.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(901, intent.getLongExtra("mtu_id", 0));

        PoiDetailActivity activity = openPlace(PoiDetailMapBoxActivity.class, intent);
        assertEquals("Grand Palace tour", text(activity, R.id.tv_poi_name));
        assertEquals("Na Phra Lan Road, Bangkok", text(activity, R.id.tv_address));
        assertEquals("Guided morning walk through the Grand Palace and Wat Phra Kaew.", text(activity, R.id.tv_description));

        activity.findViewById(R.id.btn_comments).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoiCommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The comment list gets the place's server id, 501, not the order's mtu id 901.
        assertEquals(501L, comments.getLongExtra("poi_id", -1));

        // the map opens at the place, and its info window shows the place's image
        activity.findViewById(R.id.btn_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowLocationMapBoxActivity.class.getName(), map.getComponent().getClassName());
        final ShowLocationMapBoxActivity mapScreen = Robolectric.buildActivity(ShowLocationMapBoxActivity.class, map).setup().visible().get();
        // Idling the main looper runs work posted while the map screen was shown, before the
        // overlay is read.
        shadowOf(Looper.getMainLooper()).idle();
        Marker marker = ((MapView) mapScreen.findViewById(R.id.map)).getItemizedOverlays().get(0).getItem(0);
        assertEquals(13.75, marker.getPoint().getLatitude(), 1e-6);
        assertEquals(100.5, marker.getPoint().getLongitude(), 1e-6);
        // The tap goes straight to the screen's item listener rather than through a touch event on
        // the map view.
        mapScreen.itemListener.onItemSingleTapUp(0, marker);
        // The image arrives later than the tap, so the test waits for a drawable instead of
        // asserting at once.
        TestServer.await(() -> mapScreen.infoImage.getDrawable() != null);
    }

    /** As the order list opens it: a place with its name and server id only. */
    @Test
    public void orderShowsItsNameAndLoadsTheRestOfItsPlace() throws Exception {
        FragmentActivity list = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        final MyOrderFragment fragment = (MyOrderFragment) list.getSupportFragmentManager().findFragmentById(R.id.body_layout);
        TestServer.await(() -> fragment.orderAdapter.getCount() > 0);
        // The list goes through laidOut before the click because the click below passes an actual
        // child view.
        ListView rows = MyOrdersActivityTest.laidOut((ListView) list.findViewById(R.id.order_list));
        // newest first: 30001, 30002 (the hotel)
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Server id 502 is what the detail screen fetches the remaining fields with.
        assertEquals(502, ((NetPoi) intent.getParcelableExtra("poi")).netId);

        // the same extras on the Google map variant of the screen
        final PoiDetailActivity activity = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
        // The name is checked before waiting, because it comes from the parcel and is shown before
        // the server answers.
        assertEquals("Riverside Palace Hotel", text(activity, R.id.tv_poi_name));
        TestServer.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("Maha Rat Road, Phra Nakhon, Bangkok", text(activity, R.id.tv_address));
        assertEquals("Riverside hotel a short walk from the Grand Palace.", text(activity, R.id.tv_description));

        activity.findViewById(R.id.btn_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The map intent carries the place parcel, now with the latitude that the parcel from the
        // order list lacked.
        assertEquals(13.75, ((NetPoi) map.getParcelableExtra("poi")).latitude, 1e-6);
        final ShowLocationMapActivity mapScreen = Robolectric.buildActivity(ShowLocationMapActivity.class, map).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the marker's icon view opens its info content, whose image is then awaited.
        mapScreen.marker.icon.performClick();
        TestServer.await(() -> mapScreen.poiImage != null && mapScreen.poiImage.getDrawable() != null);
    }
}
