/*
 * Lets the user pick a new username. The current name is shown as a label. onSave trims the input,
 * rejects empty or unchanged values with a toast, and otherwise calls changeUsername from the base
 * class.
 */
package com.oblarel.thailand.ui.users;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.thailand.R;

public class UserInfoChangeUsernameActivity extends UserProfileSetBase {

    private TextView usernameLabel;
    private EditText usernameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_username);
        bindViews();
        setTitle(R.string.userinfo_username);
    }

    private void bindViews() {
        usernameLabel = (TextView) findViewById(R.id.username_label);
        usernameField = (EditText) findViewById(R.id.username);
        // With no userInfo loaded the screen closes at once, since onSave compares against
        // userInfo.userName.
        if (userInfo != null) {
            usernameLabel.setText(userInfo.userName);
        } else {
            finish();
        }
    }

    @Override
    protected void onCancel() {
        finish();
    }

    @Override
    protected void onSave() {
        String username = usernameField.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(R.string.user_info_toast_no_username);
        } else if (username.equals(userInfo.userName)) {
            showToast(R.string.user_info_toast_no_change);
        } else {
            changeUsername(username);
        }
    }
}
