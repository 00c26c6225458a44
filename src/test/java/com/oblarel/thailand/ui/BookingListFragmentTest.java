/*
 * Tests the booking list for plan 7001. Ticking orders changes the total and the count on the pay
 * button. Paying either opens a pay URL or shows the server's wait-for-confirmation message.
 * Coming back from an order's edit page reloads that single order in place. open() waits until the
 * fragment can be found by tag, then runs pending transactions so its view exists before the test
 * uses it.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetBookProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class BookingListFragmentTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static BookingListFragment open() throws Exception {
        Intent start = new Intent().putExtra("plan_id", 7001L);
        final BookingListActivity activity = Robolectric.buildActivity(BookingListActivity.class, start).setup().get();
        // The fragment shows up later than the activity's setup, so the test polls for its tag
        // before touching it.
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag(BookingListActivity.TAG) != null);
        activity.getSupportFragmentManager().executePendingTransactions();
        return (BookingListFragment) activity.getSupportFragmentManager().findFragmentByTag(BookingListActivity.TAG);
    }

    @Test
    public void selectPayAndShowTheServersBookingMessage() throws Exception {
        final BookingListFragment f = open();
        final Activity activity = f.getActivity();
        // Detaching and attaching rebuilds the fragment's view. The assertions then read the new
        // view, so the rows, total and pay count must survive the rebuild.
        f.getFragmentManager().beginTransaction().detach(f).attach(f).commit();
        f.getFragmentManager().executePendingTransactions();
        View root = f.getView();
        // With both the tour and the show ticked, the total is ¥2,400.50. Unticking the show
        // leaves ¥900, so the show is ¥1,500.50 of it.
        assertEquals(4, f.adapter.getCount());
        assertEquals("¥2,400.50", text(root, R.id.text_total_price));
        assertEquals(f.getString(R.string.btn_booking_pay, 2), text(root, R.id.btn_pay));

        // untick the show: the total and count drop, and only the tour is checked before paying
        View showRow = f.adapter.getView(1, null, null);
        showRow.findViewById(R.id.img_checkbox).performClick();
        assertEquals("¥900", text(root, R.id.text_total_price));
        assertEquals(f.getString(R.string.btn_booking_pay, 1), text(root, R.id.btn_pay));
        ShadowActivity host = shadowOf(activity);
        root.findViewById(R.id.btn_pay).performClick();
        TestServer.await(() -> host.peekNextStartedActivity() != null);
        // The pay URL lists only the ticked order, 40001, inside order_ids=[...].
        assertEquals("https://vacation.booking.example/plan/7001/orders/pay/v2/?order_ids=[40001]",
                host.getNextStartedActivity().getStringExtra("url"));

        // with the show ticked again, the server tells that it waits for confirmation
        showRow.findViewById(R.id.img_checkbox).performClick();
        // With both orders ticked, the server answers with a message, and the dialog shows it
        // inside message_wait_for_confirm.
        root.findViewById(R.id.btn_pay).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(f.getString(R.string.message_wait_for_confirm, "seats are being confirmed"),
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());

        // its button opens the order's edit page; coming back reloads that order in place
        dialog.findViewById(R.id.btn).performClick();
        Intent edit = host.getNextStartedActivity();
        assertEquals("https://vacation.booking.example/order/40002/edit/", edit.getStringExtra("url"));
        // The result carries order_id 40002. Only row 1 is reloaded; it is flagged refreshed,
        // stays checked, and paying clears once the reload has finished.
        host.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("order_id", 40002L));
        TestServer.await(() -> !f.paying);
        NetBookProduct reloaded = (NetBookProduct) f.adapter.products.get(1);
        assertTrue(reloaded.refreshed && reloaded.checked);
        assertEquals("Siam Niramit show", reloaded.title);
        assertEquals(View.GONE, f.loadingView.getVisibility());

        // a reload without network ends too
        TestServer.stop(server);
        host.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("order_id", 40002L));
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(f.paying);
        assertEquals(View.GONE, f.loadingView.getVisibility());
        server = TestServer.start();
    }

    @Test
    public void anExpiryInAnotherFormatIsShownAsSent() throws Exception {
        // The first order's expire_time is changed in the server data before the screen loads, and
        // the first tag of row 0 must show that text unchanged.
        server.data("products").getJSONArray("plans").getJSONObject(0).getJSONArray("orders").getJSONObject(0)
                .put("expire_time", "4 Jan 2027");
        BookingListFragment f = open();
        ViewGroup tags = (ViewGroup) f.adapter.getView(0, null, null).findViewById(R.id.flowlayout);
        assertEquals("4 Jan 2027", ((TextView) tags.getChildAt(0)).getText().toString());
    }
}
