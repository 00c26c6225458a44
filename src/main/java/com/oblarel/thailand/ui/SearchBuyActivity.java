/*
 * Hosts a keyword search screen whose results are shown by one of two fragments in
 * search_buy_content. Mode 1 from the intent builds a BookHotelFragment with the keyword, dates,
 * region and room count. Any other mode builds a BookMtuFragment with the keyword alone. The
 * search field starts with the incoming keyword, and submitting a different non-empty keyword
 * passes it to the current fragment, found by its tag, through setKeyword instead of rebuilding
 * it.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;
import com.oblarel.thailand.util.Utility;

public class SearchBuyActivity extends BaseFragmentActivity {

    /**
     * 1 selects the hotel search; any other value, including the default 0 when the extra is
     * absent, selects the other fragment.
     */
    int mode;
    String keyword;
    private String checkInDate, checkOutDate;
    private int regionId;
    private int roomCount;
    Activity activity;
    EditText searchEditText;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_buy);

        activity = this;


        readIntent();
        initViews();
        bindListeners();

    }

    private void readIntent() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            mode = intent.getIntExtra("key_mode", 0);
            keyword = intent.getStringExtra("key_keyword");
            // Dates, region and room count are read only in mode 1; otherwise they keep their
            // field defaults and are never passed on.
            if (mode == 1) {
                checkInDate = intent.getStringExtra("key_checkin_date");
                checkOutDate = intent.getStringExtra("key_checkout_date");
                regionId = intent.getIntExtra("key_region_id", 0);
                // Room count defaults to 1 and region to 0 when the caller omits them.
                roomCount = intent.getIntExtra("key_room_count", 1);
            }
        }
    }

    private void initViews() {
        activity = this;
        backButton = (ImageButton) findViewById(R.id.ibtn_search_buy_back);
        searchEditText = (EditText) findViewById(R.id.et_search_buy_search);
        searchEditText.setText(keyword);
        // Places the cursor after the prefilled text; this needs a non-null keyword extra, since
        // length() is called on it.
        searchEditText.setSelection(keyword.length());

        if (mode == 1) {
            Intent bookIntent = new Intent();
            bookIntent.putExtra("key_search_mode", 1);
            bookIntent.putExtra("key_keyword", keyword);
            bookIntent.putExtra("key_checkin_date", checkInDate);
            bookIntent.putExtra("key_checkout_date", checkOutDate);
            bookIntent.putExtra("key_region_id", regionId);
            bookIntent.putExtra("key_room_count", roomCount);
            final BookHotelFragment fragment = BookHotelFragment.newInstance(bookIntent);
            // The tag must match the one the editor listener looks up to pass new keywords on.
            // Replace, not add: a fragment restored on recreation lacks the search setup above.
            getSupportFragmentManager().beginTransaction().replace(R.id.search_buy_content, fragment, "BookHotelFragment").commit();
        } else {
            Intent bookIntent = new Intent();
            // Both fragments get key_search_mode 1 whatever this activity's mode is.
            bookIntent.putExtra("key_search_mode", 1);
            bookIntent.putExtra("key_keyword", keyword);
            final BookMtuFragment fragment = BookMtuFragment.newInstance(bookIntent);
            getSupportFragmentManager().beginTransaction().replace(R.id.search_buy_content, fragment, "BookMtuFragment").commit();
        }


    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also accepts Enter from a hardware keyboard, not only the search action
                // key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String key = searchEditText.getText().toString().trim();
                    // Trimmed input that is empty or equal to the current keyword starts no new
                    // search: submitting " pattaya " after "pattaya" only hides the keyboard.
                    if (!key.isEmpty() && !key.equals(keyword)) {
                        keyword = key;

                        // The fragment type looked up must match the one added in initViews for
                        // the same mode, or the cast fails.
                        if(mode == 1){
                            final BookHotelFragment fragment = (BookHotelFragment) getSupportFragmentManager().findFragmentByTag("BookHotelFragment");
                            fragment.setKeyword(keyword);
                        }else{
                            final BookMtuFragment fragment = (BookMtuFragment) getSupportFragmentManager().findFragmentByTag("BookMtuFragment");
                            fragment.setKeyword(keyword);
                        }
                    }

                    Utility.hideKeyboard(activity);
                }
                // Returning true for every action consumes it, so the field's default editor
                // handling never runs.
                return true;
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
            }
        });
    }
}
