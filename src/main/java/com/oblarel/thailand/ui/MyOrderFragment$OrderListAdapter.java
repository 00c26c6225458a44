/*
 * Shows each NetOrder in the fragment's order list as a reusable row. getView inflates
 * listitem_order only when no recycled view is given, caches the row's child views in a
 * MyOrderFragment$ViewHolder stored as the view's tag, and on each bind writes the row position
 * onto the four action buttons so the fragment's shared click listeners can find the order again
 * in orders. Each row then gets its status icons, visible buttons, type tags, titles and price
 * from the order's status, isBooking, categoryId and types. The fragment fills orders by replacing
 * the list and then calling notifyDataSetChanged.
 */
package com.oblarel.thailand.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetOrder;

import java.util.List;

class MyOrderFragment$OrderListAdapter extends BaseAdapter {

    MyOrderFragment$OrderListAdapter(MyOrderFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null orders list, the state before the first successful load, counts as zero rows, so
        // getView is not called until the fragment assigns a list.
        int count = 0;
        if (orders != null) {
            count = orders.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from orders by position, so these two are not used for lookup:
        // getItem yields null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means a fresh row. The code inflates it, looks up every child once
        // and attaches the four click listeners. All rows share these listeners and are told apart
        // only by the position tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.activity).inflate(R.layout.listitem_order,
                    null);
            holder = new MyOrderFragment$ViewHolder();
            holder.statusIcon1 = (ImageView) convertView.findViewById(R.id.status_icon1);
            holder.statusIcon2 = (ImageView) convertView.findViewById(R.id.status_icon2);
            holder.statusIcon3 = (ImageView) convertView.findViewById(R.id.status_icon3);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle_text);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_text);
            holder.detailButton = (TextView) convertView.findViewById(R.id.detail_button);
            holder.voucherButton = (TextView) convertView.findViewById(R.id.voucher_button);
            holder.reviewButton = (TextView) convertView.findViewById(R.id.review_button);
            holder.priceRow = (LinearLayout) convertView.findViewById(R.id.price_row);
            holder.priceDivider = convertView.findViewById(R.id.price_divider);
            holder.voucherDivider = convertView.findViewById(R.id.voucher_divider);
            holder.reviewDivider = convertView.findViewById(R.id.review_divider);
            holder.priceLabel = (TextView) convertView.findViewById(R.id.price_label);
            holder.tagContainer = (LinearLayout) convertView.findViewById(R.id.tag_container);
            holder.actionText = (TextView) convertView.findViewById(R.id.action_text);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.share_button);

            holder.detailButton.setOnClickListener(this.fragment.onDetailClickListener);
            holder.voucherButton.setOnClickListener(this.fragment.onVoucherClickListener);
            holder.reviewButton.setOnClickListener(this.fragment.onReviewClickListener);
            holder.shareButton.setOnClickListener(this.fragment.onMoreClickListener);

            // Padding is read from the first inflated row and then kept. A paddingBottom of 0
            // counts as not yet read, so a layout with zero bottom padding is simply read again on
            // each inflate.
            if (paddingBottom == 0) {
                paddingLeft = convertView.getPaddingLeft();
                paddingRight = convertView.getPaddingRight();
                paddingBottom = convertView.getPaddingBottom();
            }

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder as its tag, so the lookups are skipped and
            // only the per-order state below is rewritten.
            holder = (MyOrderFragment$ViewHolder) convertView.getTag();
        }

        // The position tag is rewritten on every bind because a recycled row may have shown
        // another order. The fragment's listeners cast the tag back to Integer and use it as an
        // index into orders.
        holder.detailButton.setTag(position);
        holder.voucherButton.setTag(position);
        holder.reviewButton.setTag(position);
        holder.shareButton.setTag(position);
        // Only the first row gets top padding, equal to its bottom padding. With a bottom padding
        // of 10, row 0 has 10 above and 10 below, and each later row has 0 above and 10 below, so
        // every gap between rows is 10.
        if (position == 0) {
            convertView.setPadding(paddingLeft, paddingBottom, paddingRight,
                    paddingBottom);
        } else {
            convertView.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
        }

        NetOrder order = (NetOrder) orders.get(position);
        // These three defaults are restored on each bind because the status 4 and 5 branches swap
        // the icon drawables and the status 6 branch changes the review label, and a recycled row
        // would otherwise keep those values.
        holder.statusIcon2.setBackgroundResource(R.drawable.shape_time_line_icon);
        holder.statusIcon3.setImageResource(R.drawable.order2_icon);
        holder.reviewButton.setText(this.fragment.getString(R.string.send_review));
        // This test runs first, so order.status == 2, order.isBooking or order.categoryId == 7 overrides the state
        // branches below. Only the first icon is selected and only the detail button shows.
        if ((order.status == 2) || (order.isBooking) || (order.categoryId == 7)) {
            holder.statusIcon1.setSelected(true);
            holder.statusIcon2.setSelected(false);
            holder.statusIcon3.setSelected(false);
            holder.detailButton.setVisibility(View.VISIBLE);
            holder.voucherDivider.setVisibility(View.GONE);
            holder.reviewDivider.setVisibility(View.GONE);
            holder.voucherButton.setVisibility(View.GONE);
            holder.reviewButton.setVisibility(View.GONE);
        } else {
            // A status other than 2, 3, 4, 5 or 6 on an order that is neither a booking nor
            // category 7 matches no branch, so icon selection and button visibility stay as the
            // view last had them.
            if (order.status == 6) {
                holder.statusIcon1.setSelected(false);
                holder.statusIcon2.setSelected(false);
                holder.statusIcon3.setSelected(true);
                holder.detailButton.setVisibility(View.VISIBLE);
                holder.voucherDivider.setVisibility(View.GONE);
                holder.voucherButton.setVisibility(View.GONE);
                // When order.reviewed is false, the review button shows with review_again. Otherwise the
                // reset above leaves the text as send_review.
                if (order.reviewed) {
                    holder.reviewDivider.setVisibility(View.GONE);
                    holder.reviewButton.setVisibility(View.GONE);
                } else {
                    holder.reviewDivider.setVisibility(View.VISIBLE);
                    holder.reviewButton.setVisibility(View.VISIBLE);
                    holder.reviewButton.setText(this.fragment.getString(R.string.review_again));
                }
            } else if (order.status == 3) {
                holder.statusIcon1.setSelected(false);
                holder.statusIcon2.setSelected(true);
                holder.statusIcon3.setSelected(false);
                holder.detailButton.setVisibility(View.VISIBLE);
                holder.voucherDivider.setVisibility(View.VISIBLE);
                holder.reviewDivider.setVisibility(View.VISIBLE);
                holder.voucherButton.setVisibility(View.VISIBLE);
                holder.reviewButton.setVisibility(View.VISIBLE);
            } else if (order.status == 4) {
                holder.statusIcon1.setSelected(false);
                holder.statusIcon2.setSelected(true);
                holder.statusIcon3.setSelected(false);
                holder.statusIcon2.setBackgroundResource(R.drawable.shape_time_line_icon_2);
                holder.statusIcon3.setImageResource(R.drawable.order_red_mark);
                holder.detailButton.setVisibility(View.VISIBLE);
                holder.voucherDivider.setVisibility(View.GONE);
                holder.reviewDivider.setVisibility(View.GONE);
                holder.voucherButton.setVisibility(View.GONE);
                holder.reviewButton.setVisibility(View.GONE);
            } else if (order.status == 5) {
                holder.statusIcon1.setSelected(false);
                holder.statusIcon2.setSelected(false);
                holder.statusIcon3.setSelected(true);
                holder.statusIcon2.setBackgroundResource(R.drawable.shape_time_line_icon_2);
                holder.statusIcon3.setImageResource(R.drawable.order_red_mark);
                holder.detailButton.setVisibility(View.VISIBLE);
                holder.voucherDivider.setVisibility(View.GONE);
                holder.reviewDivider.setVisibility(View.GONE);
                holder.voucherButton.setVisibility(View.GONE);
                holder.reviewButton.setVisibility(View.GONE);
            }
        }

        // Tags from the previous order are cleared first because the container belongs to a
        // recycled row, and a null types list leaves it empty. Each type then adds one 14sp
        // TextView with its name, coloured from the text_color_orangered state list.
        holder.tagContainer.removeAllViews();
        if (order.types != null) {
            int size = order.types.size();
            for (int index = 0; index < size; index++) {
                TextView textView = new TextView(fragment.activity);
                textView.setTextSize(14);
                textView.setTextColor(this.fragment.getActivity().getApplicationContext()
                        .getResources().getColorStateList(R.color.text_color_orangered));
                textView.setText(order.types.get(index).name);
                holder.tagContainer.addView(textView);
            }
        }

        holder.titleText.setText(order.poiName);
        holder.subtitleText.setText(order.destination);
        // Bookings hide the share button and relabel the detail button and the action text. Both
        // branches set all three of these, so a recycled row never keeps the other case's values.
        if (order.isBooking) {
            holder.shareButton.setVisibility(View.GONE);
            holder.detailButton.setText(this.fragment.getString(R.string.order_receipt));
            holder.actionText.setText(this.fragment.getString(R.string.event_action));
        } else {
            holder.detailButton.setText(this.fragment.getString(R.string.order_detail));
            holder.actionText.setText(this.fragment.getString(R.string.item_action));
            holder.shareButton.setVisibility(View.VISIBLE);
        }

        // order.price of 1200 and order.currency of "X" show as "1200 X". The whole price row is hidden when
        // order.categoryId is 7 or order.isBooking is true.
        if ((order.categoryId != 7) && (!order.isBooking)) {
            holder.priceText.setText(String.valueOf(order.price) + " " + order.currency);
            holder.priceRow.setVisibility(View.VISIBLE);
            holder.priceDivider.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceLabel.setVisibility(View.VISIBLE);
        } else {
            holder.priceRow.setVisibility(View.GONE);
            holder.priceDivider.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.GONE);
            holder.priceLabel.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * These hold the padding of the first inflated row. Every bind computes padding from these
     * base values rather than from the row's current padding, which earlier binds have already
     * changed.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;

    /**
     * A raw list of NetOrder that stays null until the fragment's handler assigns the parsed
     * response. The fragment's click listeners also read it directly by position.
     */
    List orders;
    private MyOrderFragment$ViewHolder holder;
    final MyOrderFragment fragment;
}
