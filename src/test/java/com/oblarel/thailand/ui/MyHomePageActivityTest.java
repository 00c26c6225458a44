/*
 * Tests the user's home page against a test server that is started and stopped around each test.
 * When signed out, the header leads to quick login and shows the user's name after sign-in. When
 * signed in, the page refreshes the stored profile and the order badges. The plan list mixes local
 * and server plans, and plans can be opened, renamed and deleted, with a failed refresh reported.
 * The helpers type credentials, simulate a downward drag, pick an entry from the latest dialog's
 * list, and find a plan by name.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Application;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.util.List;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.User;
import com.oblarel.thailand.datacenter.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MyHomePageActivityTest {

    /**
     * Shared by setup, teardown and the last test, which stops it early to cut the network.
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
     * Types a fixed e-mail with the given password and presses the login button. The result
     * arrives later from the server.
     */
    private static void signInWith(final QuickLoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText("somchai@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void signedOutHeaderOffersSignInAndShowsTheUserAfterIt() throws Exception {
        MyHomePageActivity activity = Robolectric.buildActivity(MyHomePageActivity.class).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.text_view_user_name);
        assertEquals(activity.getString(R.string.my_not_login), name.getText().toString());
        // at the top the title bar is see-through; the header behind the name keeps its colour
        ShadowLooper.idleMainLooper();
        // After the main looper is idled, the title bar's background has alpha 0 at the top, while
        // the header behind the name keeps full alpha 255.
        assertEquals(0, activity.findViewById(R.id.title_bar).getBackground().getAlpha());
        assertEquals(255, ((View) name.getParent().getParent()).getBackground().getAlpha());

        // While signed out, tapping the profile area starts QuickLoginActivity. The test then
        // builds that activity from the recorded intent.
        activity.findViewById(R.id.profile_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickLoginActivity.class.getName(), intent.getComponent().getClassName());

        final QuickLoginActivity login = Robolectric.buildActivity(QuickLoginActivity.class, intent).setup().get();
        final TextView message = (TextView) login.findViewById(R.id.login_message);
        signInWith(login, "wrong");
        // Login runs as a request, so the test waits until the message view has any text before
        // comparing it.
        TestServer.await(() -> message.getText().length() > 0);
        assertEquals("wrong e-mail or password", message.getText().toString());
        signInWith(login, "mango-rice");
        // A correct password makes the login screen finish with RESULT_OK, which is delivered to
        // the home page next.
        TestServer.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The login result is handed to the home page as if the login screen had returned. The
        // name then shows "Somchai" from the signed-in user.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Somchai", name.getText().toString());
    }

    @Test
    public void signedInPageRefreshesTheProfileFromTheServer() throws Exception {
        // After signing in, the stored name is changed to "Old name" locally. The page first shows
        // this and then the server's "Somchai", which makes the refresh visible.
        TestServer.signIn(RuntimeEnvironment.getApplication());
        final UserCenter users = UserCenter.getInstance(RuntimeEnvironment.getApplication());
        User user = users.getCurrentUser();
        user.userName = "Old name";
        assertTrue(users.updateUser(user));

        MyHomePageActivity activity = Robolectric.buildActivity(MyHomePageActivity.class).setup().get();
        assertEquals("Old name", ((TextView) activity.findViewById(R.id.text_view_user_name)).getText().toString());
        TestServer.await(() -> "Somchai".equals(users.getCurrentUser().userName));
        // the order badges: in progress and completed counts of the user's orders
        final TextView inProgress = (TextView) activity.findViewById(R.id.order_badge_one);
        // The badges fill after the orders load: 3 in progress and 1 completed.
        TestServer.await(() -> "3".equals(inProgress.getText().toString()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.order_badge_two)).getText().toString());
        // The third order item opens the order screen with key_order_type 3.
        activity.findViewById(R.id.my_order_item_3).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("key_order_type", 0));
    }

    /**
     * Sends a down event at y 100, moves to 120 and then to toY, and lifts at toY, with event
     * times 0, 10, 20 and 30 ms. With toY 600 the finger travels 500 pixels downward.
     */
    static void pull(View view, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /**
     * Clicks a row in the latest AlertDialog's list. The same number is passed as both position
     * and id.
     */
    private static void pick(int item) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /**
     * Returns the first plan whose name matches, or null. Plans are found by name because their
     * order in the adapter is not fixed by the test.
     */
    static ItineraryPlan named(List<?> plans, String name) {
        for (Object plan : plans) {
            if (name.equals(((ItineraryPlan) plan).name)) {
                return (ItineraryPlan) plan;
            }
        }
        return null;
    }

    @Test
    public void plansListedPulledOpenedDeletedAndRenamed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The content database is installed first, and the page starts with no plans, so the empty
        // layout is visible.
        ContentDatabase.install();
        MyHomePageActivity activity = Robolectric.buildActivity(MyHomePageActivity.class).setup().get();
        final MyHomePageFragment fragment = (MyHomePageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.my_home_fragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());

        ItineraryPlan local = new ItineraryPlan();
        local.name = "Local trip";
        CurrentItineraryCenter.getInstance(app).addItineraryPlan(local);
        TestServer.signIn(app);
        // onResume is called directly to reload the plans after a local plan is added and the user
        // signs in. The list then holds two plans and the empty layout hides.
        fragment.onResume();
        assertEquals(2, fragment.planAdapter.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
        ListView list = (ListView) fragment.listView.getPullRootView();
        // Plan rows start one position after the list's header views, so adapter index i is
        // clicked at first + i.
        int first = list.getHeaderViewsCount() + 1;
        // a plan made on the device opens at once
        list.performItemClick(null, first, 0);
        Intent openLocal = shadowOf(activity).getNextStartedActivity();
        assertEquals(local.id, openLocal.getLongExtra("itinerary_plan_id", 0));
        assertTrue(openLocal.getBooleanExtra("is_local", false));

        // pulling the header down past half its height brings the user's server plans
        pull(activity.findViewById(R.id.my_listview), 600);
        // The pull loads the user's server plans, which brings the list from two plans to four.
        TestServer.await(() -> fragment.planAdapter.getCount() == 4);
        ItineraryPlan remote = named(fragment.planAdapter.plans, "Bangkok in three days");
        assertFalse(remote.isLocal);

        // Tapping the server plan starts its download. The second tap on the local plan falls
        // inside that download, so the only activity started is for the server plan.
        list.performItemClick(null, first + fragment.planAdapter.plans.indexOf(remote), 0);
        // a tap on another plan while the download runs changes nothing
        list.performItemClick(null, first + fragment.planAdapter.plans.indexOf(named(fragment.planAdapter.plans, "Local trip")), 0);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserItineraryMapBoxActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(remote.id, open.getLongExtra("itinerary_plan_id", 0));

        // a long press on the picture above the list is no plan
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertNull(ShadowDialog.getLatestDialog());

        // long press: settings give back the renamed plan
        ItineraryPlan localRow = named(fragment.planAdapter.plans, "Local trip");
        list.getOnItemLongClickListener().onItemLongClick(list, null, first + fragment.planAdapter.plans.indexOf(localRow), 0);
        // In the long-press dialog, entry 1 opens the plan settings with the plan's id as plan_id.
        pick(1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(localRow.id, settings.getLongExtra("plan_id", -1));
        ItineraryPlan renamed = new ItineraryPlan();
        renamed.name = "Renamed trip";
        // The settings result is delivered with request code 11 and a plan named "Renamed trip".
        // The fragment copies the name onto the existing row object.
        fragment.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("plan", renamed));
        assertEquals("Renamed trip", localRow.name);

        // long press: delete after confirming
        list.getOnItemLongClickListener().onItemLongClick(list, null, first + fragment.planAdapter.plans.indexOf(localRow), 0);
        // Entry 0 asks for confirmation, and the positive button deletes the plan. After idling,
        // three plans remain and the plan is gone from the stored plans.
        pick(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, fragment.planAdapter.getCount());
        assertNull(named(CurrentItineraryCenter.getInstance(app).getItineraryPlans(), "Renamed trip"));

        // no network: the refresh says so and the loading view goes away
        server.stop();
        pull(activity.findViewById(R.id.my_listview), 600);
        // The loading view shows right after the pull. The warning_no_connection toast follows,
        // and the loading view is then GONE.
        assertEquals(View.VISIBLE, fragment.loadingView.getVisibility());
        final String message = app.getString(R.string.warning_no_connection);
        TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
    }
}
