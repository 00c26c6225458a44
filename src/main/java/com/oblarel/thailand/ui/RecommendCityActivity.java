/*
 * Lists the cities passed in the "citys" extra, one row per DestinationCity: its name followed by
 * the day-count text built from minDays and maxDays, shown through a plain ArrayAdapter. The back
 * button only finishes the screen.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities a new trip goes through: "citys" (chosen cities) for "mode" 3, listed by name with
 * their days.
 */
public class RecommendCityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itin_plain);
        ((TextView) findViewById(R.id.itin_title)).setText(R.string.destination_city);
        List<String> rows = new ArrayList<String>();
        // The extra is read as a raw List and each element is cast to DestinationCity, so any
        // other element type throws ClassCastException; a missing extra leaves the list empty.
        List<?> cities = (List<?>) getIntent().getSerializableExtra("citys");
        if (cities != null) {
            for (Object o : cities) {
                DestinationCity city = (DestinationCity) o;
                // Two spaces separate the name from R.string.day_num, which receives minDays then
                // maxDays as its two format arguments.
                rows.add(city.name + "  " + getString(R.string.day_num, city.minDays, city.maxDays));
            }
        }
        ((ListView) findViewById(R.id.itin_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        findViewById(R.id.itin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
