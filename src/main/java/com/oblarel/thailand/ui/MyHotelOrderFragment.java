/*
 * Shows a pull-to-refresh list of hotel orders fetched through NetOptionsManager, and lets each
 * row open a detail, voucher or web page, a map route, or a WeChat share. Network replies arrive
 * in orderListListener, are packed into a Message and handled by handler, which replaces the
 * adapter's order list and toggles the loading and empty views. Row buttons carry their row
 * position as a tag, and the click listeners here use it to index adapter.orders. Sharing is a
 * chain: shareClickListener stores selectedPosition and opens the popup, a popup choice fixes
 * selectedOrder and shareMode, loadSharePhoto fetches a thumbnail, and shareWebpage sends the
 * request. onCreate must run before onCreateView, because the views and listeners built there use
 * optionsManager and popupWindow.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetHotelOrder;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.location.LocationCenter;
import com.oblarel.thailand.ui.controller.OpenActivityForResultHelper;
import com.oblarel.thailand.ui.customview.DropDownListView;
import com.oblarel.thailand.util.ImageUtility;
import com.oblarel.thailand.util.Utility;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class MyHotelOrderFragment extends Fragment {
    OrderListAdapter adapter;
    Activity activity;
    PopupWindow popupWindow;
    IWXAPI wxApi;
    RelativeLayout bottomPanel;
    private RelativeLayout shareFriendView;
    private RelativeLayout shareTimelineView;
    /**
     * WeChat scene picked in the share popup, either session or timeline; shareWebpage reads it
     * later to choose the title layout and target.
     */
    int shareMode;
    /**
     * Row position taken from the tapped share button's tag before the popup opens; the popup's
     * two choices use it to pick the order.
     */
    int selectedPosition;
    /**
     * Order being shared, set when a popup choice is made and read later by shareWebpage once the
     * thumbnail load finishes.
     */
    NetHotelOrder selectedOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();
        // Created here and not in onCreateView because initViews sends the first order request
        // through it.
        optionsManager = new NetOptionsManager(activity.getApplicationContext());
        // The app is registered with WeChat once per fragment instance and unregistered again in
        // onDetach.
        wxApi = WXAPIFactory.createWXAPI(this.activity.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because PopupWindow hosts the view; the two share rows are kept
        // so setListeners can attach their clicks.
        View v = inflater.inflate(R.layout.popup_share_window, null);
        shareFriendView = (RelativeLayout) v.findViewById(R.id.rl_share_friends);
        shareTimelineView = (RelativeLayout) v.findViewById(R.id.rl_share_timeline);
        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setupPopupWindow(popupWindow);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        wxApi.unregisterApp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_hotel_order, container, false);
        // initViews must run first: the listeners set next use listView and bottomPanel, which it
        // assigns.
        initViews(view);
        setListeners();
        return view;
    }

    private void initViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        listView = (DropDownListView) view.findViewById(R.id.dropdown_order_list);
        listView.setPullRefreshEnable(true);
        // Load-more is off, so of the two list callbacks only onRefresh fires.
        listView.setPullLoadEnable(false);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        adapter = new OrderListAdapter(MyHotelOrderFragment.this);
        listView.setAdapter(adapter);
        bottomPanel = (RelativeLayout) view.findViewById(R.id.rl_weixin_message);
        // The first load starts as soon as the view is built; the loading layout stays on screen
        // until handler hides it.
        optionsManager.requestHotelOrders(1, orderListListener);
    }

    public void setupPopupWindow(PopupWindow popupWindow) {
        // The popup gets a background drawable even with no bitmap, since on some platform
        // releases PopupWindow handles outside touches and the back key only when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindowAnimation);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    private void setListeners() {
        listView.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                optionsManager.requestHotelOrders(1, orderListListener);
            }

            @Override
            public void onLoadMore() {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the header count are header rows and open nothing; for example,
                // with one header, position 1 maps to orders index 0.
                if (position >= listView.getHeaderViewsCount()) {
                    Intent intent = new Intent();
                    NetHotelOrder order = adapter.orders.get(position - listView.getHeaderViewsCount());
                    intent.setClass(activity, HotelDetailActivity.class);
                    intent.putExtra("key_hotel_id", order.hotelId);
                    startActivity(intent);
                }
            }
        });
        // Runs on every dismissal, from a share choice or a touch outside, so bottomPanel always
        // slides out together with the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.base_slide_bottom_out);
                bottomPanel.startAnimation(animation);
                bottomPanel.setVisibility(View.GONE);
            }
        });
        shareFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first; if WeChat is not installed nothing else happens.
                popupWindow.dismiss();
                if (wxApi.isWXAppInstalled()) {
                    selectedOrder = adapter.orders.get(selectedPosition);
                    shareMode = SendMessageToWX.Req.WXSceneSession;
                    loadSharePhoto(selectedOrder.sharePhoto);
                }
            }
        });
        shareTimelineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (wxApi.isWXAppInstalled()) {
                    selectedOrder = adapter.orders.get(selectedPosition);
                    shareMode = SendMessageToWX.Req.WXSceneTimeline;
                    loadSharePhoto(selectedOrder.sharePhoto);
                }
            }
        });
    }

    /**
     * Builds a WeChat webpage message from selectedOrder and sends it to the scene in shareMode;
     * photo may be null, and then no thumbnail is attached.
     */
    public void shareWebpage(Bitmap photo) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = selectedOrder.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Session shares get shareTitle as title plus shareText as description, while timeline
        // shares use shareText alone as the title.
        if (shareMode == SendMessageToWX.Req.WXSceneSession) {
            msg.title = selectedOrder.shareTitle;
            msg.description = selectedOrder.shareText;
        } else {
            msg.title = selectedOrder.shareText;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (photo != null) {
            byte[] thumbData = ImageUtility.bitmapToByteArray(photo);
            if (photo != null) {
                msg.thumbData = thumbData;
            }
        }
        // Each request gets a fresh transaction id, "webpage" followed by the current
        // milliseconds, such as "webpage12345".
        req.transaction = appendTimestamp("webpage");
        req.message = msg;
        req.scene = shareMode;
        wxApi.sendReq(req);
    }

    /**
     * Adds the current epoch milliseconds after src; a null src yields just the digits.
     */
    private String appendTimestamp(String src) {
        if (src == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return src + System.currentTimeMillis();
        }
    }

    /**
     * Fetches the decoded share image through Fresco and then calls shareWebpage; if url is not a
     * valid string, no fetch runs and nothing is shared.
     */
    public void loadSharePhoto(String url) {
        if (Utility.isValidString(url)) {
            ImageRequest request = ImageRequest.fromUri(url);
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, activity.getApplicationContext());
            // Both outcomes go to shareWebpage, so a failed image load still shares without a
            // thumbnail; CallerThreadExecutor runs these callbacks on whichever thread delivers
            // the result.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    shareWebpage(bitmap);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    shareWebpage(null);
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Row detail button: orders with status 2 to 6 open their order page in WebViewActivity, and
     * any other status opens HotelDetailActivity with key_mode 5.
     */
    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            NetHotelOrder order = adapter.orders.get(position);
            if (order.status == 3
                    || order.status == 2
                    || order.status == 4
                    || order.status == 5
                    || order.status == 6) {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", String.format("https://vacation.hotelapp.example/hotel/order/detail/%s/?device_id=%s",
                        order.orderId, Utility.getUniqueId(activity)));
                // Only status 4 opens the page without waiting for a result; the others go through
                // the helper so resultListener can reload the list when the page returns.
                if (order.status == 4) {
                    startActivity(intent);
                } else {
                    OpenActivityForResultHelper.getInstance(activity).startActivityForResult(MyHotelOrderFragment.this,
                            REQUEST_GO_PAY_WEB_ACITIVITY, intent, resultListener);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("key_hotel_id", order.hotelId);
                intent.putExtra("key_mode", 5);

                intent.setClass(activity, HotelDetailActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Request code checked by resultListener to recognise the return from the order page.
     */
    private static final int REQUEST_GO_PAY_WEB_ACITIVITY = 5;

    /**
     * Opens the tapped order's voucher page in WebViewActivity, adding the same device id
     * parameter as the detail page.
     */
    View.OnClickListener voucherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            NetHotelOrder order = adapter.orders.get(position);
            String url = String.format("https://vacation.hotelapp.example/hotel/order/voucher/%s/?device_id=%s",
                    order.orderId, Utility.getUniqueId(activity));
            Intent intent = new Intent();
            intent.setClass(activity, WebViewActivity.class);
            intent.putExtra("isLoadJS", true);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    };
    /**
     * Opens a maps directions URI from the device's current location to the order's coordinates;
     * the adapter wires this listener to each row's cancel button.
     */
    View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            NetHotelOrder order = adapter.orders.get(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            LocationCenter locationCenter = LocationCenter.getInstance(activity.getApplicationContext());
            Location location = locationCenter.getLocation();
            // Without a known current location the tap does nothing.
            if (location != null) {
                intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() +
                        "," + location.getLongitude() + "&daddr=" + order.location.latitude +
                        "," + order.location.longitude));
                // Starts the intent only when some installed app resolves it, which avoids
                // ActivityNotFoundException.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Remembers the tapped row and shows the share popup at the bottom of the screen, sliding
     * bottomPanel in with it.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedPosition = (Integer) v.getTag();
            // A second tap while the popup is open only updates selectedPosition.
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation((View) getActivity().findViewById(R.id.dropdown_order_list), Gravity.BOTTOM, 0, 0);
                Animation animation = AnimationUtils.loadAnimation(activity,
                        R.anim.base_slide_bottom_in);
                bottomPanel.startAnimation(animation);
                bottomPanel.setVisibility(View.VISIBLE);
            }
        }
    };

    NetOptionsManager optionsManager;
    /**
     * Turns each HTTP reply into a Message for handler: arg1 carries the request code, or -1 when
     * responseCode is 0, and for request code 1 arg2 is 1 with the parsed list in obj on 200, or 0
     * for any other response.
     */
    HttpTask.EventListener orderListListener = new HttpTask.EventListener() {
        @Override
        public void onReturnValues(String values, int requestCode, int responseCode) {
            Message message = new Message();
            message.arg1 = requestCode;
            // responseCode 0 overrides the request code, so handler shows the network error
            // whatever request it came from.
            if (responseCode == 0) {
                message.arg1 = -1;
            } else if (requestCode == 1) {
                if (responseCode == 200) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseHotelOrderList(values);
                } else {
                    message.arg2 = 0;
                }
            }
            // View updates wait for handler, so this callback itself touches no views.
            handler.sendMessage(message);
        }

        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onReturnBytes(byte[] values, int requestCode, int responseCode) {

        }
    };

    DropDownListView listView;
    ImageView emptyImage;
    LinearLayout loadingLayout;

    /**
     * Created with the fragment, so it delivers on that thread's looper. On arg1 -1 the loading
     * layout is hidden and the list kept. On a failed status the current list is kept.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.message_network_error);
                loadingLayout.setVisibility(View.GONE);
                listView.stopRefresh();
            } else if (msg.arg1 == 1) {
                loadingLayout.setVisibility(View.GONE);
                if (msg.arg2 == 1) {
                    adapter.orders = (List<NetHotelOrder>) msg.obj;
                    adapter.notifyDataSetChanged();
                    // A successful reply with an empty list shows the empty image; any other
                    // result hides it.
                    if (adapter.getCount() == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        emptyImage.setVisibility(View.GONE);
                    }
                }
                // Ends the pull-to-refresh indicator after success and after a failed status
                // alike.
                listView.stopRefresh();
            }
        }
    };

    /**
     * Called when the order page opened for result returns; any result code shows the loading
     * layout and reloads the orders.
     */
    OpenActivityForResultHelper.ResultListener resultListener =
            new OpenActivityForResultHelper.ResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == REQUEST_GO_PAY_WEB_ACITIVITY) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        optionsManager.requestHotelOrders(1, orderListListener);
                    }
                }
            };
}
