/*
 * Tests the email and name editors of the user profile. Each test starts the test server and signs
 * in a user; the user is cleared and the server stopped afterwards. For each field, the test saves
 * an empty value, then a bad value or the unchanged one, and reads the toast for each. A real
 * change must finish the editor with the new value in the result intent. It must also update the
 * local user or the server's stored account.
 */
package com.oblarel.thailand.ui.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.datacenter.UserCenter;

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
public class EditorsTest {

    /**
     * UserCenter and TestServer.signIn are used with this application context.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private Server server;

    @Before
    public void signIn() throws Exception {
        server = TestServer.start();
        TestServer.signIn(context);
    }

    @After
    public void stopServer() {
        // Clears the user that UserCenter keeps, so that the next test's sign-in starts from no
        // user.
        UserCenter.getInstance(context).clearCurrentUser();
        TestServer.stop(server);
    }

    /**
     * Types the text into the given field and presses save. The outcome is read from the latest
     * toast, or from the editor finishing.
     */
    private static void save(Activity editor, int fieldId, String text) {
        ((EditText) editor.findViewById(fieldId)).setText(text);
        editor.findViewById(R.id.btn_profile_save).performClick();
    }

    /**
     * Gives only the most recent toast, so each check has to follow its own save.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailEditorChecksTheAddressAndSendsANewOne() throws Exception {
        UserInfoChangeEmailActivity editor = Robolectric.setupActivity(UserInfoChangeEmailActivity.class);
        // The field starts with the signed-in user's email.
        assertEquals("somchai@example.com", ((EditText) editor.findViewById(R.id.edit_email)).getText().toString());
        save(editor, R.id.edit_email, "");
        assertEquals(editor.getString(R.string.user_info_toast_no_email), toast());
        // An address with nothing after "@" is refused with the info_email toast.
        save(editor, R.id.edit_email, "somchai@");
        assertEquals(editor.getString(R.string.info_email), toast());
        // Saving the current address gives the no-change toast instead of sending anything.
        save(editor, R.id.edit_email, "somchai@example.com");
        assertEquals(editor.getString(R.string.toast_nochange), toast());

        // An address with a plus sign and a dotted local part is accepted. The editor then
        // finishes asynchronously, so the test waits for it.
        save(editor, R.id.edit_email, "somchai.k+trips@mail.example");
        TestServer.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("somchai.k+trips@mail.example", shadowOf(editor).getResultIntent().getStringExtra(UserProfileSetBase.KEY_EMAIL));
        assertEquals("somchai.k+trips@mail.example", UserCenter.getInstance(context).getCurrentUser().email);
        // After a change, the locally kept user holds the new address and is marked unverified.
        assertFalse(UserCenter.getInstance(context).getCurrentUser().emailVerified);
    }

    @Test
    public void nameEditorChecksTheNameAndSendsANewOne() throws Exception {
        UserInfoChangeUsernameActivity editor = Robolectric.setupActivity(UserInfoChangeUsernameActivity.class);
        assertEquals("Somchai", ((TextView) editor.findViewById(R.id.username_label)).getText().toString());
        // A single space counts as no name.
        save(editor, R.id.username, " ");
        assertEquals(editor.getString(R.string.user_info_toast_no_username), toast());
        save(editor, R.id.username, "Somchai");
        assertEquals(editor.getString(R.string.user_info_toast_no_change), toast());

        save(editor, R.id.username, "Somchai K.");
        TestServer.await(editor::isFinishing);
        assertEquals("Somchai K.", shadowOf(editor).getResultIntent().getStringExtra(UserProfileSetBase.KEY_USER_NAME));
        // The rename must also reach the server's stored data, in the first entry of "accounts".
        assertEquals("Somchai K.", server.data("users").getJSONArray("accounts").getJSONObject(0).getString("name"));
    }
}
