/*
 * Reads the city, the day and an optional itinerary from the intent. It shows a title built from
 * the city and day, and text that is either the itinerary's title or a custom-plan string. Done
 * also finishes the options screen through the static reference and then clears it; back closes
 * only this screen.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.DestinationItinerary;
import com.oblarel.thailand.ui.base.BaseActivity;

/**
 * The plan of one day in a city: the city and day from DestinationOptionsActivity, with the chosen
 * itinerary ("key_self_mode" 2, "destination_itinerary") or one the user plans ("key_self_mode" 1).
 * Done closes this screen and the options screen that opened it.
 */
public class ItineraryByDayActivity extends BaseActivity {

    /** Set by DestinationOptionsActivity before it starts this screen. */
    public static DestinationOptionsActivity destinationOptionsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itin_plain);
        // The city is required: if the extra is missing, building the title throws when it reads
        // city.name.
        DestinationCity city = getIntent().getParcelableExtra("destination_city");
        // A missing day shows as -1 in the title.
        int day = getIntent().getIntExtra("day", -1);
        // The itinerary's title is shown only in mode 2 with an itinerary present. The mode
        // defaults to 1, and mode 2 without an itinerary also falls back to the custom-plan text.
        DestinationItinerary itinerary = getIntent().getParcelableExtra("destination_itinerary");
        ((TextView) findViewById(R.id.itin_title)).setText(getString(R.string.select_itinerary_for_day, city.name, day));
        ((TextView) findViewById(R.id.itin_text)).setText(getIntent().getIntExtra("key_self_mode", 1) == 2
                && itinerary != null ? itinerary.title : getString(R.string.itin_custom_plan));
        Button done = (Button) findViewById(R.id.itin_button);
        done.setText(R.string.itin_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationOptionsActivity != null) {
                    destinationOptionsActivity.finish();
                    // Cleared so that the finished screen is not held. A later Done, from this or
                    // another day screen, finds null and skips it.
                    destinationOptionsActivity = null;
                }
                finish();
            }
        });
        findViewById(R.id.itin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the options screen open and the static reference still set.
                finish();
            }
        });
    }
}
