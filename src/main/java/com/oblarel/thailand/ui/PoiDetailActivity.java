/*
 * Shows a place from the intent right away and, when needed, requests it from the server,
 * replacing the shown place with the loaded one. The map and comments buttons act on whatever
 * place is current at click time and do nothing while there is none. The activity is its own
 * request listener. The loading view shows while the request runs and hides on any reply.
 * mapActivity is the single hook that subclasses override to choose the map screen.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Utility;

/**
 * A place's detail screen: its name, address and description, with buttons to its map and its
 * comments. The place comes as "poi"; when that has no position, or only an id came ("net_id" for
 * the place, "mtu_id" for a product at it), the place is loaded from the server.
 */
public class PoiDetailActivity extends BaseActivity implements HttpTask.EventListener {

    /**
     * The current place: taken from the intent, then replaced by a successful server reply.
     */
    NetPoi poi;
    private TextView nameView;
    private TextView addressView;
    private TextView descriptionView;
    private View loadingView;
    private NetOptionsManager optionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_detail);
        nameView = (TextView) findViewById(R.id.tv_poi_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        loadingView = findViewById(R.id.loading_layout);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poi != null) {
                    startActivity(new Intent(context, mapActivity()).putExtra("poi", poi));
                }
            }
        });
        findViewById(R.id.btn_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poi != null) {
                    startActivity(new Intent(context, PoiCommentListActivity.class).putExtra("poi_id", poi.netId));
                }
            }
        });

        Intent intent = getIntent();
        poi = intent.getParcelableExtra("poi");
        // net_id defaults to the passed place's own id, so a place alone is enough to reload it.
        // With neither a place nor the extra, netId is 0.
        long netId = intent.getLongExtra("net_id", poi != null ? poi.netId : 0);
        long mtuId = intent.getLongExtra("mtu_id", 0);
        if (poi != null) {
            showPoi();
        }
        // A place whose latitude and longitude are both 0 counts as having no position and is
        // reloaded. A request needs a positive place id or product id. Example: a place with netId
        // 42 at 0,0 is shown first, then requested by id 42.
        if ((poi == null || (poi.latitude == 0 && poi.longitude == 0)) && (netId > 0 || mtuId > 0)) {
            loadingView.setVisibility(View.VISIBLE);
            optionsManager = new NetOptionsManager(this);
            // Request code 1. The listener does not check it.
            optionsManager.requestPoi(netId, mtuId, 1, this);
        }
    }

    /** The map screen that shows the place: Google's here, Mapbox's in PoiDetailMapBoxActivity. */
    protected Class<?> mapActivity() {
        return ShowLocationMapActivity.class;
    }

    private void showPoi() {
        nameView.setText(poi.name);
        addressView.setText(poi.address);
        descriptionView.setText(poi.description);
    }

    @Override
    protected void onDestroy() {
        // Null unless a request was made.
        if (optionsManager != null) {
            optionsManager.cancelRequests();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onReturnBytes(byte[] result, int requestId, int statusCode) {
    }

    @Override
    public void onReturnValues(String result, int requestId, int statusCode) {
        // The loading view hides on every reply, whether it succeeded or not.
        loadingView.setVisibility(View.GONE);
        // Status 0 shows an error toast. Other statuses that are not 200 leave the current place
        // without notice.
        if (statusCode == 0) {
            Utility.showToast(context, R.string.return_error);
        } else if (statusCode == 200) {
            NetPoi loaded = BeanFactory.parsePoi(result, 1);
            // A reply that does not parse keeps the passed place, so the buttons still use it.
            if (loaded != null) {
                poi = loaded;
                showPoi();
            }
        }
    }
}
