/*
 * Shows the region names in a list and returns the tapped region to the caller. When the starting
 * intent carries both region lists, it shows them at once; otherwise it asks the server and fills
 * the list from the answer. loaded marks that the lists came from the server, and only then are
 * they sent back, so the caller can reuse them next time.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetThirdRegion;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the hotel region, from the regions its caller gives or else from the server.
 * Gives back the region as "key_hotel_region", with "key_cities" and "key_hot_cities" when it
 * loaded them.
 */
public class BookHotelRegionActivity extends BaseActivity {

    ArrayList<NetThirdRegion> cities;
    ArrayList<NetThirdRegion> hotCities;
    boolean loaded;
    ListView regionList;
    private NetOptionsManager optionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_hotel_region);
        // Either extra may be absent, and a missing one triggers the server request below.
        cities = getIntent().getParcelableArrayListExtra("key_cities");
        hotCities = getIntent().getParcelableArrayListExtra("key_hot_cities");
        regionList = (ListView) findViewById(R.id.lv_hotel_regions);
        findViewById(R.id.ibtn_hotel_region_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes cities directly, because showCities builds the names in the
                // same order.
                data.putExtra("key_hotel_region", cities.get(position));
                // Lists that the caller passed in are not sent back, since it already has them.
                if (loaded) {
                    data.putParcelableArrayListExtra("key_cities", cities);
                    data.putParcelableArrayListExtra("key_hot_cities", hotCities);
                }
                // The back button finishes without setResult, so the caller sees a cancel.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The listener field is set when the activity is constructed, before onCreate, so it is
        // ready here.
        if (cities == null || hotCities == null) {
            optionsManager = new NetOptionsManager(this);
            optionsManager.requestHotelRegions(listener, 1);
        } else {
            showCities();
        }
    }

    private final HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onReturnValues(String result, int requestId, int statusCode) {
            if (statusCode == 200) {
                JSONObject regions = JSON.parseObject(result);
                cities = new ArrayList<NetThirdRegion>(JSON.parseArray(regions.getString("cities"), NetThirdRegion.class));
                hotCities = new ArrayList<NetThirdRegion>(JSON.parseArray(regions.getString("hot_cities"), NetThirdRegion.class));
                loaded = true;
                showCities();
            } else if (statusCode == 0) {
                Utility.showToast(BookHotelRegionActivity.this, R.string.no_network);
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int requestId, int statusCode) {
        }
    };

    /**
     * hotCities is kept only to pass back; only cities is displayed.
     */
    private void showCities() {
        List<String> names = new ArrayList<String>();
        for (NetThirdRegion city : cities) {
            names.add(city.regionNameCn);
        }
        regionList.setAdapter(new ArrayAdapter<String>(this, R.layout.hotel_room_num_item, names));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // optionsManager exists only when the regions were fetched, hence the null check.
        if (optionsManager != null) {
            optionsManager.cancelAll();
        }
    }
}
