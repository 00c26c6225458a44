/*
 * A filter panel that lets the user pick one price bracket and any mix of hotel star ratings, then
 * reports each choice to the host activity. The starting price index and star text come in through
 * the arguments set by newInstance and are read in onCreate. onCreateView marks the matching views
 * as selected, then setupClickListeners routes price clicks to selectPrice and star clicks to
 * toggleStars. Selection lives only in each view's selected state, and the host hears of every
 * change through OnFilterChooseListener. That listener is held from onAttach to onDetach.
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

public class HotelFilterFragment extends Fragment {

    /**
     * Star filter text. Empty means no star filter; otherwise each star option is shown selected
     * when its text ("0,1,2", "3", "4" or "5") appears anywhere in it.
     */
    private String stars;
    /**
     * Price bracket index: 0 is "any" and 1 to 6 map to the six option views; any other value
     * leaves every price view unselected.
     */
    private int price;

    private TextView priceAny;
    private TextView priceOption1,priceOption2,priceOption3,priceOption4,priceOption5,priceOption6;
    private TextView starsAny;
    private TextView stars012;
    private TextView starsThreeTag;
    private TextView starsFourTag;
    private TextView starsFiveTag;

    private OnFilterChooseListener filterListener;

    /**
     * Defaults used when the fragment is created without arguments, for example by the system
     * instead of newInstance.
     */
    public HotelFilterFragment() {
        stars = "";
        price = 0;
    }

    /**
     * Packs the initial filter into the argument bundle so it survives recreation, and onCreate
     * reads it back under the same keys.
     */
    public static HotelFilterFragment newInstance(String stars, int price) {
        HotelFilterFragment fragment = new HotelFilterFragment();
        Bundle args = new Bundle();
        args.putString("key_hotel_stars", stars);
        args.putInt("key_hotel_price", price);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when newInstance was used; otherwise the constructor defaults stay.
        if (getArguments() != null) {
            stars = getArguments().getString("key_hotel_stars");
            price = getArguments().getInt("key_hotel_price");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_filter, container, false);
        priceAny = (TextView) view.findViewById(R.id.tv_price_any);
        priceOption1 = (TextView) view.findViewById(R.id.tv_price_option1);
        priceOption2 = (TextView) view.findViewById(R.id.tv_price_option2);
        priceOption3 = (TextView) view.findViewById(R.id.tv_price_option3);
        priceOption4 = (TextView) view.findViewById(R.id.tv_price_option4);
        priceOption5 = (TextView) view.findViewById(R.id.tv_price_option5);
        priceOption6 = (TextView) view.findViewById(R.id.tv_price_option6);
        starsAny = (TextView) view.findViewById(R.id.tv_stars_any);
        stars012 = (TextView) view.findViewById(R.id.tv_stars_0_1_2);
        starsThreeTag = (TextView) view.findViewById(R.id.tv_stars_three_tag);
        starsFourTag = (TextView) view.findViewById(R.id.tv_stars_four_tag);
        starsFiveTag = (TextView) view.findViewById(R.id.tv_stars_five_tag);

        // Only the view for the current index is marked; for example price 3 selects priceOption3
        // and leaves the rest unselected.
        switch (price) {
            case 0:
                priceAny.setSelected(Boolean.TRUE);
                break;
            case 1:
                priceOption1.setSelected(Boolean.TRUE);
                break;
            case 2:
                priceOption2.setSelected(Boolean.TRUE);
                break;
            case 3:
                priceOption3.setSelected(Boolean.TRUE);
                break;
            case 4:
                priceOption4.setSelected(Boolean.TRUE);
                break;
            case 5:
                priceOption5.setSelected(Boolean.TRUE);
                break;
            case 6:
                priceOption6.setSelected(Boolean.TRUE);
                break;
            default:
                break;
        }

        // stars must be non-null here, because equals is called on it directly.
        if (stars.equals("")) {
            starsAny.setSelected(Boolean.TRUE);
        }else{
            // The checks are independent, so several options can start selected; for example
            // "0,1,2,4" selects stars012 and starsFourTag but not starsAny.
            if (stars.contains("0,1,2")) {
                stars012.setSelected(Boolean.TRUE);
            }
            if (stars.contains("3")) {
                starsThreeTag.setSelected(Boolean.TRUE);
            }
            if (stars.contains("4")) {
                starsFourTag.setSelected(Boolean.TRUE);
            }
            if (stars.contains("5")) {
                starsFiveTag.setSelected(Boolean.TRUE);
            }
        }

        // Must run after the findViewById calls above, because it attaches listeners to every
        // field they fill.
        setupClickListeners();
        return view;
    }

    /**
     * Each price view passes its own index (0 to 6) to selectPrice. Every star view calls
     * toggleStars with an empty string, so the listener receives "" and must tell which stars
     * changed some other way.
     */
    public void setupClickListeners(){
        priceAny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(v,0);
            }
        });
        priceOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(v,1);
            }
        });
        priceOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(v,2);
            }
        });
        priceOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(v,3);
            }
        });
        priceOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(v,4);
            }
        });
        priceOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(v,5);
            }
        });
        priceOption6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(v,6);
            }
        });
        starsAny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStars(v,"");
            }
        });
        stars012.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStars(v,"");
            }
        });
        starsThreeTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStars(v,"");
            }
        });
        starsFourTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStars(v,"");
            }
        });
        starsFiveTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStars(v,"");
            }
        });
    }

    /**
     * Behaves like a radio group: all seven price views are cleared, then only the clicked one is
     * set. Clicking an already selected option still notifies the listener again.
     */
    public void selectPrice(View v,int price){
        priceAny.setSelected(Boolean.FALSE);
        priceOption1.setSelected(Boolean.FALSE);
        priceOption2.setSelected(Boolean.FALSE);
        priceOption3.setSelected(Boolean.FALSE);
        priceOption4.setSelected(Boolean.FALSE);
        priceOption5.setSelected(Boolean.FALSE);
        priceOption6.setSelected(Boolean.FALSE);
        v.setSelected(Boolean.TRUE);
        // The listener is null before onAttach and after onDetach, so clicks in that window only
        // change the views.
        if(filterListener != null){
            filterListener.onPriceSelected(price);
        }
    }

    /**
     * Keeps two rules: "any" excludes the specific star options, and at least one star view stays
     * selected. selected holds the state before this click.
     */
    public void toggleStars(View v, String stars){
        boolean selected = v.isSelected();
        if (v.equals(starsAny)) {
            // Clicking "any" while it is already selected does nothing and sends no callback;
            // otherwise all specific options are cleared and the listener gets onStarsSelected.
            if(!selected){
                stars012.setSelected(Boolean.FALSE);
                starsThreeTag.setSelected(Boolean.FALSE);
                starsFourTag.setSelected(Boolean.FALSE);
                starsFiveTag.setSelected(Boolean.FALSE);
                starsAny.setSelected(Boolean.TRUE);
                if(filterListener != null){
                    filterListener.onStarsSelected(stars);
                }
            }
        }else{
            // A specific option flips its own state. Turning one on clears "any"; turning the last
            // one off re-selects "any", as the comment below notes.
            v.setSelected(!selected);
            if (!selected) {
                starsAny.setSelected(Boolean.FALSE);
            }else{
                // fall back to "any" once no star option is left selected
                if (!stars012.isSelected() && !starsThreeTag.isSelected() && !starsFourTag.isSelected()
                        && !starsFiveTag.isSelected()) {
                        starsAny.setSelected(Boolean.TRUE);
                }
            }
            if(filterListener != null){
                // The callback follows the state before the click: an option that was on reports
                // onStarsDeselected, and one that was off reports onStarsSelected.
                if(selected){
                    filterListener.onStarsDeselected(stars);
                }else{
                    filterListener.onStarsSelected(stars);
                }

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            filterListener = (OnFilterChooseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference stops callbacks to an activity that is no longer attached.
        super.onDetach();
        filterListener = null;
    }

    /**
     * Callbacks the host receives: star changes carry the string passed to toggleStars, and price
     * carries the 0 to 6 bracket index.
     */
    public interface OnFilterChooseListener{
        public void onStarsSelected(String stars);
        public void onStarsDeselected(String stars);
        public void onPriceSelected(int price);
    }
}
