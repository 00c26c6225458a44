/*
 * Loads the plan named by the "itinerary_plan_id" extra from ThailandDatabase. It puts the plan's
 * name in the title and its cityNames in the text of activity_itin_plain, and back finishes the
 * screen.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.database.ThailandDatabase;
import com.oblarel.thailand.ui.base.BaseActivity;

/**
 * The itinerary of the stored plan "itinerary_plan_id" ("is_local": made on this device): its
 * name and cities.
 */
public class UserItineraryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itin_plain);
        // A missing extra becomes -1; if no plan comes back, title and text both keep the layout's
        // own content, since no title string is set beforehand here.
        ItineraryPlan plan = new ThailandDatabase(this).getPlanById(getIntent().getLongExtra("itinerary_plan_id", -1));
        if (plan != null) {
            ((TextView) findViewById(R.id.itin_title)).setText(plan.name);
            ((TextView) findViewById(R.id.itin_text)).setText(plan.cityNames);
        }
        findViewById(R.id.itin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
