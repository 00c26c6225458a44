/*
 * Robolectric tests that call the push receiver's onReceive directly with the push library's
 * intents, then check what it leaves behind: push ids uploaded to the test server, the token saved
 * in preferences, notifications posted and broadcasts sent. Each test gets a fresh server before
 * it runs and stops it afterwards. receive() runs the receiver and then idles the main looper, so
 * work the receiver posts to the main thread has finished before any assertion. The teardown also
 * resets the static chat-open flag, because that static outlives a single test.
 */
package com.oblarel.thailand.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.ui.AskQuestionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    /**
     * One application object is used for the receiver calls and for the preference and
     * notification lookups, so every check sees the same state the receiver wrote.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
        // The message test sets this static to true; without the reset, a later test in the same
        // process would behave as if a chat were open.
        AskQuestionActivity.isChatOpen = false;
    }

    private void receive(Intent intent) {
        new MyPushMessageReceiver().onReceive(context, intent);
        ShadowLooper.idleMainLooper();
    }

    private List<Notification> notifications() {
        // Lists every notification posted through the shadow notification manager; the message
        // test counts them to prove that later messages added none.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bindUploadsTheDevicePushIdAndTheUsersWhenSignedIn() throws Exception {
        receive(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", PushMessageReceiver.METHOD_BIND)
                .putExtra("error_code", 0).putExtra("user_id", "push-77"));
        // The devices array is read once and then polled, so the wait depends on the upload, which
        // finishes asynchronously, landing in this same array.
        JSONArray devices = server.data("profiles").getJSONObject("push_ids").getJSONArray("devices");
        TestServer.await(() -> devices.size() == 1);
        assertEquals("push-77", devices.getJSONObject(0).getString("push_id"));
        assertEquals("push-77", context.getSharedPreferences("pre_token", Context.MODE_PRIVATE).getString("userId", null));
        // Before sign-in a bind records only the device; the users list stays empty.
        assertEquals(0, server.data("profiles").getJSONObject("push_ids").getJSONArray("users").size());

        // After sign-in, a bind with a new push id must add the signed-in user 1001 and a second
        // device entry.
        TestServer.signIn(context);
        receive(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", PushMessageReceiver.METHOD_BIND)
                .putExtra("error_code", 0).putExtra("user_id", "push-78"));
        JSONArray users = server.data("profiles").getJSONObject("push_ids").getJSONArray("users");
        TestServer.await(() -> users.size() == 1 && devices.size() == 2);
        assertEquals("1001", users.getJSONObject(0).getString("user_id"));
        // The signed-in user is cleared so that later tests do not start signed in.
        UserCenter.getInstance(context).clearCurrentUser();
    }

    @Test
    public void messageShowsANotificationUnlessItIsForTheOpenChat() {
        // A message without the is_dialog flag is posted as a notification whose text is the msg
        // field.
        receive(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra("message", "{\"msg\":\"Your hotel is confirmed\",\"hotel_id\":\"h9\"}"));
        assertEquals(1, notifications().size());
        assertEquals("Your hotel is confirmed",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a tap broadcasts to this app only, through a pending intent that cannot be filled in
        ShadowPendingIntent tap = shadowOf(notifications().get(0).contentIntent);
        assertTrue(tap.isBroadcast() && tap.isImmutable());
        assertEquals(context.getPackageName(), tap.getSavedIntent().getPackage());

        // With chat h9 open, a dialog reply for hotel h9 posts no second notification (the count
        // stays 1) and is broadcast as action_receiver_ask_question instead.
        AskQuestionActivity.isChatOpen = true;
        AskQuestionActivity.currentChatId = "h9";
        receive(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra("message", "{\"msg\":\"A reply\",\"is_dialog\":true,\"hotel_id\":\"h9\"}"));
        assertEquals(1, notifications().size());
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(i -> "action_receiver_ask_question".equals(i.getAction())));

        // An empty message body is dropped: no notification and no exception from the receiver.
        receive(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra("message", ""));
        assertEquals(1, notifications().size());
    }
}
