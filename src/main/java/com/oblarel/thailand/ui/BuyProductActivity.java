/*
 * Hosts one of two booking lists in its content area, chosen by the intent's mode: 0 gives the
 * product list fragment, and 1 gives the hotel fragment. Both fragments are looked up again by
 * tag. Tapping the search bar opens a search screen for that mode with request code 1. The result
 * comes back through onActivityResult to onProductSelected or onTagSelected, which update the
 * search text and pass the choice to the hosted fragment. readIntent must run before initViews,
 * because the mode decides which fragment is added and which hint is shown.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.hotelsearch.NetProductMatchItem;
import com.oblarel.thailand.data.hotelsearch.TagItem;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;
import com.tendcloud.tenddata.TCAgent;

public class BuyProductActivity extends BaseFragmentActivity implements BookHotelFragment$OnSearchTagChangedCallback {

    private ImageButton backButton;
    private TextView searchView;

    /**
     * The last hotel tag picked; it is sent back to the hotel search screen and cleared when the
     * hotel fragment reports a tag change.
     */
    TagItem selectedTag;
    /**
     * The last product match picked; it is sent back to the product search screen as its starting
     * keyword.
     */
    NetProductMatchItem selectedProduct;

    int mode;

    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buyproduct);
        readIntent();
        initViews();
        setupListeners();
    }

    /**
     * Needs initViews to have run first, because both buttons are found there.
     */
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each mode starts its own search screen with no transition animation. The hotel
                // search also receives the region id that the hotel fragment currently holds.
                if (mode == 0) {
                    TCAgent.onEvent(activity, getString(R.string.tcagent_category), getString(R.string.tcagent_search_mtu));
                    Intent intent = new Intent(activity, ProductSearchActivity.class);
                    intent.putExtra("keyword", selectedProduct);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(0, 0);
                } else if (mode == 1) {
                    TCAgent.onEvent(activity, getString(R.string.tcagent_poi), getString(R.string.tcagent_search_hotel));
                    Intent intent = new Intent(activity, HotelSearchActivity.class);
                    intent.putExtra("key_region_id", ((BookHotelFragment)getSupportFragmentManager().findFragmentByTag("BookHotelFragment")).getRegionId());
                    intent.putExtra("key_tagitem", selectedTag);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void initViews() {
        activity = this;
        searchView = (TextView)findViewById(R.id.search_layout);
        if (mode == 1) {
            searchView.setHint(getString(R.string.word_keywords_hotel));
            BookHotelFragment fragment = new BookHotelFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment, "BookHotelFragment").commit();
        } else if (mode == 0) {
            searchView.setHint(getString(R.string.word_keywords));
            BookMtuFragment fragment = new BookMtuFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment, "BookMtuFragment").commit();
        }
        backButton = (ImageButton)findViewById(R.id.back_button);
    }

    private void readIntent() {
        if (getIntent() != null) {
            // 0 休闲体验 1 酒店
            mode = getIntent().getIntExtra("key_mode", 0);
        }
    }

    /**
     * Updates the search text, which is cleared when there is no match or no name. In product mode
     * it passes the name, or null, to the fragment, and setKeyword then reloads from the first
     * page.
     */
    private void onProductSelected(NetProductMatchItem productMatchItem) {
        this.selectedProduct = productMatchItem;
        if (productMatchItem != null && !TextUtils.isEmpty(productMatchItem.name)) {
            searchView.setText(productMatchItem.name);
        } else {
            searchView.setText("");
        }
        if (mode == 0) {
            ((BookMtuFragment) getSupportFragmentManager().findFragmentByTag("BookMtuFragment")).setKeyword(productMatchItem != null ? productMatchItem.name : null);
        }
    }

    /**
     * Updates the search text from the tag's Chinese name and, in hotel mode, passes the tag to
     * the hotel fragment.
     */
    private void onTagSelected(TagItem tagItem) {
        this.selectedTag = tagItem;
        if (tagItem != null && !TextUtils.isEmpty(tagItem.nameCn)) {
            searchView.setText(tagItem.nameCn);
        } else {
            searchView.setText("");
        }

        if (mode == 1) {
            ((BookHotelFragment)getSupportFragmentManager().findFragmentByTag("BookHotelFragment")).setSearchTag(tagItem);
        } else if (mode == 0) {
        }
    }

    /**
     * Only an OK result is read, so that a cancelled search leaves the current selection as it is.
     * The extra key depends on the mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (mode == 1) {
                    TagItem tag = data.getParcelableExtra("key_tagitem");
                    onTagSelected(tag);
                } else if (mode == 0) {
                    NetProductMatchItem product = data.getParcelableExtra("keyword");
                    onProductSelected(product);
                }

            }
        }
    }

    /**
     * The hotel fragment calls this when its own tag changes, and the bar's stored tag and text
     * are cleared to match.
     */
    @Override
    public void onSearchTagChanged() {
        selectedTag = null;
        searchView.setText("");
    }
}
