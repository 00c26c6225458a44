/*
 * Wires an edit box to HotelSearchInputFragment: every text change asks the fragment to search the
 * trimmed text. The fragment calls back through ResultOnClickListener when a tag is picked, when
 * its search area is tapped, and when it reads the query. A tag passed in prefills the box and is
 * handed to the fragment together with the region id.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.hotelsearch.TagItem;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;
import com.oblarel.thailand.util.Utility;

/**
 * The hotel search box: HotelSearchInputFragment suggests hotel names and places of the region for
 * what is typed, and the one picked is given back as "key_tagitem".
 */
public class HotelSearchActivity extends BaseFragmentActivity implements HotelSearchInputFragment.ResultOnClickListener {

    EditText searchText;
    HotelSearchInputFragment inputFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_search);
        TagItem tag = getIntent().getParcelableExtra("key_tagitem");
        searchText = (EditText) findViewById(R.id.et_hotel_search);
        // The prefill happens before the text watcher is added, so setting the tag's name does not
        // start a search.
        if (tag != null) {
            searchText.setText(tag.nameCn);
        }
        // The region id defaults to 0 when the caller gives none.
        inputFragment = HotelSearchInputFragment.newInstance(getIntent().getIntExtra("key_region_id", 0), tag);
        inputFragment.setResultOnClickListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.hotel_search_content, inputFragment).commit();

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The fragment is created before the watcher is added, so it is never null here.
                inputFragment.search(getQuery());
            }
        });
        findViewById(R.id.ibtn_hotel_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onTagClicked(TagItem item) {
        setResult(RESULT_OK, new Intent().putExtra("key_tagitem", item));
        finish();
    }

    @Override
    public void onSearchBoxClicked() {
        // Tapping the fragment's search area only hides the keyboard; no result is set.
        Utility.hideKeyboard(this);
    }

    @Override
    public String getQuery() {
        // Trimmed, so input of only spaces searches for the empty string.
        return searchText.getText().toString().trim();
    }
}
