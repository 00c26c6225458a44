/*
 * Exercises the place comment list against a local test server that is started before each test
 * and stopped after it. Place 101 has more comments than one page holds, and place 102 has none.
 * The tests follow the first load, the footer-triggered next page, a failed next page and a failed
 * first load. They read the activity's fields adapter, listView, loading and loadingView directly.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PoiCommentListActivityTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    private static PoiCommentListActivity open(long poiId) throws Exception {
        final PoiCommentListActivity activity = Robolectric.buildActivity(PoiCommentListActivity.class,
                new Intent().putExtra("poi_id", poiId)).setup().get();
        // Every open also confirms that the title view shows the comment-list title.
        assertEquals(activity.getString(R.string.comment_list_title), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        return activity;
    }

    @Test
    public void commentsComePageByPageUntilTheLast() throws Exception {
        final PoiCommentListActivity activity = open(101);
        // The loading view hiding marks the end of the first request, and that first page holds 20
        // rows.
        TestServer.await(() -> activity.loadingView.getVisibility() == View.GONE);
        assertEquals(20, activity.adapter.getCount());
        assertTrue(activity.listView.pullLoadEnabled);
        View row = activity.adapter.getView(0, null, activity.listView);
        assertEquals("by Somchai", ((TextView) row.findViewById(R.id.tv_user_nickname)).getText().toString());
        assertEquals("Beautiful at sunset.", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());

        // the footer asks for the next page, which is the last
        ListAdapter list = activity.listView.getAdapter();
        // The footer is the wrapped adapter's last view, one past the comment rows, so clicking it
        // asks for the second page.
        list.getView(list.getCount() - 1, null, activity.listView).performClick();
        // 23 rows means the second page added only 3, fewer than a full page, and that ends
        // paging, so pull-to-load must turn off.
        TestServer.await(() -> activity.adapter.getCount() == 23 && !activity.loading);
        assertFalse(activity.listView.pullLoadEnabled);
    }

    @Test
    public void aFailedNextPageLetsTheUserTryAgain() throws Exception {
        final PoiCommentListActivity activity = open(101);
        TestServer.await(() -> activity.loadingView.getVisibility() == View.GONE);
        // Stopping the server after the first page makes only the next-page request fail.
        server.stop();
        ListAdapter list = activity.listView.getAdapter();
        list.getView(list.getCount() - 1, null, activity.listView).performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        // After the failure the loading flag must be back to false, which is what lets the user
        // try the footer again.
        assertFalse(activity.loading);
    }

    @Test
    public void placeWithoutCommentsShowsAnEmptyList() throws Exception {
        final PoiCommentListActivity activity = open(102);
        TestServer.await(() -> activity.loadingView.getVisibility() == View.GONE);
        assertEquals(0, activity.adapter.getCount());
        assertFalse(activity.listView.pullLoadEnabled);
    }

    @Test
    public void noNetworkSaysSo() throws Exception {
        // The server is stopped before the screen opens, so the very first page fails.
        server.stop();
        final PoiCommentListActivity activity = open(101);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.return_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }
}
