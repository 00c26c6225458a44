/*
 * Shows the comments for one place, chosen by the poi_id extra, as a list that fills pageSize
 * comments per request. The first page is requested while the views are set up, and each
 * pull-to-load at the end of the list requests the next one, guarded by the loading flag. Network
 * and avatar callbacks only pack their results into Messages. The handler turns those Messages
 * into view changes: action 1 replaces the adapter's list and action 2 appends to it. Avatars are
 * looked up by user name in imageStorage and pushed into the row whose tag matches the position
 * they were requested for.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetPoiComment;
import com.oblarel.thailand.data.NetPoiComments;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask.EventListener;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.ui.customview.OblaRelRatingBar;
import com.oblarel.thailand.ui.customview.DropDownNoHeaderListView;
import com.oblarel.thailand.util.Utility;

import java.util.List;

public class PoiCommentListActivity extends BaseActivity {

    private TextView titleView;
    private ImageButton backButton;
    /**
     * Number of comments asked for in each request, used for the first page and for every later
     * page.
     */
    private final int pageSize = 20;
    Activity activity;
    long poiId;
    DropDownNoHeaderListView listView;
    /**
     * Taken from the page field of the last successful response and sent back as the third
     * argument of the next-page request; a value of 0 turns pull-to-load off.
     */
    int totalCount;
    NetOptionsManager optionsManager;
    PoiCommentListAdapter adapter;
    ImageStorage imageStorage;
    LinearLayout loadingView;
    /**
     * Blocks overlapping next-page requests; the action-2 and error branches of the handler clear
     * it.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_poi_comment_list);
        // Extras are read before initViews because that method already sends the first request
        // with poiId.
        readIntentExtras();
        initViews();
        bindListeners();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, poiId stays -1 and that value is sent in every request.
            poiId = intent.getLongExtra("poi_id", -1);
        }
    }

    private void initViews() {
        activity = this;
        backButton = (ImageButton)findViewById(R.id.btn_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.comment_list_title));
        listView = (DropDownNoHeaderListView)findViewById(R.id.list);
        // Pull-to-load stays off until a first page arrives with a non-zero page value, so
        // onLoadMore cannot fire before the list holds data.
        listView.setPullLoadEnable(false);
        loadingView = (LinearLayout)findViewById(R.id.loading_layout);

        // The adapter starts with a null comments list, so getCount reports 0 and the list stays
        // empty until the first page is set.
        adapter = new PoiCommentListAdapter(this);
        listView.setAdapter(adapter);
        imageStorage = new ImageStorage(getApplicationContext());
        imageStorage.setCapacity(20);
        optionsManager = new NetOptionsManager(activity);
        // action 1: first page
        optionsManager.getPoiComments(1, poiId, 0, pageSize, false, requestListener);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setXListViewListener(new DropDownNoHeaderListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The flag is set before the call, so a second onLoadMore while a request is in
                // flight sends nothing.
                if (!loading) {
                    loading = true;
                    // action 2: next page
                    optionsManager.getPoiComments(2, poiId, totalCount, pageSize, false, requestListener);
                }
            }
        });
    }

    /**
     * Only onReturnValues does work here, and it touches no views, leaving every UI change to the
     * handler.
     */
    EventListener requestListener = new EventListener() {

        @Override
        public void onReturnBytes(byte[] result, int index, int statusCode) {
        }

        // Packs the result into a Message: arg1 is the action index, or -1 for statusCode 0; arg2
        // is 1 with the parsed comments in obj on 200, else 0.
        @Override
        public void onReturnValues(String returnJson, int index, int statusCode) {
            Message msg = new Message();
            msg.arg1 = index;
            // statusCode 0 replaces the index, so the handler shows the generic error toast and
            // ends whichever load was running.
            if(statusCode == 0){
                msg.arg1 = -1;
            }
            else if(index == 1 || index == 2){
                if(statusCode == 200){
                    msg.arg2 = 1;
                    // Parsing is done here, before the hand-off, so the handler receives a ready
                    // NetPoiComments object in obj.
                    msg.obj = BeanFactory.parseNetPoiComments(returnJson);
                }
                else{
                    msg.arg2 = 0;
                }
            }
            // A non-zero status with an index other than 1 or 2 is still sent, with arg2 left at
            // 0.
            handler.sendMessage(msg);            
        }

        @Override
        public void onStart(int actionType) {
        }
        
    };
    
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * and all list and view updates run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.return_error);
                loadingView.setVisibility(View.GONE);
                listView.stopLoadMore();
                loading = false;
            } else if (msg.arg1 == 1) {
                // The loading view is hidden on any first-page reply, failed or not; on failure
                // the list keeps whatever it held.
                loadingView.setVisibility(View.GONE);
                if (msg.arg2 == 1) {
                    NetPoiComments comments = (NetPoiComments)msg.obj;
                    totalCount = comments.page;
                    if(totalCount == 0){
                        listView.setPullLoadEnable(false);
                    }
                    else{
                        listView.setPullLoadEnable(true);
                    }
                    // The first page replaces the list object outright, and later pages append
                    // into this same object.
                    adapter.comments = comments.comments;
                    adapter.notifyDataSetChanged();
                }
            } else if(msg.arg1 == 2){
                if(msg.arg2 == 1){
                    NetPoiComments comments = (NetPoiComments)msg.obj;
                    totalCount = comments.page;
                    if(totalCount == 0){
                        listView.setPullLoadEnable(false);
                    }
                    else{
                        listView.setPullLoadEnable(true);
                    }
                    // Appends in place, which relies on a first page having set adapter.comments;
                    // pull-to-load is only enabled after such a page.
                    adapter.comments.addAll(comments.comments);
                    adapter.notifyDataSetChanged();
                }else if(msg.obj != null){
                    Utility.showToastMessage(activity, msg.obj.toString());
                }
                listView.stopLoadMore();
                loading = false;
            } else if(msg.arg1 == -98){
                // avatar bitmap loaded for the row at position arg2
                ImageView avatar = (ImageView) listView.findViewWithTag(msg.arg2
                        + "comment_avatar");
                // findViewWithTag only finds a row still showing that position; if the row has
                // been reused for another position, nothing matches and the bitmap is not applied
                // here.
                if (avatar != null) {
                    avatar.setImageBitmap((Bitmap) msg.obj);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    
    ImageStorage.LoadImageCallback imageCallback = new ImageStorage.LoadImageCallback() {

        @Override
        public void done(Bitmap bitmap, int index) {
            // A null bitmap sends no message, so the row keeps its current image.
            if(bitmap != null){
                Message msg = new Message();
                msg.arg1 = -98;
                msg.arg2 = index;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onChangeProgress(int total, int current) {
        }
    };

    /**
     * Binds NetPoiComment items from a raw List and reuses row views through ViewHolder tags.
     */
    class PoiCommentListAdapter extends BaseAdapter {

        PoiCommentListActivity activity;
        ViewHolder holder;
        private int padding;
        List comments;

        PoiCommentListAdapter(PoiCommentListActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return comments != null ? comments.size() : 0;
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
            if(convertView == null){
                convertView = LayoutInflater.from(activity.activity).inflate(R.layout.poi_comments_list_item, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
                holder.content = (TextView)convertView.findViewById(R.id.tv_comment_content);
                holder.date = (TextView)convertView.findViewById(R.id.tv_date);
                holder.userName = (TextView)convertView.findViewById(R.id.tv_user_nickname);
                holder.ratingBar = (OblaRelRatingBar)convertView.findViewById(R.id.rating_bar);
                // The top padding of the first inflated row is captured once; with a top padding
                // of 12, every row is then set to 12 on the left, top and right and 0 at the
                // bottom.
                if(padding == 0){
                    padding = convertView.getPaddingTop();
                }
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            convertView.setPadding(padding, padding, padding, 0);
            NetPoiComment comment = (NetPoiComment)comments.get(position);
            // The tag ties the avatar view to this position, so position 3 gets "3comment_avatar",
            // which is the tag the -98 branch of the handler searches for.
            holder.avatar.setTag(position + "comment_avatar");
            String userName = comment.userName;
            // Avatars are keyed by user name, and a load starts only when none is cached or
            // already loading, so rebinding a row does not start a second load for the same name.
            if (imageStorage.isCached(userName)) {
                Bitmap b = imageStorage.getBitmap(userName);
                holder.avatar.setImageBitmap(b);
            } else if (!imageStorage.isLoading(userName)) {
                imageStorage.loadImage(userName, imageCallback, position);
            }
            SpannableString spannableString = new SpannableString("by " + userName);
            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
            // Italicizes characters 0 to 2, the word "by"; for user Anna the text is "by Anna".
            spannableString.setSpan(styleSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.userName.setText(spannableString);
            holder.date.setText(comment.createTime);
            holder.content.setText(comment.content);
            holder.ratingBar.setCurrentStar(comment.rating);
            return convertView;
        }
        
    }
    
    static class ViewHolder{
        TextView date;
        TextView content;
        OblaRelRatingBar ratingBar;
        TextView userName;
        ImageView avatar;
    }
}
