/*
 * Shows the cities of one country as a selectable list and hands the chosen ones to the next
 * planning screen. onCreate reads the country from the launching intent, builds the views and
 * starts the city request. requestListener turns the HTTP reply into a Message, and messageHandler
 * fills LineAdapter with the parsed cities. Tapping a row toggles that city's choice and the
 * shared selectedCount, which decides whether the tip button or the next button shows. The next
 * button passes the chosen cities on to RecommendCityActivity, and the activity is registered in
 * the application's activity list until the back key removes it.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ThailandApplication;
import com.oblarel.thailand.data.NetCountry;
import com.oblarel.thailand.data.NetDestinationCity;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.ui.customview.FlowLayout;
import com.oblarel.thailand.util.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class DestinationCityListActivity extends BaseActivity {
    Activity activity;
    /**
     * Read from the "key_country" extra; initViews dereferences it straight away, so the launching
     * intent must carry it.
     */
    NetCountry selectedCountry;
    /**
     * Screen width in pixels; LineAdapter uses it once to size the thumbnails.
     */
    int screenWidth;
    private TextView titleView;
    private ImageButton backButton;
    LineAdapter adapter;
    protected boolean isBusy = false;
    protected boolean isEnabled = true;
    ListView cityListView;
    Button nextButton;
    Button tipButton;
    private NetOptionsManager optionsManager;
    /**
     * One reused Toast, so repeated taps replace the message instead of queueing new toasts.
     */
    private Toast toast;
    LinearLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_destination_citylist);

        Intent intent = getIntent();
        if (intent != null) {
            selectedCountry = intent.getParcelableExtra("key_country");
        }
        initViews();
        bindListeners();
    }

    private void initViews() {
        activity = this;
        optionsManager = new NetOptionsManager(activity);

        titleView = (TextView) this.findViewById(R.id.tv_title);
        // Title text is the query_city_title format filled with the country name.
        titleView.setText(getString(R.string.query_city_title, selectedCountry.name));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        backButton = (ImageButton) this.findViewById(R.id.btn_back);
        nextButton = (Button) findViewById(R.id.btn_plan_next);
        tipButton = (Button) findViewById(R.id.btn_plan_tip);
        cityListView = (ListView) findViewById(R.id.lv_city);
        loadingLayout = (LinearLayout) this.findViewById(R.id.ll_loading);

        // The header is added as not selectable, so it takes list position 0 and every city sits
        // one position later in the ListView.
        View headerView = LayoutInflater.from(this).inflate(R.layout.plan_list_header, null);
        TextView textView = (TextView) headerView.findViewById(R.id.tv_line_hint);
        ImageView iconView = (ImageView) headerView.findViewById(R.id.iv_hint_icon);

        textView.setText(R.string.choose_city_hint);
        iconView.setImageResource(R.drawable.icon_clickable_right);

        cityListView.addHeaderView(headerView, null, false);
        adapter = new LineAdapter(this);

        cityListView.setAdapter(adapter);
        // Action 1 tags this request; onReturnValues and messageHandler only treat a reply with
        // action 1 as a city list.
        optionsManager.loadCountryCities(selectedCountry.countryNetId, requestListener, 1);

    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position includes the header, so subtract 1 to index adapter.cities; for
                // example, tapping the first city gives position 1 and index 0.
                NetDestinationCity city = adapter.cities.get(position - 1);
                // Choosing a city starts it at its recommended day count, and unchoosing resets it
                // to 0.
                city.isChoosed = !city.isChoosed;
                if (city.isChoosed) {
                    ++selectedCount;
                    city.dayCount = city.recommendDays;
                }
                else {
                    --selectedCount;
                    city.dayCount = 0;
                }

                // Tip and next buttons are mutually exclusive: with no city chosen only the tip
                // button shows, and it just explains that a city must be picked.
                if (selectedCount == 0) {
                    tipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                }
                else {
                    tipButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                // Redraws the rows so the check mark follows the new isChoosed value.
                adapter.notifyDataSetChanged();
                // Records a TalkingData event named after the country, with the city name as
                // label.
                TCAgent.onEvent(activity, selectedCountry.name, city.name);
            }
        });

        tipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToast(R.string.should_select_city);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the launching intent, so its extras, including "key_country", travel on
                // to RecommendCityActivity along with mode 3.
                Intent intent = getIntent();
                intent.setClass(activity, RecommendCityActivity.class);
                intent.putExtra("mode", 3);
                // Each chosen city is converted with netDestinationCityTransToDestinationCity, in
                // list order, before being put under "citys".
                ArrayList destinationCitys = new ArrayList();
                for (NetDestinationCity netCity : adapter.cities) {
                    if (netCity.isChoosed) {
                        destinationCitys.add(netCity.netDestinationCityTransToDestinationCity());
                    }
                }
                intent.putExtra("citys", destinationCitys);
                startActivity(intent);
                ((ThailandApplication) activity.getApplication()).getActivities().add(activity);
                TCAgent.onEvent(activity, getString(R.string.event_plan_travel));
            }
        });
    }

    private void showToast(int id) {
        if (toast == null) {
            // Built with the application context rather than this activity.
            toast = Toast.makeText(ThailandApplication.getInstance(), id, Toast.LENGTH_SHORT);
        }
        else {
            toast.setText(id);
        }
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Number of cities currently chosen; starts at 0 and is changed only by row taps.
     */
    int selectedCount;

    /**
     * Runs the HTTP callbacks and forwards results to messageHandler as a Message instead of
     * touching views here.
     */
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int action) {

        }

        @Override
        public void onReturnValues(String result, int action, int httpStatusCode) {
            // arg1 carries the action, or -1 when no status code came back; arg2 is 1 when a
            // status of 200 was parsed into obj and 0 otherwise.
            Message msg = new Message();
            msg.arg1 = action;
            // A status code of 0 means the server could not be reached, which the handler reports
            // with the cannot_link_server toast.
            if (httpStatusCode == 0) {
                msg.arg1 = -1;
            }
            else if (action == 1) {
                if (httpStatusCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseDestinationCities(result);
                }
                else {
                    msg.arg2 = 0;
                }
            }
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] result, int action, int httpStatusCode) {

        }
    };

    /**
     * Created on the activity's construction thread, so handleMessage runs there and may update
     * the list views.
     */
    Handler messageHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.cannot_link_server);
            }
            else if (msg.arg1 == 1) {
                // A non-200 reply or a null parse result leaves the loading layout visible and the
                // list unchanged.
                if (msg.arg2 == 1 && msg.obj != null) {
                    List<NetDestinationCity> netDestinationCitys = (List<NetDestinationCity>) msg.obj;
                    loadingLayout.setVisibility(View.GONE);
                    cityListView.setVisibility(View.VISIBLE);
                    // Replaces the whole list, so any earlier choices are dropped along with the
                    // old objects.
                    adapter.cities = netDestinationCitys;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 适配器
     */
    static class LineAdapter extends BaseAdapter {
        /**
         * The owning activity, used for inflating rows, reading screenWidth and formatting
         * strings.
         */
        final DestinationCityListActivity owner;
        private ViewHolder holder;

        public LineAdapter(DestinationCityListActivity owner) {
            super();
            this.owner = owner;
        }

        /**
         * Stays null until the first successful load; getCount treats null as an empty list.
         */
        List<NetDestinationCity> cities;

        @Override
        public int getCount() {
            return cities == null ? 0 : cities.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up through getItem; the click handler reads cities directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Thumbnail size is computed on the first inflated row and then reused for every later
         * row.
         */
        private int imageHeight = 0;
        private int imageWidth = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout and caches its views in a ViewHolder stored as the
            // row's tag; a recycled row just reads that tag back.
            if (convertView == null) {
                convertView = LayoutInflater.from(owner.activity).inflate(R.layout.listitem_city, parent, false);
                holder = new ViewHolder(owner);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_city_name);
                holder.tagsLayout = (FlowLayout) convertView.findViewById(R.id.fl_tags_order);
                holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.middle_column);
                holder.nearbyView = (TextView) convertView.findViewById(R.id.tv_jieshao);
                holder.thumbnailColumn = (RelativeLayout) convertView.findViewById(R.id.thumb_column);
                holder.daysView = (TextView) convertView.findViewById(R.id.tv_day);
                holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.img_gouxuan_fram);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.img_gouxuan);
                holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.preview_music_body);
                holder.divider = convertView.findViewById(R.id.otto);
                // Slots 0-3 are thumb1 to thumb4 and get the image URIs; slots 4-7 are the thumb1L
                // to thumb4L partners, which only follow the visibility of slot k.
                holder.images = new SimpleDraweeView[8];

                holder.images[0] = (SimpleDraweeView) convertView.findViewById(R.id.thumb1);
                holder.images[1] = (SimpleDraweeView) convertView.findViewById(R.id.thumb2);
                holder.images[2] = (SimpleDraweeView) convertView.findViewById(R.id.thumb3);
                holder.images[3] = (SimpleDraweeView) convertView.findViewById(R.id.thumb4);

                holder.images[4] = (SimpleDraweeView) convertView.findViewById(R.id.thumb1L);
                holder.images[5] = (SimpleDraweeView) convertView.findViewById(R.id.thumb2L);
                holder.images[6] = (SimpleDraweeView) convertView.findViewById(R.id.thumb3L);
                holder.images[7] = (SimpleDraweeView) convertView.findViewById(R.id.thumb4L);

                // The width is the screen width minus three left margins of the thumbnail column
                // and the horizontal paddings of both containers, split into four. For example,
                // 1080 px wide, margin 30 and paddings 20, 20, 10 and 10 give 1080 - 90 - 60 =
                // 930, and 930 / 4 = 232.
                if (imageWidth == 0) {
                    // 计算图片需要设置的宽高
                    int margin = ((LinearLayout.LayoutParams) holder.thumbnailColumn.getLayoutParams()).leftMargin * 3;
                    // The cast requires thumb_column to sit inside a LinearLayout.
                    imageWidth = owner.screenWidth - margin - holder.infoLayout.getPaddingLeft() - holder.infoLayout.getPaddingRight()
                            - holder.imageContainer.getPaddingLeft() - holder.imageContainer.getPaddingRight();
                    imageWidth /= 4;
                }
                // Height is three quarters of the width, for example 232 * 3 / 4 = 174, and it is
                // applied to all eight slots.
                for (int i = 0; i < holder.images.length; ++i) {
                    imageHeight = imageWidth * 3 / 4;
                    holder.images[i].getLayoutParams().height = imageHeight;
                }

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // city.tags and city.images are read without null checks, so each city must supply
            // both lists.
            final NetDestinationCity city = cities.get(position);
            holder.nameView.setText(city.name);
            // Recycled rows still hold the previous city's tags, so they are cleared before new
            // ones are added.
            holder.tagsLayout.removeAllViews();
            int tagCount = city.tags.size();

            // 加入标签
            for (int k = 0; k < tagCount; k++) {
                TextView tagView = (TextView) LayoutInflater.from(owner.activity).inflate(R.layout.listitem_destination_city_tag, null);
                // Every tag except the last gets a "、" separator; for example, tags A and B become
                // "A、" and "B".
                if (k != tagCount - 1) {
                    tagView.setText(city.tags.get(k) + "、");
                }
                else {
                    tagView.setText(city.tags.get(k));
                }
                holder.tagsLayout.addView(tagView);
            }

            // At most four images are shown; a city with two images hides slots 2 and 3 and their
            // partners.
            int imageCount = city.images.size();
            for (int k = 0; k < 4; ++k) {
                if (k >= imageCount) {
                    holder.images[k].setVisibility(View.GONE);
                    holder.images[k + 4].setVisibility(View.GONE);
                    // A hidden slot drops its key, so the next city bound here shows it again.
                    holder.images[k].setTag(null);
                }
                else {
                    String imageURL = city.images.get(k);
                    // The tag key is the URL with position*4 and then k concatenated as text; for
                    // example, row 2, slot 1 gives URL + "8" + "1". A matching key skips calling
                    // setImageURI again when the same row is rebound.
                    if (holder.images[k].getTag() == null || !holder.images[k].getTag().equals(imageURL + position * 4 + k)) {
                        holder.images[k].setVisibility(View.VISIBLE);
                        holder.images[k + 4].setVisibility(View.VISIBLE);
                        Uri picUri = Uri.parse(imageURL);
                        holder.images[k].setImageURI(picUri);

                        holder.images[k].setTag(imageURL + position * 4 + k);
                    }
                }
            }

            // Shows the day range from city.minDays and city.maxDays through the day_num format.
            holder.daysView.setText(owner.getString(R.string.day_num, city.minDays, city.maxDays));

            // 周边城市
            if (city.nearBys != null && city.nearBys.size() != 0) {
                // Joins the nearby city names with commas; for example, A, B and C become "A,B,C".
                String nearBys = "";
                for (int i = 0; i < city.nearBys.size() - 1; i++) {
                    nearBys = nearBys + city.nearBys.get(i) + ",";
                }
                nearBys = nearBys + city.nearBys.get(city.nearBys.size() - 1);
                // The nearby line shows only when Utility.isValidString accepts the joined text.
                if (Utility.isValidString(nearBys)) {
                    holder.nearbyView.setVisibility(View.VISIBLE);
                    holder.nearbyView.setText(owner.getString(R.string.nearby_cities, nearBys));
                }
                else {
                    holder.nearbyView.setVisibility(View.GONE);
                }
            }
            else { // 没有信息
                holder.nearbyView.setVisibility(View.GONE);
            }

            // 选中样式
            if (city.isChoosed) {
                holder.checkLayout.setVisibility(View.VISIBLE);
                holder.checkIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.checkLayout.setVisibility(View.GONE);
                holder.checkIcon.setVisibility(View.GONE);
            }

            // 分割线
            if (position == getCount() - 1) {
                // The last city row has no divider below it.
                holder.divider.setVisibility(View.GONE);
            }
            else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * 界面元素缓存
     */
    public static class ViewHolder {
        /**
         * Holds one row's views so recycled rows avoid repeated findViewById calls.
         */
        final DestinationCityListActivity owner;

        public ViewHolder(DestinationCityListActivity owner) {
            this.owner = owner;
        }

        public TextView nameView;
        public FlowLayout tagsLayout;
        public RelativeLayout imageContainer;
        public LinearLayout infoLayout;
        public TextView nearbyView;
        public RelativeLayout thumbnailColumn;
        public TextView daysView;
        public RelativeLayout checkLayout;
        public ImageView checkIcon;
        public SimpleDraweeView[] images;
        public View divider;
    }

    /**
     * Removes this activity from the application's list before the normal back handling finishes
     * it.
     */
    @Override
    public void onBackPressed() {
        ((ThailandApplication) getApplication()).removeActivity(this);
        super.onBackPressed();
    }

}
