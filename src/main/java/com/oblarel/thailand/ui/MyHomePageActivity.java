/*
 * Shows the personal home page screen by setting the activity_my_homepage layout on the base
 * fragment activity.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;

public class MyHomePageActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_homepage);
    }
}
