/*
 * Sets up the process-wide pieces when the app starts (the local database, Fresco image loading
 * over the shared OkHttp client, and push work). After that it acts as a static access point to
 * the single Application object, its list of open activities and the paid-access check.
 */
package com.oblarel.thailand;

import android.app.Activity;
import android.app.Application;

import com.baidu.android.pushservice.PushManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.oblarel.thailand.billing.BillingStandIn;
import com.oblarel.thailand.database.VacationDatabase;
import com.oblarel.thailand.http.okhttp.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts Fresco, keeps the open activities that screens add and remove, and
 * answers whether the user has paid access.
 */
public class ThailandApplication extends Application {

    private static ThailandApplication instance;

    /**
     * getActivities hands out this list itself, not a copy, so additions made through it and
     * removeActivity change the same list.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        VacationDatabase.init(this);
        // images come through the shared client, which sends the server's hosts to the base-URL setting
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory
                .newBuilder(this, OkHttpClientManager.getInstance().getClient()).build());
        PushManager.startWork(this);
    }

    public static ThailandApplication getInstance() {
        // Null until onCreate has run.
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
