/*
 * Shows a paged list of travel products that can be filtered by destination through a drop-down
 * panel of countries and cities. Replies from NetOptionsManager reach requestListener, which
 * parses them and posts a Message to uiHandler. Image loads from ImageStorage return the same way
 * through imageCallback, so views change only inside the handler. The three adapters read fragment
 * fields directly: the product adapter uses currentPage and imageStorage, and the country and city
 * adapters use selectedCountry and selectedCity. The country list is requested each time the
 * filter bar is opened until one reply succeeds. Choosing a city or the all-destinations entry
 * sets countryId, resets currentPage and reloads.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.NetCountry;
import com.oblarel.thailand.data.NetTravelProduct;
import com.oblarel.thailand.data.NetTravelProducts;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.customview.DropDownNoHeaderListView;
import com.oblarel.thailand.util.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class BuyProductListFragment extends Fragment {

    /**
     * Screen width in pixels, read in onCreate before any adapter is built; TravelProductAdapter
     * derives its image width from it.
     */
    int screenWidth;

    OblaRelActivity activity;

    NetOptionsManager netOptionsManager;

    private ImageButton backButton;
    private RelativeLayout filterBar;
    private TextView titleView;
    ImageView arrowView;
    LinearLayout loadingView;
    DropDownNoHeaderListView productList;
    LinearLayout dropDownPanel;

    ListView countryListView, cityListView;
    BuyProductListFragment$TravelProductAdapter travelProductAdapter;
    BuyProductListFragment$CountryAdapter countryAdapter;
    BuyProductListFragment$CityAdapter cityAdapter;

    /**
     * Holds the total value from the latest product reply. A value of 0 disables pull-to-load, and
     * a load-more requests currentPage + 1. Each filter change resets it to 0 before reloading.
     */
    int currentPage = 0;
    /**
     * countriesLoaded turns true after the first successful country reply. loadingMore blocks a
     * second load-more until a reply or a network error arrives.
     */
    boolean countriesLoaded, loadingMore = false;

    /**
     * Filter id sent with product requests: -1 for all destinations, otherwise the id of the
     * chosen city.
     */
    long countryId = -1;
    boolean dropDownOpen = false;

    /**
     * The selected fields are the positions highlighted while the panel is open. The saved fields
     * keep the last confirmed choice and are copied back when the panel reopens, so a country
     * browsed without picking a city is discarded.
     */
    int selectedCountry, selectedCity, savedCountry, savedCity;

    ImageStorage imageStorage;

    // Request codes: 3 refresh, 4 load more, 5 country list
    HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onReturnValues(String returnValue, int what,
                                   int statusCode) {
            // Parsing happens here, and every view change is left to uiHandler.
            Message message = new Message();

            message.arg1 = what;
            // A statusCode of 0 replaces arg1 with -1, so the handler shows the network toast
            // and ends the loading, whatever request this was.
            if (statusCode == 0) {
                message.arg1 = -1;
            } else if (what == 3
                    || what == 4) {
                // arg2 of 1 means obj holds the parsed data; arg2 of 0 stands for any status other
                // than 200 and leaves the list as it is.
                if (statusCode == 200) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseTravelProducts(returnValue);
                } else
                    message.arg2 = 0;
            } else if (5 == what) {
                if (statusCode == 200) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseCountries(returnValue);
                } else
                    message.arg2 = 0;
            }

            uiHandler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] returnBytes, int what, int statusCode) {

        }

    };

    // arg1: -1 network error, 2 image loaded, otherwise the request code
    Handler uiHandler = new Handler() {
        // Created without a Looper, the handler runs on the thread that constructs the fragment,
        // so every branch here can touch views.
        public void handleMessage(Message message) {
            if (message.arg1 == -1) {
                Utility.showToast(activity, R.string.network_link_exception);
                // Hides the loading view and ends any load-more, so neither stays stuck after a
                // failure.
                loadingView.setVisibility(View.GONE);
                loadingMore = false;
                productList.stopLoadMore();
            } else if (message.arg1 == 3) {
                loadingView.setVisibility(View.GONE);
                if (message.arg2 == 1) {
                    NetTravelProducts products = (NetTravelProducts) message.obj;
                    // A refresh replaces the list object, and a later load-more appends to this
                    // same list.
                    travelProductAdapter.products = products.products;
                    currentPage = products.total;
                    if (currentPage > 0)
                        productList.setPullLoadEnable(true);
                    else
                        productList.setPullLoadEnable(false);
                    travelProductAdapter.notifyDataSetChanged();
                }
            } else if (message.arg1 == 4) {
                if (message.arg2 == 1) {
                    NetTravelProducts products = (NetTravelProducts) message.obj;
                    // Appends to the list set by an earlier refresh; pull-to-load starts disabled
                    // and is first enabled by a refresh reply.
                    travelProductAdapter.products.addAll(products.products);
                    currentPage = products.total;
                    if (currentPage > 0) {
                        productList.setPullLoadEnable(true);
                    } else {
                        productList.setPullLoadEnable(false);
                    }
                    travelProductAdapter.notifyDataSetChanged();
                }
                // Reset whether or not the reply succeeded, so the next pull can send a request
                // again.
                loadingMore = false;
                productList.stopLoadMore();
            } else if (message.arg1 == 2) {
                // The key is boxed to an Integer and matched by equals against the tag set in
                // getView. If the row has since been rebound to another position, no view matches
                // and the bitmap is dropped.
                ImageView imageView = (ImageView) productList
                        .findViewWithTag(message.arg2);
                if (imageView != null)
                    imageView.setImageBitmap((Bitmap) message.obj);
            } else if (message.arg1 == 5) {
                loadingView.setVisibility(View.GONE);

                if (message.arg2 == 1) {
                    // A second tap on the filter bar may have closed the panel meanwhile.
                    if (dropDownOpen)
                        dropDownPanel.setVisibility(View.VISIBLE);
                    countriesLoaded = true;
                    // Adapters are built only on the first successful reply; any later reply
                    // leaves the existing lists unchanged.
                    if (countryAdapter == null) {
                        countryAdapter = new BuyProductListFragment$CountryAdapter(BuyProductListFragment.this);
                        cityAdapter = new BuyProductListFragment$CityAdapter(BuyProductListFragment.this);

                        List countries = (List) message.obj;
                        // Leading entry that stands for all destinations
                        NetCountry country = new NetCountry();
                        country.name = getString(R.string.destination_free);
                        // The country click listener treats position 0 as the all-destinations
                        // choice.
                        country.id = -1;

                        countries.add(0, country);
                        countryAdapter.countries = countries;
                        countryListView.setAdapter(countryAdapter);
                        // One height, measured on the country rows, is applied to both lists so
                        // that the two columns line up.
                        int height = countryAdapter.measureHeight();
                        countryListView.getLayoutParams().height = height;

                        cityListView.setAdapter(cityAdapter);
                        cityListView.getLayoutParams().height = height;

                        countryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    ImageStorage.LoadImageCallback imageCallback = new ImageStorage.LoadImageCallback() {
        @Override
        public void done(Bitmap bitmap, int key) {
            // A null bitmap is dropped, so a failed load leaves the placeholder in place.
            if (bitmap != null) {
                Message message = new Message();
                message.arg1 = 2;
                message.arg2 = key;
                message.obj = bitmap;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onChangeProgress(int curLoadingCount, int totalLoadingCount) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (OblaRelActivity) getActivity();
        netOptionsManager = new NetOptionsManager(activity);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        imageStorage = new ImageStorage(activity);
        // The storage lives as long as the fragment and is released in onDestroy.
        imageStorage.setCapacity(20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_product_list,
                container, false);
        backButton = (ImageButton) view.findViewById(R.id.back_btn);
        filterBar = (RelativeLayout) view.findViewById(R.id.filter_bar);
        productList = (DropDownNoHeaderListView) view
                .findViewById(R.id.travel_product_list);
        titleView = (TextView) view.findViewById(R.id.title_text);
        arrowView = (ImageView) view.findViewById(R.id.arrow_view);
        dropDownPanel = (LinearLayout) view
                .findViewById(R.id.drop_down_content);
        countryListView = (ListView) view.findViewById(R.id.country_list);
        cityListView = (ListView) view.findViewById(R.id.city_list);
        // Pull-to-load stays off until a refresh reply reports more pages.
        productList.setPullLoadEnable(false);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_panel);

        travelProductAdapter = new BuyProductListFragment$TravelProductAdapter(this);
        productList.setAdapter(travelProductAdapter);

        bindListeners();

        loadProducts();

        return view;
    }

    public void loadProducts() {
        // Initial load with filter 0 and page 0, sent with request code 3 so that the reply
        // replaces the list.
        netOptionsManager.getTravelProducts(0, 0, requestListener,
                3);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageStorage.release();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OblaRelActivity parentActivity = (OblaRelActivity) getActivity();
                parentActivity.goBack();

                // Records an analytics event named by the profile_tab_product string after
                // navigating back.
                TCAgent.onEvent(activity, getString(R.string.profile_tab_product));
            }
        });

        filterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When countries are already loaded, the saved selection is restored and the panel
                // is shown at once. Otherwise the list is requested, and the reply to request 5
                // makes the panel visible if it is still open.
                if (!dropDownOpen) {
                    if (countriesLoaded) {
                        dropDownPanel.setVisibility(View.VISIBLE);
                        // Restores the last confirmed country and city, then refreshes both
                        // adapters so that the highlight is redrawn.
                        selectedCountry = savedCountry;
                        selectedCity = savedCity;
                        cityAdapter.cities = ((NetCountry) countryAdapter.countries
                                .get(selectedCountry)).cities;
                        cityAdapter.notifyDataSetChanged();
                        countryAdapter.notifyDataSetChanged();
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        netOptionsManager
                                .getProductCountries(requestListener,
                                        5);
                    }
                    // The arrow and the flag are set in both cases, so a second tap closes the
                    // panel even while countries are still loading.
                    arrowView.setImageResource(R.drawable.arrow_up_icon);
                    dropDownOpen = true;
                } else {
                    dropDownPanel.setVisibility(View.GONE);
                    dropDownOpen = false;
                    arrowView.setImageResource(R.drawable.arrow_down_icon);
                }
            }
        });

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A product with a URL opens WebViewActivity with that url. Any other product
                // opens the detail activity chosen below, keyed by product id.
                NetTravelProduct product = (NetTravelProduct) travelProductAdapter.products
                        .get(position);
                Intent intent = new Intent();
                if (Utility.isValidString(product.url)) {
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("isLoadJS", true);
                    intent.putExtra("url", product.url);
                } else {
                    int playServicesStatus = GooglePlayServicesUtil
                            .isGooglePlayServicesAvailable(activity);
                    // A non-zero result from GooglePlayServicesUtil.isGooglePlayServicesAvailable, or an API level below 11,
                    // selects PoiDetailMapBoxActivity.
                    if (playServicesStatus != ConnectionResult.SUCCESS
                            || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        intent.setClass(activity, PoiDetailMapBoxActivity.class);
                    } else {
                        intent.setClass(activity, PoiDetailActivity.class);
                    }

                    intent.putExtra("net_id", product.id);
                    intent.putExtra("key_mode", 5);
                    intent.putExtra("key_is_local", false);
                }
                startActivity(intent);
            }
        });

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedCountry = position;
                // -1 clears the city highlight until a city is picked.
                selectedCity = -1;
                // The all-destinations entry reloads at once and confirms the choice. Any other
                // country only shows its cities, and the saved fields and the product list stay
                // unchanged until a city is tapped.
                if (position == 0) {
                    savedCountry = 0;
                    savedCity = -1;
                    currentPage = 0;
                    countryId = -1;
                    reloadProducts(getString(R.string.destination_free));
                }

                // For position 0 this runs after reloadProducts has already hidden the panel.
                cityAdapter.cities = ((NetCountry) countryAdapter.countries
                        .get(position)).cities;
                cityAdapter.notifyDataSetChanged();
                countryAdapter.notifyDataSetChanged();

            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedCity = position;
                // Picking a city confirms both the city and its country for the next time the
                // panel opens.
                savedCity = selectedCity;
                savedCountry = selectedCountry;
                DestinationCity city = (DestinationCity) cityAdapter.cities
                        .get(position);
                cityAdapter.notifyDataSetChanged();
                currentPage = 0;
                // The city's id becomes the filter sent with product requests.
                countryId = city.id;
                reloadProducts(city.name);
            }
        });

        productList.setXListViewListener(new DropDownNoHeaderListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
                // Pulls are ignored while a load-more is in flight; the flag is cleared by reply 4
                // or by a network error.
                if (!loadingMore) {
                    loadingMore = true;
                    netOptionsManager.getTravelProducts(countryId, currentPage + 1,
                            requestListener,
                            4);
                }
            }

        });

        dropDownPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the panel itself closes it the same way as a second tap on the filter
                // bar.
                dropDownPanel.setVisibility(View.GONE);
                dropDownOpen = false;
                arrowView.setImageResource(R.drawable.arrow_down_icon);
            }
        });
    }

    public void reloadProducts(String title) {
        // Uses the current countryId and currentPage, so callers must set both first; every caller
        // in this class sets currentPage to 0.
        loadingView.setVisibility(View.VISIBLE);
        netOptionsManager.getTravelProducts(countryId, currentPage, requestListener,
                3);
        titleView.setText(title);
        dropDownPanel.setVisibility(View.GONE);
        arrowView.setImageResource(R.drawable.arrow_down_icon);
        dropDownOpen = false;
    }
}
