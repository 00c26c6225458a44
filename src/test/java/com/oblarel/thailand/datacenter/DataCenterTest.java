/*
 * Tests that CurrentItineraryCenter and UserCenter keep their state across a simulated app
 * restart. restart() nulls the static singletons while files and preferences remain, so the next
 * getInstance rebuilds each center from storage. The plan test covers ordering, the current-plan
 * choice, deletion and clear. The user test covers sign-in, updates, replacement by a new user and
 * sign-out.
 */
package com.oblarel.thailand.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.NetUserInfo;
import com.oblarel.thailand.data.User;
import com.oblarel.thailand.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Drops the process's singletons, as a restart of the app does; files and prefs stay. */
    private static void restart() throws Exception {
        // Each class holds its singleton in a static field named instance; setting it to null
        // forces getInstance to build a new object.
        for (Class<?> c : new Class<?>[]{Database.class, CurrentItineraryCenter.class, UserCenter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static ItineraryPlan plan(String name) {
        ItineraryPlan plan = new ItineraryPlan();
        plan.name = name;
        return plan;
    }

    @Test
    public void currentPlanAndPlanListSurviveARestart() throws Exception {
        CurrentItineraryCenter center = CurrentItineraryCenter.getInstance(app);
        ItineraryPlan first = plan("first");
        center.addItineraryPlan(first);
        // The pause keeps the two additions in different milliseconds; the list read after the
        // restart puts the later plan first.
        Thread.sleep(5);
        center.addItineraryPlan(plan("second"));
        assertEquals("second", center.getCurrentPlan().name);
        // Passing true with first.id makes the older plan current again, overriding the newer plan
        // that addItineraryPlan had made current.
        center.updateItineraryPlan(true, first.id);

        restart();
        CurrentItineraryCenter again = CurrentItineraryCenter.getInstance(app);
        assertNotSame(center, again);
        List<ItineraryPlan> plans = again.getItineraryPlans();
        assertEquals(2, plans.size());
        assertEquals("second", plans.get(0).name);
        assertEquals(first.id, again.getCurrentPlan().id);

        again.deleteItineraryPlan(first.id);
        // Deleting the current plan makes the remaining plan current.
        assertEquals("second", again.getCurrentPlan().name);
        again.clear();
        assertTrue(again.getItineraryPlans().isEmpty());
        assertNull(again.getCurrentPlan());
    }

    @Test
    public void userSignsInIsReadBackUpdatedAndCleared() throws Exception {
        UserCenter users = UserCenter.getInstance(app);
        assertNull(users.getCurrentUser());
        // With nobody signed in, getUserId reports -1.
        assertEquals(-1, users.getUserId());

        NetUserInfo info = new NetUserInfo();
        info.id = 42;
        info.name = "somchai";
        info.emailVerified = true;
        User user = users.createUser(info);

        restart();
        users = UserCenter.getInstance(app);
        User read = users.getCurrentUser();
        assertEquals(user.id, read.id);
        assertEquals("somchai", read.userName);
        assertTrue(read.emailVerified);
        // getUserId returns the server id from NetUserInfo (42), not the local User id compared
        // above.
        assertEquals(42, users.getUserId());

        read.userName = "somchai2";
        assertTrue(users.updateUser(read));
        info.id = 43;
        // Creating a user with a new server id replaces the current user, so the id becomes 43.
        users.createUser(info);
        assertEquals(43, users.getUserId());

        users.clearCurrentUser();
        assertNull(users.getCurrentUser());
        // With no current user, updateUser returns false.
        assertFalse(users.updateUser(read));
    }
}
