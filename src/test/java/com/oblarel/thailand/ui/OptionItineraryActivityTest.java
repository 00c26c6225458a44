/*
 * Opens the option itinerary screen for option 1, Bangkok, and reads each row's status icon by the
 * drawable resource it was made from. With no current plan, tapping a route opens the city
 * recommendation and saves that route as the current one. Once a current plan for this option
 * exists, the saved route shows as in use and tapping it opens transport for the plan; with the
 * paid flag set, it shows as selectable again. The After hook clears the paid flag so that later
 * tests start unpaid.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.billing.BillingStandIn;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.Options;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;
import com.oblarel.thailand.util.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionItineraryActivityTest {

    private OptionItineraryActivity start() throws Exception {
        Options options = new Options();
        options.id = 1;
        options.name = "Bangkok";
        options.type = 0;
        final OptionItineraryActivity activity = Robolectric.buildActivity(OptionItineraryActivity.class,
                new Intent().putExtra("play", options)).setup().get();
        // The list is hidden until its data loads; measure(0, 0) with unspecified specs and a 1000
        // by 4000 layout then create the row views.
        TestServer.await(() -> activity.listView.getVisibility() == View.VISIBLE);
        activity.listView.measure(0, 0);
        activity.listView.layout(0, 0, 1000, 4000);
        return activity;
    }

    private int statusIcon(OptionItineraryActivity activity, int row) {
        ImageView icon = (ImageView) activity.listView.getChildAt(row).findViewById(R.id.image_option_status);
        // getCreatedFromResId returns the resource id the drawable came from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @After
    public void unpaid() {
        BillingStandIn.setPaidForTest(false);
    }

    @Test
    public void routesOfTheOptionAndTheRouteInUseOpensItsTransport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentDatabase.install();
        OptionItineraryActivity activity = start();
        // The screen shows three rows for this option, and row 1 starts out as selectable.
        assertEquals(3, activity.listView.getCount());
        assertEquals(R.drawable.ic_my_plan_plan_select, statusIcon(activity, 1));

        shadowOf(activity.listView).performItemClick(1);
        Intent recommend = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendCityActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals(11, recommend.getLongExtra("route_id", 0));
        assertEquals(1, recommend.getLongExtra("plan_id", 0));
        // The tap also saves route 11 as the current route, which the in-use check below depends
        // on.
        assertEquals(11, PrefUtils.getCurrentRouteId(app));

        // a current plan of this option with the stored route: that route is in use, unless paid
        ItineraryPlan plan = new ItineraryPlan();
        // planId 1 matches the option id, and updateItineraryPlan(true, id) makes this plan the
        // current one.
        plan.name = "Bangkok";
        plan.planId = 1;
        CurrentItineraryCenter center = CurrentItineraryCenter.getInstance(app);
        center.addItineraryPlan(plan);
        center.updateItineraryPlan(true, plan.id);
        activity = start();
        // A fresh screen shows row 1, the saved route, as in use, while row 2 stays selectable.
        assertEquals(R.drawable.ic_my_plan_plan_using, statusIcon(activity, 1));
        assertEquals(R.drawable.ic_my_plan_plan_select, statusIcon(activity, 2));
        shadowOf(activity.listView).performItemClick(1);
        Intent transport = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransportActivity.class.getName(), transport.getComponent().getClassName());
        assertEquals(5, transport.getIntExtra("mode", 0));
        assertEquals(plan.id, transport.getLongExtra("itinerary_plan_id", 0));

        // With the paid flag set through BillingStandIn, a new screen shows the saved route as
        // selectable again.
        BillingStandIn.setPaidForTest(true);
        activity = start();
        assertEquals(R.drawable.ic_my_plan_plan_select, statusIcon(activity, 1));
    }
}
