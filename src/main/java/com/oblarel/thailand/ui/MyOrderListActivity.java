/*
 * Shows the order list by placing a MyOrderFragment, given the argument mode_back set to 1, into
 * body_layout of a_my_order_list; the fragment object is built on every create but added only on
 * the first.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.oblarel.thailand.R;

public class MyOrderListActivity extends FragmentActivity {
    private Fragment      orderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_order_list);
        orderFragment = new MyOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode_back", 1);
        orderFragment.setArguments(bundle);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.body_layout, orderFragment).commit();
        }
    }
}
