package com.oblarel.thailand.ui.users;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.region.UserRegion;
import com.oblarel.thailand.util.Logger;

import java.util.List;

/**
 * Shows one level of regions and reports a tap to the host activity; the chosen region, if any, is
 * listed first.
 */
public class UserChooseRegionFragment extends Fragment {

    private static final String logTag = Logger.makeLogTag("UserChooseRegionFragment");
    private Activity activity;
    private ListView listView;

    List<UserRegion> regions;

    private UserChooseRegionFragment$RegionsAdapter adapter;

    UserChooseRegionFragment$RegionsOnItemClickListener itemClickListener;

    public static UserChooseRegionFragment newInstance(List<UserRegion> regions) {
        UserChooseRegionFragment fragment = new UserChooseRegionFragment();
        fragment.setRegions(regions);
        return fragment;
    }

    /**
     * Keeps the activity and uses it as the click target only if it implements
     * RegionsOnItemClickListener; otherwise an error is logged and taps do nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof UserChooseRegionFragment$RegionsOnItemClickListener) {
            itemClickListener = (UserChooseRegionFragment$RegionsOnItemClickListener) activity;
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
        // This reorders the caller's list in place, so the list must be mutable.
        sortChosenFirst(regions);
        this.regions = regions;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_choose_region, null);
        listView = (ListView) view.findViewById(R.id.fragment_list);
        adapter = new UserChooseRegionFragment$RegionsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RegionClickListener(this));
        return view;
    }

    /**
     * 将选中的区域移动到list的第一个位置
     * @param regions
     */
    private void sortChosenFirst(List<UserRegion> regions) {
        // A null or empty list is left as is; the adapter then reports zero rows.
        if (regions == null || regions.size() == 0)
            return;

        UserRegion temp = null;
        int chosenIndex = -1;

        for (int i = 0; i < regions.size(); i++) {
            temp = regions.get(i);
            if (temp.isChosen) {
                chosenIndex = i;
                break;
            }
        }

        // Only the first chosen region moves; the rest keep their order, e.g. [A, B*, C] becomes
        // [B*, A, C].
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

        /**
         * A null listener means the host did not implement the interface, so the tap is dropped.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserRegion region = (UserRegion)parent.getAdapter().getItem(position);
            if(region != null && this.fragment.itemClickListener != null) {
                this.fragment.itemClickListener.onRegionChosen(region);
            }

        }
    }
}
