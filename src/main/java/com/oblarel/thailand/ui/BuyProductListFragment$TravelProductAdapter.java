/*
 * Binds NetTravelProduct items to the rows of the fragment's main product list. getView reuses
 * rows through a ViewHolder stored as the row tag. It shows a cached photo, or a placeholder while
 * ImageStorage loads the photo, and it formats price and commission through formatValue. Loaded
 * images return to the fragment's handler, which finds the photo view by the position tag set
 * here. The fragment replaces or appends to products and then calls notifyDataSetChanged.
 */
package com.oblarel.thailand.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetTravelProduct;
import com.oblarel.thailand.util.Utility;

import java.util.List;

class BuyProductListFragment$TravelProductAdapter extends BaseAdapter {

    List products;

    /**
     * Holds the holder of the most recently bound row; each getView call reassigns it before using
     * it.
     */
    private BuyProductListFragment$TravelProductAdapter$ViewHolder holder;

    /**
     * Captured from the first inflated row, so each row's bottom padding can be switched later
     * while the other sides keep their layout values.
     */
    private int paddingTop = 0, paddingLeft = 0, paddingRight = 0;

    private int imageWidth = 0;

    final BuyProductListFragment fragment;

    public BuyProductListFragment$TravelProductAdapter(BuyProductListFragment fragment) {
        super();
        this.fragment = fragment;
        // Sixty percent of the screen width; for example, a 1080 px wide screen gives 648 px.
        imageWidth = (int) (fragment.screenWidth * 0.6);
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.activity).inflate(
                    R.layout.item_travel_product, parent, false);
            holder = new BuyProductListFragment$TravelProductAdapter$ViewHolder(this);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.name_text);
            holder.categoryIcon = (ImageView) convertView
                    .findViewById(R.id.category_icon);
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.photo_view);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.price_text);
            holder.detailText = (TextView) convertView
                    .findViewById(R.id.detail_text);
            if (paddingTop == 0) {
                paddingTop = convertView.getPaddingTop();
                paddingLeft = convertView.getPaddingLeft();
                paddingRight = convertView.getPaddingRight();
            }

            convertView.setTag(holder);
        } else {
            holder = (BuyProductListFragment$TravelProductAdapter$ViewHolder) convertView.getTag();
        }

        // Tag lets the image callback find this view by position
        holder.photoView.setTag(Integer.valueOf(position));

        NetTravelProduct product = (NetTravelProduct) products.get(position);

        holder.nameText.setText(product.name);
        int iconId = Utility.getIconForType(product.type);
        holder.categoryIcon.setVisibility(View.VISIBLE);
        // The type icon is hidden when Utility.getIconForType returns 0 or less.
        if (iconId > 0) {
            holder.categoryIcon.setBackgroundResource(Utility
                    .getIconForType(product.type));
        } else
            holder.categoryIcon.setVisibility(View.GONE);
        if (Utility.isValidString(product.photoUrl)) {
            // A cached bitmap is shown at once. Otherwise the placeholder is set and a load
            // starts, unless one is already running for that URL; the position is passed as the
            // key that comes back to imageCallback.
            if (fragment.imageStorage.isCached(product.photoUrl)) {
                holder.photoView.setImageBitmap(fragment.imageStorage
                        .getBitmap(product.photoUrl));
            } else {
                holder.photoView
                        .setImageResource(R.drawable.default_product_bg);
                if (!fragment.imageStorage.isLoading(product.photoUrl)) {
                    fragment.imageStorage.loadImage(product.photoUrl, fragment.imageCallback, position);
                }
            }
        } else
            holder.photoView
                    .setImageResource(R.drawable.default_product_bg);
        holder.priceText.setText(formatValue(R.string.product_price,
                product.price));
        holder.detailText.setText(formatValue(
                R.string.resale_commission_bt, product.commission));
        // currentPage is 0 when the last reply reported no further pages, and only then does the
        // final row get a bottom padding equal to its top. Every other row, including a recycled
        // former last row, gets 0.
        if (position == getCount() - 1 && fragment.currentPage == 0)
            convertView.setPadding(paddingLeft, paddingTop, paddingRight,
                    paddingTop);
        else
            convertView.setPadding(paddingLeft, paddingTop, paddingRight,
                    0);

        return convertView;
    }

    // Formats whole numbers without a decimal part; null when not positive
    public String formatValue(int res, double value) {
        String result = null;
        if (value > 0) {
            // Example: 1500.0 casts to 1500 and equals the value, so the string gets the integer
            // 1500; 12.5 casts to 12, which differs, so the double 12.5 is passed.
            int intValue = (int) value;
            if (intValue == value) {
                result = fragment.getString(res, intValue);
            } else {
                result = fragment.getString(res, value);
            }
        }

        return result;
    }
}
