package com.oblarel.thailand;

import android.app.Activity;
import android.app.Application;

import com.baidu.android.pushservice.PushManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.oblarel.thailand.billing.BillingStandIn;
import com.oblarel.thailand.database.VacationDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts Fresco, keeps the open activities that screens add and remove, and
 * answers whether the user has paid access.
 */
public class ThailandApplication extends Application {

    private static ThailandApplication instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        VacationDatabase.init(this);
        Fresco.initialize(this);
        PushManager.startWork(this);
    }

    public static ThailandApplication getInstance() {
        return instance;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean hasPaidAccess() {
        return BillingStandIn.hasPaidAccess();
    }
}
