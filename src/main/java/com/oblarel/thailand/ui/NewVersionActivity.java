/*
 * Offers the user an app update described by a NetVersion parcel from the launch intent. If no
 * version arrives, the activity finishes at once; otherwise it shows the version's prompt text.
 * "Later" stores the current time as the last prompt time in preferences and closes, and "update"
 * starts UpdateService with the version's download URL and closes.
 */
package com.oblarel.thailand.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetVersion;
import com.oblarel.thailand.service.UpdateService;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.PrefUtils;

public class NewVersionActivity extends BaseActivity {
    NetVersion version;

    private Button laterButton, updateButton;
    private TextView promptView;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);

        context = this;

        // Must run before initViews, which checks version and finishes when it is null.
        readVersionFromIntent();

        initViews();
        bindListeners();
    }

    private void bindListeners() {
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Milliseconds since the epoch, as returned by System.currentTimeMillis.
                PrefUtils.setLastUpdatePromptTime(context, System.currentTimeMillis());
                finish();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The service receives only the download URL; this screen closes right after
                // starting it.
                intent.putExtra("download_url", version.downloadUrl);
                intent.setClass(getApplicationContext(), UpdateService.class);
                startService(intent);
                finish();
            }
        });
    }

    private void initViews() {
        promptView = (TextView)findViewById(R.id.tvPrompt);
        laterButton = (Button)findViewById(R.id.bPositive);
        updateButton = (Button)findViewById(R.id.bUpdate);

        // finish only schedules closing, so onCreate still goes on to bindListeners after this.
        if (version == null) {
            finish();
        } else {
            setTitle(R.string.new_version);
            promptView.setText(version.prompt);
        }
    }

    private void readVersionFromIntent() {
        version = getIntent().getParcelableExtra("key_new_version");
    }
}
