package com.oblarel.thailand.ui.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.region.UserRegion;

/**
 * Reads the fragment's regions field on every call, so it always reflects the list last passed to
 * setRegions.
 */
class UserChooseRegionFragment$RegionsAdapter extends BaseAdapter {

    final UserChooseRegionFragment fragment;

    UserChooseRegionFragment$RegionsAdapter(UserChooseRegionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never reached with a null
        // list.
        int count;
        if(this.fragment.regions == null) {
            count = 0;
        } else {
            count = this.fragment.regions.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return this.fragment.regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        UserChooseRegionFragment$ViewHolder holder;
        // Inflates and caches child views only for a new row; recycled rows reuse the holder kept
        // in the view tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_choose_region, null);
            holder = new UserChooseRegionFragment$ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.region_name);
            holder.icon = (ImageView)convertView.findViewById(R.id.region_arrow);
            convertView.setTag(holder);
            result = convertView;
        } else {
            holder = (UserChooseRegionFragment$ViewHolder)convertView.getTag();
            result = convertView;
        }

        UserRegion region = (UserRegion)this.getItem(position);
        holder.title.setText(region.name);
        // Both visibility branches are set because a recycled row still carries the previous row's
        // state.
        if(region.hasChild) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // 选中的区域，与其他区域，颜色不一样
        if(region.isChosen) {
            holder.title.setTextColor(this.fragment.getResources().getColor(R.color.region_chosen_text));
            return result;
        } else {
            holder.title.setTextColor(this.fragment.getResources().getColor(R.color.region_normal_text));
            return result;
        }
    }
}
