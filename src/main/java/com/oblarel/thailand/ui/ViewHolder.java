/*
 * Holds the views of one order row so OrderListAdapter looks them up once at inflation; it is
 * stored as the row's tag and read back when a row is recycled.
 */
package com.oblarel.thailand.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
    TextView poiNameText;

    TextView destinationText;
    RelativeLayout destinationLayout;
    TextView checkInText;
    TextView checkOutText;
    TextView detailButton;
    TextView voucherButton;
    TextView cancelButton;
    View actionsDivider;
    View actionsLayout;
    LinearLayout typesLayout;
    ImageView statusIcon;
    ImageView statusBackground;
    TextView tipText;
    ImageView shareButton;
    ImageView statusMark;


}
