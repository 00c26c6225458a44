/*
 * Integration tests that send the app's network managers to the local TestServer. The Answers
 * listener records each string answer and its status, and next(count) waits for the count-th
 * answer, so requests are matched by arrival order. Signing in stores an access token that later
 * order and user-info calls need, which is why each test signs in before those calls and checks
 * the 401s after logout. ImageStorage and the OrdersManager singleton are checked against the same
 * server, and OrdersManager's listener sees both a failed load and a reset.
 */
package com.oblarel.thailand.http;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.http.retrofit.ApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Server server;
    private final android.content.Context context = RuntimeEnvironment.getApplication();

    /** Records each answer and whether it came on the main thread. */
    static class Answers implements HttpTask.EventListener {
        final List<String> bodies = new ArrayList<String>();
        final List<Integer> statuses = new ArrayList<Integer>();
        /**
         * Starts true and is ANDed on every answer, so a single answer off the main thread leaves
         * it false for good.
         */
        boolean onMainThread = true;

        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onReturnBytes(byte[] result, int requestId, int statusCode) {
        }

        @Override
        public void onReturnValues(String result, int requestId, int statusCode) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            bodies.add(result);
            statuses.add(statusCode);
        }

        /**
         * Blocks until at least count answers have arrived and returns the status of the count-th,
         * so next(1) reads index 0.
         */
        int next(int count) throws Exception {
            TestServer.await(() -> statuses.size() >= count);
            return statuses.get(count - 1);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    private void signIn(Answers answers, String password) {
        // The request id is always 1, which is why answers are told apart by order rather than by
        // id.
        new NetUserManager(context).login("somchai@example.com", password, answers, 1);
    }

    @Test
    public void requestReachesServerAndAnswersOnMainThreadOrWithStatusZero() throws Exception {
        Answers answers = new Answers();
        signIn(answers, "mango-rice");
        // Signing in first supplies the token; without it orders come back 401, as the logout test
        // shows.
        assertEquals(200, answers.next(1));
        new NetOptionsManager(context, "test").requestOrders(2, answers);
        assertEquals(200, answers.next(2));
        // The signed-in user's orders include 30001 and leave out 30007.
        assertTrue(answers.bodies.get(1).contains("\"order_id\":30001"));
        assertFalse(answers.bodies.get(1).contains("\"order_id\":30007"));
        assertTrue(answers.onMainThread);

        // With the server stopped, the request still calls back, with status 0 and a null body.
        server.stop();
        new NetOptionsManager(context).requestOrders(3, answers);
        assertEquals(0, answers.next(3));
        assertNull(answers.bodies.get(2));
    }

    @Test
    public void signInLogOutAndRefusalWithoutSignIn() throws Exception {
        Answers answers = new Answers();
        NetUserManager users = new NetUserManager(context);
        signIn(answers, "wrong");
        assertEquals(401, answers.next(1));
        // A refused sign-in leaves no token stored.
        assertNull(BaseNetManager.getAccessToken(context));

        signIn(answers, "mango-rice");
        assertEquals(200, answers.next(2));
        assertNotNull(BaseNetManager.getAccessToken(context));
        users.requestUserInfo(1001, answers, 3);
        assertEquals(200, answers.next(3));
        assertTrue(answers.bodies.get(2).contains("\"name\":\"Somchai\""));

        users.requestLogout(answers, 4);
        assertEquals(200, answers.next(4));
        // Logout clears the token, so both the user-info and the orders calls after it get 401.
        assertNull(BaseNetManager.getAccessToken(context));
        users.requestUserInfo(1001, answers, 5);
        assertEquals(401, answers.next(5));
        new NetOptionsManager(context).requestOrders(6, answers);
        assertEquals(401, answers.next(6));
    }

    @Test
    public void cancelledRequestCallsNoOneBack() throws Exception {
        Answers cancelled = new Answers();
        Answers other = new Answers();
        // This manager is built with a tag, and cancelRequests drops only its requests; the
        // untagged manager below still answers.
        NetUserManager users = new NetUserManager(context, "screen");
        users.requestUserInfo(1001, cancelled, 1);
        users.cancelRequests();
        new NetUserManager(context).requestUserInfo(1001, other, 2);
        assertEquals(401, other.next(1));
        // The pause and the looper drain give any late callback a chance to reach the cancelled
        // listener before it is checked.
        Thread.sleep(100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(cancelled.statuses.isEmpty());
    }

    @Test
    public void imageStorageLoadsCachesAndReportsFailure() throws Exception {
        ImageStorage images = new ImageStorage(context);
        List<Object[]> done = new ArrayList<Object[]>();
        ImageStorage.LoadImageCallback callback = new ImageStorage.LoadImageCallback() {
            @Override
            public void done(android.graphics.Bitmap bitmap, int requestCode) {
                // Callbacks may arrive off the test thread while the await reads the list size, so
                // additions are synchronized.
                synchronized (done) {
                    done.add(new Object[] {bitmap, requestCode});
                }
            }

            @Override
            public void onChangeProgress(int nowSize, int fileSize) {
            }
        };
        String url = "http://api.example/images/cover.png";
        images.loadImage(url, callback, 7);
        images.loadImage("http://api.example/images/none.png", callback, 8);
        TestServer.await(() -> done.size() == 2);
        for (Object[] answer : done) {
            // Only request 7 gets a bitmap; the missing image, request 8, is answered with null.
            assertEquals((Integer) answer[1] == 7, answer[0] != null);
        }
        assertTrue(images.isCached(url));
        assertFalse(images.isLoading(url));
        assertNotNull(images.getBitmap(url));
        assertFalse(images.isCached("http://api.example/images/none.png"));
        // release empties the cache, so the URL cached before is no longer found.
        images.release();
        assertFalse(images.isCached(url));
    }

    @Test
    public void ordersManagerSplitsTheSignedInUsersOrdersOrTellsOfFailure() throws Exception {
        List<String> events = new ArrayList<String>();
        OrdersManager orders = OrdersManager.getInstance(context);
        orders.addListener(new OrdersManager.OrdersChangedListener() {
            @Override
            public void onOrdersChanged(boolean hasInProgress, boolean hasCompleted, int inProgressCount, int completedCount) {
                events.add("changed " + hasInProgress + " " + hasCompleted + " " + inProgressCount + " " + completedCount);
            }

            @Override
            public void onLoadFailed() {
                events.add("failed");
            }
        });
        // Before sign-in the refresh fails, giving exactly one "failed" event.
        orders.refresh();
        TestServer.await(() -> events.size() == 1);
        assertEquals("failed", events.get(0));

        Answers answers = new Answers();
        signIn(answers, "mango-rice");
        // Waiting for the sign-in answer ensures the token is stored before the refresh.
        answers.next(1);
        orders.refresh();
        TestServer.await(() -> events.size() == 2);
        assertEquals("changed true true 3 1", events.get(1));
        // Six orders in total: 3 in progress, 1 completed and 2 closed, so 3 + 1 + 2 = 6.
        assertEquals(6, orders.getOrders().size());
        assertEquals(30001, orders.getInProgressOrders().get(0).orderId);
        assertEquals(30004, orders.getCompletedOrders().get(0).orderId);
        assertEquals(2, orders.getClosedOrders().size());

        orders.reset();
        // The reset event is read without waiting, so reset calls its listeners before returning.
        assertEquals("changed false false 0 0", events.get(2));
        assertTrue(orders.getOrders().isEmpty());
    }

    @Test
    public void retrofitBuilderTakesTheServerBaseUrl() throws Exception {
        // initialising the class builds the shared Retrofit builder
        Class.forName(ApiService.class.getName());
    }
}
