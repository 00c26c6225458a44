/*
 * Feeds the home page list, in which position 0 is always the fragment's own header view and each
 * later position shows one plan from plans, shifted by one. The owning fragment assigns plans
 * directly and then calls notifyDataSetChanged, which also switches the fragment's plan list and
 * empty layouts. Plan rows are inflated once and reused through a ViewHolder kept in the row's
 * tag. Cover heights are fixed from the fragment's screen width when the adapter is built.
 */
package com.oblarel.thailand.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.ItineraryPlan;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

class ItineraryPlanAdapter extends BaseAdapter {
    final MyHomePageFragment owner;
    List<ItineraryPlan> plans;
    private int coverHeight = 0;
            
    public ItineraryPlanAdapter(MyHomePageFragment owner) {
        super();
        this.owner = owner;
        // Cover height is 0.56 of the screen width, truncated; for example a 1080 px screen gives
        // 604 px.
        coverHeight = (int) (owner.screenWidth * 0.56);
    }

    @Override
    public void notifyDataSetChanged() {
        // A count of 1 means only the header row exists, because plans is null or empty, so the
        // empty layout replaces the plan list.
        if (getCount() == 1) {
            owner.planListLayout.setVisibility(View.GONE);
            owner.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            owner.planListLayout.setVisibility(View.VISIBLE);
            owner.emptyLayout.setVisibility(View.GONE);
        }
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        int count = 0;
        if (plans != null) {
            count = plans.size();
        }
        // The extra 1 is the header row at position 0, so the count is never below 1, even when
        // plans is null.
        count += 1;
        return count;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns only 1 or 2, and any type it returns must stay below this count.
        return 3;
    }
    
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }
    
    @Override
    public Object getItem(int position) {
        // Position 0 (the header) and positions past the last plan give null, and callers check
        // for it; plans is only read after the position-0 check.
        if (position == 0 || position > plans.size()) {
            return null;
        }
        return plans.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    private ViewHolder vH;
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        
        if (getItemViewType(position) == 1) {
            // The header is returned as it is, ignoring convertView, so it is never inflated or
            // bound here.
            return owner.headerView;
        } else {
            if (row == null) {
                row = LayoutInflater.from(owner.activity).inflate(R.layout.activity_main_myplan_item, parent, false);
                vH = new ViewHolder(this);
                vH.nameView = (TextView) row.findViewById(R.id.text_view_plan_name);
                vH.cityNamesView = (TextView) row.findViewById(R.id.city_name_view);
                vH.coverView = (SimpleDraweeView) row.findViewById(R.id.cover_view);
                vH.coverOverlay = (ImageView) row.findViewById(R.id.cover_overlay);
                vH.coverView.getLayoutParams().height = coverHeight;
                vH.coverOverlay.getLayoutParams().height = coverHeight;
                row.setTag(vH);
            } else {
                vH = (ViewHolder) row.getTag();
            }

            // Position 1 maps to the first plan because the header takes position 0.
            ItineraryPlan plan = plans.get(position - 1);

            vH.nameView.setText(plan.name);
            vH.cityNamesView.setText(plan.cityNames);
            // Plans made on the device have no cover.
            Uri uri = plan.coverUrl == null ? null : Uri.parse(plan.coverUrl);
            vH.coverView.setImageURI(uri);
        }

        return row;
    }

    /**
     * Holds a plan row's child views, found once when the row is inflated and then stored as the
     * row's tag.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView cityNamesView;
        public SimpleDraweeView coverView;
        public ImageView coverOverlay;

        final ItineraryPlanAdapter owner;

        public ViewHolder(ItineraryPlanAdapter owner) {
            super();
            this.owner = owner;
        }
    }
}
