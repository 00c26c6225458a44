package com.oblarel.thailand.ui.users;

import android.view.View;

class UserInfoChooseRegionActivity$3 implements View.OnClickListener {

    final UserInfoChooseRegionActivity activity;

    UserInfoChooseRegionActivity$3(UserInfoChooseRegionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Does nothing until a location lookup has set chosenRegion.
        if(this.activity.chosenRegion != null) {
            this.activity.finishWithRegion(this.activity.chosenRegion);
        }

    }
}
