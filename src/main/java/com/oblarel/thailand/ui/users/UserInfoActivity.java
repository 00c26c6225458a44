/*
 * Shows the current user's name and e-mail from UserCenter, and makes each row open its editor
 * with its own request code. onActivityResult acts only on RESULT_OK: the region result updates
 * regionCode and the shown region, while the other two results set both the name and the e-mail.
 */
package com.oblarel.thailand.ui.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.User;
import com.oblarel.thailand.data.region.UserRegion;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.ui.base.BaseActivity;

/**
 * The profile: the user's name, e-mail and resident region, each opening its editor; shows what the
 * editors give back.
 */
public class UserInfoActivity extends BaseActivity {

    private static final int REQUEST_USERNAME = 1;
    private static final int REQUEST_EMAIL = 2;
    private static final int REQUEST_REGION = 3;

    private TextView usernameText;
    private TextView emailText;
    private TextView regionText;
    /**
     * Null until a region comes back; it is what every editor receives under KEY_SITE_ID.
     */
    private String regionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        usernameText = (TextView) findViewById(R.id.text_username);
        emailText = (TextView) findViewById(R.id.text_email);
        regionText = (TextView) findViewById(R.id.text_region);
        open(R.id.row_username, UserInfoChangeUsernameActivity.class, REQUEST_USERNAME);
        open(R.id.row_email, UserInfoChangeEmailActivity.class, REQUEST_EMAIL);
        open(R.id.row_region, UserInfoChooseRegionActivity.class, REQUEST_REGION);
        // With no current user both fields keep the layout's text.
        User user = UserCenter.getInstance(this).getCurrentUser();
        if (user != null) {
            usernameText.setText(user.userName);
            emailText.setText(user.email);
        }
    }

    private void open(int rowId, final Class<?> editor, final int requestCode) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, editor);
                // regionCode is read at tap time, so the latest chosen region is the one passed.
                intent.putExtra(UserInfoChooseRegionActivity.KEY_SITE_ID, regionCode);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_REGION) {
            // data and its KEY_LOCATION extra are read without a null check, so a RESULT_OK from
            // the region editor must carry them.
            UserRegion region = data.getParcelableExtra(UserInfoChooseRegionActivity.KEY_LOCATION);
            regionCode = region.code;
            // Underscores in fullName are shown as spaces.
            regionText.setText(region.fullName.replace("_", " "));
        } else {
            // Either editor's result sets both fields, so its returned intent must carry both
            // extras or the absent one shows empty.
            usernameText.setText(data.getStringExtra(UserProfileSetBase.KEY_USER_NAME));
            emailText.setText(data.getStringExtra(UserProfileSetBase.KEY_EMAIL));
        }
    }
}
