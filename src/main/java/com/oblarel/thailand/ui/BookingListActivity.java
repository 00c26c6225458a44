/*
 * Sends one request for the booked products of the intent's plan id. Only when it succeeds does it
 * create the list fragment with the parsed products and the share flag and add it to the content
 * frame. A failed request shows a network-error toast and leaves the frame empty. The request is
 * cancelled in onDestroy.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetBookProducts;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;
import com.oblarel.thailand.util.Utility;

/**
 * Host of BookingListFragment for the plan of the extra "plan_id": loads the plan's booked products
 * and hands them to the fragment.
 */
public class BookingListActivity extends BaseFragmentActivity {

    /**
     * The tag under which the list fragment is added to the fragment manager.
     */
    static final String TAG = "BookingListFragment";

    long planId;
    NetOptionsManager optionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_list_activity);
        // A missing extra gives plan id 0, which is still sent to the server.
        planId = getIntent().getLongExtra("plan_id", 0);
        optionsManager = new NetOptionsManager(this);
        optionsManager.getBookProducts(planId, listener, 1);
    }

    HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onReturnValues(String result, int what, int statusCode) {
            if (statusCode == 200) {
                NetBookProducts products = BeanFactory.parseBookProducts(result);
                BookingListFragment fragment = BookingListFragment.newInstance(planId, products.isShare);
                // The products are set before the transaction is committed, so the fragment
                // already holds them when it is attached.
                fragment.setProducts(products.products);
                getSupportFragmentManager().beginTransaction().add(R.id.booking_list_content, fragment, TAG).commit();
            } else {
                Utility.showToast(BookingListActivity.this, R.string.error_network);
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int what, int statusCode) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is always created in onCreate, so it is never null here.
        optionsManager.cancelAll();
    }
}
