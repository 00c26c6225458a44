/*
 * Fills the name from the intent at once. Only when no name was passed but an id was does it ask
 * the server for the hotel and then set the name from the reply. The activity is itself the
 * request listener, and any pending request is cancelled before the activity is destroyed.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetMtu;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Utility;

/**
 * Shows the hotel it is opened for: its name, and the stay dates and room count when the caller
 * gives them. A caller that gives only the hotel's id ("key_hotel_id") gets the name from the
 * server.
 */
public class HotelDetailActivity extends BaseActivity implements HttpTask.EventListener {

    private TextView nameView;
    private NetOptionsManager optionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);

        Intent intent = getIntent();
        nameView = (TextView) findViewById(R.id.tv_hotel_detail_name);
        // A missing name sets null, which leaves the text empty until a reply arrives.
        nameView.setText(intent.getStringExtra("key_hotel_name"));
        String hotelId = intent.getStringExtra("key_hotel_id");
        // The request is made only when the name is missing, not when it is empty. Without an id
        // nothing is loaded and the name stays blank.
        if (intent.getStringExtra("key_hotel_name") == null && hotelId != null) {
            optionsManager = new NetOptionsManager(this);
            optionsManager.requestHotel(hotelId, this, 1);
        }
        String checkInDate = intent.getStringExtra("key_check_in_date");
        String checkOutDate = intent.getStringExtra("key_check_out_date");
        // Both dates are needed; with either one missing, the dates and rooms views keep their
        // layout text. The room count defaults to 1 when that extra is absent.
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

    @Override
    protected void onDestroy() {
        // Null when no request was made, since the manager is created only for a missing name.
        if (optionsManager != null) {
            optionsManager.cancelRequests();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onReturnBytes(byte[] result, int requestId, int statusCode) {
    }

    @Override
    public void onReturnValues(String result, int requestId, int statusCode) {
        // Status 0 shows an error toast. Any other status that is not 200 is ignored without
        // notice, keeping what was shown from the intent.
        if (statusCode == 0) {
            Utility.showToast(context, R.string.return_error);
        } else if (statusCode == 200) {
            NetMtu hotel = BeanFactory.parseHotel(result);
            // A reply that does not parse to a hotel leaves the name as it was.
            if (hotel != null) {
                nameView.setText(hotel.name);
            }
        }
    }
}
