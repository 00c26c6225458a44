/*
 * Caches the child views of one product row, so TravelProductAdapter can rebind a recycled row
 * from its tag without repeating findViewById.
 */
package com.oblarel.thailand.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class BuyProductListFragment$TravelProductAdapter$ViewHolder {

    public TextView nameText;

    public ImageView photoView;

    public ImageView categoryIcon;

    public TextView priceText;

    public TextView detailText;

    final BuyProductListFragment$TravelProductAdapter adapter;

    public BuyProductListFragment$TravelProductAdapter$ViewHolder(BuyProductListFragment$TravelProductAdapter adapter) {
        this.adapter = adapter;
    }
}
