/*
 * Runs the "My" home page: a profile header, order badges and a list that merges itinerary plans
 * kept on the device with plans fetched from the server. Network replies come through
 * httpListener, which turns each into a Message keyed by request id (3 plan list, 4 one itinerary,
 * 9 user info, above 10 deletion of local plan id plus 10, -1 no connection) and hands it to
 * resultHandler, which updates views and the stores. onCreateView must build the views before the
 * adapter and listeners use them, onResume reloads plans from CurrentItineraryCenter, and
 * onDestroyView cancels requests and unregisters the orders listener. The loading flag and
 * selectedPlan tie a tap to the itinerary download it starts.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ThailandApplication;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.NetUserInfo;
import com.oblarel.thailand.data.NetUserItinerary;
import com.oblarel.thailand.data.User;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.http.NetUserManager;
import com.oblarel.thailand.http.OrdersManager;
import com.oblarel.thailand.ui.customview.OblaRelAlertDialog;
import com.oblarel.thailand.ui.customview.pullzoom.PullToZoomBase;
import com.oblarel.thailand.ui.customview.pullzoom.PullToZoomListViewEx;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.PrefUtils;
import com.oblarel.thailand.util.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyHomePageFragment extends Fragment {

    static final String logTag = Logger.makeLogTag("MyHomePageFragment");
    
    PullToZoomListViewEx listView;
    
    private NetUserManager netUserManager;
    UserCenter userCenter;
    CurrentItineraryCenter itineraryCenter;
    NetOptionsManager optionsManager;
    
    Activity activity;
    
    RelativeLayout titleBar;
    View headerView;
    RelativeLayout planListLayout;
    RelativeLayout emptyLayout;
    List<ItineraryPlan> itineraryPlans;
    ItineraryPlanAdapter planAdapter;
    
    private LinearLayout profileLayout;
    LinearLayout loadingView;
    private ImageButton settingsButton;
    private ImageView redDot;
    
    private SimpleDraweeView avatarView;
    private TextView userNameView;
    
    private RelativeLayout orderRow1;
    private RelativeLayout orderRow2;
    private RelativeLayout orderRow3;
    private RelativeLayout orderRow4;
    
    TextView orderBadgeOne;
    TextView orderBadgeTwo;
    
    /**
     * Adapter position of the last long-pressed plan; onActivityResult for request 11 uses it to
     * find the plan to update.
     */
    int longClickPosition;
    
    /**
     * Width in pixels, set in onCreate and needed in onCreateView for the zoom header size and by
     * the adapter for cover heights.
     */
    int screenWidth;
    
    private OrdersManager ordersManager;

    /**
     * Stays -1 until the first zoom scroll reports the header height. Until then the pull-release
     * threshold is -0.5, so any release passes it.
     */
    int headerHeight = -1;
    TextView titleView;
    
    /**
     * The plan picked by the last tap; the request 4 reply saves its download under this plan's
     * local id.
     */
    ItineraryPlan selectedPlan;
    /**
     * Passed to the map screen as is_local by openItineraryMap.
     */
    boolean selectedIsLocal;
    
    /**
     * True while an itinerary download (request 4) runs; it is cleared by that reply or by a
     * connection failure.
     */
    boolean loading;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = getActivity();
        userCenter = UserCenter.getInstance(activity);
        itineraryCenter = CurrentItineraryCenter.getInstance(activity);
        optionsManager = new NetOptionsManager(activity, logTag);
        
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Measured here because onCreateView sizes the header from it.
        screenWidth = metrics.widthPixels;
        
        ordersManager = OrdersManager.getInstance(getActivity().getApplicationContext());
        
        // Asks the server for the logged-in user's details (request 9); nothing is sent when no
        // one is logged in.
        loadUserInfo();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_my_new, container, false);
        
        listView = (PullToZoomListViewEx) view.findViewById(R.id.my_listview);
        titleView = (TextView) view.findViewById(R.id.bar_title);
        // Inflated without a parent because the adapter returns this view itself as list row 0.
        headerView = inflater.inflate(R.layout.fragment_main_my_list_header, null);
        
        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        
        settingsButton = (ImageButton) view.findViewById(R.id.settings_button);
        redDot = (ImageView) view.findViewById(R.id.news_red_dot);
        
        // The profile views live in the pull-zoom list's own header, which is separate from
        // headerView.
        profileLayout = (LinearLayout) listView.getHeaderView().findViewById(R.id.profile_layout);
        avatarView = (SimpleDraweeView) listView.getHeaderView().findViewById(R.id.image_view_user_avatar);
        userNameView = (TextView) listView.getHeaderView().findViewById(R.id.text_view_user_name);
        
        planListLayout = (RelativeLayout) headerView.findViewById(R.id.plan_list_layout);
        emptyLayout = (RelativeLayout) headerView.findViewById(R.id.empty_layout);
        
        orderRow1 = (RelativeLayout) headerView.findViewById(R.id.my_order_item_1);
        orderRow2 = (RelativeLayout) headerView.findViewById(R.id.my_order_item_2);
        orderRow3 = (RelativeLayout) headerView.findViewById(R.id.my_order_item_3);
        orderRow4 = (RelativeLayout) headerView.findViewById(R.id.my_order_item_4);
        
        orderBadgeOne = (TextView) headerView.findViewById(R.id.order_badge_one);
        orderBadgeTwo = (TextView) headerView.findViewById(R.id.order_badge_two);
        
        loadingView = (LinearLayout) view.findViewById(R.id.layout_loading);
        
        planAdapter = new ItineraryPlanAdapter(this);
        listView.setAdapter(planAdapter);
        // Sets the zoom header to a 16:9 box, for example 1080 x 607 on a 1080 px wide screen.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, (int)(screenWidth / 16f * 9));
        listView.setHeaderLayoutParams(params);
        listView.setOnZoomListViewScrollListener(new PullToZoomListViewEx.OnZoomListViewScrollListener() {
            @Override
            public void onZoomScroll(float scrollY, int headerHeight) {
                // Only the first reported height is kept; the pull-release check compares against
                // it.
                if (MyHomePageFragment.this.headerHeight < 0) {
                    MyHomePageFragment.this.headerHeight = headerHeight;
                }
                int scrollHeight = (int) scrollY;
                // The title bar fades in with the scroll; scrollY 300 over a 600 px header gives
                // alpha 127. The title shows only once the header has scrolled fully away.
                if (scrollY > 0 && scrollY < headerHeight) {
                    titleView.setVisibility(View.INVISIBLE);
                    titleBar.getBackground().setAlpha((int)(scrollY / headerHeight * 255));
                } else if (scrollHeight >= headerHeight) {
                    titleBar.getBackground().setAlpha(255);
                    titleView.setVisibility(View.VISIBLE);
                } else if (scrollY <= 0) {
                    titleBar.getBackground().setAlpha(0);
                    titleView.setVisibility(View.INVISIBLE);
                }
            }
        });
        listView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            float pullOffset;
            
            @Override
            public void onPullMove(int distance) {
                pullOffset = distance;
            }

            @Override
            public void onPullRelease() {
                // A release counts as a refresh only when the pull went past half the header
                // height. Without a logged-in user nothing is requested and the loading view is
                // hidden.
                if (Math.abs(pullOffset) > headerHeight * 0.5f) {
                    if (userCenter.getCurrentUser() != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        optionsManager.requestItineraryPlans(3, httpListener);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        });
        
        setupClickListeners();
        
        // Seeds the badges from the manager's current state, since the listener only fires on
        // later changes. This listener is removed again in onDestroyView().
        updateOrderBadges(ordersManager.hasInProgress, ordersManager.hasCompleted, 
                ordersManager.inProgressCount, ordersManager.completedCount);
        ordersManager.addListener(ordersChangedListener);
        
        // The first server fetch of plans runs only for a logged-in user; resultHandler merges its
        // reply into the local list.
        if (userCenter.getCurrentUser() != null) {
            optionsManager.requestItineraryPlans(3, httpListener);
        }
        
        return view;
    }
    
    @Override
    public void onResume() {
        Logger.d(logTag, "onResume()");
        
        super.onResume();
        
        // Reloads plans from the store on every resume, which replaces any list built up since the
        // last reload.
        itineraryPlans = itineraryCenter.getItineraryPlans();
        planAdapter.plans = itineraryPlans;
        planAdapter.notifyDataSetChanged();
        
        refreshUserHeader();
        
        // The red dot stays visible until the settings screen has been seen.
        if (PrefUtils.hasSeenSettings(activity)) {
            redDot.setVisibility(View.GONE);
        } else {
            redDot.setVisibility(View.VISIBLE);
        }
        
        // New counts arrive later through ordersChangedListener, which updates the badges.
        ordersManager.refresh();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending plan requests so their replies do not reach views that have been
        // destroyed.
        optionsManager.cancelRequests();
        ordersManager.removeListener(ordersChangedListener);
    }
    
    private void setupClickListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
                TCAgent.onEvent(activity, getString(R.string.ga_category_myhome), getString(R.string.ga_action_myhome_setting));
            }
        });
        
        profileLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (userCenter.getCurrentUser() == null) {
                    Intent intent = new Intent(getActivity(), QuickLoginActivity.class);
                    // Request code 1 is handled in onActivityResult, which refreshes the header
                    // and plans after a login.
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                } else {
                    TCAgent.onEvent(activity, getString(R.string.ga_category_myhome), getString(R.string.ga_action_myhome_profile));
                }
            }
        });

        // Each tag is the order type: onClick passes it to MyOrdersActivity and uses it to pick
        // the analytics event.
        orderRow1.setTag(1);
        orderRow2.setTag(2);
        orderRow3.setTag(3);
        orderRow4.setTag(4);
        orderRow1.setOnClickListener(orderClickListener);
        orderRow2.setOnClickListener(orderClickListener);
        orderRow3.setOnClickListener(orderClickListener);
        orderRow4.setOnClickListener(orderClickListener);
        
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the list view's own header count belong to the zoom header;
                // subtracting that count gives the adapter position.
                if (position >= listView.getPullRootView().getHeaderViewsCount()) {
                    position = position - listView.getPullRootView().getHeaderViewsCount();
                    if (planAdapter.getItemViewType(position) == 1) {   // header row
                        return;
                    }
                    // While an itinerary download is running, further taps are ignored; the
                    // download keeps its plan in selectedPlan.
                    if (loading) {
                        return;
                    }
                    selectedPlan = (ItineraryPlan) planAdapter.getItem(position);
                    if (selectedPlan != null) {
                        selectedIsLocal = selectedPlan.isLocal;
                        // Local plans open the map right away; server plans are downloaded first
                        // (request 4), and resultHandler opens the map when the download succeeds.
                        if (selectedIsLocal) {
                            openItineraryMap(selectedPlan.id);
                        } else {
                            loadingView.setVisibility(View.VISIBLE);
                            loading = true;
                            optionsManager.requestItinerary(selectedPlan.planNetId, 
                                    4, httpListener);
                        }
                    }
                }
            }
        });
        
        listView.getPullRootView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The list view's own headers hold no plan, as in the item click above.
                if (loading || position < listView.getPullRootView().getHeaderViewsCount()) {
                    return true;
                }
                // Stored so onActivityResult can find this plan again after the settings screen
                // returns.
                longClickPosition = position - listView.getPullRootView().getHeaderViewsCount();
                final ItineraryPlan item = (ItineraryPlan) planAdapter.getItem(longClickPosition);
                if (item != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Menu item 0 asks to delete the plan; item 1 opens its settings with request
                    // code 11.
                    builder.setItems(R.array.settings_listpop, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showDeletePlanDialog(item);
                                dialog.dismiss();
                            } else if (which == 1) {
                                Intent intent = new Intent();
                                intent.setClass(activity, ItinerarySettingActivity.class);
                                intent.putExtra("plan_id", item.id);
                                startActivityForResult(intent, 11);
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return true;
            }
        });
    }
    
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Relies on the Integer tag set in setupClickListeners; a view without one would fail
            // on unboxing.
            int orderType = (Integer) v.getTag();
            Intent orderIntent = new Intent(activity, MyOrdersActivity.class);
            orderIntent.putExtra("key_order_type", orderType);
            startActivity(orderIntent);
            
            if (orderType == 1) {
                TCAgent.onEvent(activity, getString(R.string.ga_category_myhome), getString(R.string.ga_action_myhome_order_unpaid));
            }
            if (orderType == 2) {
                TCAgent.onEvent(activity, getString(R.string.ga_category_myhome), getString(R.string.ga_action_myhome_order_paid));
            }
            if (orderType == 3) {
                TCAgent.onEvent(activity, getString(R.string.ga_category_myhome), getString(R.string.ga_action_myhome_order_inprogress));
            }
            if (orderType == 4) {
                TCAgent.onEvent(activity, getString(R.string.ga_category_myhome), getString(R.string.ga_action_myhome_order_completed));
            }
        }
    };
    
    HttpTask.EventListener httpListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestId) {}
        
        @Override
        public void onReturnBytes(byte[] result, int requestId, int statusCode) {
        }
        
        @Override
        public void onReturnValues(String result, int requestId, int statusCode) {
            // arg1 carries the request id so handleMessage knows which request answered; arg2 is 1
            // on HTTP 200, otherwise 0.
            Message msg = new Message();
            msg.arg1 = requestId;
            
            // Status 0 is treated as no connection, and arg1 becomes -1 so the handler ignores the
            // request id.
            if (statusCode == 0) {
                // connection error
                msg.arg1 = -1;
            } else if (requestId == 3) {
                if (statusCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseItineraryPlans(result);
                } else {
                    msg.arg2 = 0;
                }
            } else if (requestId == 4) {
                if (statusCode == 200) {
                    msg.arg2 = 1;
                    // Parsing the itinerary also takes the activity, which this parse uses for the
                    // database.
                    msg.obj = BeanFactory.parseUserItineraryWithDb(result, activity);
                } else {
                    msg.arg2 = 0;
                }
            } else if (requestId > 10) {
                if (statusCode == 200) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            } else if (requestId == 9) {
                if (statusCode == 200) {
                    msg.obj = BeanFactory.parseNetUserInfo(result);
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }
            // View and store updates run in handleMessage, on the thread whose looper
            // resultHandler was built with.
            resultHandler.sendMessage(msg);
        }
    };
    
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                // connection fail
                Utility.showToast(ThailandApplication.getInstance(), R.string.warning_no_connection);
                
                // Clearing loading lets plan taps work again after a failed download.
                loading = false;
                loadingView.setVisibility(View.GONE);
            } else if (msg.arg1 == 3) {
                loadingView.setVisibility(View.GONE);
                
                if (msg.arg2 == 1) {
                    List<ItineraryPlan> plans = (List<ItineraryPlan>) msg.obj;
                    // A server plan whose planNetId matches no plan in the list is appended,
                    // marked as not local, and saved; on a match the existing entry is kept.
                    for (ItineraryPlan plan : plans) {
                        boolean found = false;
                        for(ItineraryPlan existPlan : itineraryPlans) {
                            if(plan.planNetId == existPlan.planNetId) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            itineraryPlans.add(plan);
                            plan.isLocal = false;
                            plan.isMtu = true;
                            itineraryCenter.addItineraryPlan(plan);
                        }
                    }
                    // Sorts newest first by planTime; for example times 100 and 300 end up ordered
                    // 300, 100.
                    Collections.sort(itineraryPlans, new Comparator<ItineraryPlan>(){
                        public int compare(ItineraryPlan o1, ItineraryPlan o2) {
                            return Long.compare(o2.planTime, o1.planTime);
                        }
                    });
                }
                
                // Runs even when the fetch failed, so the list and empty layouts still match the
                // current plans.
                planAdapter.plans = itineraryPlans;
                planAdapter.notifyDataSetChanged();
            } else if (msg.arg1 == 4) {
                loading = false;
                
                if (msg.arg2 == 1) {
                    NetUserItinerary netItinerary = (NetUserItinerary) msg.obj;
                    
                    // selectedPlan is still the tapped plan, because taps are ignored while
                    // loading. The plan and the full itinerary are stored under its local id
                    // before the map opens.
                    itineraryCenter.updateItineraryPlan(true, selectedPlan.id, netItinerary.itineraryPlan);
                    itineraryCenter.saveItinerary(netItinerary, selectedPlan.id);

                    openItineraryMap(selectedPlan.id);
                }
                
                loadingView.setVisibility(View.GONE);
            } else if (msg.arg1 > 10) {
                if (msg.arg2 == 1) {
                    // Subtracting 10 gives back the local plan id; the row was already removed
                    // from the list when the delete was confirmed.
                    itineraryCenter.deleteItineraryPlan(msg.arg1 - 10);
                }
            } else if (msg.arg1 == 9) {
                if (msg.arg2 == 1){
                    NetUserInfo netuser = (NetUserInfo) msg.obj;
                    if (netuser == null) {
                        return;
                    }
                    // Skips the store update once the activity is closing.
                    if(activity.isFinishing()){
                        return;
                    }
                    User oldUser = userCenter.getCurrentUser();
                    if (oldUser != null) {
                        User user = userCenter.createUser(netuser);
                        // Updates only when the reply is for the same server user, and copies the
                        // local id so updateUser targets the existing record.
                        if (oldUser.netId == user.netId) {
                            user.id = oldUser.id;
                            boolean success = userCenter.updateUser(user);
                            Logger.d(logTag, "Update User: " + success);
                        }
                    }
                }
            }
        }
    };
    
    private void updateOrderBadges(boolean hasInProgress, boolean hasCompleted, 
            int inProgressCount, int completedCount) {
        // Badge one shows the in-progress count and badge two the completed count.
        if (hasInProgress) {
            orderBadgeOne.setVisibility(View.VISIBLE);
            setBadgeCount(orderBadgeOne, inProgressCount);
        } else {
            orderBadgeOne.setVisibility(View.GONE);
        }
        if (hasCompleted) {
            orderBadgeTwo.setVisibility(View.VISIBLE);
            setBadgeCount(orderBadgeTwo, completedCount);
        } else {
            orderBadgeTwo.setVisibility(View.GONE);
        }
    }
    
    private void setBadgeCount(TextView badge, int count) {
        // Counts 1 to 999 are shown as numbers, 1000 and above as "...", and 0 or below hide the
        // badge even though the caller just made it visible.
        boolean displayable = (count > 0) & (count < 1000);
        if (displayable) {
            badge.setText(count + "");
        } else if (count >= 1000) {
            badge.setText("...");
        } else if (count <= 0) {
            badge.setVisibility(View.GONE);
        }
    }
    
    private void loadUserInfo() {
        User user = userCenter.getCurrentUser();
        if (user != null) {
            // The manager is created only for a logged-in user; the reply (request 9) refreshes
            // the stored user.
            netUserManager = new NetUserManager(activity.getApplicationContext());
            netUserManager.requestUserInfo(user.netId, httpListener, 9);
        }
    }
    
    public void refreshUserHeader() {
        User user = userCenter.getCurrentUser();
        if (user != null) {
            userNameView.setText(user.userName);
            
            avatarView.setImageURI(Uri.parse(user.avatarNorm));
        } else {
            userNameView.setText(getString(R.string.my_not_login));
            avatarView.setImageResource(R.drawable.icon_login_in);
        }
    }
    
    private void refreshItineraries() {
        // Same reload as onResume, used after a login result.
        itineraryPlans = itineraryCenter.getItineraryPlans();
        planAdapter.plans = itineraryPlans;
        planAdapter.notifyDataSetChanged();
    }
    
    public void openItineraryMap(long planId) {
        Intent intent = new Intent();
        intent.setClass(activity, UserItineraryMapBoxActivity.class);
        // With CLEAR_TOP, an existing map activity in the task is reused and the activities above
        // it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("itinerary_plan_id", planId);
        intent.putExtra("is_local", selectedIsLocal);
        // No activity is started once the fragment is detached.
        if (!isDetached()) {
            startActivity(intent);
        }
    }

    private OrdersManager.OrdersChangedListener ordersChangedListener = new OrdersManager.OrdersChangedListener() {
        @Override
        public void onOrdersChanged(boolean hasInProgress, boolean hasCompleted, 
                int inProgressCount, int completedCount) {
            updateOrderBadges(hasInProgress, hasCompleted, inProgressCount, completedCount);
        }
        
        @Override
        public void onLoadFailed() {
            // When loading orders fails, both badges are hidden, so no stale counts remain.
            orderBadgeOne.setVisibility(View.GONE);
            orderBadgeTwo.setVisibility(View.GONE);
        }
        
    };
    
    public void showDeletePlanDialog(final ItineraryPlan plan) {
        final AlertDialog dialog = new OblaRelAlertDialog(activity);
        dialog.setIcon(0);
        dialog.setTitle(R.string.itin_delete_title);
        dialog.setMessage(getString(R.string.itin_delete_desc));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A plan with a server id is deleted remotely with request id 10 plus its local
                // id, for example id 7 gives 17, and is removed from the store only when the reply
                // succeeds. Other plans are removed from the store at once.
                if (plan.planNetId > 0) {
                    optionsManager.deleteItinerary(plan.planNetId, (int)(10L + plan.id), 
                            httpListener);
                } else {
                    itineraryCenter.deleteItineraryPlan(plan.id);                      
                }
                // The row leaves the list at once in both cases; planAdapter.plans is the same
                // list object as itineraryPlans.
                planAdapter.plans.remove(plan);
                planAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 comes back from plan settings; the returned name, cover and server id are
        // copied onto the plan at longClickPosition, and data is expected to be present for
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            ItineraryPlan selectPlan = data.getParcelableExtra("plan");
            ItineraryPlan adapterPlan = (ItineraryPlan) planAdapter.getItem(longClickPosition);
            if (adapterPlan != null) {
                adapterPlan.name = selectPlan.name;
                adapterPlan.coverUrl = selectPlan.coverUrl;
                adapterPlan.planNetId = selectPlan.planNetId;                   
                planAdapter.notifyDataSetChanged(); 
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshUserHeader();
            refreshItineraries();
        }
    }
}
