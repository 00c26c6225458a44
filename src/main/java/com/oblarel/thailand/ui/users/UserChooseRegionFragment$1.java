package com.oblarel.thailand.ui.users;

import android.view.View;
import android.widget.AdapterView;

import com.oblarel.thailand.data.region.UserRegion;

class UserChooseRegionFragment$1 implements AdapterView.OnItemClickListener {

    final UserChooseRegionFragment fragment;

    UserChooseRegionFragment$1(UserChooseRegionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * A null listener means the host did not implement the interface, so the tap is dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserRegion region = (UserRegion)parent.getAdapter().getItem(position);
        if(region != null && this.fragment.itemClickListener != null) {
            this.fragment.itemClickListener.onRegionChosen(region);
        }

    }
}
