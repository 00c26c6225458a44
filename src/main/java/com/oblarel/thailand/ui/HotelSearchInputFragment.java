/*
 * Shows live search suggestions (hotel names and points of interest) for a region and hands the
 * picked item to a listener. A query from search, or the tag name given at creation, goes to
 * NetOptionsManager as event type 1. The reply comes back through eventListener and is wrapped in
 * a Message. handler then either fills the list through showMatches or shows a network-failure
 * toast. A ResultOnClickListener set by the host supplies the current query text and receives item
 * picks and clicks on the root layout. The activity field, set in onAttach and cleared in
 * onDetach, gates whether a reply is delivered at all.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.hotelsearch.KeyWordItem;
import com.oblarel.thailand.data.hotelsearch.NetSeachInputMatch;
import com.oblarel.thailand.data.hotelsearch.NetSearchItem;
import com.oblarel.thailand.data.hotelsearch.TagItem;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.Utility;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class HotelSearchInputFragment extends Fragment {
    private static final String TAG = Logger.makeLogTag("HotelSearchInputFragment");
    private static final String KEY_REGION_ID = "region_id";
    private static final String KEY_TAG = "tag";
    /**
     * Region sent with every search request; it is read from the arguments in onCreate.
     */
    private int regionId;
    ResultAdapter adapter;
    private NetOptionsManager optionsManager;
    /**
     * Non-null only between onAttach and onDetach, and used as the "still attached" check before
     * any reply is delivered.
     */
    BaseFragmentActivity activity;
    ResultOnClickListener resultClickListener;
    private TagItem tag;
    private ListView listView;
    private RelativeLayout rootLayout;

    /**
     * Converts a network reply into a Message for handler. arg1 holds the event type, or -1 on a
     * failed request; arg2 holds 1 for a parsed HTTP 200 reply and 0 otherwise; obj holds the
     * parsed NetSeachInputMatch.
     */
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int eventType) {
        }

        @Override
        public void onReturnValues(String response, int eventType, int code) {
            // Replies arriving after onDetach are dropped here, so neither the parse nor the toast
            // happens.
            if (activity == null) {
                return;
            }
            Message msg = new Message();
            msg.arg1 = eventType;
            switch (eventType) {
                case 1:
                    if (code == HttpURLConnection.HTTP_OK) {
                        msg.arg2 = 1;
                        msg.obj = BeanFactory.parseNetSearchInputMatch(response);
                    } else {
                        msg.arg2 = 0;
                    }
                    break;
            }
            // code 0 means the request itself failed
            if (code == 0) {
                // Replacing the event type skips the case-1 branch in handleMessage and shows the
                // failure toast instead, so a failed request never touches the list.
                msg.arg1 = -1;
            }
            if (activity != null) {
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onReturnBytes(byte[] response, int eventType, int code) {
        }
    };

    /**
     * Delivers results on the thread that created this Handler, the one constructing the fragment,
     * so showMatches and the toast touch views from there rather than from the reply callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // A non-200 reply (arg2 0) is ignored silently and the previous results stay
                    // on screen.
                    if (msg.arg2 == 1) {
                        NetSeachInputMatch match = (NetSeachInputMatch) msg.obj;
                        showMatches(match);
                    }
                    break;
            }
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.fail_network);
            }
        }
    };

    /**
     * regionId and tag travel in the argument bundle; onCreate reads them without a null check, so
     * this factory is the expected way to create the fragment.
     */
    public static HotelSearchInputFragment newInstance(int regionId, TagItem tag) {
        HotelSearchInputFragment fragment = new HotelSearchInputFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_REGION_ID, regionId);
        args.putParcelable(KEY_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May be null; each use checks it first. Without it, showMatches treats the query as present
     * and picks and root clicks are ignored.
     */
    public void setResultOnClickListener(ResultOnClickListener listener) {
        this.resultClickListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseFragmentActivity, otherwise this cast throws during attach.
        this.activity = (BaseFragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        optionsManager = new NetOptionsManager(getActivity());
        regionId = getArguments().getInt(KEY_REGION_ID);
        tag = getArguments().getParcelable(KEY_TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the layout is returned to the fragment manager, which adds it
        // to the container.
        View view = inflater.inflate(R.layout.fragment_search_input_hotel, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root_layout);
        listView = (ListView) view.findViewById(R.id.lv_hotel_search_input_result);
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        // When created with a tag, a search for its nameCn starts as soon as the view exists. Its
        // results still show only if the listener's query is non-empty.
        if (tag != null) {
            requestSearch(tag.nameCn);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every list row is a TagItem, because showMatches fills the adapter only with
                // TagItem subtypes.
                TagItem searchItem = (TagItem) adapter.getItem(position);
                onTagSelected(searchItem);
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultClickListener != null) {
                    resultClickListener.onSearchBoxClicked();
                }
            }
        });

        // Uses the attached activity as the context, so the view must be created after onAttach.
        gestureDetector = new GestureDetectorCompat(activity,gestureListener);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the ListView still handle the touch, so scrolling and item
                // clicks keep working while gestures are watched.
                return false;
            }
        });
        return view;
    }

    GestureDetectorCompat gestureDetector;
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll over the results closes the soft keyboard.
            Utility.hideKeyboard(getActivity());
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    /**
     * An empty or null query skips the network and clears the list through showMatches(null).
     */
    public void search(String query) {
        if (TextUtils.isEmpty(query)) {
            showMatches(null);
        } else {
            requestSearch(query);
        }
    }

    private void requestSearch(String query) {
        // Event type 1 is the only type the listener and handler act on, so the two must stay in
        // step with this call.
        optionsManager.requestHotelSearchInput(regionId, query, eventListener, 1);
    }

    /**
     * Rebuilds the list from a reply. Hotel-name matches come first, then points of interest. For
     * example, 2 hotel_names and 3 poi_list entries give 5 rows with the hotels on top.
     */
    private void showMatches(NetSeachInputMatch match) {
        List<TagItem> items = new ArrayList<TagItem>();
        boolean isHotelKeywordNull = false;
        // Checks the listener's live query rather than the query that was sent. A reply arriving
        // after the box was cleared is therefore discarded and the list is emptied.
        if (resultClickListener != null && TextUtils.isEmpty(resultClickListener.getQuery())) {
            isHotelKeywordNull = true;
        }

        // matches are only listed while a query is present
        if (match != null && !isHotelKeywordNull) {
            List<KeyWordItem> keyWordItems = match.hotel_names;
            if (keyWordItems != null && keyWordItems.size() > 0) {
                items.addAll(keyWordItems);
            }
            List<NetSearchItem> netSearchItems = match.poi_list;
            if (netSearchItems != null && netSearchItems.size() > 0) {
                items.addAll(netSearchItems);
            }
        }
        // The old list is replaced, not merged, so each reply shows only its own results.
        adapter.items = items;
        // The list is only ever made visible here, never hidden. An empty result leaves it visible
        // with no rows.
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    class ResultAdapter extends BaseAdapter {
        public List<TagItem> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row identity comes only from position through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotel_search_input_result, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_hotel_search_input_result_name);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_item_hotel_search_input_result_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TagItem item = items.get(position);
            holder.nameView.setText(item.nameCn);
            // Type 1 rows are labelled as hotel names and type 2 as scenic spots; other types get
            // no label set here.
            if (item.type == 1) {
                holder.typeView.setText(getString(R.string.hotel_section_hotel_name));
            } else if (item.type == 2) {
                holder.typeView.setText(getString(R.string.hotel_filter_scenic));
            }
            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView typeView;
    }

    /**
     * Host hooks: onTagClicked receives a picked row, onSearchBoxClicked fires on a click on the
     * root layout, and getQuery supplies the current query text that showMatches checks.
     */
    public interface ResultOnClickListener {
        public void onTagClicked(TagItem item);

        public void onSearchBoxClicked();

        public String getQuery();
    }

    private void onTagSelected(TagItem item) {
        // Forwards the pick only when both the item and the listener exist.
        if (item != null){
            if( resultClickListener != null){
                resultClickListener.onTagClicked(item);
            }
        }
    }
}
