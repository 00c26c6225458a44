/*
 * Shows the user's orders in a ListView and lets each row open web pages, a review or map screen,
 * or a share popup. Orders are requested with code 1 from initViews and again from
 * onActivityResult. orderListener packs each reply into a Message, and handler swaps the parsed
 * list into orderAdapter. A share tap stores selectedPosition and shows orderPopup; a share item
 * then sets selectedOrder and shareScene and calls loadShareImage. That call shares at once from
 * the cache, or routes the fetched bitmap through imageCallback and handler to shareToWeChat.
 * onCreate builds the popup and managers that initViews and bindListeners later use.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetOrder;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.location.LocationCenter;
import com.oblarel.thailand.util.ImageUtility;
import com.oblarel.thailand.util.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class MyOrderFragment extends Fragment {
    private ImageButton backButton, contactButton;
    private ListView orderListView;
    LinearLayout loadingView;
    private NetOptionsManager optionsManager;
    MyOrderFragment$OrderListAdapter orderAdapter;
    private ImageButton closeButton;
    ImageView emptyView;
    Activity activity;
    /**
     * The order picked by a popup share item, read later by shareToWeChat once the thumbnail is
     * ready.
     */
    NetOrder selectedOrder;
    IWXAPI wxApi;
    /**
     * Set by the popup share items just before loadShareImage and read by shareToWeChat, which may
     * run later from the handler.
     */
    int shareScene;

    PopupWindow orderPopup;
    private RelativeLayout popupShareFriendItem;
    private RelativeLayout popupShareTimelineItem;
    RelativeLayout popupContainer;
    /**
     * Row position of the last share button tapped. The popup share items read it after the popup
     * has closed.
     */
    int selectedPosition;
    private ImageStorage imageStorage;

    /**
     * Handles the detail button. Bookings open order.webSite, and other orders open the order page
     * for orderId with the device's unique id as a query value.
     */
    View.OnClickListener onDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            NetOrder order = (NetOrder) orderAdapter.orders.get(position);
            if (order.isBooking) {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", order.webSite);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", String.format("https://vacation.travel.example/user/order/%s/?device_id=%s",
                        order.orderId, Utility.getUniqueId(activity)));
                // Only status 2 or 3 orders outside categories 7 and 16 open for a result with
                // code 3. onActivityResult then reloads the list whatever the result code; all
                // other orders open without a reload.
                if ((order.status == 2 || order.status == 3 ) && order.categoryId != 7 && order.categoryId != 16) {
                    startActivityForResult(intent, 3);
                } else {
                    activity.startActivity(intent);
                }
            }
        }
    };

    /**
     * Opens the voucher page for the tapped order's orderId in WebViewActivity, with script
     * loading turned on.
     */
    View.OnClickListener onVoucherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            NetOrder order = (NetOrder) orderAdapter.orders.get(position);
            String url = String.format("https://vacation.travel.example/order/%s/voucher/", order.orderId);
            Intent intent = new Intent();
            intent.setClass(activity, WebViewActivity.class);
            intent.putExtra("isLoadJS", true);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    };

    View.OnClickListener onReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            NetOrder order = (NetOrder) orderAdapter.orders.get(position);
            // A value of 6 opens the review screen for a result with code 4, which reloads on
            // RESULT_OK. Other states open directions from the current location to order.location.latitude,
            // order.location.longitude.
            if (order.status == 6) {
                Intent intent = new Intent();
                intent.setClass(activity, PoiReviewActivity.class);
                intent.putExtra("order_id", order.orderId);
                intent.putExtra("poi_id", order.mtuId);
                intent.putExtra("poi_name", order.poiName);
                startActivityForResult(intent, 4);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Location location = LocationCenter.getInstance(activity.getApplicationContext()).getLocation();
                // With no known location, or no installed app that can handle the directions link,
                // the tap does nothing.
                if (location != null) {
                    intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + order.location.latitude + "," + order.location.longitude));
                    if(intent.resolveActivity(getActivity().getPackageManager()) != null){
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Remembers which row's share button was tapped. If the popup is not already up, it is shown
     * at the bottom of the order list while popupContainer slides in with the flyin animation.
     */
    View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            selectedPosition = (Integer) v.getTag();
            if (!orderPopup.isShowing()) {
                orderPopup.showAtLocation((View) getActivity().findViewById(R.id.order_list),
                        Gravity.BOTTOM, 0, 0);
                Animation popupAnim = AnimationUtils.loadAnimation(activity, R.anim.flyin);
                popupContainer.startAnimation(popupAnim);
                popupContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The managers, the share API and the popup are built here rather than in onCreateView
        // because initViews and bindListeners use optionsManager, orderPopup and the popup items.
        super.onCreate(savedInstanceState);

        activity = getActivity();
        optionsManager = new NetOptionsManager(activity.getApplicationContext());
        imageStorage = new ImageStorage(activity.getApplicationContext());
        // createWXAPI and registerApp receive the same app id string. The API object is kept for
        // the install checks and for sendReq.
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_share, null);
        popupShareFriendItem = (RelativeLayout) popupView.findViewById(R.id.popup_share_friend_item);
        popupShareTimelineItem = (RelativeLayout) popupView.findViewById(R.id.popup_share_timeline_item);
        // The popup is focusable, so it takes touches and can be closed by the back key or an
        // outside tap.
        orderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setupPopup(orderPopup);
    }

    /**
     * Reads mode_back from the arguments and returns 0 when there are no arguments or the key is
     * missing. A nonzero value makes initViews swap the back button for the close button.
     */
    public int getBackMode() {
        if (getArguments() != null) {
            return getArguments().getInt("mode_back", 0);
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myorder, container, false);
        initViews(view);
        bindListeners();
        return view;
    }

    private void initViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        contactButton = (ImageButton) view.findViewById(R.id.contact_button);
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        orderListView = (ListView) view.findViewById(R.id.order_list);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);

        // A new adapter and a fresh order request with code 1 are made on every view creation, so
        // the list reloads whenever the view is rebuilt.
        orderAdapter = new MyOrderFragment$OrderListAdapter(this);
        orderListView.setAdapter(orderAdapter);
        popupContainer = (RelativeLayout) view.findViewById(R.id.order_popup_container);

        optionsManager.requestOrders(1, orderListener);
        if (getBackMode() != 0) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setupPopup(final PopupWindow popup) {
        // A background drawable is set, even one wrapping no bitmap, because on older Android
        // versions a PopupWindow only closes on outside touches when it has a background.
        popup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.setTouchable(true);
        popup.setFocusable(true);
    }

    private void bindListeners() {
        // The back button assumes the host is an OblaRelActivity. The close button, shown only in
        // back mode, assumes a MyOrderListActivity, and another host would fail the cast.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OblaRelActivity) getActivity()).goBack();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyOrderListActivity)getActivity()).finish();
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(R.array.contact_array,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The first item of contact_array dials a fixed number; any other
                                // item opens the contact landing page in WebViewActivity.
                                if (which == 0) {
                                    Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "5550100"));
                                    startActivity(mIntent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, WebViewActivity.class);
                                    intent.putExtra("isLoadJS", true);
                                    intent.putExtra("url", "https://vacation.travel.example/wechat/landing_page/");
                                    activity.startActivity(intent);
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Tapping a row opens a booking's website. For other orders it opens a POI screen
                // and passes a NetPoi that holds only the order's poiName and poiId.
                NetOrder order = (NetOrder) orderAdapter.orders.get(position);
                Intent intent = new Intent();
                if (order.isBooking) {
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("isLoadJS", true);
                    intent.putExtra("url", order.webSite);
                } else {
                    // PoiDetailActivity is used only when isGooglePlayServicesAvailable returns 0 on
                    // Honeycomb or later. Every other case uses the MapBox screen.
                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        intent.setClass(activity, PoiDetailActivity.class);
                    } else {
                        intent.setClass(activity, PoiDetailMapBoxActivity.class);
                    }
                    NetPoi poi = new NetPoi();
                    poi.name = order.poiName;
                    poi.netId = order.poiId;
                    intent.putExtra("poi", poi);
                }
                startActivity(intent);
            }
        });

        // Fires on every dismissal, including the ones the share items trigger, and slides
        // popupContainer out with flyout before hiding it.
        orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation popupAnim = AnimationUtils.loadAnimation(activity, R.anim.flyout);
                popupContainer.startAnimation(popupAnim);
                popupContainer.setVisibility(View.GONE);
            }
        });

        popupShareFriendItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both share items dismiss the popup first, so its closing animation runs whether
                // or not the share goes ahead.
                orderPopup.dismiss();
                // When wxApi.isWXAppInstalled() is false, the popup closes and nothing else happens.
                if (wxApi.isWXAppInstalled()) {
                    selectedOrder = (NetOrder) orderAdapter.orders.get(selectedPosition);
                    // 0: share to a chat session
                    shareScene = 0;
                    loadShareImage(selectedOrder.sharePhoto);
                }
            }
        });

        popupShareTimelineItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                orderPopup.dismiss();
                if (wxApi.isWXAppInstalled()) {
                    selectedOrder = (NetOrder) orderAdapter.orders.get(selectedPosition);
                    // 1: share to the timeline
                    shareScene = 1;
                    loadShareImage(selectedOrder.sharePhoto);
                }
            }
        });
    }

    /**
     * Turns HTTP results into handler messages. arg1 carries the request code, or -1 when
     * statusCode is 0. For code 1, arg2 is 1 with the parsed order list in obj on status 200, and
     * 0 otherwise. Parsing happens here, before posting, so the handler only swaps the list in.
     */
    private HttpTask.EventListener orderListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onReturnValues(String response, int what, int statusCode) {
            Message message = new Message();
            message.arg1 = what;
            if (statusCode == 0) {
                message.arg1 = -1;
            } else {
                if (what == 1) {
                    if (statusCode == 200) {
                        message.arg2 = 1;
                        message.obj = BeanFactory.parseOrders(response);
                    } else {
                        message.arg2 = 0;
                    }
                }
            }
            handler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] ret, int what, int statusCode) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 3 reloads after any result, while code 4 reloads only on RESULT_OK.
        // loadingView stays visible until the handler receives the new list.
        if (requestCode == 3 || (requestCode == 4 && resultCode == Activity.RESULT_OK)) {
            loadingView.setVisibility(View.VISIBLE);
            optionsManager.requestOrders(1, orderListener);
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment. Both the HTTP and image callbacks post here, so list and view changes happen
     * on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On -1 only the toast runs and loadingView keeps its state. For code 1 with arg2 0,
            // loading is hidden and the list is left unchanged.
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.no_network_connection);
            } else if (msg.arg1 == 1) {
                loadingView.setVisibility(View.GONE);
                if (msg.arg2 == 1) {
                    orderAdapter.orders = (List) msg.obj;
                    orderAdapter.notifyDataSetChanged();
                    // A parsed list with zero orders shows emptyView.
                    if (orderAdapter.getCount() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (msg.arg1 == 10 && msg.arg2 == 101) {
                loadingView.setVisibility(View.GONE);
                Bitmap bitmap = (Bitmap) msg.obj;
                shareToWeChat(bitmap);
            }
        }
    };

    /**
     * Builds a webpage share for selectedOrder.shareUrl and sends it to the scene in shareScene. A
     * popup share item must already have set selectedOrder.
     */
    public void shareToWeChat(Bitmap smallBitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = selectedOrder.shareUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Chat shares fill the title and description from order.shareTitle and order.shareText; timeline shares fill only
        // the title, from order.shareText.
        if (shareScene == 0) {
            msg.title = selectedOrder.shareTitle;
            msg.description = selectedOrder.shareText;
        } else {
            msg.title = selectedOrder.shareText;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (smallBitmap != null) {
            // The thumbnail is scaled to 120 by 120 and kept only if its encoded bytes stay under
            // 32 * 1024 = 32768. A larger image sends the share with no thumbnail.
            Bitmap thumb = Bitmap.createScaledBitmap(smallBitmap, 120, 120, true);
            byte[] bytes = ImageUtility.bitmapToByteArray(thumb, true);
            if (bytes.length < 32 * 1024) {
                msg.thumbData = bytes;
            }
        }

        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = shareScene;
        wxApi.sendReq(req);
    }

    /**
     * Returns the type followed by the current time in milliseconds, or only the milliseconds when
     * type is null, giving each request a time-based transaction string.
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System
                .currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void loadShareImage(String url) {
        // If Utility.isValidString(url) is false nothing is shared. When imageStorage.isCached(url) holds, the bitmap
        // is read and shared at once. Otherwise it is fetched with code 101 unless
        // imageStorage.isLoading(url) holds, in which case nothing happens.
        if (Utility.isValidString(url)) {
            if (imageStorage.isCached(url)) {
                Bitmap smallIcon = imageStorage.getBitmap(url);
                shareToWeChat(smallIcon);
            } else {
                if (!imageStorage.isLoading(url)) {
                    loadingView.setVisibility(View.VISIBLE);
                    // Request code 101 comes back as arg2 through imageCallback, and the handler
                    // only shares when it sees that value.
                    imageStorage.loadImage(url, imageCallback, 101);
                }
            }
        }
    }

    /**
     * Forwards a loaded image to the handler with arg1 10, arg2 set to the request code and the
     * bitmap in obj, so hiding loadingView and calling shareToWeChat run on the handler's thread.
     * Progress updates are ignored.
     */
    private ImageStorage.LoadImageCallback imageCallback = new ImageStorage.LoadImageCallback() {
        @Override
        public void done(Bitmap bitmap, int requestCode) {
            Message message = new Message();
            message.arg1 = 10;
            message.arg2 = requestCode;
            message.obj = bitmap;
            handler.sendMessage(message);
        }

        @Override
        public void onChangeProgress(int nowSize, int fileSize) {
        }
    };
}
