/*
 * Every subclass screen forwards its resume and pause to TCAgent, each after the framework's own
 * callback has run.
 */
package com.oblarel.thailand.ui.base;

import android.support.v4.app.FragmentActivity;

import com.tendcloud.tenddata.TCAgent;

/**
 * Base of the screens that host support fragments; reports resume and pause to TCAgent.
 */
public class BaseFragmentActivity extends FragmentActivity {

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
