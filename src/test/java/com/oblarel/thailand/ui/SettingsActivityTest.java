/*
 * Robolectric tests of SettingsActivity, with a local test server started before each test and
 * stopped after it. The first test builds the activity with no sign-in call and expects the
 * profile and logout rows to be hidden. The second signs in and stores one itinerary plan before
 * the activity is built, then clicks each row in turn, checking what it starts or shows. Logout
 * comes last because it finishes the activity and empties both UserCenter's user and
 * CurrentItineraryCenter's plans, which the earlier steps still rely on.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.ui.users.UserInfoActivity;
import com.oblarel.thailand.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Handle returned by TestServer.start; it is stopped after every test so no test leaves the
     * server running for the next.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop(server);
    }

    /**
     * Presses the positive button of the most recent dialog, which must be a support AlertDialog
     * or the cast throws. It then idles the main looper so that work posted by the button's
     * handler has run before the caller asserts.
     */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signedOutHidesTheUserRows() {
        // No sign-in happens before setup, so the rows that need a user must come out GONE.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_profile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_logout).getVisibility());
    }

    @Test
    public void rowsOpenTheirPagesClearCacheAndLogOut() throws Exception {
        // The user and the plan are set up before the activity is built, because the row
        // visibility checked just after is decided during setup.
        TestServer.signIn(RuntimeEnvironment.getApplication());
        CurrentItineraryCenter plans = CurrentItineraryCenter.getInstance(RuntimeEnvironment.getApplication());
        ItineraryPlan plan = new ItineraryPlan();
        plan.name = "Bangkok week";
        plans.addItineraryPlan(plan);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_profile).getVisibility());
        assertEquals(activity.getString(R.string.prompt_log_out), ((TextView) activity.findViewById(R.id.tv_log_out_prompt)).getText().toString());

        activity.findViewById(R.id.rl_profile).performClick();
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // started by the click just before it.
        assertEquals(UserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_account_section).performClick();
        assertEquals(CommonBookInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the account row also marks the shared-books page as viewed in PrefUtils and
        // hides its status icon.
        assertTrue(PrefUtils.isCommonBookInfoViewed(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_account_status).getVisibility());
        activity.findViewById(R.id.rl_rate_app).performClick();
        // The rate row starts a chooser; the market intent it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        activity.findViewById(R.id.rl_contact_us).performClick();
        // Pending fragment transactions are run first, so that findFragmentById sees the fragment
        // the click put into R.id.fl.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof ContactUsFragment);
        activity.findViewById(R.id.rl_about).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The about page's version text is only checked for containing a "/".
        assertTrue(((TextView) activity.findViewById(R.id.textview_version)).getText().toString().contains("/"));
        activity.findViewById(R.id.btnBack).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Going back shows ContactUsFragment again, so the about page was stacked on top of it.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof ContactUsFragment);

        // The file is dated a minute in the past. Combining both calls with && fails the test if
        // either one fails, and createNewFile gives false if the file already exists.
        File cached = new File(activity.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile() && cached.setLastModified(System.currentTimeMillis() - 60000));
        activity.findViewById(R.id.rl_clear_cache).performClick();
        confirm();
        assertFalse(cached.exists());

        activity.findViewById(R.id.rl_logout).performClick();
        confirm();
        // Logout finishes the activity asynchronously, so the test waits for isFinishing before
        // reading the user and the plans.
        TestServer.await(activity::isFinishing);
        assertNull(UserCenter.getInstance(activity).getCurrentUser());
        assertTrue(plans.getItineraryPlans().isEmpty());
    }
}
