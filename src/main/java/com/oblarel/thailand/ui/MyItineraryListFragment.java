/*
 * Shows the user's itinerary plans in a pull-to-refresh list, loaded from CurrentItineraryCenter
 * on each resume and merged with the server's plans on refresh. Tapping a local plan opens it at
 * once; a remote plan is first downloaded, saved and then opened, and a long press offers delete
 * or the settings screen. Every network and image result is packed into a Message by httpListener
 * or imageCallback and applied on handler, which dispatches on arg1 (-1 error, 2 cover image, 3
 * plan list, above 10000 download, above 10 delete) with arg2 1 marking success. After onResume,
 * itineraryPlans and adapter.plans are one list, so edits through either show in the rows.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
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
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.NetUserItinerary;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.customview.OblaRelAlertDialog;
import com.oblarel.thailand.ui.customview.DropDownListView;
import com.oblarel.thailand.util.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MyItineraryListFragment extends Fragment {

    private ImageButton menuButton;
    private ImageButton homeButton;
    DropDownListView listView;
    ItineraryPlanAdapter adapter;
    LinearLayout loadingView;

    UserCenter userCenter;
    CurrentItineraryCenter currentItineraryCenter;
    NetOptionsManager netOptionsManager;
    int screenWidth;
    ImageStorage imageStorage;
    OblaRelActivity activity;

    /**
     * Starts a new OblaRelActivity to return to the home screen.
     */
    View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(activity, OblaRelActivity.class);
            startActivity(intent);
        }
    };

    ItineraryPlan selectedPlan;
    /**
     * Index into adapter.plans of the last long-pressed row, read back in onActivityResult to find
     * which plan the settings screen edited.
     */
    int longClickPosition;

    /**
     * Raw list of ItineraryPlan; onResume, the refresh merge and deletions all work on this same
     * object through adapter.plans.
     */
    List itineraryPlans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an OblaRelActivity, since toggle and switchContent are called on it.
        activity = (OblaRelActivity) getActivity();
        userCenter = UserCenter.getInstance(activity);
        currentItineraryCenter = CurrentItineraryCenter.getInstance(activity);
        netOptionsManager = new NetOptionsManager(activity);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // screenWidth must be set here, before onCreateView builds the adapter, which sizes rows
        // at 60% of it: a 1080 px wide screen gives 648 px images.
        screenWidth = dm.widthPixels;

        imageStorage = new ImageStorage(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_my_itineraryplan_list, container, false);

        menuButton = (ImageButton) v.findViewById(R.id.menu_button);
        homeButton = (ImageButton) v.findViewById(R.id.home_button);
        listView = (DropDownListView) v.findViewById(R.id.list_view);
        // Only pull-to-refresh is on; with load-more off, onLoadMore is left empty.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);

        loadingView = (LinearLayout) v.findViewById(R.id.loading_view);
        adapter = new ItineraryPlanAdapter(this);
        listView.setAdapter(adapter);

        bindListeners();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so plans changed by other screens appear when the user comes
        // back.
        itineraryPlans = currentItineraryCenter.getItineraryPlans();
        adapter.plans = itineraryPlans;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        imageStorage.release();
    }

    /**
     * Only triggers when the list has no plans left; a new DestinationListFragment is then handed
     * to activity.switchContent, so callers run this after every removal or reload.
     */
    private void showDestinationListIfEmpty() {
        if (adapter.getCount() == 0) {
            DestinationListFragment fragment = new DestinationListFragment();
            activity.switchContent(fragment);
        }
    }

    private void bindListeners() {
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((OblaRelActivity) getActivity()).toggle();
            }
        });
        homeButton.setOnClickListener(homeClickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull header, shown while a refresh runs, holds no plan.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                // Subtracting 1 skips the header row: list position 1, the first plan row, maps to
                // plans index 0.
                selectedPlan = (ItineraryPlan) adapter.plans.get(position - 1);
                if (selectedPlan.isLocal) {
                    // 本地一方的
                    openItinerary(selectedPlan.id, selectedPlan.isLocal);
                } else {
                    // The loading overlay stays until handler gets the download result or a
                    // connection error.
                    loadingView.setVisibility(View.VISIBLE);
                    // The plan id is folded into the request id so handler can recover it: plan id
                    // 5 gives 10005, and 10005 - 10000 gives 5 back.
                    netOptionsManager.requestItinerary(selectedPlan.planNetId, (int) (10000 + selectedPlan.id), httpListener);
                }
            }
        });

        listView.setXListViewListener(listViewListener);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < listView.getHeaderViewsCount()) {
                    return true;
                }
                // Stored for onActivityResult, which has no other way to know which row was
                // edited.
                longClickPosition = position - 1;
                final ItineraryPlan plan = (ItineraryPlan) adapter.plans.get(position - 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(R.array.edit_types, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of edit_types asks to delete, item 1 opens the settings screen.
                        if (which == 0) {
                            showDeleteDialog(plan);
                            dialog.dismiss();
                        } else if (which == 1) {
                            Intent intent = new Intent();
                            intent.setClass(activity, ItinerarySettingActivity.class);
                            intent.putExtra("plan_id", plan.id);
                            // Started from the fragment so the result comes back to this
                            // fragment's onActivityResult, which matches request code 11.
                            MyItineraryListFragment.this.startActivityForResult(intent, 11);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    DropDownListView.IXListViewListener listViewListener = new DropDownListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // With getCurrentUser() null nothing is requested, so the refresh indicator is stopped
            // here; otherwise it stays until the id 3 result arrives.
            if (userCenter.getCurrentUser() != null) {
                // Request id 3 is the one httpListener and handler treat as the plan list.
                netOptionsManager.requestItineraryPlans(3, httpListener);
            } else {
                listView.stopRefresh();
            }
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Opens a plan's itinerary screen, taking the Google Play services map screen only when those
     * services report SUCCESS and the API level is at least Honeycomb, and the MapBox screen
     * otherwise.
     */
    public void openItinerary(long planId, boolean isLocal) {
        Intent intent = new Intent();
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.setClass(activity, UserItineraryActivity.class);
        } else {
            intent.setClass(activity, UserItineraryMapBoxActivity.class);
        }
        // CLEAR_TOP drops activities above an existing instance of the target so it is not stacked
        // twice.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("itinerary_plan_id", planId);
        intent.putExtra("is_local", isLocal);
        startActivity(intent);
    }

    public void showDeleteDialog(final ItineraryPlan plan) {
        final OblaRelAlertDialog dialog = new OblaRelAlertDialog(activity);
        dialog.setIcon(0);
        dialog.setTitle(R.string.dialog_title_default);
        dialog.setMessage(getString(R.string.confirm_delete_itinerary));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Plans with a server id are deleted remotely under id 10 + plan.id and dropped
                // locally only on success; plans without one are dropped locally at once.
                if (plan.planNetId > 0) {
                    // The plan id is folded into the request id: plan id 4 gives 14, and on
                    // success handler deletes local plan 14 - 10 = 4.
                    netOptionsManager.deleteItinerary(plan.planNetId, (int) (10 + plan.id), httpListener);
                } else {
                    currentItineraryCenter.deleteItineraryPlan(plan.id);
                }
                // The row goes from the list at once, before any server reply, whichever branch
                // ran.
                adapter.plans.remove(plan);
                adapter.notifyDataSetChanged();
                showDestinationListIfEmpty();
            }
        });
        dialog.show();
    }

    HttpTask.EventListener httpListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int id) {
        }

        @Override
        public void onReturnValues(String result, int id, int statusCode) {
            // Results travel as a Message so the UI work in handler runs on the thread that
            // created the fragment, not in this callback.
            Message msg = new Message();
            msg.arg1 = id;
            if (statusCode == 0) {
                // Status 0 turns any request into -1, which handler shows as a connection error.
                msg.arg1 = -1;
            } else if (id == 3) {
                if (statusCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseItineraryPlans(result);
                } else {
                    msg.arg2 = 0;
                }
            } else if (id > 10000) {
                if (statusCode == 200) {
                    msg.arg2 = 1;
                    // Parsing here also takes the activity, so the downloaded itinerary is handled
                    // with database access before reaching handler.
                    msg.obj = BeanFactory.parseUserItineraryWithDb(result, activity);
                } else {
                    msg.arg2 = 0;
                }
            } else if (id > 10) {
                if (statusCode == 200) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }
            // Ids matching no branch arrive with arg2 0 and obj null.
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] result, int id, int statusCode) {
        }
    };

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.cannot_connect_server);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
            } else if (msg.arg1 == 3) {
                loadingView.setVisibility(View.GONE);
                if (msg.arg2 == 1) {
                    // Unchecked cast; obj holds the list parsed in httpListener for a 200 reply.
                    List<ItineraryPlan> plans = (List<ItineraryPlan>) msg.obj;
                    // Server plans are merged in only when no existing entry has the same planNetId, so a
                    // refresh adds no duplicates; new ones are marked non-local and stored.
                    Iterator<ItineraryPlan> iter = plans.iterator();
                    while (iter.hasNext()) {
                        ItineraryPlan plan = iter.next();
                        boolean hasAdd = false;
                        Iterator<ItineraryPlan> iter1 = itineraryPlans.iterator();
                        while (iter1.hasNext()) {
                            ItineraryPlan plan1 = iter1.next();
                            // Matching is by planNetId alone, so a server plan whose planNetId
                            // equals any entry already listed is skipped.
                            if (plan.planNetId == plan1.planNetId) {
                                hasAdd = true;
                                break;
                            }
                        }
                        if (!hasAdd) {
                            itineraryPlans.add(plan);
                            plan.isLocal = false;
                            currentItineraryCenter.addItineraryPlan(plan);
                        }
                    }

                    // Sorts by planTime, largest first: values 7 and 3 compare as 3 against 7, so the
                    // plan with 7 comes first.
                    Collections.sort(itineraryPlans, new Comparator() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            return compareByPlanTime((ItineraryPlan) object1, (ItineraryPlan) object2);
                        }

                        public int compareByPlanTime(ItineraryPlan plan1, ItineraryPlan plan2) {

                            return Long.compare(plan2.planTime, plan1.planTime);
                        }
                    });
                }
                // Runs even when arg2 is 0, so a failed refresh still redraws and may switch to
                // the destination list if no plans are left.
                adapter.plans = itineraryPlans;
                adapter.notifyDataSetChanged();
                showDestinationListIfEmpty();
                listView.stopRefresh();
            } else if (msg.arg1 > 10000) {
                loadingView.setVisibility(View.GONE);
                if (msg.arg2 == 1) {
                    NetUserItinerary itinerary = (NetUserItinerary) msg.obj;
                    // Undoes the 10000 offset added in the click handler to get the local plan id.
                    long planId = msg.arg1 - 10000;
                    // The plan is updated with true and the itinerary saved under the same id
                    // before opening, so the itinerary screen can read it locally.
                    currentItineraryCenter.updateItineraryPlan(true, planId);
                    currentItineraryCenter.saveItinerary(itinerary, planId);
                    openItinerary(planId, false);
                }
            } else if (msg.arg1 == 2) {
                // The row is found by the position tag set in getView; if that row was scrolled
                // away and reused, no view matches and the bitmap is dropped.
                ImageView imageView = (ImageView) listView.findViewWithTag(msg.arg2);
                if (imageView != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    imageView.setImageBitmap(bitmap);
                }
            } else if (msg.arg1 > 10) {
                if (msg.arg2 == 1) {
                    // Undoes the 10 offset from showDeleteDialog; the local record is removed only
                    // once the server confirmed the delete.
                    currentItineraryCenter.deleteItineraryPlan(msg.arg1 - 10);
                }
            }
        }
    };

    ImageStorage.LoadImageCallback imageCallback = new ImageStorage.LoadImageCallback() {

        @Override
        public void onChangeProgress(int progress, int position) {
        }

        @Override
        public void done(Bitmap bitmap, int position) {
            // Failed loads send nothing, so the placeholder set in getView stays.
            if (bitmap != null) {
                Message msg = new Message();
                msg.arg1 = 2;
                msg.arg2 = position;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled settings screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                // With RESULT_OK the settings screen is expected to return the edited plan under
                // "plan".
                ItineraryPlan plan = data.getParcelableExtra("plan");
                // Only name, coverUrl and planNetId are copied onto the listed plan; its other
                // fields keep their values.
                ItineraryPlan changePlan = (ItineraryPlan) adapter.plans.get(longClickPosition);
                changePlan.name = plan.name;
                changePlan.coverUrl = plan.coverUrl;
                changePlan.planNetId = plan.planNetId;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Static, with an explicit fragment reference used for the activity, image storage and image
     * callback.
     */
    static class ItineraryPlanAdapter extends BaseAdapter {

        final MyItineraryListFragment fragment;
        List plans;
        private ViewHolder holder;
        private int itemHeight = 0;

        public ItineraryPlanAdapter(MyItineraryListFragment fragment) {
            this.fragment = fragment;
            // Fixed at construction, so screenWidth must already be set by onCreate.
            itemHeight = (int) (fragment.screenWidth * 0.6);
        }

        @Override
        public int getCount() {
            // plans stays null until onResume assigns it, so the list shows zero rows until then.
            return plans != null ? plans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are unused; the click handlers look plans up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(fragment.activity).inflate(R.layout.li_my_itineraryplan, parent,
                        false);
                // holder is a field reused across calls, holding whichever row was bound last.
                holder = new ViewHolder(this);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumb_image);
                // Cover and thumbnail are both forced to the computed row height.
                holder.coverImage.getLayoutParams().height = itemHeight;
                holder.thumbImage.getLayoutParams().height = itemHeight;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position tag is how handler finds this image view when a cover finishes loading.
            holder.coverImage.setTag(position);
            ItineraryPlan plan = (ItineraryPlan) plans.get(position);
            holder.titleText.setText(plan.name);
            holder.dateText.setText(plan.cityNames);
            if (Utility.isValidString(plan.coverUrl)) {
                if (fragment.imageStorage.isCached(plan.coverUrl)) {
                    holder.coverImage.setImageBitmap(fragment.imageStorage.getBitmap(plan.coverUrl));
                } else {
                    // When the cover is not ready, the placeholder shows and a load is started
                    // with the row position as its key; the result returns through imageCallback.
                    holder.coverImage.setImageResource(R.drawable.cover_empty);
                    // A load already running for this URL is not started again; its result still
                    // arrives with the position it was started with.
                    if (!fragment.imageStorage.isLoading(plan.coverUrl)) {
                        fragment.imageStorage.loadImage(plan.coverUrl, fragment.imageCallback, position);
                    }
                }
            } else {
                // Plans without a usable cover URL always show the placeholder.
                holder.coverImage.setImageResource(R.drawable.cover_empty);
            }
            return convertView;
        }

        static class ViewHolder {

            final ItineraryPlanAdapter adapter;
            public TextView titleText;
            public TextView dateText;
            public ImageView coverImage;
            public ImageView thumbImage;

            public ViewHolder(ItineraryPlanAdapter adapter) {
                this.adapter = adapter;
            }
        }
    }

}
