package com.oblarel.thailand.ui.users;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs on the timer's thread, so it only posts code 2 to the activity handler.
 */
class UserInfoChooseRegionActivity$1 extends TimerTask {

    final UserInfoChooseRegionActivity activity;

    UserInfoChooseRegionActivity$1(UserInfoChooseRegionActivity activity) {
        super();
        this.activity = activity;
    }

    // 定位超时
    @Override
    public void run() {
        Message message = new Message();
        message.arg1 = 2;
        this.activity.handler.sendMessage(message);
    }
}
