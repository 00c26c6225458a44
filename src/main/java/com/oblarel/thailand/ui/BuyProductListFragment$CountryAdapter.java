/*
 * Supplies the country rows of the filter panel from the list that the fragment fills after the
 * country request, whose first entry is the all-destinations choice. The row at the fragment's
 * selectedCountry gets the selected state and a green background. measureHeight sizes both filter
 * lists from one sample row.
 */
package com.oblarel.thailand.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetCountry;

import java.util.List;

public class BuyProductListFragment$CountryAdapter extends BaseAdapter {

    List countries;

    final BuyProductListFragment fragment;

    public BuyProductListFragment$CountryAdapter(BuyProductListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return countries != null ? countries.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(
                    fragment.activity.getApplicationContext()).inflate(
                    R.layout.item_destinations_city_listview, null, false);
        }

        TextView textView = (TextView) convertView
                .findViewById(R.id.tv_destination);
        textView.setText(((NetCountry) countries.get(position)).name);
        // Both branches set a background, so a recycled row never keeps the highlight of its
        // earlier position.
        if (fragment.selectedCountry == position) {
            textView.setSelected(true);
            textView.setBackgroundResource(R.drawable.filterlist_bg_green);
        } else {
            textView.setSelected(false);
            textView.setBackgroundResource(R.drawable.filterlist_bg_white);
        }

        return convertView;
    }

    // Height of the list showing at most 8 rows
    public int measureHeight() {
        int height = 0;
        int count = getCount();
        // Row 0 always exists when the fragment calls this, because the all-destinations entry is
        // inserted first; measure(0, 0) passes UNSPECIFIED specs, so the row takes its natural
        // height.
        View view = getView(0, null, fragment.countryListView);
        view.measure(0, 0);
        if (count > 8)
            count = 8;
        // Example: 12 countries with 40 px rows and 1 px dividers are capped to 8, giving 8 * 40 +
        // 8 * 1 = 328 px.
        height = count * view.getMeasuredHeight()
                + (count * fragment.countryListView.getDividerHeight());
        return height;
    }

}
