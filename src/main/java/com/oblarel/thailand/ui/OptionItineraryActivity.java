/*
 * Shows the routes of one option received through the launching intent as a list under a header
 * whose label and icon depend on the option type. The routes are read from the database by a
 * background task, and each row's thumbnails are loaded asynchronously and routed back to their
 * image view by an integer tag. onResume refreshes the current plan, the current route id and the
 * paid-access flag. The adapter and the row click handler share these to mark the row in use and
 * to pick which screen a tap opens. Tapping a thumbnail opens a gallery at that photo.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.ThailandApplication;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.Options;
import com.oblarel.thailand.data.Route;
import com.oblarel.thailand.database.VacationDatabase;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.http.ImageStorage.LoadImageCallback;
import com.oblarel.thailand.ui.customview.FlowLayout;
import com.oblarel.thailand.util.PrefUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * The activity is handed to its static task and adapter, which read its fields directly, so those
 * fields stay package-visible rather than private.
 */
public class OptionItineraryActivity extends BaseActivity {

    private TextView titleView;
    private ImageButton backButton;

    ListView listView;
    Options options;
    VacationDatabase database;
    LinearLayout loadingView;
    /**
     * Its route list is null until OptionsTask finishes, and getCount reports zero rows until
     * then.
     */
    LineAdapter routeAdapter;
    /**
     * Created in initViews and released in onDestroy; getView and the callback below use it in
     * between.
     */
    ImageStorage imageStorage;

    Activity activity;
    private CurrentItineraryCenter itineraryCenter;
    /**
     * Refreshed in onResume; it is compared by planId against options.id to decide whether a row
     * is the one in use.
     */
    ItineraryPlan currentPlan;
    /**
     * Read back from preferences in onResume; the click handler stores each tapped route id there.
     */
    long currentRouteId;
    /**
     * Defaults to -1 when the intent lacks the extra, and it is forwarded to the next screen only
     * when positive.
     */
    long itineraryPlanId;

    /**
     * When true, no row is marked as in use and every tap goes to the city recommendation screen.
     */
    boolean hasPaidAccess;

    /**
     * Read once in initViews; the adapter derives the thumbnail size from it.
     */
    int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_option_itinerary);

        Intent intent = getIntent();

        if (intent != null) {
            // The option parcel sent under the "play" key supplies the id, name and type that
            // every later step reads.
            options = intent.getParcelableExtra("play");
            itineraryPlanId = intent.getLongExtra("itinerary_plan_id", -1);
        }

        // initViews must run before bindListeners, because the listeners are attached to views it
        // looks up.
        initViews();

        bindListeners();
    }

    private void initViews() {

        activity = this;

        titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(options.name);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）

        backButton = (ImageButton) findViewById(R.id.btn_back);
        listView = (ListView) findViewById(R.id.listview_option);
        loadingView = (LinearLayout) findViewById(R.id.layout_loading);

        // The header is inflated without a parent, so its root layout params are not applied from
        // a container.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_option_itinerary, null);
        TextView timeView = (TextView) headerView.findViewById(R.id.text_play_days);
        ImageView iconImage = (ImageView) headerView.findViewById(R.id.image_icon);
        // Type 0 and type 1 each get their own day or week label and icon; any other type leaves
        // the header's layout defaults.
        if (options.type == 0) {
            timeView.setText(R.string.option_item_travel_day);
            iconImage.setImageResource(R.drawable.ic_options_icon_chaolian);
        } else if (options.type == 1) {
            timeView.setText(R.string.option_item_travel_week);
            iconImage.setImageResource(R.drawable.ic_options_icon_dulitanxian);
        }
        // Passing false makes the header unselectable, so only route rows reach the item click
        // listener, and row positions are offset by one.
        listView.addHeaderView(headerView, null, false);

        routeAdapter = new LineAdapter(this);
        listView.setAdapter(routeAdapter);

        imageStorage = new ImageStorage(activity);
        imageStorage.setImageSize(36);

        database = VacationDatabase.getInstance(activity);
        // The query runs off the UI thread; the loading view stays visible until onPostExecute
        // swaps in the list.
        new OptionsTask(this).execute(options.id);

        itineraryCenter = CurrentItineraryCenter.getInstance(activity);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The routes come from the adapter's list, so a tap before the task finishes would find no
        // list to read.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 列表有一个头部视图，所以位置需要减一
                Route route = routeAdapter.routes.get(position - 1);

                Intent intent = new Intent();
                // The caller's plan id is attached first so both branches carry it, but the
                // transport branch overwrites it under the same key.
                if (itineraryPlanId > 0) {
                    intent.putExtra("itinerary_plan_id", itineraryPlanId);
                }

                // This must match the test in getView. Otherwise the row shown as in use
                // would open a different screen than the one tapped.
                if (currentPlan != null && currentPlan.planId == options.id &&
                        currentRouteId == route.id && !hasPaidAccess) {
                    // Reached only for the row marked as in use; the transport screen opens in
                    // mode 5 on the current plan's own id.
                    intent.setClass(activity, TransportActivity.class);
                    intent.putExtra("mode", 5);
                    intent.putExtra("itinerary_plan_id", currentPlan.id);
                    startActivity(intent);
                } else {
                    // Any other row opens city recommendations in mode 3 for this route and
                    // option, then records the choice and reports an analytics event.
                    intent.setClass(activity, RecommendCityActivity.class);
                    intent.putExtra("mode", 3);
                    intent.putExtra("route_id", route.id);
                    intent.putExtra("plan_id", options.id);
                    startActivity(intent);

                    // The stored label is the formatted string filled with option name and route
                    // name.
                    PrefUtils.setCurrentOptionItinerary(activity, getString(R.string.key_current_option_itinerary, options.name, route.name));

                    String referenceName = PrefUtils.getCountryName(activity);
                    // The event name uses the same format with the country name in place of the
                    // route name, and the route name is passed as the event label.
                    TCAgent.onEvent(activity, getString(R.string.key_current_option_itinerary, referenceName, options.name), route.name);
                }

                // Runs on both branches; on return, onResume reads this id back so the tapped row
                // shows as in use.
                PrefUtils.setCurrentRouteId(activity, route.id);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All three values are refreshed before notifyDataSetChanged so the redrawn rows use
        // current state when picking their status icons.
        hasPaidAccess = ((ThailandApplication) getApplication()).hasPaidAccess();
        currentPlan = itineraryCenter.getCurrentPlan();
        currentRouteId = PrefUtils.getCurrentRouteId(activity);
        routeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the loader created in initViews once the activity is gone.
        imageStorage.release();
    }

    /**
     * Created while the activity is constructed, so messages are handled on that thread's looper;
     * the callback posts here instead of touching views itself.
     */
    Handler imageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // arg1 marks an image result and arg2 carries the photo tag; for example, tag 11 finds
            // the view tagged with Integer 11. A row scrolled away or reused for another position
            // no longer holds that tag, so the lookup returns null and the bitmap is dropped.
            if (msg.arg1 == imageMessageWhat) {
                ImageView bitmapView = (ImageView) listView.findViewWithTag(msg.arg2);
                if (bitmapView != null) {
                    bitmapView.setImageBitmap((Bitmap) msg.obj);
                }
            }
        }
    };

    LoadImageCallback imageLoadCallback = new LoadImageCallback() {

        // A null bitmap is ignored, so the placeholder set in getView stays; a non-null one is
        // sent to imageHandler with the photo tag that loadImage received.
        @Override
        public void done(Bitmap bitmap, int position) {
            if (bitmap != null) {
                Message msg = new Message();
                msg.arg1 = imageMessageWhat;
                msg.arg2 = position;
                msg.obj = bitmap;
                imageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onChangeProgress(int progress, int position) {

        }
    };

    final private int imageMessageWhat = 11;

    /**
     * Holds the activity and reads its database on the background thread, then fills its adapter
     * on the UI thread.
     */
    static class OptionsTask extends AsyncTask<Long, Void, List<Route>> {

        final OptionItineraryActivity activity;

        OptionsTask(OptionItineraryActivity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Route> doInBackground(Long... params) {
            long optionId = params[0];
            return activity.database.getRoutes(optionId);
        }

        /**
         * Runs on the UI thread, so it can hide the loading view, replace the adapter's list and
         * refresh the rows directly.
         */
        protected void onPostExecute(List<Route> routes) {
            activity.loadingView.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
            activity.routeAdapter.routes = routes;
            activity.routeAdapter.notifyDataSetChanged();
            super.onPostExecute(routes);
        }
    }

    static class LineAdapter extends BaseAdapter {

        /**
         * Replaced wholesale by OptionsTask; photo clicks and row clicks index into it too.
         */
        List<Route> routes;
        final OptionItineraryActivity activity;
        private Bitmap placeholderBitmap;
        /**
         * Zero means not yet measured; the first inflated row computes it once and later rows
         * reuse it.
         */
        private int photoSize = 0;

        public LineAdapter(OptionItineraryActivity activity) {
            this.activity = activity;
            // One decoded bitmap is shared by every thumbnail that has no cached image yet or no
            // URL.
            placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.photo_frame);

        }

        @Override
        public int getCount() {
            return routes != null ? routes.size() : 0;
        }

        /**
         * Both item accessors return fixed values; click handling reads routes by position
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Photo views carry their tag twice: plain for findViewWithTag in the handler, keyed here
         * for the click listener.
         */
        public final int photoTagKey = R.id.photo_tag_id; // 用来告诉OnClickListener该点击的是哪儿个图像

        private ViewHolder holder;

        /**
         * New rows are inflated, wired and sized once, then reused rows come back through the tag
         * with the same holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(activity.activity)
                        .inflate(R.layout.item_route_list, null);

                holder = new ViewHolder(activity);

                holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.tagLayout = (FlowLayout) convertView.findViewById(R.id.layout_tags);
                holder.photoContainer = (LinearLayout) convertView.findViewById(R.id.layout_photo_container);
                holder.costText = (TextView) convertView.findViewById(R.id.text_consume);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.image_cover);

                holder.photoRow = (RelativeLayout) convertView.findViewById(R.id.layout_photo_row_1);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.image_option_status);
                holder.modeIcon = (ImageView) convertView.findViewById(R.id.image_tag);

                holder.photoViews = new ImageView[2 * 4];
                holder.photoViews[0] = (ImageView)convertView.findViewById(R.id.image_photo_0);
                holder.photoViews[1] = (ImageView)convertView.findViewById(R.id.image_photo_1);
                holder.photoViews[2] = (ImageView)convertView.findViewById(R.id.image_photo_2);
                holder.photoViews[3] = (ImageView)convertView.findViewById(R.id.image_photo_3);
                holder.photoViews[4] = (ImageView)convertView.findViewById(R.id.image_photo_4);
                holder.photoViews[5] = (ImageView)convertView.findViewById(R.id.image_photo_5);
                holder.photoViews[6] = (ImageView)convertView.findViewById(R.id.image_photo_6);
                holder.photoViews[7] = (ImageView)convertView.findViewById(R.id.image_photo_7);

                // Only the first four photo views get the click listener and, below, an image.
                for (int i = 0; i < 4; i++) {
                    holder.photoViews[i].setOnClickListener(activity.photoClickListener);
                }

                if (photoSize == 0) {
                    // The row's left margin is counted three times, once per gap between four
                    // photos.
                    int marginLeft = ((LinearLayout.LayoutParams) holder.photoRow.getLayoutParams()).leftMargin * 3;
                    photoSize = activity.screenWidth - convertView.getPaddingLeft() - convertView.getPaddingRight()
                            - marginLeft - holder.photoContainer.getPaddingLeft() - holder.photoContainer.getPaddingRight();
                    // Example: width 1080, row padding 20+20, margins 3×10, container padding
                    // 10+10 gives 990, and integer division by 4 gives 247.
                    photoSize /= 4;
                }

                // Heights are set to three quarters of the width, so 247 gives 185; all eight
                // photo views and the cover are sized.
                for (int i = 0; i < holder.photoViews.length; i++) {
                    holder.photoViews[i].getLayoutParams().height = photoSize * 3 / 4;
                }
                holder.coverImage.getLayoutParams().height = photoSize * 3 / 4;

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Route route = routes.get(position);
            holder.titleText.setText(route.name);

            // Reused rows still hold the previous route's tags, so they are cleared before the new
            // ones are added.
            holder.tagLayout.removeAllViews();

            // Must stay identical to the click handler's test, so the row marked as in use is the
            // one that opens the transport screen.
            if (activity.currentPlan != null && activity.currentPlan.planId == activity.options.id &&
                    activity.currentRouteId == route.id && !activity.hasPaidAccess) {
                holder.statusIcon.setImageResource(R.drawable.ic_my_plan_plan_using);
                holder.modeIcon.setImageResource(R.drawable.ic_mode_select);
            } else {
                holder.statusIcon.setImageResource(R.drawable.ic_my_plan_plan_select);
                holder.modeIcon.setImageResource(R.drawable.ic_mode);
            }

            int totalCount = route.tags.size();
            for (int i = 0; i < totalCount; i++) {

                TextView tagText = (TextView)LayoutInflater.from(activity.activity).inflate(R.layout.textview_tag, null);

                // Every tag but the last gets the separator; for tags a, b, c the views read "a、",
                // "b、", "c".
                if (i != totalCount - 1) {
                    tagText.setText(route.tags.get(i) + "、");
                } else {
                    tagText.setText(route.tags.get(i));
                }

                holder.tagLayout.addView(tagText);
            }


            // Each photo's tag is position × 4 + index; row 2, photo 3 gets 11, which both the
            // handler and the click listener decode.
            for (int i = 0; i < 4; i++) {
                holder.photoViews[i].setTag(position * 4 + i);
                holder.photoViews[i].setTag(photoTagKey, position * 4 + i);
                // The route must hold at least four entries here. A null or empty entry shows the
                // placeholder.
                String imageUrl = route.thumbs.get(i);
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    // A cached bitmap is shown at once; otherwise the placeholder shows, and a
                    // load is started only if one for that URL is not already running.
                    if (activity.imageStorage.isCached(imageUrl)) {
                        holder.photoViews[i].setImageBitmap(activity.imageStorage.getBitmap(imageUrl));
                    } else {
                        holder.photoViews[i].setImageBitmap(placeholderBitmap);
                        if (!activity.imageStorage.isLoading(imageUrl)) {
                            // 如果该图片没有加载则加载该图片
                            activity.imageStorage.loadImage(imageUrl, activity.imageLoadCallback, position * 4 + i);
                        }
                    }
                } else {
                    holder.photoViews[i].setImageBitmap(placeholderBitmap);
                }
            }

            // 如果是一次性玩法，则显示人均
            if (activity.options.type == 0) {
                holder.costText.setVisibility(View.VISIBLE);
                holder.costText.setText(activity.getString(R.string.consume, route.cost));
            }

            return convertView;
        }
    }

    /**
     * Holds a row's looked-up child views so reused rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView titleText;
        public RelativeLayout itemLayout;
        public FlowLayout tagLayout;
        public LinearLayout photoContainer;
        public TextView costText;
        public ImageView[] photoViews;
        public ImageView coverImage;
        public RelativeLayout photoRow;
        public ImageView statusIcon;
        public ImageView modeIcon;
        final OptionItineraryActivity activity;

        public ViewHolder(OptionItineraryActivity activity) {
            this.activity = activity;
        }
    }

    View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The keyed tag set in getView is decoded: for tag 11, 11 / 4 selects route 2 and 11 %
            // 4 opens its photo 3.
            int tag = (Integer) v.getTag(routeAdapter.photoTagKey);
            Route route = routeAdapter.routes.get(tag / 4);
            Intent intent = new Intent();
            intent.setClass(activity, PhotoWallGalleryModeActivity.class);
            intent.putExtra("type", 1);
            // The gallery receives the route's full image URL list, with the tapped photo's index
            // as the starting location.
            intent.putExtra("images_url", route.imageUrls);
            intent.putExtra("to_location", tag % 4);
            intent.putExtra("title", route.name);
            startActivity(intent);
        }
    };

}
