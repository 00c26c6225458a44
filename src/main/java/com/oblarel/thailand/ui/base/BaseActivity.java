package com.oblarel.thailand.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.tendcloud.tenddata.TCAgent;

/**
 * Base of the plain screens: keeps the screen as {@link #context} and the app's local broadcast
 * channel as {@link #broadcastManager}, and reports resume and pause to TCAgent.
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;

    protected LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
