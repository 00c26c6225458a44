package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseActivity;

/**
 * Shows the hotel it is opened for: its name, and the stay dates and room count when the caller
 * gives them.
 */
public class HotelDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_hotel_detail_name)).setText(intent.getStringExtra("key_hotel_name"));
        String checkInDate = intent.getStringExtra("key_check_in_date");
        String checkOutDate = intent.getStringExtra("key_check_out_date");
        if (checkInDate != null && checkOutDate != null) {
            ((TextView) findViewById(R.id.tv_hotel_detail_dates))
                    .setText(getString(R.string.hotel_detail_dates, checkInDate, checkOutDate));
            ((TextView) findViewById(R.id.tv_hotel_detail_rooms))
                    .setText(getString(R.string.hotel_room_format, intent.getIntExtra("key_room_count", 1)));
        }
        findViewById(R.id.ibtn_hotel_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
