/*
 * Supplies the city rows of the destination filter panel from the cities list that the fragment
 * assigns when a country is chosen, and marks as selected the row whose position equals the
 * fragment's selectedCity; a selectedCity of -1 marks none.
 */
package com.oblarel.thailand.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.DestinationCity;

import java.util.List;

public class BuyProductListFragment$CityAdapter extends BaseAdapter {

    /**
     * Set from the chosen country's cities; a null list yields zero rows.
     */
    List cities;

    final BuyProductListFragment fragment;

    public BuyProductListFragment$CityAdapter(BuyProductListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return cities != null ? cities.size() : 0;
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
        // A recycled row is reused as it is, and only its text and selected state are rebound
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(
                    fragment.activity.getApplicationContext()).inflate(
                    R.layout.item_destinations_city_listview, null, false);
        }

        TextView textView = (TextView) convertView
                .findViewById(R.id.tv_destination);
        textView.setText(((DestinationCity) cities.get(position)).name);
        if (fragment.selectedCity == position) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }

        return convertView;
    }

}
