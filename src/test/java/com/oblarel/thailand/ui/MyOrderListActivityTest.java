/*
 * Opens the order list activity against a signed-in test server, started and stopped around each
 * test, and checks what each row and button starts. A recreated activity must still hold one
 * fragment whose adapter loads six orders. Started intents are popped from the activity's shadow
 * in the order the clicks made them. The detail button's request code is kept and replayed through
 * onActivityResult to check that the list loads again. The second test stops the server first and
 * checks the no-network message on both the list and the quick sign-in screen.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest {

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
    public void ordersListOpensWhatTheyAreAboutAndReloadsAfterDetail() throws Exception {
        // turned (recreated from its saved state): still one list
        FragmentActivity activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.body_layout)).getChildCount());
        final MyOrderFragment fragment = (MyOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.body_layout);
        TestServer.await(() -> fragment.orderAdapter.getCount() > 0);
        assertEquals(6, fragment.orderAdapter.getCount());
        assertEquals(View.GONE, fragment.loadingView.getVisibility());

        // Uses the layout helper from MyOrdersActivityTest, so the rows exist as children and
        // their buttons can be clicked.
        ListView list = MyOrdersActivityTest.laidOut((ListView) activity.findViewById(R.id.order_list));
        // newest first: 30001 (status 1), 30002 (hotel, status 3), ...
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent poi = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoiDetailMapBoxActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("Grand Palace tour", ((NetPoi) poi.getParcelableExtra("poi")).name);

        // The detail page is started for a result, and its request code is replayed at the end of
        // the test.
        list.getChildAt(1).findViewById(R.id.detail_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent detail = started.intent;
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").contains("/user/order/30002/"));
        list.getChildAt(1).findViewById(R.id.voucher_button).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("/order/30002/voucher/"));

        activity.findViewById(R.id.contact_button).performClick();
        // The first item in the contact dialog starts a phone dial.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        // the detail page returns: the list is loaded again
        fragment.orderAdapter.orders = null;
        // onActivityResult is not public, so it is called by reflection, with the request code the
        // detail page was started with.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, started.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
        TestServer.await(() -> fragment.orderAdapter.getCount() == 6);
    }

    @Test
    public void withoutTheServerTheOrderListAndTheSignInScreenSaySo() throws Exception {
        // Stopped before the activity is built, so its very first load fails.
        server.stop();
        Robolectric.buildActivity(MyOrderListActivity.class).setup();
        final String message = RuntimeEnvironment.getApplication().getString(R.string.no_network_connection);
        TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));

        // The sign-in attempt fails the same way: the message shows in login_message and the
        // screen stays open.
        final QuickLoginActivity login = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        final TextView text = (TextView) login.findViewById(R.id.login_message);
        TestServer.await(() -> message.equals(text.getText().toString()));
        assertFalse(login.isFinishing());
    }
}
