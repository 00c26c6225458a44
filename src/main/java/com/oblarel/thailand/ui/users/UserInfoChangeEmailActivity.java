/*
 * Lets the user enter a new email address. The current address is prefilled and marked unverified
 * when needed. onSave then validates the input before handing it to changeEmail from the base
 * class.
 */
package com.oblarel.thailand.ui.users;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.thailand.R;

public class UserInfoChangeEmailActivity extends UserProfileSetBase {

    private EditText emailField;
    private TextView verifiedLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_email);
        setTitle(R.string.userinfo_email);
        emailField = (EditText) findViewById(R.id.edit_email);
        verifiedLabel = (TextView) findViewById(R.id.lbl_verified);
        // The unverified text is set only when an address exists and is not verified; otherwise
        // the layout's own text stays.
        if (!TextUtils.isEmpty(userInfo.email)) {
            emailField.setText(userInfo.email);
            if (!userInfo.emailVerified) {
                verifiedLabel.setText(R.string.email_unverified);
            }
        }
    }

    @Override
    protected void onCancel() {
        finish();
    }

    @Override
    protected void onSave() {
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.user_info_toast_no_email);
        } else if (!email.matches("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
            showToast(R.string.info_email);
        } else if (!TextUtils.isEmpty(userInfo.email) && email.equals(userInfo.email) &&
                userInfo.emailVerified) { // email 未修改且已验证
            showToast(R.string.toast_nochange);
        } else {
            changeEmail(email);
        }
    }
}
