/*
 * Binds each NetHotelOrder in orders to an order row and wires the row buttons to click listeners
 * owned by MyHotelOrderFragment. Each button is tagged with its row position, which the fragment's
 * listeners use to index the same orders list. A row is first reset to defaults and then set by
 * order status, because recycled rows keep the state of the order they last showed. The fragment
 * replaces orders and calls notifyDataSetChanged; until that first happens, orders is null and
 * getCount reports 0.
 */
package com.oblarel.thailand.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetHotelOrder;
import com.oblarel.thailand.data.OrderType;
import com.oblarel.thailand.util.Utility;

import java.util.Iterator;
import java.util.List;

class OrderListAdapter extends BaseAdapter {
    List<NetHotelOrder> orders;
    /**
     * Supplies the activity for inflation and resources, plus the shared click listeners.
     */
    final MyHotelOrderFragment fragment;
    /**
     * Row paddings read from the inflated layout and reused to give the first row extra top space.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;
    private ViewHolder holder;

    OrderListAdapter(MyHotelOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list, before the first reply, counts as empty so the list can be attached early.
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Rows are inflated with the list as parent but not attached, so layout params come
            // from the parent while the list adds the view itself.
            v = LayoutInflater.from(fragment.activity).
                    inflate(R.layout.item_hotel_order_list, parent, false);
            holder = new ViewHolder();
            holder.statusIcon = (ImageView) v.findViewById(R.id.hotel_on_status);
            holder.statusBackground = (ImageView) v.findViewById(R.id.iv_status_background);
            holder.statusMark = (ImageView) v.findViewById(R.id.iv_status_mark);
            holder.poiNameText = (TextView) v.findViewById(R.id.order_title);
            holder.destinationText = (TextView) v.findViewById(R.id.destination_text);
            holder.destinationLayout = (RelativeLayout) v.findViewById(R.id.big_destination_layout);
            holder.checkInText = (TextView) v.findViewById(R.id.check_in_date);
            holder.checkOutText = (TextView) v.findViewById(R.id.check_out_date);
            holder.detailButton = (TextView) v.findViewById(R.id.view_detail_button);
            holder.voucherButton = (TextView) v.findViewById(R.id.voucher_button);
            holder.cancelButton = (TextView) v.findViewById(R.id.cancel_button);
            holder.actionsDivider = v.findViewById(R.id.v_divider);
            holder.actionsLayout = v.findViewById(R.id.order_buttons_layout);
            holder.typesLayout = (LinearLayout) v.findViewById(R.id.types_layout);
            holder.tipText = (TextView) v.findViewById(R.id.hotel_order_tip_text);
            holder.shareButton = (ImageView) v.findViewById(R.id.iv_share_button);


            // One listener per button kind serves every row; the position tag set below tells it
            // which order was tapped.
            holder.detailButton.setOnClickListener(fragment.detailClickListener);
            holder.voucherButton.setOnClickListener(fragment.voucherClickListener);
            holder.cancelButton.setOnClickListener(fragment.mapClickListener);
            holder.shareButton.setOnClickListener(fragment.shareClickListener);

            // Padding is read from the first inflated row and kept; if the layout's bottom padding
            // is 0, the check passes and the values are read again on the next inflation.
            if (paddingBottom == 0) {
                paddingLeft = v.getPaddingLeft();
                paddingRight = v.getPaddingRight();
                paddingBottom = v.getPaddingBottom();
            }

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Tags are set on every bind, not only on inflation, so recycled rows report their new
        // position.
        holder.detailButton.setTag(position);
        holder.voucherButton.setTag(position);
        holder.cancelButton.setTag(position);
        holder.shareButton.setTag(position);
        // Only the first row gets a top padding, equal to the bottom one; for bottom padding 12,
        // row 0 has 12 above and below and later rows 0 above and 12 below, so every gap is 12.
        if (position == 0) {
            v.setPadding(paddingLeft, paddingBottom, paddingRight, paddingBottom);
        } else {
            v.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
        }
        NetHotelOrder order = orders.get(position);

        // Defaults for a recycled row: red status drawables, cancel label, and the whole action
        // area hidden.
        holder.statusBackground.setBackgroundResource(R.drawable.order_status_background_red);
        holder.statusMark.setImageResource(R.drawable.status_red_icon);
        holder.cancelButton.setText(fragment.getString(R.string.cancel_order));
        holder.actionsDivider.setVisibility(View.GONE);
        holder.voucherButton.setVisibility(View.GONE);
        holder.actionsLayout.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        // Status 2 selects the status icon; 6 selects the mark; 3 selects the background and shows
        // the action row; 4 and 5 use the gray drawables, with 4 selecting the background and 5
        // the mark.
        if (order.status == 2) {
            holder.statusIcon.setSelected(true);
            holder.statusBackground.setBackgroundResource(R.drawable.order_status_background_red);
            holder.statusMark.setImageResource(R.drawable.status_red_icon);
            holder.detailButton.setText(fragment.getString(R.string.gopayment));
            holder.statusBackground.setSelected(false);
            holder.statusMark.setSelected(false);
        } else if (order.status == 6) {
            holder.statusIcon.setSelected(false);
            holder.statusBackground.setBackgroundResource(R.drawable.order_status_background_red);
            holder.statusMark.setImageResource(R.drawable.status_red_icon);
            holder.detailButton.setText(fragment.getString(R.string.gopayment));
            holder.statusBackground.setSelected(false);
            holder.statusMark.setSelected(true);
        } else if (order.status == 3) {
            holder.statusIcon.setSelected(false);
            holder.statusBackground.setBackgroundResource(R.drawable.order_status_background_red);
            holder.statusMark.setImageResource(R.drawable.status_red_icon);
            holder.detailButton.setText(fragment.getString(R.string.gopayment));
            holder.actionsDivider.setVisibility(View.VISIBLE);
            holder.voucherButton.setVisibility(View.VISIBLE);
            holder.actionsLayout.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.statusBackground.setSelected(true);
            holder.statusMark.setSelected(false);
        } else if (order.status == 4) {
            holder.statusIcon.setSelected(false);
            holder.statusBackground.setBackgroundResource(R.drawable.order_status_background_gray);
            holder.statusMark.setImageResource(R.drawable.status_gray_icon);
            holder.detailButton.setText(fragment.getString(R.string.gopayment));
            holder.statusBackground.setSelected(true);
            holder.statusMark.setSelected(false);
        } else if (order.status == 5) {
            holder.statusIcon.setSelected(false);
            holder.statusBackground.setBackgroundResource(R.drawable.order_status_background_gray);
            holder.statusMark.setImageResource(R.drawable.status_gray_icon);
            holder.detailButton.setText(fragment.getString(R.string.gopayment));
            holder.statusBackground.setSelected(false);
            holder.statusMark.setSelected(true);
        }
        // Old type labels are cleared first, because a recycled row still holds the previous
        // order's views.
        holder.typesLayout.removeAllViews();
        if (order.types.size() > 0) {
            Iterator iter = order.types.iterator();
            while (iter.hasNext()) {
                OrderType orderType = (OrderType) iter.next();
                TextView textView = newTypeView();
                // A positive count is appended after a colon, e.g. name "Double" with count 2
                // shows "Double:2", while count 0 shows only the name.
                if (orderType.count > 0) {
                    textView.setText(orderType.name + ":" + orderType.count);
                } else {
                    textView.setText(orderType.name);
                }
                holder.typesLayout.addView(textView);
            }
        }

        holder.poiNameText.setText(order.poiName);
        // The destination block is hidden unless order.destination passes Utility.isValidString.
        if (Utility.isValidString(order.destination)) {
            holder.destinationLayout.setVisibility(View.VISIBLE);
            holder.destinationText.setText(order.destination);
        } else {
            holder.destinationLayout.setVisibility(View.GONE);
        }

        holder.tipText.setText(fragment.getString(R.string.hotel_order_tip_text));
        holder.shareButton.setVisibility(View.VISIBLE);

        holder.checkInText.setText(order.checkInDate);
        holder.checkOutText.setText(order.checkOutDate);
        return v;
    }

    /**
     * Builds a fresh type label sized 14 in the default scaled-pixel unit, with a color state list
     * so its color follows the view state.
     */
    public TextView newTypeView() {
        TextView typeTextView = new TextView(fragment.activity);
        typeTextView.setTextSize(14.0f);
        typeTextView.setTextColor(fragment.activity.getResources().
                getColorStateList(R.color.poi_tab_text_color));
        return typeTextView;
    }
}
