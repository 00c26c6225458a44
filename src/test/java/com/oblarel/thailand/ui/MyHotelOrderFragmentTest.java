/*
 * Drives the hotel order fragment against a local test server with a signed-in user, started
 * before and stopped after each test. The test first empties the server's order list to see the
 * empty image, then restores the orders and pulls to refresh. It taps the first row and its
 * buttons and reads back the intents that the activity's shadow records, in the order they were
 * started. It ends by stopping the server and replaying the detail page's result, to check that a
 * failed reload shows the network error and hides the loading layout.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MyHotelOrderFragmentTest {

    /**
     * Fresh for each test; the test reads and edits its data and also stops it part way through.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        TestServer.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        TestServer.stop(server);
    }

    @Test
    public void hotelOrdersListOpenAndShareWithoutWeChat() throws Exception {
        // no orders yet: the empty image; a refresh after an order goes away from it
        List<Object> orders = server.data("orders").getJSONArray("orders");
        // The copy is what puts the two orders back later, because clear() empties the very list
        // the server answers from, which the test relies on.
        List<Object> saved = new ArrayList<>(orders);
        orders.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final MyHotelOrderFragment fragment = new MyHotelOrderFragment();
        // executePendingTransactions runs the commit now, so the fragment's views, such as
        // loadingLayout, exist before await reads them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // A hidden loading layout marks the end of the first load; with no orders, the empty image
        // must be showing.
        TestServer.await(() -> fragment.loadingLayout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, fragment.emptyImage.getVisibility());
        orders.addAll(saved);
        // A 600 px pull through the shared helper starts a refresh, and await polls until the
        // adapter holds the restored orders.
        MyHomePageActivityTest.pull(fragment.listView, 600);
        TestServer.await(() -> fragment.adapter.getCount() > 0);
        assertEquals(View.GONE, fragment.emptyImage.getVisibility());
        assertEquals(2, fragment.adapter.getCount());
        assertEquals(View.GONE, fragment.loadingLayout.getVisibility());

        ListView list = fragment.listView;
        // Without an exact measure and layout the list has no child rows, so getChildAt would
        // return null and no row button could be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        int header = list.getHeaderViewsCount();
        // Positions count the header views, so the first order is at the header count, for example
        // position 1 with one header.
        list.performItemClick(null, header, 0);
        // getNextStartedActivity removes the oldest recorded start, so each check uses up one
        // intent, in the order the clicks made them.
        Intent hotel = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals("bkk01", hotel.getStringExtra("key_hotel_id"));
        // Building the detail screen from the same intent checks that the hotel id really loads
        // that hotel's name from the server.
        final TextView name = (TextView) Robolectric.buildActivity(HotelDetailActivity.class, hotel).setup().get().findViewById(R.id.tv_hotel_detail_name);
        TestServer.await(() -> "Riverside Palace Hotel".equals(name.getText().toString()));

        // The same first row that was clicked above, which is order 30002.
        View row = list.getChildAt(header);
        row.findViewById(R.id.view_detail_button).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").startsWith("https://vacation.hotelapp.example/hotel/order/detail/30002/"));
        row.findViewById(R.id.voucher_button).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("/hotel/order/voucher/30002/"));

        // The share popup and the bottom panel open together, and choosing friends closes both;
        // since no WeChat request is sent, lastSentReq stays null.
        row.findViewById(R.id.iv_share_button).performClick();
        assertTrue(fragment.popupWindow.isShowing());
        assertEquals(View.VISIBLE, fragment.bottomPanel.getVisibility());
        fragment.popupWindow.getContentView().findViewById(R.id.rl_share_friends).performClick();
        assertFalse(fragment.popupWindow.isShowing());
        assertEquals(View.GONE, fragment.bottomPanel.getVisibility());
        assertNull(WXAPIFactory.lastSentReq);

        // no network when the detail page returns: the message, and the loading layout goes away
        server.stop();
        // With the server down, the detail page's result starts a reload: the loading layout shows
        // at once, then the failure brings the toast and hides it again.
        fragment.resultListener.onActivityResult(5, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, fragment.loadingLayout.getVisibility());
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, fragment.loadingLayout.getVisibility());
    }
}
