/*
 * Shared base of the screens that edit the signed-in user's name or e-mail. onCreate loads the
 * current User from UserCenter and makes a NetUserManager. A subclass calls setContentView with
 * its layout, which wires the title and the cancel and save buttons to its onCancel and onSave,
 * and its onSave calls changeEmail or changeUsername. Both requests answer to one listener, which
 * on success copies the server's values into userInfo, stores it and closes the screen. onDestroy
 * cancels the manager's requests.
 */
package com.oblarel.thailand.ui.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetUserInfo;
import com.oblarel.thailand.data.User;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetUserManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Utility;

/**
 * Base of the profile editors: the signed-in user's info, a title bar with cancel and save, and the
 * changes sent to the server. A saved change is stored in UserCenter and given back: the editor
 * closes with RESULT_OK and the new name and e-mail.
 */
public abstract class UserProfileSetBase extends BaseActivity {

    /** The result's extras: the user's name and e-mail as the server now has them. */
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_EMAIL = "email";

    /**
     * Both kinds of change use this one request id. The listener never looks at the id, so it
     * handles either answer the same way.
     */
    private static final int REQUEST_CHANGE = 1;

    protected User userInfo;

    private TextView titleView;
    private NetUserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = UserCenter.getInstance(this).getCurrentUser();
        userManager = new NetUserManager(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userManager was made in onCreate, so it is never null by the time the screen is
        // destroyed.
        userManager.cancelRequests();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout passed in must contain profile_title, btn_profile_cancel and
        // btn_profile_save. findViewById gives null for a missing id, and the two
        // setOnClickListener calls would then throw.
        titleView = (TextView) findViewById(R.id.profile_title);
        findViewById(R.id.btn_profile_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        findViewById(R.id.btn_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView is set only once setContentView has run, so a title change before that only
        // reaches the base class.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected abstract void onCancel();

    protected abstract void onSave();

    protected void showToast(int resId) {
        Utility.showToast(this, resId);
    }

    protected void changeEmail(String email) {
        userManager.changeEmail(email, changeListener, REQUEST_CHANGE);
    }

    protected void changeUsername(String username) {
        userManager.changeUsername(username, changeListener, REQUEST_CHANGE);
    }

    private final HttpTask.EventListener changeListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onReturnBytes(byte[] result, int requestId, int statusCode) {
        }

        @Override
        public void onReturnValues(String result, int requestId, int statusCode) {
            // Only a 200 answer is parsed. Any other status, or a body that BeanFactory cannot
            // turn into NetUserInfo, leaves info null.
            NetUserInfo info = statusCode == 200 ? BeanFactory.parseNetUserInfo(result) : null;
            if (info == null) {
                // Status 0 is taken as no network. A 200 with an unreadable body, or any other
                // status, shows the save-failed message, and the screen stays open for another
                // try.
                showToast(statusCode == 0 ? R.string.no_network : R.string.profile_save_failed);
                return;
            }
            // All three fields come from the server's answer rather than from what was typed, so a
            // name change also refreshes the e-mail and its verified flag.
            userInfo.userName = info.name;
            userInfo.email = info.email;
            userInfo.emailVerified = info.emailVerified;
            UserCenter.getInstance(UserProfileSetBase.this).updateUser(userInfo);
            // The caller gets the new values in the result extras even though UserCenter now holds
            // them too.
            setResult(RESULT_OK, new Intent().putExtra(KEY_USER_NAME, info.name).putExtra(KEY_EMAIL, info.email));
            finish();
        }
    };
}
