/*
 * Shows a grid of hotel sort options, marks the current one as selected and reports each tap to
 * the hosting activity. newInstance packs the starting sort code and a flag into the arguments,
 * onCreate reads them back, and onCreateView looks up the views, removes the distance option when
 * asked and wires the clicks. The host must implement OnSortChooseListener, which onAttach casts,
 * and selectSort only notifies it while it is attached.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.customview.OblaRelGridLayout;
import com.oblarel.thailand.util.Utility;

public class HotelSortFragment extends Fragment {
	/**
	 * Implemented by the host activity, which receives the sort code of the option the user
	 * tapped.
	 */
	public interface OnSortChooseListener {
		public void onSortChosen(int sort);
	}
	/**
	 * Current sort code, which stays 0 when the fragment has no arguments.
	 */
	private int sortType = 0;
	/**
	 * When true the distance option is removed from the grid, so it is neither shown nor tappable.
	 */
	private boolean hideDistanceSort;
	private OblaRelGridLayout gridLayout;
	private TextView defaultSortView;
	private TextView popularSortView;
	private TextView ratingSortView;
	private TextView priceSortView;
	private TextView distanceSortView;
	private OnSortChooseListener sortChooseListener;
	/**
	 * Sort codes are 0 default, 1 popular, 2 rating, 5 price and 6 distance. These argument keys
	 * must match the ones read back in onCreate().
	 */
	public static HotelSortFragment newInstance(int defaultSortType, boolean isHideDistanceSort) {
		HotelSortFragment fragment = new HotelSortFragment();
		Bundle args = new Bundle();
		args.putInt("key_hotel_sort", defaultSortType);
		args.putBoolean("key_hide_distance_sort", isHideDistanceSort);
		fragment.setArguments(args);
		return fragment;
	}

	// Reads the initial sort and the distance flag from the arguments
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// No default is given, so a missing key reads as 0, the default sort.
			sortType = getArguments().getInt("key_hotel_sort");
			hideDistanceSort = getArguments().getBoolean("key_hide_distance_sort", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hotel_sort, container, false);
		gridLayout = (OblaRelGridLayout) view.findViewById(R.id.gl_sort_items);
		defaultSortView = (TextView) view.findViewById(R.id.tv_default_sort);
		popularSortView = (TextView) view.findViewById(R.id.tv_popular_sort);
		ratingSortView = (TextView) view.findViewById(R.id.tv_rating_sort);
		distanceSortView = (TextView) view.findViewById(R.id.tv_distance_sort);
		priceSortView = (TextView) view.findViewById(R.id.tv_price_sort);

		if (hideDistanceSort) {
			// Only the grid drops the view; distanceSortView still holds it, so selectSort can
			// keep clearing it without a null check.
			gridLayout.removeView(distanceSortView);
		}

		// Mark the current sort as selected
		switch (sortType) {
			// Codes 3, 4 and any other unlisted value match no case, which leaves every option
			// unselected.
			case 0:
				defaultSortView.setSelected(true);
				break;
			case 1:
				popularSortView.setSelected(true);
				break;
			case 2:
				ratingSortView.setSelected(true);
				break;
			case 5:
				priceSortView.setSelected(true);
				break;
			case 6:
				distanceSortView.setSelected(true);
				break;

		}

		// Wide screens get three columns
		if (Utility.getScreenWidth(getActivity()) >= 720) {
			// For example, a width of 1080 gives three columns and 480 gives two.
			gridLayout.setColumnCount(3);
		} else {
			gridLayout.setColumnCount(2);
		}
		// Listeners are attached only after the view fields above are set, because each click
		// calls selectSort, which uses all of them.
		setClickListeners();

		return view;
	}

	/**
	 * Ties each option to its code, and these codes must stay in step with the switch in
	 * onCreateView.
	 */
	public void setClickListeners() {
		defaultSortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSort(v, 0);
			}
		});
		popularSortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSort(v, 1);
			}
		});
		ratingSortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSort(v, 2);
			}
		});
		distanceSortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSort(v, 6);
			}
		});
		priceSortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSort(v, 5);
			}
		});
	}

	/**
	 * Clears every option first so only the tapped view ends up selected, then reports the code. A
	 * tap that comes while no activity is attached still updates the views but notifies nobody.
	 */
	public void selectSort(View view, int sort){
		defaultSortView.setSelected(false);
		popularSortView.setSelected(false);
		ratingSortView.setSelected(false);
		distanceSortView.setSelected(false);
		priceSortView.setSelected(false);
		view.setSelected(true);
		if (sortChooseListener != null) {
			sortChooseListener.onSortChosen(sort);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks the interface fails here at attach time rather than on its first
			// tap.
			sortChooseListener = (OnSortChooseListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	// Drops the listener reference
	@Override
	public void onDetach() {
		super.onDetach();
		sortChooseListener = null;
	}


}
