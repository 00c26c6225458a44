/*
 * Builds a list of destination names whose rows line up one to one with the destinations list, so
 * a tapped row index picks the destination directly. The data comes either from the caller's
 * intent, which is shown at once, or from one server request whose JSON reply fills the same field
 * before show() runs. However the screen ends, by a pick or by back, the loaded destinations data
 * is handed back, so the caller can pass it in next time and skip the request. A pending request
 * is cancelled when the screen is destroyed.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.oblarel.thailand.R;
import com.oblarel.thailand.data.product.NetProductDestination;
import com.oblarel.thailand.data.product.NetProductDestinationsData;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the destination that BookMtuFragment filters its products by: "all destinations" (id 0)
 * and the destinations of "key_destinations", or of the server when the caller has none yet.
 * Gives back "destination", and "key_destinations" once they are loaded.
 */
public class BookMtuRegionActivity extends BaseActivity {

    /**
     * Null until it is set from the intent or from the server reply. Once it is set, both ways of
     * leaving return it.
     */
    NetProductDestinationsData destinationsData;
    /**
     * Parallel to the adapter's rows: index 0 is the "all" entry built in show(), followed by the
     * loaded destinations in their order.
     */
    final List<NetProductDestination> destinations = new ArrayList<NetProductDestination>();
    ArrayAdapter<String> adapter;
    View loadingView;
    NetOptionsManager optionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mtu_region);
        loadingView = findViewById(R.id.view_loading);
        ListView listView = (ListView) findViewById(R.id.lv_destinations);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position can index destinations directly because show() adds the adapter
                // rows in the same order as the list.
                data.putExtra("destination", destinations.get(position));
                data.putExtra("key_destinations", destinationsData);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // When the caller passes data, no manager is created, so onDestroy has nothing to cancel.
        destinationsData = getIntent().getParcelableExtra("key_destinations");
        if (destinationsData != null) {
            show();
        } else {
            optionsManager = new NetOptionsManager(this);
            // Request code 1. The listener ignores it, because this screen sends only this one
            // request.
            optionsManager.getProductDestinations(listener, 1);
        }
    }

    /**
     * Must run only once: each call appends another "all" entry and all the destinations again to
     * both lists. Example: with two loaded destinations the list shows three rows, with row 0 for
     * all.
     */
    void show() {
        loadingView.setVisibility(View.GONE);
        NetProductDestination all = new NetProductDestination();
        all.name = getString(R.string.bookmtu_destination_all);
        destinations.add(all);
        // A reply with no destinations array still yields the single "all" row.
        if (destinationsData.destinations != null) {
            destinations.addAll(destinationsData.destinations);
        }
        for (NetProductDestination destination : destinations) {
            adapter.add(destination.name);
        }
    }

    HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onReturnValues(String result, int what, int statusCode) {
            // Any status other than 200 hides the spinner and leaves the list empty, with nothing
            // to pick. Back then returns no data, because destinationsData stays null.
            if (statusCode == 200) {
                destinationsData = JSON.parseObject(result, NetProductDestinationsData.class);
                show();
            } else {
                loadingView.setVisibility(View.GONE);
                Utility.showToast(context, R.string.network_connection_failure);
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int what, int statusCode) {
        }
    };

    @Override
    public void onBackPressed() {
        // Without loaded data no result is set, so the caller gets the default cancelled result.
        if (destinationsData != null) {
            Intent data = new Intent();
            data.putExtra("key_destinations", destinationsData);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (optionsManager != null) {
            optionsManager.cancelAll();
        }
    }
}
