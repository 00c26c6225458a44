/*
 * Holds one order row's child views, found once when the row is inflated and kept as its tag so
 * that a recycled row skips findViewById.
 */
package com.oblarel.thailand.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MyOrderFragment$ViewHolder {
    ImageView statusIcon1,statusIcon2, statusIcon3, shareButton;
    TextView titleText, subtitleText, priceText, detailButton, voucherButton, reviewButton, priceLabel, actionText;
    LinearLayout priceRow, tagContainer;
    View priceDivider, voucherDivider, reviewDivider;
}
