/*
 * Tests the order screen for each order type against a signed-in test server, with the user's
 * orders loaded into OrdersManager before each test. The static helpers are shared with other
 * tests: loadOrders fills the manager, open builds the screen for one type, list lays it out, rows
 * counts data rows, and tap clicks a row button and pops the started intent. The screen reads from
 * OrdersManager, so orders must be loaded before open; changing or resetting the manager shows up
 * in screens opened after it.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.OrderType;
import com.oblarel.thailand.http.OrdersManager;
import com.oblarel.thailand.location.LocationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {

    private Server server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        TestServer.signIn(app);
        loadOrders(app);
    }

    @After
    public void stop() {
        TestServer.stop(server);
    }

    /** Loads the signed-in user's orders from the server. */
    static void loadOrders(Application app) throws Exception {
        final OrdersManager orders = OrdersManager.getInstance(app);
        orders.refresh();
        TestServer.await(() -> !orders.getOrders().isEmpty());
    }

    static MyOrdersActivity open(Application app, int type) {
        // key_order_type picks the list: below, 1 lists all six orders, 2 the in-progress ones and
        // 3 the completed ones.
        Intent intent = new Intent(app, MyOrdersActivity.class).putExtra("key_order_type", type);
        return Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
    }

    /** Loads the signed-in user's orders and opens the screen of one order type. */
    static MyOrdersActivity loadAndOpen(Application app, int type) throws Exception {
        loadOrders(app);
        return open(app, type);
    }

    static ListView laidOut(ListView list) {
        // An exact 480 by 4000 layout makes every row a child view, so getChildAt can reach each
        // one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static ListView list(MyOrdersActivity activity) {
        return laidOut((ListView) activity.findViewById(R.id.extraListView));
    }

    private static int rows(ListView list) {
        // The adapter count includes headers and footers; with one of each around three orders,
        // the count 5 gives 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Intent tap(MyOrdersActivity activity, ListView list, int row, int button) {
        // Rows sit after the headers, so the row index is shifted by the header count.
        list.getChildAt(list.getHeaderViewsCount() + row).findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTypeListsItsOrdersAndTheRowButtonsOpenTheirPages() {
        MyOrdersActivity inProgress = open(app, 2);
        assertEquals(app.getString(R.string.in_progress_orders), ((TextView) inProgress.findViewById(R.id.tvContents)).getText().toString());
        ListView list = list(inProgress);
        assertEquals(3, rows(list));
        // 30001 unpaid: detail page and payment page
        assertTrue(tap(inProgress, list, 0, R.id.tvDetail).getStringExtra("url").startsWith("http://shop.example/user/order/30001/?device_id="));
        // The same row's tvWhere button is the payment page for an unpaid order.
        Intent pay = tap(inProgress, list, 0, R.id.tvWhere);
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://vacation.travel.example/order/30001/pay/", pay.getStringExtra("url"));
        // 30002 hotel with its voucher; the row opens the hotel; directions from the last fix
        assertTrue(tap(inProgress, list, 1, R.id.tvTicket).getStringExtra("url").startsWith("http://shop.example/hotel/order/voucher/30002/"));
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertEquals("bkk01", shadowOf(inProgress).getNextStartedActivity().getStringExtra("key_hotel_id"));
        // The last fix given to LocationCenter becomes the start point of the directions link.
        Location fix = new Location("gps");
        fix.setLatitude(18.79);
        fix.setLongitude(98.98);
        LocationCenter.getInstance(app).onLocationChanged(fix);
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps.app";
        maps.activityInfo.name = "maps.app.Map";
        Intent route = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=18.79,98.98&daddr=13.75,100.5"));
        // Registering a handler for exactly this map intent lets the package manager resolve it,
        // so the tap starts it and its URI can be compared.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(route, maps);
        assertEquals(route.getData(), tap(inProgress, list, 1, R.id.tvWhere).getData());

        // 30004 completed: review of its place
        MyOrdersActivity completed = open(app, 3);
        // Type 3 lists completed orders; the first row's tvWhere button opens a review with the
        // place and order ids.
        Intent review = tap(completed, list(completed), 0, R.id.tvWhere);
        assertEquals(PoiReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(904, review.getLongExtra("poi_id", -1));
        assertEquals(30004, review.getLongExtra("order_id", -1));

        // an order of two ticket types shows both
        OrderType child = new OrderType();
        // Adding a type to the first loaded order changes the manager's own list, so the next
        // screen shows one line per type, "Adult x2\nChild x1".
        child.name = "Child";
        child.count = 1;
        OrdersManager.getInstance(app).getOrders().get(0).types.add(child);
        ListView all = list(open(app, 1));
        assertEquals("Adult x2\nChild x1", ((TextView) all.getChildAt(all.getHeaderViewsCount()).findViewById(R.id.tvTypes)).getText().toString());
        assertEquals(6, rows(all));
        // With orders present, llEmpty is hidden on the type 4 screen; after reset() empties the
        // manager, it shows.
        assertEquals(View.GONE, open(app, 4).findViewById(R.id.llEmpty).getVisibility());
        OrdersManager.getInstance(app).reset();
        assertEquals(View.VISIBLE, open(app, 4).findViewById(R.id.llEmpty).getVisibility());
    }
}
