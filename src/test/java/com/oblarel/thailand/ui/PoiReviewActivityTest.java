/*
 * Tests the review screen: the star rating set by touch, the comment text, submission to the test
 * server, and what happens when the user is signed out or offline. A review is posted as the new
 * first comment of its place, so latestComment reads element 0 of that place's comments in the
 * server's data. One test reaches the screen through the completed-orders list's review button,
 * which supplies a real order's intent. The others open it directly for place 101 with order 7.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PoiReviewActivityTest {

    private Server server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    private static PoiReviewActivity open() {
        // A hand-built intent for place 101 and order 7, used where the order list does not
        // matter.
        return open(new Intent().putExtra("poi_name", "Wat Arun").putExtra("poi_id", 101L).putExtra("order_id", 7L), "Wat Arun");
    }

    private static PoiReviewActivity open(Intent intent, String name) {
        // Made visible and idled so the rating bar has a measured width, which the touch positions
        // below depend on.
        PoiReviewActivity activity = Robolectric.buildActivity(PoiReviewActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, ((TextView) activity.findViewById(R.id.tv_poi_name)).getText().toString());
        return activity;
    }

    /** The review button of the completed order 30004, as the orders by type show it. */
    private Intent reviewOfCompletedOrder() throws Exception {
        // With 3, loadAndOpen gives the completed orders, whose first row is order 30004 for place
        // 504, as the assertions below check.
        MyOrdersActivity completed = MyOrdersActivityTest.loadAndOpen(app, 3);
        ListView list = MyOrdersActivityTest.list(completed);
        // getChildAt counts header views too, so the first order row is at the header count.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tvWhere).performClick();
        return shadowOf(completed).getNextStartedActivity();
    }

    private static void submit(PoiReviewActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_comment)).setText(text);
        activity.findViewById(R.id.btn_edit).performClick();
    }

    private JSONObject latestComment(long placeId) {
        // Finds the place by id in the server's places data; an unknown id returns null, and the
        // caller's getString then throws.
        for (Object place : server.data("places").getJSONArray("places")) {
            if (((JSONObject) place).getLongValue("id") == placeId) {
                // Index 0 is read as the newest comment, which relies on the server putting new
                // comments first.
                return ((JSONObject) place).getJSONArray("comments").getJSONObject(0);
            }
        }
        return null;
    }

    @Test
    public void starsAndTextGoToTheServerAndTheScreenClosesWithOk() throws Exception {
        TestServer.signIn(app);
        final PoiReviewActivity activity = open(reviewOfCompletedOrder(), "Doi Suthep temple walk");
        View bar = activity.ratingBar;
        long now = SystemClock.uptimeMillis();
        // dragged past either end: no more than the stars, no less than none
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -40, 5, 0));
        assertEquals(0f, activity.ratingBar.getScore(), 0);
        // 1.5 bar widths lies past the right end, so the score clamps to all 5 stars.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() * 1.5f, 5, 0));
        assertEquals(5f, activity.ratingBar.getScore(), 0);
        // A fresh press at 0.8 of the width of a 5-star bar gives 0.8 × 5 = 4 stars, as asserted.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.8f, 5, 0));
        assertEquals(4f, activity.ratingBar.getScore(), 0);

        // Empty text must not start a request, so the loading view stays hidden.
        submit(activity, "");
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        submit(activity, "Worth the climb.");
        // The screen finishes once the review is sent, so the test waits for that before it reads
        // the server data.
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The stored comment keeps the rating 4, the signed-in user's name and order id 30004 from
        // the intent.
        assertEquals(4.0, latestComment(504).getDoubleValue("rating"), 0);
        assertEquals("Somchai", latestComment(504).getString("userName"));
        assertEquals(30004, latestComment(504).getLongValue("orderId"));

        // first in the comments of that order's place
        final PoiCommentListActivity comments = Robolectric.buildActivity(PoiCommentListActivity.class,
                new Intent().putExtra("poi_id", 504L)).setup().get();
        // Exactly one row for place 504 shows that the new review is the only comment there.
        TestServer.await(() -> comments.adapter.getCount() == 1);
        View row = comments.adapter.getView(0, null, comments.listView);
        assertEquals("Worth the climb.", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
    }

    @Test
    public void signedOutOpensSignInAndSendsNothing() throws Exception {
        final PoiReviewActivity activity = open();
        submit(activity, "Worth the climb.");
        // Without sign-in, submitting opens the quick sign-in screen instead of sending a request.
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        // Idling lets any posted work run before the check that the screen stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Place 101's newest comment must not be the text just typed, which shows nothing reached
        // the server.
        assertFalse("Worth the climb.".equals(latestComment(101).getString("content")));
    }

    @Test
    public void noNetworkSaysSo() throws Exception {
        TestServer.signIn(app);
        // The user is signed in but the server is down, so the request itself fails and the error
        // toast appears.
        server.stop();
        final PoiReviewActivity activity = open();
        submit(activity, "Worth the climb.");
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.return_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }
}
