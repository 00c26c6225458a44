/*
 * Builds the sliding menu from the static ENTRIES list. onCreateView inflates one slidemenu_item
 * row per entry, in list order. Each tap creates a fresh fragment of the entry's class and passes
 * it to the host OblaRelActivity's switchContent, so adding a menu item means adding an Entry in
 * the static block.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding menu of {@link OblaRelActivity}: one entry per content fragment; tapping an entry
 * switches the content to it.
 */
public class SlideMenuFragment extends Fragment {

    /** A menu entry: its title and the content fragment it opens. */
    public static class Entry {
        final int titleRes;
        final Class<? extends Fragment> fragmentClass;

        Entry(int titleRes, Class<? extends Fragment> fragmentClass) {
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
        }

        /**
         * Reflection needs a public no-argument constructor on the fragment class; if that is
         * absent or throws, the failure is rethrown as IllegalStateException from the click
         * handler.
         */
        Fragment newFragment() {
            try {
                return fragmentClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Shared by every instance and filled once when the class loads; the order of the add calls is
     * the order of the rows.
     */
    static final List<Entry> ENTRIES = new ArrayList<Entry>();

    static {
        ENTRIES.add(new Entry(R.string.menu_my_itineraries, MyItineraryListFragment.class));
        ENTRIES.add(new Entry(R.string.menu_country_list, CountryListFragment.class));
        ENTRIES.add(new Entry(R.string.buy_products, BuyProductListFragment.class));
        ENTRIES.add(new Entry(R.string.my_orders, MyOrderFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slidemenu, container, false);
        LinearLayout list = (LinearLayout) v.findViewById(R.id.menu_list);
        for (final Entry entry : ENTRIES) {
            TextView item = (TextView) inflater.inflate(R.layout.slidemenu_item, list, false);
            item.setText(entry.titleRes);
            // The cast assumes the host is OblaRelActivity, so any other host throws
            // ClassCastException on tap; a new fragment is built on every tap, even for the entry
            // already shown.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OblaRelActivity) getActivity()).switchContent(entry.newFragment());
                }
            });
            list.addView(item);
        }
        return v;
    }
}
