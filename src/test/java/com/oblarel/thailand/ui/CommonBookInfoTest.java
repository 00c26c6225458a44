/*
 * Tests the stored booking contact with a user signed in before each test. The info screen loads
 * the contact, the edit screen rejects an invalid email and saves a valid one, and a new info
 * screen shows the saved value. Robolectric launches nothing itself, so the test builds the edit
 * screen from the captured intent and feeds its result back by hand.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetCommInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class CommonBookInfoTest {

    private Server server;

    @Before
    public void signIn() throws Exception {
        server = TestServer.start();
        TestServer.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storedContactShowsAndAnEditIsCheckedThenSaved() throws Exception {
        // The loaded contact has first name San and 2 people.
        final CommonBookInfoActivity info = Robolectric.buildActivity(CommonBookInfoActivity.class).setup().get();
        TestServer.await(() -> info.loadingLayout.getVisibility() == View.GONE);
        assertEquals("San", text(info, R.id.tv_first_name));
        assertEquals("2", text(info, R.id.tv_person_num));

        ShadowActivity shadow = shadowOf(info);
        info.findViewById(R.id.tv_email).performClick();
        // Tapping the email row starts the edit screen with position contact_email, prefilled with
        // the stored address.
        Intent request = shadow.getNextStartedActivity();
        assertEquals("contact_email", request.getStringExtra("position"));
        final CommonBookInfoEditActivity edit = Robolectric.buildActivity(CommonBookInfoEditActivity.class, request).setup().get();
        EditText email = (EditText) edit.findViewById(R.id.root_contact_email).findViewById(R.id.et_pre_fill);
        assertEquals("somchai@example.com", email.getText().toString());

        // An invalid address shows invalid_input, keeps the screen open and gives the field focus.
        email.setText("not an address");
        edit.findViewById(R.id.btn_tb_save).performClick();
        assertEquals(edit.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(email.hasFocus());

        email.setText("sanzhang@example.com");
        edit.findViewById(R.id.btn_tb_save).performClick();
        // Saving a valid address finishes asynchronously, so the test waits for isFinishing before
        // reading the result.
        TestServer.await(edit::isFinishing);
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals("sanzhang@example.com", ((NetCommInfo) result.getParcelableExtra("comm_book_info")).email);
        // Passing the edit result back updates the info screen's email label at once.
        shadow.receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("sanzhang@example.com", text(info, R.id.tv_email));

        // the server kept it
        final CommonBookInfoActivity again = Robolectric.buildActivity(CommonBookInfoActivity.class).setup().get();
        TestServer.await(() -> again.loadingLayout.getVisibility() == View.GONE);
        assertEquals("sanzhang@example.com", text(again, R.id.tv_email));
    }
}
