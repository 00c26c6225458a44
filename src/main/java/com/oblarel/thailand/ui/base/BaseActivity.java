/*
 * Adds, on top of the analytics hooks of BaseFragmentActivity, two fields for subclasses, set in
 * onCreate: the activity itself as context, and the LocalBroadcastManager instance as
 * broadcastManager.
 */
package com.oblarel.thailand.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base of the plain screens: keeps the screen as {@link #context} and the app's local broadcast
 * channel as {@link #broadcastManager}.
 */
public class BaseActivity extends BaseFragmentActivity {

    protected Context context;

    protected LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields stay null until this onCreate runs, so subclasses use them only after
        // calling super.onCreate.
        context = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
}
