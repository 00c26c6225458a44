package com.oblarel.thailand.ui.users;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserInfoChooseRegionActivity$6 extends BroadcastReceiver {

    final UserInfoChooseRegionActivity activity;

    UserInfoChooseRegionActivity$6(UserInfoChooseRegionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored until LocationCenter holds a location, and location updates keep
        // running meanwhile.
        if(this.activity.locationCenter.getLocation() != null) {
            int latitude = intent.getIntExtra("Latitude", -2000);
            int longitude = intent.getIntExtra("Longitude", -2000);
            // -2000 marks a missing extra; the lookup starts only when both coordinates are
            // present.
            if((double)latitude != -2000.0D && (double)longitude != -2000.0D) {
                // The timer is cancelled so that the timeout cannot overwrite the text after a
                // real position arrives.
                if(this.activity.timeoutTimer != null) {
                    this.activity.timeoutTimer.cancel();
                    this.activity.timeoutTimer = null;
                }

                // 坐标以百万分之一度传递
                double latitudeDegrees = (double)latitude / 1000000.0D;
                double longitudeDegrees = (double)longitude / 1000000.0D;
                this.activity.netOptions.requestRegionByLocation(latitudeDegrees, longitudeDegrees, this.activity.httpListener, 1);
            }

            // Location stops after the first broadcast with a known location, even if its extras
            // were missing.
            this.activity.locationCenter.stopLocating();
        }
    }
}
