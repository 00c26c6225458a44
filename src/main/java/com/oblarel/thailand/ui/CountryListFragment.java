/*
 * Shows a list of countries fetched from a server and opens the chosen one, first downloading its
 * data package when needed. The country request goes out with the device's position when one is
 * known. The HTTP callback, the image loader and a location fallback timer all post Messages to
 * one Handler, which updates the list on the main thread. When the request fails, the Handler
 * shows the list last saved in preferences instead. onCreate must run before onCreateView, because
 * the view code uses the activity, screen width and helpers that onCreate sets up.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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
import com.oblarel.thailand.ThailandApplication;
import com.oblarel.thailand.data.NetCountry;
import com.oblarel.thailand.download.DownloadTask;
import com.oblarel.thailand.download.DownloadTaskListener;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.location.LocationCenter;
import com.oblarel.thailand.util.PathUtility;
import com.oblarel.thailand.util.PrefUtils;
import com.oblarel.thailand.util.ThailandUtility;
import com.oblarel.thailand.util.Utility;
import com.tendcloud.tenddata.TCAgent;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CountryListFragment extends Fragment {
    ListView listView;
    private ImageButton backButton;
    /**
     * Holds the rows currently shown; its items list is replaced as a whole by each successful
     * network load or cache read.
     */
    CountryListFragment.CountryAdapter adapter;
    Activity activity;
    NetOptionsManager optionsManager;
    HttpTask.EventListener eventListener;
    ImageStorage imageStorage;
    LocationCenter locationCenter;
    /**
     * Every UI update goes through here; arg1 picks the case: -1 no response, 10 country list
     * result, 11 row image ready, 4 location wait timed out.
     */
    Handler handler;
    ImageStorage.LoadImageCallback imageCallback;
    /**
     * Set only when no location was known at fetch time; cancelled when a usable location
     * broadcast arrives or the fragment is destroyed.
     */
    Timer locationTimer;
    ProgressDialog progressDialog;
    NetCountry selectedCountry;
    /**
     * Once true, the list came from the cache, so a click skips the version check and downloads
     * only when the country's data is absent.
     */
    boolean loadFailed;
    LinearLayout loadingView;
    DownloadTask downloadTask;
    DownloadTaskListener downloadListener;
    /**
     * Copied from getBackMode() in onCreateView; 1 means the host is a CountryListActivity.
     */
    int currentMode;
    /**
     * Images are 60 percent of this width tall, e.g. 1080 px wide gives 648 px.
     */
    int screenWidth;
    private ImageView footerImage;
    private final int initialMode = 4;
    private BroadcastReceiver locationReceiver;

    public CountryListFragment() {
        this.eventListener = new HttpTask.EventListener() {
            public void onStart(int requestId) {
            }

            // Turns a response into a Message for the handler: arg1 is the request id, or -1 when
            // responseCode is 0; for request 10, arg2 is 1 with the parsed list in obj on HTTP
            // 200, otherwise 0.
            public void onReturnValues(String content, int requestId, int responseCode) {
                Message message = new Message();
                message.arg1 = requestId;
                if(responseCode == 0) {
                    message.arg1 = -1;
                } else if(requestId == 10) {
                    if(responseCode == 200) {
                        message.arg2 = 1;
                        message.obj = BeanFactory.parseCountryList(content);
                        // The raw body is stored so showCachedCountries() can parse the same text
                        // later when the network fails.
                        PrefUtils.saveCountryList(CountryListFragment.this.activity, content);
                    } else {
                        message.arg2 = 0;
                    }
                }

                CountryListFragment.this.handler.sendMessage(message);
            }

            public void onReturnBytes(byte[] bytes, int requestId, int responseCode) {
            }
        };
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                // No response at all: hide the spinner, mark the load as failed and fall back to
                // the cached list.
                if(message.arg1 == -1) {
                    CountryListFragment.this.loadingView.setVisibility(View.GONE);
                    CountryListFragment.this.loadFailed = true;
                    CountryListFragment.this.showCachedCountries();
                } else if(message.arg1 == 11) {
                    // Each row image is tagged with its position in getView; when that row has
                    // scrolled away or been reused for another position, no view matches and the
                    // bitmap is dropped.
                    ImageView imageView = (ImageView)CountryListFragment.this.listView.
                            findViewWithTag(Integer.valueOf(message.arg2));
                    if(imageView != null) {
                        imageView.setImageBitmap((Bitmap)message.obj);
                    }
                } else if(message.arg1 == 10) {
                    CountryListFragment.this.loadingView.setVisibility(View.GONE);
                    if(message.arg2 == 1) {
                        CountryListFragment.this.listView.setVisibility(View.VISIBLE);
                        CountryListFragment.this.adapter.items = (List)message.obj;
                        CountryListFragment.this.adapter.notifyDataSetChanged();
                    } else {
                        CountryListFragment.this.loadFailed = true;
                        CountryListFragment.this.showCachedCountries();
                    }
                } else if(message.arg1 == 4) {
                    CountryListFragment.this.locationCenter.stopLocating();
                    CountryListFragment.this.optionsManager.requestCountryList(0.0D, 0.0D,
                            CountryListFragment.this.eventListener, 10);
                }

            }
        };
        this.imageCallback = new ImageStorage.LoadImageCallback() {
            public void done(Bitmap bitmap, int requestId) {
                if(bitmap != null) {
                    Message message = new Message();
                    message.arg1 = 11;
                    message.arg2 = requestId;
                    message.obj = bitmap;
                    CountryListFragment.this.handler.sendMessage(message);
                }

            }

            public void onChangeProgress(int progress, int total) {
            }
        };
        this.locationReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Acts only when LocationCenter already holds a location; -2000 marks a missing
                // extra.
                if(CountryListFragment.this.locationCenter.getLocation() != null) {
                    CountryListFragment.this.locationCenter.stopLocating();
                    int latitude = intent.getIntExtra("Latitude", -2000);
                    int longitude = intent.getIntExtra("Longitude", -2000);
                    if(latitude != -2000 && longitude != -2000) {
                        // Cancelling here stops the 10-second fallback from sending a second
                        // request with 0,0.
                        if(CountryListFragment.this.locationTimer != null) {
                            CountryListFragment.this.locationTimer.cancel();
                            CountryListFragment.this.locationTimer = null;
                        }

                        // The extras are treated as degrees times a million and truncated toward
                        // zero to whole degrees: 13756000 becomes 13, and -100500000 becomes -100.
                        latitude = (int)(latitude / 1000000.0D);
                        longitude = (int)(longitude / 1000000.0D);
                        CountryListFragment.this.optionsManager.requestCountryList(latitude,
                                longitude, CountryListFragment.this.eventListener, 10);
                    }

                    // Locating is stopped even when the extras were missing and no request was
                    // sent.
                    CountryListFragment.this.locationCenter.stopLocating();
                }
            }
        };
        this.downloadListener = new DownloadTaskListener() {
            public void onProgress(DownloadTask task) {
                // The progress is cast to int to match the dialog's 0–100 scale.
                CountryListFragment.this.progressDialog.setProgress((int)task.getProgress());
            }

            // Ends as the no-download path does: save the country, then open OblaRelActivity with it
            // as "key_country".
            public void onComplete(DownloadTask task) {
                ThailandUtility.saveCountryData(CountryListFragment.this.selectedCountry, CountryListFragment.this.activity);
                CountryListFragment.this.progressDialog.dismiss();
                PrefUtils.saveCountry(CountryListFragment.this.activity, CountryListFragment.this.selectedCountry);
                Intent intent = new Intent();
                intent.setClass(CountryListFragment.this.activity, OblaRelActivity.class);
                intent.putExtra("key_country", CountryListFragment.this.selectedCountry);
                CountryListFragment.this.startActivity(intent);
            }

            public void onStart() {
                // onStart may come while the dialog is already up, so it is shown only once.
                if(!CountryListFragment.this.progressDialog.isShowing()) {
                    CountryListFragment.this.progressDialog.show();
                }

            }

            // A failed download closes the dialog and shows a toast; the country is not saved and
            // nothing is opened.
            public void onError(int errno) {
                CountryListFragment.this.progressDialog.dismiss();
                Utility.showToast(CountryListFragment.this.activity, R.string.download_failed);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for the fragment's life and is used as the Context by every
        // helper below.
        this.activity = this.getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().
                getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.optionsManager = new NetOptionsManager(this.activity);
        this.imageStorage = new ImageStorage(this.activity);
        this.imageStorage.setCapacity(10);
        // A shared instance built on the application context, so it is not tied to this fragment's
        // activity.
        this.locationCenter = LocationCenter.getInstance(this.activity.getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        // Registered against the activity; the unregister in onDestroy() must stay paired with this.
        this.activity.registerReceiver(this.locationReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the fallback timer too, so a late message 4 cannot request after destroy.
        this.activity.unregisterReceiver(this.locationReceiver);
        if(this.locationTimer != null) {
            this.locationTimer.cancel();
        }
    }

    /**
     * 0 when there are no arguments or no "mode_back" entry. In mode 1 the back button finishes a
     * CountryListActivity; any other mode calls goBack on a OblaRelActivity.
     */
    public int getBackMode() {
        return this.getArguments() != null ?
                this.getArguments().getInt("mode_back",
                        0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country_list, container, false);
        this.backButton = (ImageButton)view.findViewById(R.id.country_back_button);
        this.listView = (ListView)view.findViewById(R.id.country_list);
        this.loadingView = (LinearLayout)view.findViewById(R.id.loading);
        View footerView = LayoutInflater.from(this.activity).
                inflate(R.layout.view_list_footer, null);
        this.footerImage = (ImageView)footerView.findViewById(R.id.list_footer_photo);
        this.footerImage.getLayoutParams().height = (int)(this.screenWidth * 0.6D);
        // Passing false makes the footer unselectable, so item clicks never reach it and click
        // positions always index into adapter items.
        this.listView.addFooterView(footerView, null, false);
        // The adapter reads screenWidth in its constructor, so onCreate must already have set it.
        this.adapter = new CountryListFragment.CountryAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.bindListeners();
        this.fetchCountries();
        this.createProgressDialog();
        this.currentMode = this.getBackMode();
        if(this.currentMode == 1) {
            // Mode 1 swaps in the back icon; other modes keep the layout's own image.
            this.backButton.setImageResource(R.drawable.btn_back_normal);
        }

        return view;
    }

    /**
     * With a known location the list is requested at once. Otherwise locating starts, and the
     * first of two events sends the request: a location broadcast handled by locationReceiver, or
     * message 4 from the timer after 10 seconds.
     */
    public void fetchCountries() {
        Location location = this.locationCenter.getLocation();
        if(location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            this.optionsManager.requestCountryList(latitude, longitude, this.eventListener, 10);
        } else {
            this.locationTimer = new Timer();
            this.locationTimer.schedule(new TimerTask() {
                // TimerTask runs on the timer's own thread, so it only posts to the handler
                // instead of touching views.
                public void run() {
                    Message message = new Message();
                    message.arg1 = 4;
                    CountryListFragment.this.handler.sendMessage(message);
                }
            }, 10000L);
            this.locationCenter.startLocating();
        }

    }

    private void bindListeners() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // getItem returns null, so the country is read straight from adapter.items by
                // position.
                CountryListFragment.this.selectedCountry = (NetCountry)
                        CountryListFragment.this.adapter.items.get(position);
                // equals is called on the stored version, so a null return here would throw.
                String savedVersion = PrefUtils.
                        getDataVersion(CountryListFragment.this.activity, CountryListFragment.this.selectedCountry.subtitle);
                Boolean pathExists = PathUtility.hasCountryData(CountryListFragment.this.selectedCountry.subtitle);
                // Download when the stored data is outdated (and the list came from the network) or missing
                if(!savedVersion.equals(CountryListFragment.this.selectedCountry.version)
                        && !CountryListFragment.this.loadFailed || !pathExists.booleanValue()) {
                    try {
                        CountryListFragment.this.downloadTask = new DownloadTask(CountryListFragment.this.activity,
                                CountryListFragment.this.selectedCountry.dataUrl, CountryListFragment.this.downloadListener);
                        CountryListFragment.this.downloadTask.execute(new Void[0]);
                    } catch (MalformedURLException e) {
                        CountryListFragment.this.progressDialog.dismiss();
                    }
                } else {
                    // Up to date: saved and opened in the same way as after a finished download.
                    PrefUtils.saveCountry(CountryListFragment.this.activity, CountryListFragment.this.selectedCountry);
                    Intent intent = new Intent();
                    intent.setClass(CountryListFragment.this.activity, OblaRelActivity.class);
                    intent.putExtra("key_country", CountryListFragment.this.selectedCountry);
                    CountryListFragment.this.startActivity(intent);
                }

                // In mode 1 the host activity is added to the application's activity list,
                // whichever branch ran.
                if(CountryListFragment.this.currentMode == 1) {
                    ((ThailandApplication)CountryListFragment.this.activity.getApplication()).
                            getActivities().add(CountryListFragment.this.getActivity());
                }

                // Logs an analytics event labelled with the chosen country's name.
                TCAgent.onEvent(CountryListFragment.this.activity, CountryListFragment.this.getString(R.string.country_list_selection), CountryListFragment.this.selectedCountry.name);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each cast assumes the host type for its mode; hosting this fragment in another
                // activity throws ClassCastException here.
                if(CountryListFragment.this.currentMode == 1) {
                    CountryListActivity activity = (CountryListActivity)CountryListFragment.this.getActivity();
                    activity.finish();
                } else {
                    OblaRelActivity mainActivity = (OblaRelActivity)CountryListFragment.this.getActivity();
                    mainActivity.goBack();
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the image store together with the views that showed its bitmaps.
        this.imageStorage.release();
    }

    public void createProgressDialog() {
        this.progressDialog = new ProgressDialog(this.activity, R.style.Dialog);
        // A horizontal bar that shows the download's progress.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle("数据更新中...");
        this.progressDialog.setIndeterminate(false);
        // Cancelling the dialog, for instance with the back key, forwards to the running download,
        // if one was ever created.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMax(100);
        this.progressDialog.setProgress(0);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if(CountryListFragment.this.downloadTask != null) {
                    CountryListFragment.this.downloadTask.onCancelled();
                }

            }
        });
    }

    public void showCachedCountries() {
        String cache = PrefUtils.getCountryList(this.activity);
        // The cached text is the last body received with HTTP 200; with none stored, only a toast
        // is shown and the list stays as it was.
        if(Utility.isValidString(cache)) {
            List countries = BeanFactory.parseCountryList(cache);
            this.listView.setVisibility(View.VISIBLE);
            this.adapter.items = countries;
            this.adapter.notifyDataSetChanged();
        } else {
            Utility.showToast(this.activity, R.string.no_available_networking);
        }

    }

    /**
     * Reads the hour before the first colon: hours 6 to 17 give 2, any other hour 1; e.g. "07:30"
     * gives 2 and "18:00" gives 1. Text without a number before the colon throws
     * NumberFormatException.
     */
    public int getTimeSlot(String time) {
        int hour = Integer.parseInt(time.split(":")[0]);
        return hour > 5 && hour < 18 ? 2 : 1;
    }

    /**
     * Binds NetCountry rows; the holder field is overwritten on each getView call and is only
     * meaningful during that call.
     */
    class CountryAdapter extends BaseAdapter {
        final CountryListFragment owner;
        private CountryListFragment.ViewHolder holder;
        List items;
        private int imageHeight = 0;

        public CountryAdapter(CountryListFragment owner) {
            this.owner = owner;
            this.imageHeight = (int)(owner.screenWidth * 0.6D);
        }

        public int getCount() {
            // items stays null until the first load, so the list starts with zero rows.
            return this.items != null ? this.items.size() : 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(this.owner.activity).
                        inflate(R.layout.list_item_country, parent, false);
                this.holder = new CountryListFragment.ViewHolder(this.owner);
                this.holder.nameView = ((TextView)convertView.findViewById(R.id.country_name));
                this.holder.subtitleView = ((TextView)convertView.findViewById(R.id.country_subttile));
                this.holder.descView = ((TextView)convertView.findViewById(R.id.country_subttile_right));
                this.holder.countView = ((TextView)convertView.findViewById(R.id.country_notes));
                this.holder.extraView = (TextView)convertView.findViewById(R.id.text_flowtips);
                this.holder.extraLayout = (RelativeLayout)convertView.findViewById(R.id.listitem_country_layoutflowtips);
                this.holder.imageView = ((ImageView)convertView.findViewById(R.id.country_image));
                this.holder.secondImageView = (ImageView)convertView.findViewById(R.id.country_image_second);
                this.holder.arrowView = (ImageView)convertView.findViewById(R.id.country_timezone_arrow);
                // Both images are sized once, when the row is first inflated; recycled rows keep
                // that height.
                this.holder.imageView.getLayoutParams().height = this.imageHeight;
                this.holder.secondImageView.getLayoutParams().height = this.imageHeight;
                convertView.setTag(this.holder);
            } else {
                this.holder = (CountryListFragment.ViewHolder)convertView.getTag();
            }

            // The position tag lets the handler find this row when its image arrives; a recycled
            // row gets the new position, so a late bitmap for the old one finds no match.
            this.holder.imageView.setTag(Integer.valueOf(position));
            NetCountry country = (NetCountry)this.items.get(position);
            this.holder.nameView.setText(country.name);
            this.holder.subtitleView.setText(country.subtitle);
            if(Utility.isValidString(country.flowTips)) {
                this.holder.extraView.setText(country.flowTips);
                this.holder.extraLayout.setVisibility(View.VISIBLE);
            } else {
                this.holder.extraLayout.setVisibility(View.GONE);
            }

            // Formats the tips count into a string resource.
            this.holder.countView.setText(this.owner.getString(R.string.country_list_tips_num, new Object[]{
                    String.valueOf(country.tipsCount)}));
            this.holder.descView.setText(country.localTime);
            if(Utility.isValidString(country.imageUrl)) {
                // The default picture stands until this country's own image is at hand.
                this.holder.imageView.setImageResource(R.drawable.bg_default_country_item);
                // A cached bitmap is shown at once; otherwise a load starts unless one is already
                // running for this URL, with the position as request id, which returns as arg2 of
                // message 11.
                if(this.owner.imageStorage.isCached(country.imageUrl)) {
                    this.holder.imageView.setImageBitmap(this.owner.imageStorage.getBitmap(country.imageUrl));
                } else if(!this.owner.imageStorage.isLoading(country.imageUrl)) {
                    this.owner.imageStorage.loadImage(country.imageUrl,
                            this.owner.imageCallback, position);
                }
            } else {
                this.holder.imageView.setImageResource(R.drawable.bg_default_country_item);
            }

            // Slot 1 gets the down arrow, slot 2 the up arrow.
            if(this.owner.getTimeSlot(country.localTime) == 1) {
                this.holder.arrowView.setImageResource(R.drawable.bg_country_item_timezone_down);
            } else {
                this.holder.arrowView.setImageResource(R.drawable.bg_country_item_timezone_up);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's child views; it is stored as the row's tag so findViewById runs only when
     * the row is inflated.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView subtitleView;
        public TextView descView;
        public TextView extraView;
        public RelativeLayout extraLayout;
        public TextView countView;
        public ImageView imageView;
        public ImageView secondImageView;
        final CountryListFragment owner;
        public ImageView arrowView;

        public ViewHolder(CountryListFragment owner) {
            this.owner = owner;
        }
    }
}
