package com.oblarel.thailand.ui.users;

import android.view.View;

/**
 * The back button behaves the same as the system back key.
 */
class UserInfoChooseRegionActivity$2 implements View.OnClickListener {

    final UserInfoChooseRegionActivity activity;

    UserInfoChooseRegionActivity$2(UserInfoChooseRegionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
