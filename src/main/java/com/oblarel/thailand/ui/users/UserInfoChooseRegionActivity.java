/*
 * Lets the user pick a region, either by drilling down a local region tree or by tapping the
 * region found from the device location. Each row with children pushes a new list fragment, and a
 * leaf ends the activity with that region as the result. Meanwhile a location, already known or
 * received by broadcast, is sent to the server. The reply reaches RegionHandler as a Message whose
 * arg1 means region reply (1), timeout (2) or failure (-1). A ten-second timer stops locating if
 * no location arrives.
 */
package com.oblarel.thailand.ui.users;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.region.UserRegion;
import com.oblarel.thailand.database.location.UserLocationDatabase;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.location.LocationCenter;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserInfoChooseRegionActivity extends BaseActivity implements UserChooseRegionFragment.RegionsOnItemClickListener {

    private static final String logTag = Logger.makeLogTag(UserInfoChooseRegionActivity.class);

    // 输入参数
    public static final String KEY_SITE_ID = "key_site_id";
    /**
     * Extra key for the region in the result Intent; callers should read the result through this
     * constant.
     */
    public static final String KEY_LOCATION = "key_lcoation";

    private String siteId;

    UserLocationDatabase locationDatabase;

    private FragmentManager fragmentManager;

    private ImageButton backButton;
    private RelativeLayout chooseLayout;
    TextView regionText;

    // 进入页面，开始读取位置
    LocationCenter locationCenter;
    NetOptionsManager netOptions;
    /**
     * Only set while waiting for a first location. It is cancelled and cleared by the first usable
     * broadcast or by onDestroy.
     */
    Timer timeoutTimer;

    // 当前选中的区域
    UserRegion chosenRegion;

    /**
     * Only builds Messages and posts them to handler, so view updates happen in RegionHandler.
     */
    HttpTask.EventListener httpListener = new RegionRequestListener(this);

    /**
     * Created while the activity is constructed, so it runs on the main looper. The timer task and
     * the HTTP listener post here so that view changes run on that thread.
     */
    Handler handler = new RegionHandler(this);

    private BroadcastReceiver locationReceiver = new LocationReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_choose_region);

        readSiteId();
        locationCenter = LocationCenter.getInstance(this);
        locationDatabase = new UserLocationDatabase(getApplicationContext(), siteId);
        fragmentManager = getSupportFragmentManager();

        // The root list holds the children of region code "1".
        UserChooseRegionFragment fragment = UserChooseRegionFragment.newInstance(
                locationDatabase.getChildRegions("1"));
        // This replace is not added to the back stack, so the root list sits at the bottom and
        // back from it leaves the activity.
        fragmentManager.beginTransaction().replace(R.id.region_container, fragment).commit();

        initViews();
        bindListeners();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        // Registered before locating starts, so a broadcast from the locating started below can be
        // received; unregistered in onDestroy.
        broadcastManager.registerReceiver(locationReceiver, filter);

        netOptions = new NetOptionsManager(this, logTag);
        // A cached location skips locating and the timer entirely. Request code 1 routes the reply
        // as a region reply.
        if (locationCenter.getLocation() != null) { // 已经有位置获取到，直接使用
            Location location = locationCenter.getLocation();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            netOptions.requestRegionByLocation(latitude, longitude, httpListener, 1);
        } else {
            // 开启定位，超时时间10秒钟
            timeoutTimer = new Timer();
            LocationTimeoutTask timeoutTask = new LocationTimeoutTask(this);
            // 10000 ms. Unless a usable broadcast cancels it first, LocationTimeoutTask posts arg1
            // = 2.
            timeoutTimer.schedule(timeoutTask, 10000L);
            locationCenter.startLocating();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(locationReceiver);
        locationCenter.stopLocating();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void readSiteId() {
        siteId = getIntent().getStringExtra(KEY_SITE_ID);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        chooseLayout = (RelativeLayout) findViewById(R.id.curr_location);
        regionText = (TextView) findViewById(R.id.curr_location_text);
        regionText.setText(R.string.location_loading);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new BackClickListener(this));

        chooseLayout.setOnClickListener(new CurrentRegionClickListener(this));
    }

    @Override
    public void onRegionChosen(UserRegion region) {
        if (region.hasChild) {
            List<UserRegion> regions = locationDatabase.getChildRegions(region.code);
            // A region flagged hasChild but with no child rows in the database does nothing on
            // tap.
            if (regions.size() > 0) {
                showSubRegions(region.name, regions);
            }
        } else { // 没有子区域，直接返回
            finishWithRegion(region);
        }
    }

    /**
     * 点击一行后，显示子区域
     * @param regions
     */
    private void showSubRegions(String title, List<UserRegion> regions) {
        UserChooseRegionFragment fragment = UserChooseRegionFragment.newInstance(regions);
        // The back-stack entry lets onBackPressed return to the parent list.
        fragmentManager.beginTransaction().replace(R.id.region_container, fragment).addToBackStack(title).commit();
    }

    /**
     * 完成选区活动，返回区域信息
     * @param region
     */
    void finishWithRegion(UserRegion region) {
        // A region may arrive without a full name, so one is built from the database before the
        // region is returned.
        if (TextUtils.isEmpty(region.fullName)) {
            region.fullName = locationDatabase.getFullName(region);
        }
        Intent intent = new Intent();
        intent.putExtra(KEY_LOCATION, region);
        setResult(RESULT_OK, intent);
        finish();
    }

    static class LocationTimeoutTask extends TimerTask {

        final UserInfoChooseRegionActivity activity;

        LocationTimeoutTask(UserInfoChooseRegionActivity activity) {
            super();
            this.activity = activity;
        }

        // 定位超时
        @Override
        public void run() {
            // Runs on the timer's thread, so it only posts a message, with arg1 = 2 marking a
            // timeout.
            Message message = new Message();
            message.arg1 = 2;
            this.activity.handler.sendMessage(message);
        }
    }

    static class BackClickListener implements View.OnClickListener {

        final UserInfoChooseRegionActivity activity;

        BackClickListener(UserInfoChooseRegionActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Pops a sub-region list if one is on the back stack; otherwise closes the activity.
            this.activity.onBackPressed();
        }
    }

    static class CurrentRegionClickListener implements View.OnClickListener {

        final UserInfoChooseRegionActivity activity;

        CurrentRegionClickListener(UserInfoChooseRegionActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Taps before a server region has arrived are ignored.
            if(this.activity.chosenRegion != null) {
                this.activity.finishWithRegion(this.activity.chosenRegion);
            }

        }
    }

    static class RegionRequestListener implements HttpTask.EventListener {

        final UserInfoChooseRegionActivity activity;

        RegionRequestListener(UserInfoChooseRegionActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReturnBytes(byte[] result, int requestCode, int statusCode) {
        }

        @Override
        public void onReturnValues(String result, int requestCode, int statusCode) {
            Message message = new Message();
            message.arg1 = requestCode;
            // Status 0 maps to arg1 = -1, which RegionHandler ignores. For request code 1, a 200
            // gives arg2 = 1 plus a parsed region, and any other status gives arg2 = 0. Other
            // request codes keep their code in arg1, and arg2 stays 0.
            if(statusCode == 0) {
                message.arg1 = -1;
            } else if(requestCode == 1) {
                if(statusCode == 200) {
                    message.obj = BeanFactory.parseUserRegion(result);
                    message.arg2 = 1;
                } else {
                    message.arg2 = 0;
                }
            }

            this.activity.handler.sendMessage(message);
        }

        @Override
        public void onStart(int requestCode) {
        }
    }

    static class RegionHandler extends Handler {

        final UserInfoChooseRegionActivity activity;

        RegionHandler(UserInfoChooseRegionActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {
            // Only a successful region reply with a parsed object updates chosenRegion; a failed
            // reply leaves the label as it was.
            if(message.arg1 != -1) {
                if(message.arg1 == 1) {
                    if(message.arg2 == 1 && message.obj != null) {
                        this.activity.chosenRegion = (UserRegion)message.obj;
                        if(TextUtils.isEmpty(this.activity.chosenRegion.fullName)) {
                            this.activity.chosenRegion.fullName = this.activity.locationDatabase.getFullNameByCode(this.activity.chosenRegion.code);
                        }

                        // Underscores become spaces for display, so A_B_C shows as A B C.
                        this.activity.regionText.setText(this.activity.chosenRegion.fullName.replace("_", " "));
                    }
                } else if(message.arg1 == 2) { // 超时处理
                    // On timeout, locating stops and the failure text replaces the loading text.
                    this.activity.locationCenter.stopLocating();
                    this.activity.regionText.setText(R.string.location_failed);
                }
            }

        }
    }

    static class LocationReceiver extends BroadcastReceiver {

        final UserInfoChooseRegionActivity activity;

        LocationReceiver(UserInfoChooseRegionActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until LocationCenter holds a location.
            if(this.activity.locationCenter.getLocation() != null) {
                int latitude = intent.getIntExtra("Latitude", -2000);
                int longitude = intent.getIntExtra("Longitude", -2000);
                // -2000 is the default for a missing extra, so a broadcast without both
                // coordinates sends no request.
                if((double)latitude != -2000.0D && (double)longitude != -2000.0D) {
                    if(this.activity.timeoutTimer != null) {
                        this.activity.timeoutTimer.cancel();
                        this.activity.timeoutTimer = null;
                    }

                    // 坐标以百万分之一度传递
                    double latitudeDegrees = (double)latitude / 1000000.0D;
                    double longitudeDegrees = (double)longitude / 1000000.0D;
                    this.activity.netOptions.requestRegionByLocation(latitudeDegrees, longitudeDegrees, this.activity.httpListener, 1);
                }

                // Locating stops after the first broadcast that finds a location, whether or not
                // its extras were usable.
                this.activity.locationCenter.stopLocating();
            }
        }
    }
}
