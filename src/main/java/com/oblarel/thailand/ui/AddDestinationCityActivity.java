/*
 * Lets the user pick a city from a list loaded from the server, in a mode chosen by the key_type
 * extra. Mode 1 lists the cities of one country under a non-selectable header row with a done
 * button; it supports multi-select and returns every chosen city as a list. Modes 2 and 3 list
 * departure or destination cities and return the tapped city at once. Loads start in initViews,
 * requestListener turns each response into a Message, and resultHandler fills the adapter on the
 * main thread. The result always goes back under the destination_city extra with RESULT_OK.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.NetDestinationCity;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.PrefUtils;
import com.oblarel.thailand.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AddDestinationCityActivity extends BaseActivity {

    private static final String logTag = Logger.makeLogTag("AddDestinationCityActivity");
    Activity activity;
    ListView listView;
    DestinationCityAdapter adapter;
    LinearLayout loadingView;
    private NetOptionsManager optionsManager;
    private TextView titleView;
    private ImageButton backButton;
    private TextView doneButton;
    int type;
    String cityName;
    private long countryId;
    /**
     * Cities ticked in mode 1, in tap order; the rows and this list share the same objects.
     */
    ArrayList<NetDestinationCity> selectedCities = new ArrayList<NetDestinationCity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_destination_city);
        readIntent();
        initViews();
        bindListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave type at -1, which loads nothing, and countryId at 0.
            type = intent.getIntExtra("key_type", -1);
            cityName = intent.getStringExtra("key_city_name");
            countryId = intent.getLongExtra("key_country_id", 0);
        }
    }

    private void initViews() {
        activity = this;
        optionsManager = new NetOptionsManager(activity, logTag);
        titleView = (TextView)findViewById(R.id.header_view_text);
        backButton = (ImageButton)findViewById(R.id.header_view_back);
        doneButton = (TextView)findViewById(R.id.header_view_right);
        listView = (ListView)findViewById(R.id.listview_destination_city);
        loadingView = (LinearLayout)findViewById(R.id.loading_view);
        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.included_add_local_city, null);
        TextView headerTitleView = (TextView)headerView.findViewById(R.id.local_city_button);
        ImageView headerIconView = (ImageView)headerView.findViewById(R.id.current_city_image);
        headerTitleView.setText(R.string.position_city);
        // The header is added before setAdapter, which older platform versions require, and as not
        // selectable, so taps on it never reach the item listener.
        if (type == 1) {
            listView.addHeaderView(headerView, null, false);
            titleView.setText(getString(R.string.international_destination_country,
                    PrefUtils.getCountryName(activity)));
            headerTitleView.setText(R.string.no_destination_city);
            headerIconView.setImageResource(R.drawable.against_using);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            // Type 2 shows the departure title and every other value shows the destination title;
            // values outside 1 to 3 match no case in the switch below, so nothing loads.
            titleView.setText(type == 2 ? R.string.departured_city
                    : R.string.destination_city);
            doneButton.setVisibility(View.GONE);
        }
        adapter = new DestinationCityAdapter(this);
        listView.setAdapter(adapter);
        switch (type) {
            case 1:
                // The last argument is the action value that requestListener and resultHandler
                // check for.
                optionsManager.loadCountryCities(countryId, requestListener, 1);
                break;
            case 2:
                optionsManager.loadDepartureCities(requestListener, 2);
                break;
            case 3:
                optionsManager.loadDestinationCities(requestListener, 3);
                break;
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ArrayList<DestinationCity> arrayList = new ArrayList<DestinationCity>();
                for (int i = 0; i < selectedCities.size(); i++) {
                    DestinationCity city = selectedCities.get(i)
                            .netDestinationCityTransToDestinationCity();
                    // Every city returned from mode 1 is marked with type 3.
                    city.type = 3;
                    arrayList.add(city);
                }
                intent.putParcelableArrayListExtra("destination_city", arrayList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 1) {
                    // 列表带有头部视图，位置需减一
                    NetDestinationCity city = adapter.cities.get(position - 1);
                    // Flips the flag on the adapter's own object, so getView shows the tick after
                    // notifyDataSetChanged.
                    city.isChoosed = !city.isChoosed;
                    adapter.notifyDataSetChanged();
                    if (city.isChoosed) {
                        selectedCities.add(city);
                    } else {
                        selectedCities.remove(city);
                    }
                } else {
                    NetDestinationCity city = adapter.cities.get(position);
                    Intent intent = new Intent();
                    // Modes 2 and 3 return a single city at once, converted the same way in both.
                    intent.putExtra("destination_city",
                            (Parcelable) city.departuredCityTransToDestinationCity());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        optionsManager.cancelRequests();
    }

    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int action) {

        }

        @Override
        public void onReturnBytes(byte[] result, int action, int status) {

        }

        @Override
        public void onReturnValues(String result, int action, int status) {
            // Packs the response into a Message: arg1 is the action, or -1 for status 0. arg2 is 1
            // with the parsed list in obj for status 200, and 0 otherwise. For example, action 2
            // with status 404 gives arg1 2 and arg2 0, which the handler ignores.
            Message msg = new Message();
            msg.arg1 = action;
            if (status == 0) {
                msg.arg1 = -1;
            } else if (action == 3 || action == 2 || action == 1) {
                if (status == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseDestinationCities(result);
                } else {
                    msg.arg2 = 0;
                }
            }
            resultHandler.sendMessage(msg);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views whichever thread delivered the response.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                // Status 0 is treated as a network failure and only shows a toast; the loading
                // view stays visible.
                Utility.showToast(activity, R.string.network_error);
            } else if (msg.arg1 == 3 || msg.arg1 == 2 || msg.arg1 == 1) {
                if (msg.arg2 == 1) {
                    // A null parse result leaves the loading view showing.
                    if (msg.obj != null) {
                        List<NetDestinationCity> cities = (List<NetDestinationCity>)msg.obj;
                        listView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        adapter.cities = cities;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Shows the loaded cities and reads type and cityName from the owning activity to decide which
     * rows show a tick.
     */
    static class DestinationCityAdapter extends BaseAdapter {

        List<NetDestinationCity> cities;
        private ViewHolder holder;
        final AddDestinationCityActivity owner;

        DestinationCityAdapter(AddDestinationCityActivity owner) {
            this.owner = owner;
        }

        @Override
        public int getCount() {
            // cities is null before any load completes, so the list starts empty.
            return cities != null ? cities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(owner.activity)
                        .inflate(R.layout.list_add_destination_city, parent, false);
                holder = new ViewHolder(owner);
                holder.nameView = (TextView)convertView.findViewById(R.id.destination_city_name);
                holder.checkView = (ImageView)convertView.findViewById(R.id.button_destination_city);
                holder.badgeView = (TextView)convertView.findViewById(R.id.badge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            NetDestinationCity city = cities.get(position);
            holder.nameView.setText(city.name);
            // Mode 1 ticks the chosen cities; other modes tick the city whose name matches
            // cityName ignoring case, so BANGKOK matches Bangkok. Both branches set visibility
            // because a recycled row may still show the tick of a previous city.
            if (owner.type == 1) {
                if (city.isChoosed) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
            } else {
                if (owner.cityName != null && city.name.equalsIgnoreCase(owner.cityName)) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
            }

            // Hidden first for the same reason: a recycled row may still show a badge from another
            // city.
            holder.badgeView.setVisibility(View.GONE);
            if (city.destination_id == 10) {
                holder.badgeView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row and kept in the row's tag.
     */
    public static class ViewHolder {
        public TextView nameView;
        public ImageView checkView;
        public TextView badgeView;
        final AddDestinationCityActivity owner;

        public ViewHolder(AddDestinationCityActivity owner) {
            this.owner = owner;
        }
    }
}
