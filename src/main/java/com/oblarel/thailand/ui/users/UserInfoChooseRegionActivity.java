package com.oblarel.thailand.ui.users;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.region.UserRegion;
import com.oblarel.thailand.database.location.UserLocationDatabase;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.location.LocationCenter;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Logger;

import java.util.List;
import java.util.Timer;

/**
 * Lists regions from the local database for siteId and, in parallel, looks up the region for the
 * current position. The user can pick a leaf from the list or tap the detected region.
 */
public class UserInfoChooseRegionActivity extends BaseActivity implements UserChooseRegionFragment$RegionsOnItemClickListener {

    private static final String logTag = Logger.makeLogTag(UserInfoChooseRegionActivity.class);

    // 输入参数
    public static final String KEY_SITE_ID = "key_site_id";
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
    Timer timeoutTimer;

    // 当前选中的区域
    UserRegion chosenRegion;

    /**
     * These messages carry arg1 as a code: -1 means no HTTP status, 1 is a region lookup reply,
     * and 2 is the location timeout.
     */
    HttpTask.EventListener httpListener = new UserInfoChooseRegionActivity$4(this);

    /**
     * Built together with the activity, so the timer and HTTP callbacks reach the views through
     * this handler rather than from their own threads.
     */
    Handler handler = new UserInfoChooseRegionActivity$5(this);

    private BroadcastReceiver locationReceiver = new UserInfoChooseRegionActivity$6(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_choose_region);

        readSiteId();
        locationCenter = LocationCenter.getInstance(this);
        locationDatabase = new UserLocationDatabase(getApplicationContext(), siteId);
        fragmentManager = getSupportFragmentManager();

        UserChooseRegionFragment fragment = UserChooseRegionFragment.newInstance(
                locationDatabase.getChildRegions("1"));
        fragmentManager.beginTransaction().replace(2131493567, fragment).commit();

        initViews();
        bindListeners();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        broadcastManager.registerReceiver(locationReceiver, filter);

        netOptions = new NetOptionsManager(this, logTag);
        // A location that is already known is used at once and no timer is started, so
        // timeoutTimer stays null on this path.
        if (locationCenter.getLocation() != null) { // 已经有位置获取到，直接使用
            Location location = locationCenter.getLocation();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            netOptions.requestRegionByLocation(latitude, longitude, httpListener, 1);
        } else {
            // 开启定位，超时时间10秒钟
            timeoutTimer = new Timer();
            UserInfoChooseRegionActivity$1 timeoutTask = new UserInfoChooseRegionActivity$1(this);
            // 10000 ms is 10 s. On expiry, the handler stops location and replaces the loading
            // text.
            timeoutTimer.schedule(timeoutTask, 10000L);
            locationCenter.startLocating();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered, location stopped and the timer cancelled so that no update
        // or timeout arrives after the activity is gone.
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
        backButton.setOnClickListener(new UserInfoChooseRegionActivity$2(this));

        chooseLayout.setOnClickListener(new UserInfoChooseRegionActivity$3(this));
    }

    @Override
    public void onRegionChosen(UserRegion region) {
        // A region with children whose child list is empty does nothing, and the current list
        // stays shown.
        if (region.hasChild) {
            List<UserRegion> regions = locationDatabase.getChildRegions(region.code);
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
        fragmentManager.beginTransaction().replace(2131493567, fragment).addToBackStack(title).commit();
    }

    /**
     * 完成选区活动，返回区域信息
     * @param region
     */
    void finishWithRegion(UserRegion region) {
        // Fills and stores fullName on the passed region itself before it is returned in the
        // result intent.
        if (TextUtils.isEmpty(region.fullName)) {
            region.fullName = locationDatabase.getFullName(region);
        }
        Intent intent = new Intent();
        intent.putExtra(KEY_LOCATION, region);
        setResult(RESULT_OK, intent);
        finish();
    }
}
