package com.oblarel.thailand.ui.users;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's child views so they are looked up once per inflated row, not on every bind.
 */
class UserChooseRegionFragment$ViewHolder {
    public ImageView icon;
    public TextView title;
}
