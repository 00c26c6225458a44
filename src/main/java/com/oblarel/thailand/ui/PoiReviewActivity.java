/*
 * Lets a logged-in user submit a text comment with a star rating for one place, using the poi_id,
 * order_id and poi_name extras. Pressing submit with non-empty text either opens quick login or
 * shows the loading view and sends the comment as action 1. The network listener packs the status
 * into a Message. On a 200 reply the handler returns RESULT_OK to the caller and closes the
 * screen. A status of 0 shows an error toast instead.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.http.HttpTask.EventListener;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.ui.customview.OblaRelRatingBar;
import com.oblarel.thailand.util.Utility;

public class PoiReviewActivity extends BaseActivity {
    
    private TextView titleView;
    private ImageButton backButton, submitButton;
    EditText commentInput;
    OblaRelRatingBar ratingBar;
    private TextView poiNameView;
    long poiId;
    /**
     * Both ids default to -1 when their extras are absent, and they are sent unchanged with the
     * comment.
     */
    long orderId;
    LinearLayout loadingView;
    Activity activity;
    private String poiName;
    
    NetOptionsManager optionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_review);
        readIntentExtras();
        initViews();
        bindListeners();
    }
    
    private void readIntentExtras(){
        Intent intent = getIntent();
        if(intent != null){
            poiName = intent.getStringExtra("poi_name");
            poiId = intent.getLongExtra("poi_id", -1);
            orderId = intent.getLongExtra("order_id", -1);
        }
    }
    
    private void initViews(){
        activity = this;
        backButton = (ImageButton)findViewById(R.id.btn_back);
        // The title bar's edit button is reused as the submit button by making it visible and
        // swapping its image.
        submitButton = (ImageButton)findViewById(R.id.btn_edit);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setImageResource(R.drawable.btn_submit);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.review_entry_title));
        commentInput = (EditText)findViewById(R.id.et_comment);
        ratingBar = (OblaRelRatingBar)findViewById(R.id.rating_bar);
        poiNameView = (TextView)findViewById(R.id.tv_poi_name);
        loadingView = (LinearLayout)findViewById(R.id.loading_layout);
        optionsManager = new NetOptionsManager(activity);
        
        // poiName is null when the extra is missing or there is no intent.
        poiNameView.setText(poiName);
    }
    
    private void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String content = commentInput.getText().toString();
                // Empty text does nothing: no toast is shown and no request is sent.
                if(!content.isEmpty()){
                    // -1 means no user is logged in
                    if (UserCenter.getInstance(activity).getUserId() == -1) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), QuickLoginActivity.class);
                        // Nothing is sent after login opens; the user must press submit again once
                        // back on this screen.
                        startActivity(intent);
                        return;
                    }
                    loadingView.setVisibility(View.VISIBLE);
                    // The loading view stays visible until the handler receives a reply.
                    optionsManager.submitPoiComment(1, poiId, orderId, content, ratingBar.getScore(), requestListener);
                }
            }
        });
    }
    
    EventListener requestListener = new EventListener() {
        
        @Override
        public void onStart(int actionType) {
        }
        
        // Only action 1 is used here: arg2 becomes 1 on status 200 and 0 otherwise; statusCode 0
        // becomes arg1 -1.
        @Override
        public void onReturnValues(String returnJson, int index, int statusCode) {
            Message msg = new Message();
            msg.arg1 = index;
            if(statusCode == 0){
                msg.arg1 = -1;
            }
            else if(index == 1){
                if(statusCode == 200){
                    msg.arg2 = 1;
                }
                else{
                    msg.arg2 = 0;
                }
            }
            handler.sendMessage(msg);            
        }
        
        @Override
        public void onReturnBytes(byte[] result, int index, int statusCode) {
        }
    };
    
    /**
     * Bound to the Looper of the thread that constructs the activity, so the view changes,
     * setResult and finish run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.return_error);
                loadingView.setVisibility(View.GONE);
            } else if (msg.arg1 == 1) {
                // A non-200 reply only hides the loading view, keeping the screen and the typed
                // text so the user can submit again.
                loadingView.setVisibility(View.GONE);
                if (msg.arg2 == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };
    
}
