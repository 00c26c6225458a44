/*
 * Shows a list of destination cities for one list type passed in the intent, loads them from
 * VacationDatabase on a background task, and returns the tapped city to the caller as an activity
 * result. onCreate reads the extras first because initViews uses the type to pick the title and
 * header row and to start the load, and the adapter compares each row against the extra city name.
 * DestinationCityTask fills the adapter's cities list on the UI thread after the query, and until
 * then the adapter reports zero rows. The click listener maps list positions back to that list,
 * shifting by one only when a header row is shown.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.database.VacationDatabase;

import java.util.List;

public class DestinationCityActivity extends BaseActivity {

    /**
     * Created empty in initViews; its cities list is filled only when DestinationCityTask
     * completes.
     */
    DestinationCityAdapter adapter;
    /**
     * Holds this activity; the adapter uses it as the Context for inflating rows, and initViews
     * uses it to get the database instance.
     */
    Activity activity;
    private TextView titleView;
    private ImageButton backButton;
    ListView cityList;
    LinearLayout loadingLayout;
    /**
     * List type from the intent, or -1 when the extra is absent; it drives the title, the header
     * row and the query.
     */
    int type;
    VacationDatabase database;
    /**
     * Name of the city to mark with a check; when null, no row is checked.
     */
    String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_destination_city);

        // Must run before initViews, which reads type and starts the load with it.
        readIntentExtras();
        initViews();
        setListeners();
    }

    /**
     * 读取意图中的变量
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("key_type", -1);
            cityName = intent.getStringExtra("key_city_name");
        }
    }

    private void initViews() {
        activity = this;

        titleView = (TextView) findViewById(R.id.textview_title);
        backButton = (ImageButton) findViewById(R.id.imagebutton_back);
        cityList = (ListView) findViewById(R.id.listview_city);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);

        View headerView = LayoutInflater.from(this).inflate(R.layout.item_destination_guide_city, null);

        TextView headerTitleView = (TextView) headerView.findViewById(R.id.textview_item1);
        ImageView headerIconView = (ImageView) headerView.findViewById(R.id.imageview_flightitem);
        headerTitleView.setText(R.string.guide_position_intarget);
        // Added as non-selectable, so it takes list position 0 but cannot be clicked; the item
        // listener relies on that offset.
        cityList.addHeaderView(headerView, null, false);

        adapter = new DestinationCityAdapter(this);
        cityList.setAdapter(adapter);

        database = VacationDatabase.getInstance(activity);

        // Example: type 2 falls through to the third branch and gets the 'in' title and inself
        // header; a missing extra gives -1, which also lands there and gets the 'out' title and
        // outself header.
        if (type == 1) {

            titleView.setText(R.string.title_activity_destination_city_guide);
            headerTitleView.setText(R.string.guide_position_city_group);
            headerIconView.setImageResource(R.drawable.destination_city_header_icon);
        } else if (type == 4 ||
                type == 5) {

            titleView.setText(type == 4 ? R.string.title_activity_destination_city_in : R.string.title_activity_destination_city_out);
            // Removed so positions start at the first city, matching the unshifted lookup in the
            // click listener.
            cityList.removeHeaderView(headerView);
        } else if (type != 6 &&
                type != 7) {

            titleView.setText(type == 2 ? R.string.title_activity_destination_city_in : R.string.title_activity_destination_city_out);
            headerTitleView.setText(type == 2 ? R.string.guide_position_city_inself : R.string.guide_position_city_outself);
            headerIconView.setImageResource(R.drawable.destination_city_self_header_icon);
        } else {

            titleView.setText(type == 6 ? R.string.title_activity_destination_city_in : R.string.title_activity_destination_city_out);
            cityList.removeHeaderView(headerView);
        }

        // The query runs off the UI thread; the type is passed as an Integer array because
        // doInBackground casts its parameters to Integer[].
        new DestinationCityTask(this).execute(new Integer[] { type });
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // With the header at position 0, the first city is at position 1, which gives
                // index 0 here.
                int index = position - 1;
                DestinationCity city;
                // Types 4 to 7 show no header row, so their positions need no offset
                if (type != 4 &&
                        type != 5 &&
                        type != 6 &&
                        type != 7) {
                    city = (DestinationCity) adapter.cities.get(index);
                } else {
                    city = (DestinationCity) adapter.cities.get(position);
                }

                Intent intent = new Intent();
                // The cast requires DestinationCity to be Parcelable; the caller reads it back
                // under the key destination_city.
                intent.putExtra("destination_city", (Parcelable) city);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    class DestinationCityAdapter extends BaseAdapter {

        /**
         * Raw list of DestinationCity, null until the task assigns it; getView and the click
         * listener cast each element.
         */
        List cities;
        /**
         * Shared holder that is reassigned on every getView call, so it is only meaningful within
         * one call.
         */
        private ViewHolder holder;
        final DestinationCityActivity activity;

        DestinationCityAdapter(DestinationCityActivity myactivity) {
            activity = myactivity;
        }

        @Override
        public int getCount() {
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

            if (convertView == null) {
                // Inflated without a parent; the holder is stored as the row's tag so recycled
                // rows skip the findViewById lookups.
                convertView = LayoutInflater.from(activity.activity).inflate(R.layout.item_destination_city, null);
                holder = new ViewHolder(activity);

                holder.titleView = (TextView) convertView.findViewById(R.id.textview_item);
                holder.checkView = (ImageView) convertView.findViewById(R.id.imageview_item);
                holder.tagView = (TextView) convertView.findViewById(R.id.textview_tag_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DestinationCity city = (DestinationCity) cities.get(position);
            holder.titleView.setText(city.name);
            // The check mark shows only when the city name equals the passed name ignoring case,
            // e.g. "abc" matches "ABC"; a null passed name hides it on every row.
            if (activity.cityName == null || !city.name.equalsIgnoreCase(activity.cityName)) {
                holder.checkView.setVisibility(View.GONE);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
            }

            // Reset first because a recycled row may still show the tag from a previous city.
            holder.tagView.setVisibility(View.GONE);

            if(city.destinationId == 10){
                holder.tagView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView tagView;
        public ImageView checkView;
        final DestinationCityActivity activity;

        public ViewHolder(DestinationCityActivity mactivity) {
            activity = mactivity;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Raw AsyncTask: doInBackground runs the database query on a worker thread, and onPostExecute
     * hands the result list to showCities on the UI thread.
     */
    class DestinationCityTask extends AsyncTask {
        final DestinationCityActivity activity;

        protected List loadCities(Integer... type) {
            return activity.database.getDestinationCities(type[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {

            return loadCities((Integer[]) params);
        }

        protected void showCities(List cities) {
            // Swaps the loading indicator for the list, then publishes the new list so the adapter
            // redraws.
            activity.cityList.setVisibility(View.VISIBLE);
            activity.loadingLayout.setVisibility(View.GONE);

            activity.adapter.cities = cities;
            activity.adapter.notifyDataSetChanged();
            super.onPostExecute(cities);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCities((List) result);
        }

        DestinationCityTask(DestinationCityActivity myactivity) {
            this.activity = myactivity;
        }
    }
}
