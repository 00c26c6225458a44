/*
 * Lets the user choose a hotel sort order plus star and price filters, then hands the choices back
 * to the caller. Current values arrive in the intent extras and seed two pages of a ViewPager: a
 * sort fragment and a filter fragment. The fragments report changes through the listener methods,
 * which update sortType, starsFilter and priceFilter. Confirming returns these values under the
 * same extra keys with RESULT_OK, while closing only finishes, so the caller gets the default
 * canceled result. Tab highlighting and the pager's current page are kept in step by
 * updateTabSelection.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelFilterActivity extends BaseFragmentActivity implements HotelFilterFragment.OnFilterChooseListener,
        HotelSortFragment.OnSortChooseListener {

    private TextView sortTab;
    private TextView filterTab;
    int sortType = 0;
    /**
     * Comma-separated star levels, for example "3,5"; an empty string means no star filter.
     */
    String starsFilter = "";
    int priceFilter = 0;
    /**
     * Passed to the sort fragment; defaults to false when the extra is missing.
     */
    private boolean hideDistanceSort;
    
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    
    /**
     * Starts at 0 to match the sort tab that initViews marks as selected.
     */
    private int selectedTab;
    private ImageButton closeButton;
    private ImageButton confirmButton;
    
    private Activity activity;
    /**
     * Working copy of starsFilter that the select and deselect callbacks edit; it is created only
     * in readIntent.
     */
    private StringBuilder starsBuilder;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_filter);
        readIntent();
        initViews();
        bindListeners();
    }
    
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            priceFilter = intent.getIntExtra("key_hotel_price", 0);
            starsFilter = intent.getStringExtra("key_hotel_stars");
            sortType = intent.getIntExtra("key_hotel_sort", 0);
            hideDistanceSort = intent.getBooleanExtra("key_hide_distance_sort", false);
            // A missing stars extra becomes "" so the string methods in the callbacks can run on
            // it.
            if (starsFilter == null) {
                starsFilter = "";
            }
            starsBuilder = new StringBuilder(starsFilter);
        }
    }
    
    private void initViews() {
        activity = this;
        closeButton = (ImageButton) findViewById(R.id.btn_back);
        confirmButton = (ImageButton) findViewById(R.id.icon_right_top);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        sortTab = (TextView) findViewById(R.id.tv_filter_sort);
        sortTab.setSelected(true);
        filterTab = (TextView) findViewById(R.id.tv_filter_stars);
        List<Fragment> pages = new ArrayList<Fragment>();
        // Page 0 is sorting and page 1 is filtering, matching the indexes used by tabIndexForId
        // and updateTabSelection.
        pages.add(HotelSortFragment.newInstance(sortType, hideDistanceSort));
        pages.add(HotelFilterFragment.newInstance(starsFilter, priceFilter));
        pagerAdapter = new PagerAdapter(this, getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
    }
    
    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the current values back under the same keys readIntent reads.
                Intent intent = new Intent();
                intent.putExtra("key_hotel_price", priceFilter);
                intent.putExtra("key_hotel_sort", sortType);
                intent.putExtra("key_hotel_stars", starsFilter);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }
        });
    }
    
    @Override
    public void onSortChosen(int sortType) {
        this.sortType = sortType;
    }
    
    /**
     * An empty value clears every star level; any other value is appended, so selecting "3" and
     * then "5" gives "3,5".
     */
    @Override
    public void onStarsSelected(String stars) {
        if (stars.equals("")) {
            starsBuilder = new StringBuilder("");
            starsFilter = "";
        } else {
            if (starsBuilder.length() == 0) {
                starsBuilder.append(stars);
            } else {
                starsBuilder.append(",").append(stars);
            }
            starsFilter = starsBuilder.toString();
        }
    }
    
    @Override
    public void onStarsDeselected(String stars) {
        if (stars.equals("")) {
            return;
        }
        else {
            // Removes the first occurrence of the value together with one adjoining comma.
            if (starsFilter.contains(stars)) {
                int indexOf = starsFilter.indexOf(stars);
                // With "3,4,5", removing "4" gives index 2, so start 1 and end 3, and deleting
                // that range leaves "3,5".
                int start = (indexOf == 0 ? indexOf : indexOf - 1);// 要删除的part在总的group中的开始位置，可能需要往前（逗号）
                int end = indexOf + stars.length();
                // The end moves past the trailing comma only when the match is at the front:
                // removing "3" from "3,4,5" deletes range 0-2 and leaves "4,5". Removing "5" ends
                // at the length, so range 3-5 goes and "3,4" remains.
                end = end == starsFilter.length() ? end : ((start == 0) ? end + 1 : end);// 要删除的part在总的group中的结束位置，如果有逗号，也需要加上
                starsBuilder.delete(start, end);
            }
            // starsFilter is rebuilt from the builder, so the two always agree after a deselect.
            starsFilter = starsBuilder.toString();
        }
    }
    
    @Override
    public void onPriceSelected(int price) {
        priceFilter = price;
    }
    
    /**
     * Maps the clicked view's id to a page and moves to it.
     */
    public void onTabClick(View v) {
        selectTab(tabIndexForId(v.getId()));
    }
    
    /**
     * Serves the two prebuilt fragments in list order instead of creating new ones.
     */
    static class PagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        final HotelFilterActivity owner;
        
        public PagerAdapter(
                HotelFilterActivity activity, FragmentManager fm,
                List fragments) {
            super(fm);
            this.owner = activity;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }
    
    /**
     * Setting the current page fires onPageSelected, which calls updateTabSelection again and
     * returns early because the index already matches.
     */
    public void selectTab(int position) {
        updateTabSelection(position);
        viewPager.setCurrentItem(position);
    }
    
    /**
     * Only the stars tab maps to page 1; every other id falls back to page 0.
     */
    private int tabIndexForId(int id) {
        int position = 0;
        switch (id) {
        case R.id.tv_filter_stars:
            position = 1;
            break;
        default:
            break;
        }
        return position;
    }
    
    final void updateTabSelection(int index) {
        // Skips the work when the tab is already selected; otherwise index 0 highlights the sort
        // tab and any other index highlights the filter tab.
        if(selectedTab == index) {
            return;
        }
        
        selectedTab = index;
        if (selectedTab == 0) {
            sortTab.setSelected(true);
            filterTab.setSelected(false);
        } else {
            sortTab.setSelected(false);
            filterTab.setSelected(true);
        }
    }
}
