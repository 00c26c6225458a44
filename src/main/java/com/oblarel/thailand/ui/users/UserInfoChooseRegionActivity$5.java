package com.oblarel.thailand.ui.users;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.oblarel.thailand.data.region.UserRegion;

class UserInfoChooseRegionActivity$5 extends Handler {

    final UserInfoChooseRegionActivity activity;

    UserInfoChooseRegionActivity$5(UserInfoChooseRegionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if(message.arg1 != -1) {
            if(message.arg1 == 1) {
                // The result is used only when arg2 reports success and parsing produced a region.
                if(message.arg2 == 1 && message.obj != null) {
                    this.activity.chosenRegion = (UserRegion)message.obj;
                    // A missing fullName is looked up by code before it is displayed.
                    if(TextUtils.isEmpty(this.activity.chosenRegion.fullName)) {
                        this.activity.chosenRegion.fullName = this.activity.locationDatabase.getFullNameByCode(this.activity.chosenRegion.code);
                    }

                    // Underscores are shown as spaces, e.g. "a_b" is shown as "a b".
                    this.activity.regionText.setText(this.activity.chosenRegion.fullName.replace("_", " "));
                }
            } else if(message.arg1 == 2) { // 超时处理
                this.activity.locationCenter.stopLocating();
                this.activity.regionText.setText(2131100042);
            }
        }

    }
}
