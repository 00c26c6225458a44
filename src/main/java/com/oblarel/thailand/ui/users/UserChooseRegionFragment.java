/*
 * Shows one level of regions as a list and reports a tapped row to the hosting activity.
 * newInstance hands the list to setRegions, which moves the first chosen region to the top before
 * storing it. onCreateView wires a RegionsAdapter that reads that stored list on every call, and a
 * RegionClickListener that forwards the tapped UserRegion through the listener picked up in
 * onAttach. Both nested helpers hold the fragment and read its fields directly, so the list shows
 * whatever regions holds when it draws, and null shows as empty.
 */
package com.oblarel.thailand.ui.users;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.region.UserRegion;
import com.oblarel.thailand.util.Logger;

import java.util.List;

public class UserChooseRegionFragment extends Fragment {

    private static final String logTag = Logger.makeLogTag("UserChooseRegionFragment");
    private Activity activity;
    private ListView listView;

    /**
     * Read directly by RegionsAdapter and reordered in place by setRegions.
     */
    List<UserRegion> regions;

    private RegionsAdapter adapter;

    /**
     * Stays null when the host activity does not implement the interface; row taps are then
     * dropped by RegionClickListener.
     */
    RegionsOnItemClickListener itemClickListener;

    public static UserChooseRegionFragment newInstance(List<UserRegion> regions) {
        UserChooseRegionFragment fragment = new UserChooseRegionFragment();
        fragment.setRegions(regions);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A host without the interface only gets an error log, not an exception.
        if (activity instanceof RegionsOnItemClickListener) {
            itemClickListener = (RegionsOnItemClickListener) activity;
        } else {
            Logger.e(logTag, "Activity for UserChooseRegionFragment must implements RegionsOnItemClickListener!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置区域数据，选中的区域会被移到第一个。
     * @param regions
     */
    public void setRegions(List<UserRegion> regions) {
        // The caller's own list is reordered, so the caller sees the new order too.
        sortChosenFirst(regions);
        this.regions = regions;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_choose_region, null);
        listView = (ListView) view.findViewById(R.id.fragment_list);
        // The adapter holds this fragment rather than a copy of the list, so it always reads the
        // current regions field.
        adapter = new RegionsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RegionClickListener(this));
        return view;
    }

    /**
     * 将选中的区域移动到list的第一个位置
     * @param regions
     */
    private void sortChosenFirst(List<UserRegion> regions) {
        // A null or empty list is left as is.
        if (regions == null || regions.size() == 0)
            return;

        UserRegion temp = null;
        int chosenIndex = -1;

        // Only the first region with isChosen set is moved, and later chosen ones keep their
        // places. For [A, B*, C] the index is 1, giving [B*, A, C].
        for (int i = 0; i < regions.size(); i++) {
            temp = regions.get(i);
            if (temp.isChosen) {
                chosenIndex = i;
                break;
            }
        }

        // When nothing is chosen, temp holds the last element but goes unused because chosenIndex
        // stays -1.
        if (chosenIndex != -1) {
            regions.remove(chosenIndex);
            regions.add(0, temp);
        }
    }

    static class RegionClickListener implements AdapterView.OnItemClickListener {

        final UserChooseRegionFragment fragment;

        RegionClickListener(UserChooseRegionFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is backed by the fragment's regions, so position maps straight into that
            // list.
            UserRegion region = (UserRegion)parent.getAdapter().getItem(position);
            if(region != null && this.fragment.itemClickListener != null) {
                this.fragment.itemClickListener.onRegionChosen(region);
            }

        }
    }

    public interface RegionsOnItemClickListener {
        void onRegionChosen(UserRegion region);
    }

    static class RegionsAdapter extends BaseAdapter {

        final UserChooseRegionFragment fragment;

        RegionsAdapter(UserChooseRegionFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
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
            // Indexes the list with no bounds or null check, so position must be below getCount().
            return this.fragment.regions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position, as RegionClickListener
            // does.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            ViewHolder holder;
            // New rows are inflated once and their child views are cached in a ViewHolder on the
            // tag. Recycled rows reuse that holder instead of looking the views up again.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_choose_region, null);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.region_name);
                holder.icon = (ImageView)convertView.findViewById(R.id.region_arrow);
                convertView.setTag(holder);
                result = convertView;
            } else {
                holder = (ViewHolder)convertView.getTag();
                result = convertView;
            }

            UserRegion region = (UserRegion)this.getItem(position);
            holder.title.setText(region.name);
            // The arrow shows only for regions with children. It is hidden explicitly so a
            // recycled row does not keep a stale arrow.
            if(region.hasChild) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // 选中的区域，与其他区域，颜色不一样
            if(region.isChosen) {
                // Both branches set a color, so a recycled row that showed the chosen region does
                // not pass its color on to a normal row.
                holder.title.setTextColor(this.fragment.getResources().getColor(R.color.region_chosen_text));
                return result;
            } else {
                holder.title.setTextColor(this.fragment.getResources().getColor(R.color.region_normal_text));
                return result;
            }
        }
    }

    static class ViewHolder {
        public ImageView icon;
        public TextView title;
    }
}
