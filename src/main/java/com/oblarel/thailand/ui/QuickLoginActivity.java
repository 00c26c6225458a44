/*
 * Signs a user in with the typed e-mail and password. A tap on the login button clears the message
 * line and asks NetUserManager to log in, and the answer comes back to loginListener. A status of
 * 0 shows the no-network text. A 200 whose body parses into a NetUserInfo stores that user in
 * UserCenter and ends the screen with RESULT_OK. Anything else shows the server's message through
 * refusal.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetUserInfo;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetUserManager;

/**
 * Sign-in with e-mail and password through the app's server. On success the user is kept in
 * UserCenter and the screen finishes with RESULT_OK; otherwise the server's refusal is shown.
 */
public class QuickLoginActivity extends Activity {

    private EditText emailView;
    private EditText passwordView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);
        emailView = (EditText) findViewById(R.id.login_email);
        passwordView = (EditText) findViewById(R.id.login_password);
        messageView = (TextView) findViewById(R.id.login_message);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps an earlier refusal from standing beside the new attempt.
                messageView.setText("");
                // The e-mail is trimmed but the password is passed as typed, so spaces in it
                // count; the trailing 1 is the request id handed back to the listener, which does
                // not read it.
                new NetUserManager(getApplicationContext()).login(emailView.getText().toString().trim(),
                        passwordView.getText().toString(), loginListener, 1);
            }
        });
    }

    private final HttpTask.EventListener loginListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onReturnValues(String result, int requestId, int statusCode) {
            if (statusCode == 0) {
                messageView.setText(R.string.no_network_connection);
                return;
            }
            // Only a 200 body is parsed; any other status leaves info null and takes the refusal
            // branch, as does a 200 body that parses to null.
            NetUserInfo info = statusCode == 200 ? BeanFactory.parseNetUserInfo(result) : null;
            if (info == null) {
                messageView.setText(refusal(result));
                return;
            }
            UserCenter.getInstance(getApplicationContext()).createUser(info);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onReturnBytes(byte[] result, int requestId, int statusCode) {
        }
    };

    /** The server's reason, {"message": ...}, or the body itself when it has none. */
    private static String refusal(String result) {
        try {
            // optString falls back to the whole body when there is no "message" key, and a body
            // that is not a JSON object throws, so the catch returns it unchanged; a plain-text
            // error body is shown word for word.
            return new JSONObject(result).optString("message", result);
        } catch (Exception e) {
            return result;
        }
    }
}
