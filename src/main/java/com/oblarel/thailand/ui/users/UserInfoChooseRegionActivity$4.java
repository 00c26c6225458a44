package com.oblarel.thailand.ui.users;

import android.os.Message;

import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;

class UserInfoChooseRegionActivity$4 implements HttpTask.EventListener {

    final UserInfoChooseRegionActivity activity;

    UserInfoChooseRegionActivity$4(UserInfoChooseRegionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReturnBytes(byte[] result, int statusCode, int requestCode) {
    }

    @Override
    public void onReturnValues(String result, int requestCode, int statusCode) {
        // With status 0, arg1 becomes -1 and the handler ignores the message. For request 1, arg2
        // is 1 only on status 200, with the parsed region in obj.
        Message message = new Message();
        message.arg1 = requestCode;
        if(statusCode == 0) {
            message.arg1 = -1;
        } else if(requestCode == 1) {
            if(statusCode == 200) {
                message.obj = BeanFactory.parseUserRegion(result);
                message.arg2 = 1;
            } else {
                message.arg2 = 0;
            }
        }

        this.activity.handler.sendMessage(message);
    }

    @Override
    public void onStart(int requestCode) {
    }
}
