/*
 * Shows one filtered list of the user's orders. The activity reads an order type (default 1) and a
 * load flag from its launch intent, sets its custom header title to match the type, and hosts a
 * MyOrdersFragment built from those two values. The type survives recreation through the
 * saved-state bundle, and a restored activity always asks the fragment to load fresh data.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;

public class MyOrdersActivity extends BaseFragmentActivity {
    /**
     * Order filter: 1, 2, 3 and 4 each pick one title here and one list in the fragment; any other
     * value leaves the title unset.
     */
    private int orderType;
    /**
     * When true the fragment starts a refresh and shows its loading view instead of showing the
     * orders it already has.
     */
    private boolean needLoadingData = false;

    private ImageButton backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        // Runs before the saved-state check below, so a restored type overrides the intent's value
        // rather than the reverse.
        readIntentExtras();

        backButton = (ImageButton)findViewById(R.id.ibBack);
        titleView = (TextView)findViewById(R.id.tvContents);

        // Needs backButton, so it must follow the findViewById calls.
        bindListeners();

        // On recreation the saved type replaces the intent's, and needLoadingData becomes true
        // whatever the intent said.
        if (savedInstanceState != null) {
            orderType = savedInstanceState.getInt("key_order_type", 1);
            needLoadingData = true;
        }

        // titleView must already be assigned, because both setTitle overrides write into it.
        updateTitleByOrderType();

        // replace runs on every onCreate, restores included, so whatever sits in idRoot is swapped
        // for a new fragment built from the current type and flag.
        MyOrdersFragment orderFragment = MyOrdersFragment.newInstance(orderType, needLoadingData);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.idRoot, orderFragment, "")
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back on restore.
        outState.putInt("key_order_type", orderType);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extras fall back to type 1 and no forced load.
        orderType = intent.getIntExtra("key_order_type", 1);
        needLoadingData = intent.getBooleanExtra("key_need_loading_data", false);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Both overrides copy the title into the layout's own header view; calling them before
     * onCreate assigns titleView throws a NullPointerException.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        titleView.setText(getString(titleId));
    }

    /**
     * Types outside 1 to 4 leave both the window title and the header untouched.
     */
    private void updateTitleByOrderType() {
        if (orderType == 1) {
            setTitle(R.string.all_orders);
        } else if (orderType == 2) {
            setTitle(R.string.in_progress_orders);
        } else if (orderType == 3) {
            setTitle(R.string.completed_orders);
        } else if (orderType == 4) {
            setTitle(R.string.closed_orders);
        }
    }
}
