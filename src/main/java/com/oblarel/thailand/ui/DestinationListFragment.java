/*
 * Reuses the plain itinerary layout and fills its title and text with fixed strings.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.thailand.R;

/**
 * The content shown when no itinerary is left: says so, with the menu button of the main screen.
 */
public class DestinationListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_itin_plain, container, false);
        ((TextView) v.findViewById(R.id.itin_title)).setText(R.string.menu_my_itineraries);
        ((TextView) v.findViewById(R.id.itin_text)).setText(R.string.itin_no_itinerary);
        // The layout's back button is turned into a menu button: it gets a right-pointing icon and
        // a click that toggles the menu instead of going back.
        ImageButton menu = (ImageButton) v.findViewById(R.id.itin_back);
        menu.setImageResource(R.drawable.icon_clickable_right);
        // The cast requires the fragment to be hosted by OblaRelActivity; any other host makes the
        // click throw ClassCastException.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OblaRelActivity) getActivity()).toggle();
            }
        });
        return v;
    }
}
