/*
 * Shows a list of travel products that the user can filter by destination and product type, or
 * that holds search results for a keyword, and pages through them from the network. Each request
 * goes through loadProducts with a request code: 3 means a fresh first page that replaces the
 * list, and 4 means a further page that is appended. The HTTP listener turns each response into a
 * Message, and the handler applies it on the looper thread, updating the adapter, the next offset,
 * pull-to-load and the empty and loading views. Choosing a filter, a pull-to-refresh or a new
 * keyword resets the offset to 0 and starts again with code 3. The options manager is created in
 * onCreate and released in onDestroy.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetProductType;
import com.oblarel.thailand.data.NetTravelProduct;
import com.oblarel.thailand.data.NetTravelProducts;
import com.oblarel.thailand.data.product.NetProductDestination;
import com.oblarel.thailand.data.product.NetProductDestinationsData;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.customview.DropDownListView;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class BookMtuFragment extends Fragment {

    private static final String logTag = Logger.makeLogTag("BookMtuFragment");

    private LinearLayout headerLayout;

    DropDownListView listView;
    TravelProductAdapter adapter;
    LinearLayout emptyLayout;
    LinearLayout loadingLayout;

    private TextView productTypeView;
    private TextView destinationView;
    NetProductDestinationsData destinationsData;

    /**
     * When 1, the filter header is hidden and loadProducts uses the keyword search request, which
     * takes no destination or type ids.
     */
    private int searchMode = 0;
    String keyword;

    ArrayList<NetProductType> productTypes;

    private NetOptionsManager optionsManager;

    private String defaultProductTypeName;
    private String defaultDestinationName;
    String productTypeName;
    String destinationName;
    NetProductType productType;
    NetProductDestination destination;

    /**
     * Offset of the next page, taken from the last response; a value of 0 or less turns
     * pull-to-load off.
     */
    int nextStart = 0;

    /**
     * Guards against a second page request while one is running, and marks whether a code 4 result
     * should still be appended.
     */
    boolean loadingMore = false;

    /**
     * The value -1 and the value 0 both mean that no filter is chosen, as the item click check
     * shows.
     */
    long destinationId = -1;
    long productTypeId = -1;

    Activity activity;

    /**
     * Reads the search mode and keyword from the launching intent; a mode that is missing falls
     * back to 0, the filter mode.
     */
    public static BookMtuFragment newInstance(Intent intent) {
        BookMtuFragment fragment = new BookMtuFragment();
        fragment.searchMode = intent.getIntExtra("key_search_mode", 0);
        fragment.keyword = intent.getStringExtra("key_keyword");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        optionsManager = new NetOptionsManager(activity, logTag);
        // Starts with a type of id 0 so that the type picker always receives a current selection,
        // the same id that stands for no type filter.
        productType = new NetProductType();
        productType.id = 0;
        defaultProductTypeName = getString(R.string.selection_product);
        defaultDestinationName = getString(R.string.bookmtu_destination_all);
        productTypeName = defaultProductTypeName;
        destinationName = defaultDestinationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmtu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 查找view
        headerLayout = (LinearLayout)view.findViewById(R.id.header_layout);
        if (searchMode == 1) {
            headerLayout.setVisibility(View.GONE);
        }
        emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
        destinationView = (TextView)view.findViewById(R.id.destination_textview);
        productTypeView = (TextView)view.findViewById(R.id.product_type_textview);
        loadingLayout = (LinearLayout)view.findViewById(R.id.loading_layout);
        listView = (DropDownListView)view.findViewById(R.id.booktmu_listview);
        // Stays off until a first page reports a positive next offset.
        listView.setPullLoadEnable(false);

        adapter = new TravelProductAdapter();
        listView.setAdapter(adapter);

        // 设置controller
        setListeners();

        // 加载数据
        destinationId = 0;
        // First load: no destination or type filter, offset 0, code 3, so the result replaces the
        // list.
        loadProducts(0, 0, 0, keyword, eventListener, 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放网络资源
        optionsManager.release();
    }

    /**
     * Picks one of three requests: keyword search in search mode, the plain filtered list when the
     * keyword is empty, and otherwise the filtered list narrowed by the keyword. The start and
     * what values pass through unchanged.
     */
    private void loadProducts(long destinationId, long productTypeId, int start, String keyword, HttpTask.EventListener listener, int what) {
        if (searchMode == 1) {
            optionsManager.searchTravelProducts(keyword, start, listener, what);
        } else {
            if (TextUtils.isEmpty(keyword)) {
                optionsManager.getTravelProducts(destinationId, productTypeId, start, listener, what);
            } else {
                optionsManager.getTravelProductsByKeyword(destinationId, productTypeId, keyword, start, listener, what);
            }
        }
    }

    // 设置controller
    private void setListeners() {
        // 目的地的controller
        destinationView.setOnClickListener(new View.OnClickListener() {

            // Opens the region picker with request code 1, passing the cached destination data and
            // the current choice; onActivityResult reads the reply.
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        BookMtuRegionActivity.class);
                intent.putExtra("key_destinations", destinationsData);
                intent.putExtra("destination", destination);
                startActivityForResult(intent, 1);
                TCAgent.onEvent(activity, getString(R.string.tcagent_category), getString(R.string.tcagent_filter_destination));
            }
        });

        // 产品类型的controller
        productTypeView.setOnClickListener(new View.OnClickListener() {

            // Opens the type picker with request code 2, passing the cached type list and the
            // current type.
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        ProductTypeActivity.class);
                intent.putParcelableArrayListExtra("key_product_types", productTypes);
                intent.putExtra("product_type", productType);
                startActivityForResult(intent, 2);
                TCAgent.onEvent(activity, getString(R.string.tcagent_category), getString(R.string.tcagent_filter_category));
            }
        });

        // 列表的controller
        listView.setXListViewListener(new DropDownListView.IXListViewListener() {
            // A refresh reloads the first page with the current filters, which also restores the
            // labels shown.
            @Override
            public void onRefresh() {
                updateFilters(destinationName, productTypeName);
            }

            @Override
            public void onLoadMore() {
                if (!loadingMore) {
                    loadingMore = true;
                    loadProducts(destinationId, productTypeId, nextStart, keyword, eventListener, 4);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so taps on a header are ignored and the
                // rest are shifted to adapter indexes. For example, with one header, position 3
                // maps to products.get(2).
                if (position >= listView.getHeaderViewsCount()) {
                    NetTravelProduct product = adapter.products.get(position - listView.getHeaderViewsCount());
                    Intent intent = new Intent();
                    // A product with a website opens in the web view; otherwise it opens the map
                    // detail screen by its mtuId.
                    if (Utility.isValidString(product.website)) {
                        intent.setClass(activity, WebViewActivity.class);
                        intent.putExtra("", true);
                        intent.putExtra("url", product.website);
                    } else {
                        intent.setClass(activity, PoiDetailMapBoxActivity.class);
                        intent.putExtra("", product.mtuId);
                        intent.putExtra("key_mode", 5);
                        intent.putExtra("key_from", true);
                    }
                    startActivity(intent);
                    // The extra analytics event counts only taps on the first five rows while
                    // neither a destination nor a type filter is set.
                    if (position - listView.getHeaderViewsCount() < 5 && (destinationId == -1 || destinationId == 0) && (productTypeId == -1 || productTypeId == 0)) {
                        TCAgent.onEvent(activity, getString(R.string.tcagent_category), getString(R.string.tcagent_list_click_product));
                    }
                    TCAgent.onEvent(activity, getString(R.string.tcagent_click_mtu));
                }
            }
        });
    }

    HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int what) {

        }

        // Status 0 is treated as a connection failure and marked with arg1 -1. For codes 3 and 4,
        // arg2 is 1 only on HTTP 200, with the parsed products in obj. Other codes pass through
        // without arg2. The result is posted to the handler, so that the views are changed only on
        // its thread.
        @Override
        public void onReturnValues(String jsonStr, int what, int statusCode) {
            Message message = new Message();
            message.arg1 = what;
            if (statusCode == 0) {
                message.arg1 = -1;
            } else if (what == 3 || what ==  4) {
                if (statusCode == 200) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseNetTravelProducts(jsonStr);
                } else {
                    message.arg2 = 0;
                }
            }
            handler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] bytes, int what, int statusCode) {

        }
    };


    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the fragment, and it processes messages there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message m) {
            // On failure, stops whichever indicator is running, based on loadingMore, then clears
            // the flag and hides the loading overlay.
            if (m.arg1 == -1) {
                Utility.showToast(activity, R.string.network_connection_failure);
                if (loadingMore) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                }
                loadingMore = false;
                loadingLayout.setVisibility(View.GONE);
            } else if (m.arg1 == 3) {
                loadingLayout.setVisibility(View.GONE);
                if (m.arg2 == 1) {
                    loadingMore = false;
                    NetTravelProducts travelProducts = (NetTravelProducts) m.obj;
                    // Assigned by reference, so a later page's addAll grows this same list.
                    adapter.products = travelProducts.products;
                    nextStart = travelProducts.nextStart;
                    if (nextStart > 0) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    listView.setSelection(0);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                }
            } else if (m.arg1 == 4) {
                if (m.arg2 == 1) {
                    // Appends only while a page load is still pending. A code 3 success in between
                    // clears loadingMore, so a late page is dropped rather than mixed into the new
                    // results.
                    if (loadingMore) {
                        NetTravelProducts travelProducts = (NetTravelProducts) m.obj;
                        adapter.products.addAll(travelProducts.products);
                        nextStart = travelProducts.nextStart;
                        if (nextStart > 0) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                loadingMore = false;
                listView.stopLoadMore();
            }
        }
    };

    /**
     * The parameters only set the two label texts; the request uses the fields destinationId,
     * productTypeId and keyword. It always restarts at offset 0 with code 3 and shows the loading
     * overlay until the handler hides it.
     */
    public void updateFilters(String destinationName, String productTypeName) {
        nextStart = 0;
        loadingLayout.setVisibility(View.VISIBLE);
        loadProducts(destinationId, productTypeId, nextStart, keyword, eventListener, 3);
        destinationView.setText(destinationName);
        productTypeView.setText(productTypeName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Request code 1 returns the chosen destination and the destination data, and code 2 returns
     * the chosen type and the type list. Either one reloads the first page when a choice comes
     * back. A result id of 0 shows the default name, such as the all-destinations label, instead
     * of the returned name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                NetProductDestination destination = intent.getParcelableExtra("destination");
                if (destination != null) {
                    this.destination = destination;
                    destinationId = destination.id;
                    this.destinationName = destination.name;
                    if (destination.id == 0) {
                        this.destinationName = this.defaultDestinationName;
                    }

                    updateFilters(destinationName, productTypeName);
                }

                // Kept so that the next time the region picker opens, it can be given this data
                // again.
                NetProductDestinationsData destinationsData = intent
                        .getParcelableExtra("key_destinations");
                if (destinationsData != null) {
                    this.destinationsData = destinationsData;
                }

            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                NetProductType productType = intent.getParcelableExtra("product_type");
                if (productType != null) {
                    productTypeId = productType.id;
                    productTypeName = productType.name;
                    if (productType.id == 0) {
                        productTypeName = defaultProductTypeName;
                    }
                    this.productType = productType;
                    updateFilters(destinationName, productTypeName);
                }
                // Replaced by the returned list on every OK result from the type picker.
                productTypes = intent.getParcelableArrayListExtra("key_product_types");
            }
        }
    }

    /**
     * Called by the hosting activity when a search pick changes the keyword, and reloads from
     * offset 0 with code 3.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        nextStart = 0;
        loadProducts(destinationId, productTypeId, 0, keyword, eventListener, 3);
    }

    /**
     * Adapter over the products list; getCount treats a null list as empty, and getItemId is
     * always 0.
     */
    class TravelProductAdapter extends BaseAdapter {

        List<NetTravelProduct> products;

        private int paddingBottom = 0;

        /**
         * Holds the holder for the row being bound and is reassigned on each getView call, whether
         * it is new or taken from the view's tag.
         */
        private ViewHolder holder;

        public class ViewHolder{
            public TextView nameView;
            public TextView regionView;
            public SimpleDraweeView coverView;
            public TextView feeView;
            public TextView retailFeeView;
            public TextView categoryView;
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

        /**
         * Row views are recycled: a new row is inflated and its holder is stored in the tag, and a
         * reused row gets its holder back from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(activity).inflate(R.layout.fragment_bookmtu_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView)v.findViewById(R.id.name_textview);
                holder.regionView = (TextView)v.findViewById(R.id.region_textview);
                holder.coverView = (SimpleDraweeView)v.findViewById(R.id.cover_imageview);
                holder.feeView = (TextView)v.findViewById(R.id.fee_textview);
                holder.retailFeeView = (TextView)v.findViewById(R.id.retail_fee_textview);
                holder.categoryView = (TextView)v.findViewById(R.id.category_textview);
                v.findViewById(R.id.exchange_textview).setVisibility(View.GONE);
                // Records the layout's bottom padding once, from the first row inflated, so that
                // it can be restored on recycled rows.
                if (paddingBottom == 0) {
                    paddingBottom = v.getPaddingBottom();
                }
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            NetTravelProduct product = products.get(position);
            holder.nameView.setText(product.name);

            if (Utility.isValidString(product.region)) {
                holder.regionView.setVisibility(View.VISIBLE);
                // 长度不能超过六个字
                if (product.region.length() > 6) {
                    String str = product.region.substring(0, 6);
                    holder.regionView.setText(str + "...");
                } else {
                    holder.regionView.setText(product.region);
                }
            } else {
                holder.regionView.setVisibility(View.GONE);
            }
            holder.feeView.setText(formatPrice(0, product.fee));
            holder.categoryView.setText(product.categoryName);

            // The image view's tag holds the last cover URI set, so a recycled row showing the
            // same cover does not reload its image.
            if (holder.coverView.getTag() == null || !holder.coverView.getTag().equals(product.cover)) {
                if (product.cover != null) {
                    Uri uri = Uri.parse(product.cover);
                    holder.coverView.setImageURI(uri);
                    holder.coverView.setTag(product.cover);
                } else {
                    Uri uri = Uri.parse("");
                    holder.coverView.setImageURI(uri);
                    holder.coverView.setTag("");
                }
            }

            holder.retailFeeView.setText(formatPrice(R.string.rmb, product.retailFee));
            // Adds the strikethrough flag to the retail price's existing paint flags without
            // clearing the other flags.
            holder.retailFeeView.getPaint().setFlags(holder.retailFeeView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // The last row loses its bottom padding and every other row gets the recorded padding
            // back, because a recycled row may have been the last one before.
            if (paddingBottom != 0) {
                if (position == getCount() - 1) {
                    v.setPadding(0, 0, 0, 0);
                } else {
                    v.setPadding(0, 0, 0, paddingBottom);
                }
            }

            return v;
        }

        /**
         * Returns null for a price of 0 or less. With no currency, a whole price drops its
         * fraction and any other price keeps its decimals. For example, 120.0 gives "120" and 99.5
         * gives "99.5".
         */
        public String formatPrice(int currencyResId, double price) {
            String priceStr = null;
            if (price > 0) {
                int priceInt = (int)price;
                if (priceInt == price) {
                    if (currencyResId == 0) {
                        priceStr = "" + priceInt;
                    } else {
                        priceStr = getString(currencyResId, new Object[]{});
                    }
                } else {
                    if (currencyResId == 0) {
                        priceStr = "" + price;
                    } else {
                        priceStr = getString(currencyResId, new Object[]{});
                    }
                }
            }
            return priceStr;
        }
    }
}
