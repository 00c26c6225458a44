package com.oblarel.thailand.ui.users;

import com.oblarel.thailand.data.region.UserRegion;

/**
 * The host activity must implement this to receive the tapped region.
 */
public interface UserChooseRegionFragment$RegionsOnItemClickListener {
    void onRegionChosen(UserRegion region);
}
