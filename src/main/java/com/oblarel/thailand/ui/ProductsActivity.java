/*
 * Sets the activity_booking layout as its content and adds nothing else to what
 * BaseFragmentActivity provides.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;

public class ProductsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
    }

}
