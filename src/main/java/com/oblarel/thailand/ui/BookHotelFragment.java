/*
 * Shows a hotel search for one region, date range and room count, with a result list that pages
 * through server results ten at a time. In searchMode 1 the search state comes from the launching
 * intent for a fixed region, and the header and filter are hidden. Otherwise it comes from saved
 * preferences and is written back on detach. Clicks open filter, date and region pickers whose
 * results arrive in onActivityResult, update the state and call loadHotels; the room count is
 * chosen from an in-place panel. Requests go through NetOptionsManager with httpListener, which
 * forwards each response as a Message to handler, where trigger 1 replaces the list and trigger 2
 * appends to it.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetMtu;
import com.oblarel.thailand.data.NetMtus;
import com.oblarel.thailand.data.NetThirdRegion;
import com.oblarel.thailand.data.hotelsearch.TagItem;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.customview.DropDownListView;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.PrefUtils;
import com.oblarel.thailand.util.Utility;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookHotelFragment extends Fragment {
    public static final String logTag = Logger.makeLogTag("BookHotelFragment");

    /**
     * Copies the search fields from the intent into the new instance before it is attached.
     * Outside searchMode 1, onCreate overwrites keyword, region, room count and dates, so those
     * intent values only matter in mode 1. Defaults are mode 0, region id 0 and one room.
     */
    public static BookHotelFragment newInstance(Intent intent) {
        BookHotelFragment hotelFragment = new BookHotelFragment();
        hotelFragment.searchMode = intent.getIntExtra("key_search_mode", 0);
        hotelFragment.keyword = intent.getStringExtra("key_keyword");
        hotelFragment.regionId = intent.getIntExtra("key_region_id", 0);
        hotelFragment.checkInDate = intent.getStringExtra("key_checkin_date");
        hotelFragment.checkOutDate = intent.getStringExtra("key_checkout_date");
        hotelFragment.roomCount = intent.getIntExtra("key_room_count", 1);
        return hotelFragment;
    }

    LinearLayout emptyView;
    private LinearLayout headerLayout;
    private LinearLayout dateLayout;
    private TextView checkInText;
    private TextView checkOutText;
    TextView roomNumText;
    private TextView regionText;
    LinearLayout roomNumPanel;
    private ListView roomNumList;
    private TextView filterText;

    /**
     * Filter state that goes with every request and to the filter screen: a sort code, a star
     * string that buildFilterParams reads by substring, and a price bracket index 0 to 6. An empty
     * star string means no star limit.
     */
    int sort = 0;
    String stars = "";
    int price = 0;

    DropDownListView resultList;

    LinearLayout loadingView;

    BookHotelFragment$HotelAdapter hotelAdapter;
    BookHotelFragment$RoomNumAdapter roomNumAdapter;

    NetOptionsManager optionsManager;

    /**
     * True while a load-more request is outstanding. It guards onLoadMore against duplicate
     * requests, and the no-network branch uses it to decide which list indicator to stop.
     */
    boolean loading = false;
    /**
     * Offset of the next page as reported by the last response. Zero after a response means no
     * further page, and pull-to-load is then disabled.
     */
    int nextStart;

    /**
     * Region lists handed to the region picker and taken back from it. cities stays null until the
     * picker returns both lists.
     */
    List<NetThirdRegion> cities;
    List<NetThirdRegion> hotCities = new ArrayList<NetThirdRegion>();

    NetThirdRegion region;
    TagItem searchTag;
    /**
     * Sent to the hotel detail screen and saved to preferences, but not part of the hotel list
     * request.
     */
    int roomCount;
    String checkInDate;
    String checkOutDate;
    private int regionId;
    private int searchMode;
    private String keyword;

    Activity activity;

    /**
     * Set in onAttach only when the activity implements the interface, and cleared in onDetach, so
     * users must check for null.
     */
    public BookHotelFragment$OnSearchTagChangedCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        optionsManager = new NetOptionsManager(activity, logTag);

        // Mode 1 searches the region id from the intent with an empty name; keyword, dates and
        // room count keep the values set by newInstance.
        if (searchMode == 1) {
            region = new NetThirdRegion(regionId, "");
        } else {
            // Outside mode 1 there is no keyword search, and region, room count and dates come
            // from preferences.
            keyword = "";
            region = PrefUtils.getHotelRegion(activity);
            if (region == null) {
                // default region when none has been saved yet
                region = new NetThirdRegion(6046393, "");
            }

            roomCount = PrefUtils.getHotelRoomCount(activity);

            checkInDate = PrefUtils.getHotelCheckInDate(activity);
            checkOutDate = PrefUtils.getHotelCheckOutDate(activity);
            if (!Utility.isValidString(checkInDate) || !Utility.isValidString(checkOutDate)) {
                // Missing saved dates default to tomorrow and the day after. The offsets use int
                // arithmetic: 1000*60*60*24 is 86,400,000 ms and twice that is 172,800,000, both
                // within int range before being added to the long time.
                checkInDate = Utility.formatWithPattern(System.currentTimeMillis() + 1000 * 60 * 60 * 24, "yyyy-MM-dd");
                checkOutDate = Utility.formatWithPattern(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2, "yyyy-MM-dd");
            } else {
                // A saved check-in whose parsed time is before now is replaced with the same
                // tomorrow and day-after pair, and the saved check-out is discarded with it.
                if (System.currentTimeMillis() - Utility.parseDateToMillis(checkInDate, "yyyy-MM-dd") > 0) {
                    checkInDate = Utility.formatWithPattern(System.currentTimeMillis() + 1000 * 60 * 60 * 24, "yyyy-MM-dd");
                    checkOutDate = Utility.formatWithPattern(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2, "yyyy-MM-dd");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.book_hotel_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = (LinearLayout) view.findViewById(R.id.layout_empty_view);

        headerLayout = (LinearLayout) view.findViewById(R.id.layout_header);
        dateLayout = (LinearLayout) view.findViewById(R.id.layout_date);
        checkInText = (TextView) view.findViewById(R.id.text_checkin);
        checkOutText = (TextView) view.findViewById(R.id.text_checkout);
        roomNumText = (TextView) view.findViewById(R.id.text_room_num);
        regionText = (TextView) view.findViewById(R.id.text_region);
        regionText.setText(region.regionNameCn);
        // substring(5) drops the year and dash from a yyyy-MM-dd string, so only MM-dd is shown.
        // Both dates must be in that form, which onCreate and onActivityResult produce.
        checkInText.setText(getString(R.string.hotel_checkin_date, checkInDate.substring(5)));
        checkOutText.setText(getString(R.string.hotel_checkout_date, checkOutDate.substring(5)));
        roomNumText.setText(getString(R.string.hotel_room_format, roomCount));
        filterText = (TextView) view.findViewById(R.id.text_filter);

        // Mode 1 has a fixed region, so the date, room and region header and the filter entry are
        // hidden.
        if (searchMode == 1) {
            headerLayout.setVisibility(View.GONE);
            filterText.setVisibility(View.GONE);
        }

        roomNumPanel = (LinearLayout) view.findViewById(R.id.layout_room_num);
        roomNumList = (ListView) view.findViewById(R.id.list_room_num);
        roomNumAdapter = new BookHotelFragment$RoomNumAdapter(this);
        roomNumList.setAdapter(roomNumAdapter);

        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);

        resultList = (DropDownListView) view.findViewById(R.id.list_result);
        // Pull-to-load starts disabled. The handler enables it only when a response reports a
        // nonzero next offset.
        resultList.setPullLoadEnable(false);

        hotelAdapter = new BookHotelFragment$HotelAdapter(this);
        resultList.setAdapter(hotelAdapter);

        // The listeners use every view found above, and loadHotels needs loadingView and
        // optionsManager, so these two calls come last.
        bindListeners();

        loadHotels();
    }

    private void bindListeners() {
        // The filter screen opens with the current values, and its result comes back under request
        // code 11.
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HotelFilterActivity.class);
                intent.putExtra("key_hotel_price", price);
                intent.putExtra("key_hotel_sort", sort);
                intent.putExtra("key_hotel_stars", stars);
                intent.putExtra("key_hide_distance_sort", true);

                startActivityForResult(intent, 11);
            }
        });

        // Opens the date picker under request code 12 and closes the room panel if it is open.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PickDateActivity.class);
                intent.putExtra("key_check_in_date", checkInDate);
                intent.putExtra("key_check_out_date", checkOutDate);

                startActivityForResult(intent, 12);

                TCAgent.onEvent(activity, getString(R.string.event_hotel_choice), getString(R.string.event_label_hotel_choice_day));

                if (roomNumPanel.getVisibility() == View.VISIBLE) {
                    hideRoomNumPanel();
                }
            }
        });

        resultList.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at offset 0 with trigger 1, so the handler replaces the
                // list. Unlike loadHotels it does not show loadingView, because the list shows its
                // own refresh indicator.
                nextStart = 0;
                optionsManager.requestHotels(region.regionId, searchTag, keyword, sort, price, stars, nextStart, 10, checkInDate, checkOutDate, httpListener, 1);
            }

            @Override
            public void onLoadMore() {
                // Requests the page at nextStart with trigger 2. loading is set here and cleared
                // in the handler once that page returns or fails.
                if (!loading) {
                    loading = true;
                    optionsManager.requestHotels(region.regionId, searchTag, keyword, sort, price, stars, nextStart, 10, checkInDate, checkOutDate, httpListener, 2);
                }
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so header clicks are ignored and other
                // positions are shifted to adapter indices. Example: with one header, position 3
                // opens hotels index 2, and indices 0 to 4 also log the top-five event.
                if (position >= resultList.getHeaderViewsCount()) {
                    NetMtu hotel = hotelAdapter.hotels.get(position - resultList.getHeaderViewsCount());
                    Intent intent = new Intent();
                    intent.setClass(activity, HotelDetailActivity.class);
                    intent.putExtra("key_hotel_id", hotel.hotelId);
                    intent.putExtra("key_hotel_name", hotel.name);
                    intent.putExtra("key_mode", 5);
                    intent.putExtra("key_check_in_date", checkInDate);
                    intent.putExtra("key_check_out_date", checkOutDate);
                    intent.putExtra("key_room_count", roomCount);
                    intent.putExtra("key_from", true);


                    startActivity(intent);

                    TCAgent.onEvent(activity, getString(R.string.event_booking_hotel));
                    if (position - resultList.getHeaderViewsCount() < 5) {
                        TCAgent.onEvent(activity, getString(R.string.event_hotel_choice), getString(R.string.event_label_top5_hotel_choice));
                    }
                }
            }
        });

        roomNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the room panel and switches the arrow icon to match its state.
                if (roomNumPanel.getVisibility() == View.GONE) {
                    roomNumPanel.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_up_arrow);
                    // setCompoundDrawables draws with the drawable's existing bounds, so they are
                    // set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    roomNumText.setCompoundDrawables(null, null, drawable, null);

                    TCAgent.onEvent(activity, getString(R.string.event_hotel_choice), getString(R.string.event_label_hotel_choice_room));
                } else {
                    hideRoomNumPanel();
                }
            }
        });

        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the cached region lists, which may still be null, to the region picker
                // under request code 13.
                Intent intent = new Intent(activity, BookHotelRegionActivity.class);
                intent.putParcelableArrayListExtra("key_cities", (ArrayList) cities);
                intent.putParcelableArrayListExtra("key_hot_cities", (ArrayList) hotCities);
                startActivityForResult(intent, 13);

                TCAgent.onEvent(activity, getString(R.string.event_hotel_choice), getString(R.string.event_label_hotel_choice_last_time));

                if (roomNumPanel.getVisibility() == View.VISIBLE) {
                    hideRoomNumPanel();
                }
            }
        });

        // Clicks on the panel outside the list rows close it.
        roomNumPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRoomNumPanel();
            }
        });

        roomNumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position p means p + 1 rooms, as in RoomNumAdapter. notifyDataSetChanged moves
                // the selected highlight to the chosen row.
                roomCount = position + 1;
                roomNumText.setText(getString(R.string.hotel_room_format, roomCount));
                hideRoomNumPanel();
                roomNumAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts a fresh search at offset 0 with page size 10 and trigger 1, so the handler replaces
     * the list. loadingView stays visible until the handler hides it. Callers must wait until
     * onCreate and onViewCreated have run, since region, optionsManager and loadingView are set
     * there.
     */
    public void loadHotels() {
        nextStart = 0;
        loadingView.setVisibility(View.VISIBLE);
        optionsManager.requestHotels(region.regionId, searchTag, keyword, sort, price, stars, nextStart, 10, checkInDate, checkOutDate, httpListener, 1);
    }

    /**
     * Each setter stores its value and reloads from the first page straight away.
     */
    public void setSearchTag(TagItem searchTag) {
        this.searchTag = searchTag;
        loadHotels();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        loadHotels();
    }

    /**
     * region is set in onCreate, so this needs the fragment to have been created.
     */
    public int getRegionId() {
        return region.regionId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the callback, only an error is logged and callback
        // stays null.
        if (activity instanceof BookHotelFragment$OnSearchTagChangedCallback) {
            callback = (BookHotelFragment$OnSearchTagChangedCallback) activity;
        } else {
            Logger.e(logTag, "activity must implements OnSearchTagChangedCallback");
        }
    }

    @Override
    public void onDetach() {
        // Saves dates, room count and region for the next visit, except in mode 1, whose values
        // came from the intent.
        if (activity != null && searchMode != 1) {
            PrefUtils.saveHotelSearch(activity, checkInDate, checkOutDate, roomCount, region);
        }

        callback = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the options manager to cancel its pending requests when the fragment is destroyed.
        optionsManager.cancelAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK leave the search state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                price = data.getIntExtra("key_hotel_price", 0);
                stars = data.getStringExtra("key_hotel_stars");
                sort = data.getIntExtra("key_hotel_sort", 0);
                loadHotels();
                // The analytics event receives readable filter labels built after the new values
                // are stored.
                TCAgent.onEvent(activity, getString(R.string.event_hotel_choice), getString(R.string.event_label_hotel_choice_filter), buildFilterParams());
            } else if (requestCode == 12) {
                // The picker returns Date objects. They are reformatted to yyyy-MM-dd, the form
                // that substring(5) and the request expect.
                Date checkIn = (Date) data.getSerializableExtra("key_check_in_date");
                Date checkOut = (Date) data.getSerializableExtra("key_check_out_date");
                checkInDate = Utility.formatWithPattern(checkIn.getTime(), "yyyy-MM-dd");
                checkOutDate = Utility.formatWithPattern(checkOut.getTime(), "yyyy-MM-dd");

                checkInText.setText(getString(R.string.hotel_checkin_date, checkInDate.substring(5)));
                checkOutText.setText(getString(R.string.hotel_checkout_date, checkOutDate.substring(5)));
                loadHotels();
            } else if (requestCode == 13) {
                NetThirdRegion selectedRegion = data.getParcelableExtra("key_hotel_region");
                // A new region clears the search tag, tells the activity so it can react, and
                // reloads. Without a selected region nothing is reloaded.
                if (selectedRegion != null) {
                    region = selectedRegion;
                    regionText.setText(region.regionNameCn);
                    searchTag = null;
                    if (callback != null) {
                        callback.onSearchTagChanged();
                    }
                    loadHotels();
                }

                ArrayList<NetThirdRegion> citiesTmp = data.getParcelableArrayListExtra("key_cities");
                ArrayList<NetThirdRegion> hotCitiesTmp = data.getParcelableArrayListExtra("key_hot_cities");
                // Both lists are cached only when both come back, for the next time the picker
                // opens.
                if (citiesTmp != null && hotCitiesTmp != null) {
                    cities = citiesTmp;
                    hotCities = hotCitiesTmp;
                }
            }
        }
    }

    /**
     * Builds readable labels for the filter analytics event. The raw stars and sort values put
     * first are overwritten by labels further down. A price or sort code outside the listed cases
     * leaves an empty label.
     */
    private Map<String, String> buildFilterParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("stars", stars);
        params.put("sort", sort + "");
        String priceText = "";
        StringBuilder starsText = new StringBuilder("");
        String sortText = "";

        switch (price) {
            case 0:
                priceText = getString(R.string.filter_price_unlimited);
                break;
            case 1:
                priceText = getString(R.string.filter_price_below_800);
                break;
            case 2:
                priceText = getString(R.string.filter_price_800_1200);
                break;
            case 3:
                priceText = getString(R.string.filter_price_1200_1800);
                break;
            case 4:
                priceText = getString(R.string.filter_price_1800_2500);
                break;
            case 5:
                priceText = getString(R.string.filter_price_above_2500);
                break;
            case 6:
                priceText = getString(R.string.filter_price_unlimited_other);
                break;
        }
        params.put("price", priceText);

        // Star labels are appended for each code found by substring match. Example: "0,1,2,4"
        // contains "0,1,2" and "4" but neither "3" nor "5", so it yields the filter_stars_3 label
        // followed by the four-star range label.
        if (stars.equals("")) {
            starsText.append(getString(R.string.filter_price_unlimited));
        } else {
            if (stars.contains("0,1,2"))
                starsText.append(getString(R.string.filter_stars_3));
            if (stars.contains("3"))
                starsText.append(getString(R.string.filter_stars_3_range));
            if (stars.contains("4"))
                starsText.append(getString(R.string.filter_stars_4_range));
            if (stars.contains("5"))
                starsText.append(getString(R.string.filter_stars_5_range));
        }
        params.put("stars", starsText.toString());

        switch (sort) {
            case 0:
                sortText = getString(R.string.filter_sort_ai);
                break;
            case 1:
                sortText = getString(R.string.filter_sort_price_asc);
                break;
            case 2:
                sortText = getString(R.string.filter_sort_price_desc);
                break;
            case 5:
                sortText = getString(R.string.filter_sort_score);
                break;
            case 6:
                sortText = getString(R.string.filter_sort_ranking);
                break;
        }
        params.put("sort", sortText);

        return params;
    }

    /**
     * 实现类似fragment界面异步拉取网络数据，异步更新界面
     */
    HttpTask.EventListener httpListener = new HttpTask.EventListener() {
        // Parses the response here, then hands it to handler, so list updates run on the thread
        // that created the fragment.
        public void onReturnValues(String result, int triggerId, int statusCode) {
            Message message = new Message();
            message.arg1 = triggerId;

            // Status 0 replaces the trigger with -1. For triggers 1 and 2, arg2 is 1 with parsed
            // hotels in obj on HTTP 200, and 0 for any other status.
            if (statusCode == 0) {
                message.arg1 = -1;//无网络
            } else if (triggerId == 1 || triggerId == 2) {
                if (statusCode == HttpStatus.SC_OK) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseHotels(result);
                } else {
                    message.arg2 = 0;
                }
            }
            handler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] result, int triggerId, int statusCode) {

        }

        public void onStart(int triggerId) {
        }
    };
	

    /**
     * 实现类似fragment界面异步拉取网络数据，异步更新界面
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // arg1: -1 no network, 1 refresh, 2 load more
            if (msg.arg1 == -1) {
                // A response can arrive after the fragment has left its activity; in that case
                // nothing is touched.
                if (getActivity() != null) {
                    Utility.showToast(getActivity(), R.string.no_network);
                    // loading tells whether a load-more or a refresh indicator was running.
                    if (loading) {
                        resultList.stopLoadMore();
                    } else {
                        resultList.stopRefresh();
                    }
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                }
            } else if (msg.arg1 == 1) {
                // Success replaces the adapter's list with the parsed one. Later load-more pages
                // are appended to that same list object.
                if (msg.arg2 == 1) {
                    // A successful refresh also clears loading, so a load-more page arriving
                    // afterwards is dropped rather than appended to the new list.
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                    NetMtus data = (NetMtus) msg.obj;
                    hotelAdapter.hotels = data.mNetMtuList;
                    hotelAdapter.notifyDataSetChanged();

                    nextStart = data.nextStart;
                    if (nextStart == 0) {
                        resultList.setPullLoadEnable(false);
                    } else {
                        resultList.setPullLoadEnable(true);
                    }

                    // The empty view is shown only when the new result has no rows.
                    if(hotelAdapter.getCount() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    resultList.stopRefresh();
                    resultList.stopLoadMore();
                    // Scrolls back to the top because the list content has been replaced.
                    resultList.setSelection(0);
                } else {
                    // On failure only the spinner and the refresh indicator stop, and the previous
                    // rows stay.
                    loadingView.setVisibility(View.GONE);
                    resultList.stopRefresh();
                }
            } else if (msg.arg1 == 2) {
                if (msg.arg2 == 1) {
                    // Pages are appended only while a load-more is outstanding.
                    if (loading) {
                        NetMtus data = (NetMtus) msg.obj;
                        hotelAdapter.hotels.addAll(data.mNetMtuList);
                        nextStart = data.nextStart;

                        if (nextStart > 0) {
                            resultList.setPullLoadEnable(true);
                        } else {
                            resultList.setPullLoadEnable(false);
                        }

                        hotelAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared whether the page succeeded or failed, so the next load-more can start.
                loading = false;
                resultList.stopLoadMore();
            }
        }
    };

    /**
     * Produces the eight labels "1" to "8"; RoomNumAdapter maps index i to i + 1 rooms.
     */
    final String[] getRoomNumbers() {
        String[] numbers = new String[8];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = (i + 1) + "";
        }

        return numbers;
    }

    /**
     * Hides the room panel and restores the down arrow, setting its bounds because
     * setCompoundDrawables draws with them.
     */
    final void hideRoomNumPanel() {
        roomNumPanel.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_down_arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        roomNumText.setCompoundDrawables(null, null, drawable, null);
    }
}
