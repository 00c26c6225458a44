/*
 * Checks the itinerary list fragment in three phases: before any server, with the test server
 * started and signed in, and after it is stopped. A plan added through CurrentItineraryCenter
 * shows alone at first and opens without the server. A refresh then merges in the server's plans,
 * and a second fragment reads them back from the store to open, show the city for, and delete a
 * server plan. After the server stops, it checks renaming from the settings result and that failed
 * refreshes and opens end with the cannot-connect toast. There is no After hook, so the finally
 * block stops the server, and the later steps need it stopped.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.database.ThailandDatabase;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MyItineraryListFragmentTest {

    @Test
    public void localAndServerPlansOpenDeleteRenameAndNoNetwork() throws Exception {
        // a fresh install: no content database downloaded yet
        Context app = RuntimeEnvironment.getApplication();
        ItineraryPlan local = new ItineraryPlan();
        local.name = "Local trip";
        // Stored before the host is built, so the first load already includes it; a count of 1
        // shows that no server plans are present yet.
        CurrentItineraryCenter.getInstance(app).addItineraryPlan(local);

        OblaRelActivity host = Robolectric.buildActivity(OblaRelActivity.class).setup().get();
        MyItineraryListFragment first = new MyItineraryListFragment();
        // Swapping the content and running the pending transactions attaches the fragment at once,
        // so its adapter and list exist.
        host.switchContent(first);
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, first.adapter.getCount());
        // a plan made on the device opens at once, without the server
        shadowOf(first.listView).performItemClick(1);
        Intent openLocal = shadowOf(host).getNextStartedActivity();
        assertEquals(local.id, openLocal.getLongExtra("itinerary_plan_id", 0));
        assertTrue(openLocal.getBooleanExtra("is_local", false));

        // Started only now, so the steps above prove that the local plan works with no server at
        // all.
        Server server = TestServer.start();
        final MyItineraryListFragment fragment = new MyItineraryListFragment();
        try {
            TestServer.signIn(app);
            first.listViewListener.onRefresh();
            // Three after the refresh: the local plan plus two plans from the server.
            TestServer.await(() -> first.adapter.getCount() == 3);
            assertFalse(MyHomePageActivityTest.named(first.adapter.plans, "Bangkok in three days").isLocal);

            // the list again from the store, as after a restart: opening a server plan downloads
            // and stores it and opens the itinerary
            host.switchContent(fragment);
            host.getSupportFragmentManager().executePendingTransactions();
            // This fragment's adapter is filled from the store, so finding the server plan here
            // proves that the refresh saved it.
            ItineraryPlan remote = MyHomePageActivityTest.named(fragment.adapter.plans, "Bangkok in three days");
            // Adding 1 turns the adapter index into the list position after the header.
            shadowOf(fragment.listView).performItemClick(fragment.adapter.plans.indexOf(remote) + 1);
            // Opening a server plan downloads it first, so the start is awaited before it is taken
            // from the shadow.
            TestServer.await(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(UserItineraryMapBoxActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(remote.id, open.getLongExtra("itinerary_plan_id", 0));
            // A default of true makes this fail if the extra is missing, not only if it is true.
            assertFalse(open.getBooleanExtra("is_local", true));
            // once opened, its stored city shows under its name: on the itinerary screen, in its
            // row here and in its row on the My page
            UserItineraryActivity screen = Robolectric.buildActivity(UserItineraryMapBoxActivity.class, open).setup().get();
            // The itin_text view shows the plan's stored city, which opening the plan saved.
            assertEquals("Bangkok", ((TextView) screen.findViewById(R.id.itin_text)).getText().toString());
            // onResume reloads the adapter, so the plan is looked up again before its row is built
            // directly through getView.
            fragment.onResume();
            remote = MyHomePageActivityTest.named(fragment.adapter.plans, "Bangkok in three days");
            View row = fragment.adapter.getView(fragment.adapter.plans.indexOf(remote), null, fragment.listView);
            assertEquals("Bangkok", ((TextView) row.findViewById(R.id.date_text)).getText().toString());
            MyHomePageActivity page = Robolectric.buildActivity(MyHomePageActivity.class).setup().get();
            MyHomePageFragment my = (MyHomePageFragment) page.getSupportFragmentManager().findFragmentById(R.id.my_home_fragment);
            // The My page adapter's positions run one ahead of its plans list, hence the + 1 when
            // building that plan's row.
            row = my.planAdapter.getView(my.planAdapter.plans.indexOf(MyHomePageActivityTest.named(my.planAdapter.plans, "Bangkok in three days")) + 1, null, (ViewGroup) my.listView.getPullRootView());
            assertEquals("Bangkok", ((TextView) row.findViewById(R.id.city_name_view)).getText().toString());

            // deleting a server plan after confirming: gone from the list, then from the store
            fragment.showDeleteDialog(remote);
            // Clicking the positive button and idling the main looper runs the posted work, so the
            // list count drops to 2 right away.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(2, fragment.adapter.getCount());
            final ThailandDatabase database = new ThailandDatabase(app);
            final long id = remote.id;
            // The store is updated later, so it is polled; the id is copied to a final local for
            // the lambda.
            TestServer.await(() -> database.getPlanById(id) == null);
        } finally {
            // Runs even if an assertion above fails, so the server never outlives the test.
            TestServer.stop(server);
        }

        // settings give back the renamed plan
        ItineraryPlan renamed = new ItineraryPlan();
        renamed.name = "Renamed";
        // longClickPosition marks which row the settings result applies to; an OK result for code
        // 11 replaces the plan at that position with the plan extra.
        fragment.longClickPosition = fragment.adapter.plans.indexOf(MyHomePageActivityTest.named(fragment.adapter.plans, "Local trip"));
        fragment.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("plan", renamed));
        assertEquals("Renamed", ((ItineraryPlan) fragment.adapter.plans.get(fragment.longClickPosition)).name);

        // With the server stopped, the refresh ends with the cannot-connect toast, and no plan
        // named Phuket beaches appears.
        fragment.listViewListener.onRefresh();
        final String message = app.getString(R.string.cannot_connect_server);
        TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MyHomePageActivityTest.named(fragment.adapter.plans, "Phuket beaches"));

        // a pull refreshes; a tap or long press on its header does nothing; the failure ends the refresh
        ShadowToast.reset();
        // The pull sets the list's private refreshing flag, read by reflection; position 0 is the
        // header, and the long press on it returns true, meaning it is consumed.
        MyHomePageActivityTest.pull(fragment.listView, 600);
        assertTrue((Boolean) ReflectionHelpers.getField(fragment.listView, "refreshing"));
        shadowOf(fragment.listView).performItemClick(0);
        assertTrue(fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 0, 0));
        TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh both shows the toast and clears the refreshing flag.
        assertFalse((Boolean) ReflectionHelpers.getField(fragment.listView, "refreshing"));
        // a server plan's open fails: the loading view goes away
        ShadowToast.reset();
        // Chiang Mai slow days is a server plan still listed; opening it shows loadingView at
        // once, and the failure hides it again.
        shadowOf(fragment.listView).performItemClick(fragment.adapter.plans.indexOf(MyHomePageActivityTest.named(fragment.adapter.plans, "Chiang Mai slow days")) + 1);
        assertEquals(View.VISIBLE, fragment.loadingView.getVisibility());
        TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
    }
}
