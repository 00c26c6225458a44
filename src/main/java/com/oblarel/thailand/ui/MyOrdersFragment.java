/*
 * Lists the user's orders for one filter type and routes taps to detail, voucher, payment, review
 * or map screens. OrdersManager is the shared data source: onCreate registers a listener, and
 * refreshes are requested by pull-to-refresh, by the initial load flag and by onActivityResult.
 * Each onOrdersChanged callback re-reads the list for the current type into orders, toggles the
 * empty and loading views and redraws the adapter. The adapter reads the fragment's orders field
 * directly and tags each row's three buttons with the row position, which the shared click
 * listeners use to look the order up. The listener stays registered from onCreate to onDestroy,
 * while the views exist only between onCreateView and onDestroyView.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetAllOrder;
import com.oblarel.thailand.data.NetOrder;
import com.oblarel.thailand.data.OrderType;
import com.oblarel.thailand.http.OrdersManager;
import com.oblarel.thailand.location.LocationCenter;
import com.oblarel.thailand.ui.customview.DropDownListView;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.ThailandUtility;
import com.oblarel.thailand.util.Utility;

import java.util.List;

public class MyOrdersFragment extends Fragment {
    private static final String TAG = Logger.makeLogTag(MyOrdersFragment.class);

    /**
     * Selects which OrdersManager list loadOrdersByType reads: 1 all, 2 in progress, 3 completed,
     * 4 closed.
     */
    private int orderType;
    private boolean needLoadingData = false;

    /**
     * Host activity, captured in onCreate and used to build every intent and URL device id.
     */
    Context context;
    DropDownListView listView;
    LinearLayout loadingView, emptyView;

    MyOrdersAdapter adapter;
    /**
     * The list last returned by OrdersManager, reassigned on each load; null until the first load,
     * which getCount treats as zero rows.
     */
    List<NetAllOrder> orders;
    OrdersManager ordersManager;

    /**
     * Type and load flag travel in a Bundle under the same keys that onCreate reads back.
     */
    public static MyOrdersFragment newInstance(int orderType, boolean needLoadingData) {
        MyOrdersFragment orderFragment = new MyOrdersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_order_type", orderType);
        bundle.putBoolean("key_need_loading_data", needLoadingData);
        orderFragment.setArguments(bundle);
        return orderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Precondition: the fragment is built through newInstance; without arguments getArguments
        // returns null and the next line throws.
        Bundle bundle = getArguments();
        orderType = bundle.getInt("key_order_type", 1);
        needLoadingData = bundle.getBoolean("key_need_loading_data", false);
        context = getActivity();

        ordersManager = OrdersManager.getInstance(context.getApplicationContext());
        // Paired with removeListener in onDestroy(). Dropping either leaves the manager calling into a
        // dead fragment or missing updates.
        ordersManager.addListener(ordersChangedListener);

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of fragment_orders are not
        // resolved against the container.
        View root = inflater.inflate(R.layout.fragment_orders, null);
        emptyView = (LinearLayout)root.findViewById(R.id.llEmpty);
        loadingView = (LinearLayout)root.findViewById(R.id.llLoading);
        listView = (DropDownListView) root.findViewById(R.id.extraListView);

        // 在ListView底部增加一段空白
        FrameLayout footerView = new FrameLayout(getActivity());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utility.dpToPx(getActivity(), 15)));
        // The footer occupies a list position after the last order, which the item-click bounds
        // check below has to skip.
        listView.addFooterView(footerView);

        // Only pull-to-refresh is active; paging stays off, which is why onLoadMore is empty.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);

        // The adapter reads orders on every call, so reassigning orders and then calling
        // notifyDataSetChanged is enough to redraw.
        adapter = new MyOrdersAdapter(this);
        listView.setAdapter(adapter);
        initListeners();

        // Forced load: the spinner stays up until onOrdersChanged or onLoadFailed hides it, and
        // the empty view keeps its layout visibility until then.
        if (needLoadingData) {
            ordersManager.refresh();
            loadingView.setVisibility(View.VISIBLE);
        } else {
            // Otherwise shows whatever the manager already holds, without a request; an empty or
            // null list shows the empty view and hides the spinner.
            loadOrdersByType();
            if (orders == null || orders.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        ordersManager.removeListener(ordersChangedListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires pull-to-refresh to an OrdersManager refresh and row taps to a screen chosen by the
     * order's kind; the refresh result comes back through ordersChangedListener, which stops the
     * refresh indicator.
     */
    private void initListeners() {
        this.listView.setXListViewListener(new DropDownListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                ordersManager.refresh();
            }

            @Override
            public void onLoadMore() {
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (orders == null || orders.size() == 0)
                    return;
                // Taps on header rows are ignored, since they map to no order.
                if (position < listView.getHeaderViewsCount())
                    return;
                // The 15 dp spacer footer sits after the last order.
                if (position - listView.getHeaderViewsCount() >= orders.size())
                    return;

                // List positions count header views first, so the order index is position minus
                // the header count; for example, with one header, position 3 maps to orders index
                // 2.
                NetAllOrder order = orders.get(position - listView.getHeaderViewsCount());
                if (order != null) {
                    Intent intent = new Intent();
                    // The checks run in order: a booking order opens its own website even when it
                    // is in category 10, category 10 with a valid hotel id opens the hotel screen,
                    // and anything else opens the map-based POI detail by mtuId.
                    if (order.isBooking) {
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("isLoadJS", true);
                        intent.putExtra("url", order.webSite);
                    } else if (order.categoryId == 10 && Utility.isValidString(order.hotelId)) {
                        intent.setClass(context, HotelDetailActivity.class);
                        intent.putExtra("key_hotel_id", order.hotelId);
                        intent.putExtra("key_hotel_name", order.poiName);
                    } else {
                        intent.setClass(context, PoiDetailMapBoxActivity.class);
                        intent.putExtra("mtu_id", order.mtuId);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Handles every OrdersManager update; the four arguments are not used, and the list is always
     * re-read for this fragment's type. Both callbacks stop the pull refresh and hide the spinner,
     * so neither success nor failure leaves them showing.
     */
    private OrdersManager.OrdersChangedListener ordersChangedListener = new OrdersManager.OrdersChangedListener() {
        @Override
        public void onOrdersChanged(boolean isInProgressUpdated, boolean isCompletedUpdated, int newInProgressCount, int newCompletedCount) {
            listView.stopRefresh();
            loadingView.setVisibility(View.GONE);

            loadOrdersByType();

            if (orders == null || orders.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The adapter reads orders live, but the ListView re-counts and redraws rows only on
            // this notification.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadFailed() {
            listView.stopRefresh();
            // On failure, orders, the empty view and the rows stay as they were before the
            // refresh.
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Each known type reassigns orders to one OrdersManager list; an unknown type keeps the
     * previous value, which is null before any load and is then shown as empty.
     */
    final void loadOrdersByType() {
        if (orderType == 1) {
            orders = ordersManager.getOrders();
        } else if (orderType == 2) {
            orders = ordersManager.getInProgressOrders();
        } else if (orderType == 3) {
            orders = ordersManager.getCompletedOrders();
        } else if (orderType == 4) {
            orders = ordersManager.getClosedOrders();
        }
    }

    /**
     * Detail button; the tag is the adapter position set in getView. Request code 1 makes
     * onActivityResult refresh on any result. It is used for hotel orders not in status 4, and for
     * other orders in status 1, 2 or 3 unless category 7 or 16.
     */
    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position with no header offset, so it indexes orders
            // directly.
            int position = (Integer) v.getTag();
            NetOrder order = orders.get(position);
            if (order.categoryId == 10) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                // The order id fills the first %s and this device's id the second.
                intent.putExtra("url", String.format("http://shop.example/hotel/order/detail/%s/?device_id=%s", order.orderId, Utility.getUniqueId(context)));
                // Status 4 opens without a result request, so returning from that page triggers no
                // refresh.
                if (order.status != 4) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivity(intent);
                }
            } else if (order.isBooking) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", order.webSite);
                startActivity(intent);
            } else {
                // 跳转到订单详情页面
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", String.format("http://shop.example/user/order/%s/?device_id=%s", order.orderId, Utility.getUniqueId(context)));
                if ((order.status == 3 || order.status == 2 || order.status == 1) && order.categoryId != 7 && order.categoryId != 16) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Opens the voucher page for the tapped row in the web view; category 10 uses the hotel
     * voucher path and all other orders the general one, both keyed by order id and device id. No
     * refresh follows, and getView sets this button visible only in its status 3 branch.
     */
    View.OnClickListener voucherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            NetOrder order = orders.get(position);

            String url;
            if (order.categoryId == 10) {
                url = String.format("http://shop.example/hotel/order/voucher/%s/?device_id=%s", order.orderId, Utility.getUniqueId(context));
            } else {
                url = String.format("http://shop.example/order/%s/voucher/?device_id=%s", order.orderId, Utility.getUniqueId(context));
            }
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("isLoadJS", true);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    };

    /**
     * The tertiary button's action depends on status: 6 opens the review screen with request code
     * 2, 1 opens the payment page with request code 3, and any other status asks a map app for
     * directions. These match the review, pay and where labels that getView puts on the button.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            NetAllOrder order = orders.get(position);
            if (order.status == 6) {
                // 跳转至评分页面
                Intent intent = new Intent();
                intent.setClass(context, PoiReviewActivity.class);
                intent.putExtra("order_id", order.orderId);
                intent.putExtra("poi_id", order.mtuId);
                intent.putExtra("poi_name", order.poiName);
                startActivityForResult(intent, 2);
            } else if (order.status == 1) {
                // 跳转到支付页面
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", order.payUrl);
                startActivityForResult(intent, 3);
            } else {
                // 跳转到地图应用程序
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Without a last known location, no map intent is sent and the tap does nothing.
                Location location = LocationCenter.getInstance(context.getApplicationContext()).getLastLocation();
                if (location != null) {
                    // Directions run from the device's last location as the start point to the
                    // order's coordinates as the destination, each written as latitude,longitude.
                    intent.setData(Uri.parse("http://maps.google.com/maps?" + "saddr=" + location.getLatitude() + ","
                            + location.getLongitude() + "&daddr=" + order.location.latitude + "," + order.location.longitude));
                    // Starting an ACTION_VIEW intent that no app can handle would throw
                    // ActivityNotFoundException, so the tap is dropped in that case instead.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 (detail pages) refreshes on any result, cancelled ones included, while 2
        // (review) and 3 (payment) refresh only on RESULT_OK; a payment screen closed with
        // RESULT_CANCELED therefore reloads nothing. The spinner shown here is hidden again by
        // either listener callback.
        if (requestCode == 1
                || ((requestCode == 2 || requestCode == 3) && resultCode == Activity.RESULT_OK)) {
            loadingView.setVisibility(View.VISIBLE);
            ordersManager.refresh();
        }
    }

    /**
     * Holds one row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    public static class ViewHolder {
        TextView nameView, destinationView, statusView,
                typesView, dateTimeView, checkInView,
                checkOutView, primaryButton, secondaryButton,
                tertiaryButton, bookingHintView;
        ImageView iconView;
        RelativeLayout destinationLayout, dateLayout, hotelDateLayout;
    }

    /**
     * Holds no data of its own: every call reads fragment.orders, so it always reflects the most
     * recent loadOrdersByType.
     */
    static class MyOrdersAdapter extends BaseAdapter {
        final MyOrdersFragment fragment;

        MyOrdersAdapter(MyOrdersFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView can render before any load.
            return fragment.orders == null ? 0 : fragment.orders.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; the click handlers work from positions.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Listeners are attached once per new row; on reuse only the position tags change, so
            // the shared listeners still resolve the right order.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.view_order_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView)view.findViewById(R.id.tvPoi2);
                viewHolder.statusView = (TextView)view.findViewById(R.id.tvStatus);
                viewHolder.destinationView = (TextView)view.findViewById(R.id.tvDestination);
                viewHolder.destinationLayout = (RelativeLayout)view.findViewById(R.id.destinationLayout);
                viewHolder.dateLayout = (RelativeLayout)view.findViewById(R.id.dateLayout);
                viewHolder.hotelDateLayout = (RelativeLayout)view.findViewById(R.id.hotelDateLayout);
                viewHolder.dateTimeView = (TextView)view.findViewById(R.id.tvDateTime);
                viewHolder.checkInView = (TextView)view.findViewById(R.id.tvCheckInDate);
                viewHolder.checkOutView = (TextView)view.findViewById(R.id.tvCheckOutDate);
                viewHolder.primaryButton = (TextView)view.findViewById(R.id.tvDetail);
                viewHolder.secondaryButton = (TextView)view.findViewById(R.id.tvTicket);
                viewHolder.tertiaryButton = (TextView)view.findViewById(R.id.tvWhere);
                viewHolder.typesView = (TextView)view.findViewById(R.id.tvTypes);
                viewHolder.bookingHintView = (TextView)view.findViewById(R.id.tvPoiType);
                viewHolder.iconView = (ImageView)view.findViewById(R.id.ivPoiType);

                viewHolder.primaryButton.setOnClickListener(fragment.detailClickListener);
                viewHolder.secondaryButton.setOnClickListener(fragment.voucherClickListener);
                viewHolder.tertiaryButton.setOnClickListener(fragment.actionClickListener);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }

            NetAllOrder order = (NetAllOrder) getItem(position);

            // Adapter positions with no header offset, read back by the three button listeners.
            viewHolder.primaryButton.setTag(position);
            viewHolder.secondaryButton.setTag(position);
            viewHolder.tertiaryButton.setTag(position);

            // Date area: category 10 shows check-in and check-out, category 7 or a booking order
            // hides both, and any other order shows date and time joined by one space.
            if (order.categoryId == 10) {
                viewHolder.dateLayout.setVisibility(View.GONE);
                viewHolder.hotelDateLayout.setVisibility(View.VISIBLE);
                viewHolder.checkInView.setText(order.checkInDate);
                viewHolder.checkOutView.setText(order.checkOutDate);
            } else {
                if (order.categoryId == 7 || order.isBooking) {
                    viewHolder.dateLayout.setVisibility(View.GONE);
                    viewHolder.hotelDateLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.dateLayout.setVisibility(View.VISIBLE);
                    viewHolder.hotelDateLayout.setVisibility(View.GONE);
                    viewHolder.dateTimeView.setText(order.date + " " + order.time);
                }
            }

            // 初始化按钮文字
            viewHolder.primaryButton.setText(R.string.detail);
            // Resetting every row matters because a recycled row may still carry the pay or review
            // label from its previous order.
            viewHolder.secondaryButton.setText(R.string.ticket);
            viewHolder.tertiaryButton.setText(R.string.where);

            // 设置订单状态
            if (order.status == 1) {
                // Branch order decides the result: status 1 is tested before the booking and
                // category 7 check, so an unpaid non-hotel order gets the pay button even if it is
                // a booking. Status 2, a booking or category 7 then take precedence over 6, 3, 4
                // and 5. A status outside 1 to 6 changes neither the background nor the button
                // visibility.
                if (order.categoryId == 10) {
                    viewHolder.statusView.setBackgroundResource(R.drawable.util_tag_yellow_fill);
                    viewHolder.primaryButton.setVisibility(View.VISIBLE);
                    viewHolder.secondaryButton.setVisibility(View.GONE);
                    viewHolder.tertiaryButton.setVisibility(View.GONE);
                } else {
                    viewHolder.statusView.setBackgroundResource(R.drawable.util_tag_yellow_fill);
                    viewHolder.primaryButton.setVisibility(View.VISIBLE);
                    viewHolder.secondaryButton.setVisibility(View.GONE);
                    viewHolder.tertiaryButton.setVisibility(View.VISIBLE);
                    viewHolder.tertiaryButton.setText(R.string.pay);
                }
            } else if (order.status == 2 || order.isBooking || order.categoryId == 7) {
                viewHolder.statusView.setBackgroundResource(R.drawable.util_tag_yellow_stroke);
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
                viewHolder.secondaryButton.setVisibility(View.GONE);
                viewHolder.tertiaryButton.setVisibility(View.GONE);
            } else if (order.status == 6) {
                viewHolder.statusView.setBackgroundResource(R.drawable.util_tag_orange);
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
                viewHolder.secondaryButton.setVisibility(View.GONE);
                // Category 10 orders get no review button, matching actionClickListener, which
                // would otherwise open the review screen.
                if (order.categoryId == 10) {
                    viewHolder.tertiaryButton.setVisibility(View.GONE);
                } else {
                    viewHolder.tertiaryButton.setVisibility(View.VISIBLE);
                    viewHolder.tertiaryButton.setText(fragment.getString(R.string.review));
                }
            } else if (order.status == 3) {
                viewHolder.statusView.setBackgroundResource(R.drawable.util_tag_yellow_fill2);
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
                // Status 3 is the only branch that shows all three buttons: detail, ticket
                // (voucher) and where (map directions).
                viewHolder.secondaryButton.setVisibility(View.VISIBLE);
                viewHolder.tertiaryButton.setVisibility(View.VISIBLE);
            } else if (order.status == 4) {
                viewHolder.statusView.setBackgroundResource(R.drawable.util_tag_gray_fill);
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
                viewHolder.secondaryButton.setVisibility(View.GONE);
                viewHolder.tertiaryButton.setVisibility(View.GONE);
            } else if (order.status == 5) {
                viewHolder.statusView.setBackgroundResource(R.drawable.util_tag_gray);
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
                viewHolder.secondaryButton.setVisibility(View.GONE);
                viewHolder.tertiaryButton.setVisibility(View.GONE);
            }

            // POI的图标
            if (order.categoryId == 10) {
                // Category 10 orders get a fixed icon; all other orders get an icon chosen by
                // classifyId.
                viewHolder.iconView.setImageResource(R.drawable.util_tag_hotel);
            } else {
                viewHolder.iconView.setImageResource(ThailandUtility.getClassifyIcon(order.classifyId));
            }

            viewHolder.nameView.setText(order.poiName);

            // The destination row is hidden when Utility.isValidString rejects the destination, so
            // empty values leave no blank row.
            if (Utility.isValidString(order.destination)) {
                viewHolder.destinationLayout.setVisibility(View.VISIBLE);
                viewHolder.destinationView.setText(order.destination);
            } else {
                viewHolder.destinationLayout.setVisibility(View.GONE);
            }


            // One line per ticket type, e.g. "Adult x2" and "Child x1"; cleared first, as the row
            // may be recycled.
            List<OrderType> typeList = order.types;
            viewHolder.typesView.setText("");
            // order.types must be non-null here, since size() is called on it directly.
            if (typeList.size() > 0) {
                for (OrderType orderType : typeList) {
                    if (viewHolder.typesView.length() > 0) {
                        viewHolder.typesView.append("\n");
                    }
                    // A count of zero or less shows the name alone, without the multiplier.
                    if (orderType.count > 0) {
                        viewHolder.typesView.append(orderType.name + " x" + orderType.count);
                    } else {
                        viewHolder.typesView.append(orderType.name);
                    }
                }
            } else {
                // With no ticket types, booking orders show a fixed provider line, while the view
                // stays empty for other orders.
                if (order.isBooking) {
                    viewHolder.typesView.setText("由Booking.com提供");
                }
            }

            // Overrides the primary label set earlier; setting both labels on every bind keeps a
            // recycled row from keeping the other kind's text.
            if (order.isBooking) {
                viewHolder.primaryButton.setText(fragment.getString(R.string.booking));
                viewHolder.bookingHintView.setText(fragment.getString(R.string.booking_order_hint));
            } else {
                viewHolder.primaryButton.setText(fragment.getString(R.string.detail));
                viewHolder.bookingHintView.setText(fragment.getString(R.string.booking_poi_hint));
            }

            return view;
        }
    }
}
