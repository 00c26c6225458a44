package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
        Intent intent = new Intent().putExtra("poi_name", "Wat Arun").putExtra("poi_id", 101L).putExtra("order_id", 7L);
        PoiReviewActivity activity = Robolectric.buildActivity(PoiReviewActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wat Arun", ((TextView) activity.findViewById(R.id.tv_poi_name)).getText().toString());
        return activity;
    }

    private static void submit(PoiReviewActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_comment)).setText(text);
        activity.findViewById(R.id.btn_edit).performClick();
    }

    private JSONObject latestComment() {
        JSONArray comments = server.data("places").getJSONArray("places").getJSONObject(0).getJSONArray("comments");
        return comments.getJSONObject(0);
    }

    @Test
    public void starsAndTextGoToTheServerAndTheScreenClosesWithOk() throws Exception {
        TestServer.signIn(app);
        final PoiReviewActivity activity = open();
        View bar = activity.ratingBar;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.8f, 5, 0));
        assertEquals(4f, activity.ratingBar.getScore(), 0);

        submit(activity, "");
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        submit(activity, "Worth the climb.");
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Worth the climb.", latestComment().getString("content"));
        assertEquals(4.0, latestComment().getDoubleValue("rating"), 0);
        assertEquals("Somchai", latestComment().getString("userName"));
    }

    @Test
    public void signedOutOpensSignInAndTheServerRefuses() throws Exception {
        final PoiReviewActivity activity = open();
        submit(activity, "Worth the climb.");
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestServer.await(() -> activity.loadingView.getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
        assertFalse("Worth the climb.".equals(latestComment().getString("content")));
    }

    @Test
    public void noNetworkSaysSo() throws Exception {
        TestServer.signIn(app);
        server.stop();
        final PoiReviewActivity activity = open();
        submit(activity, "Worth the climb.");
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.return_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.loadingView.getVisibility() == View.VISIBLE);
    }
}
