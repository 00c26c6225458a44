/*
 * Downloads a newer database and installs it while a modal progress dialog is shown. onCreate
 * reads the target version from the launching intent. It registers a receiver for the download
 * service's completion and error broadcasts, then starts the service with a URL built from that
 * version. On completion the receiver decompresses the downloaded gzip file over the database file
 * and records the database and app versions. On either outcome it dismisses the dialog and
 * finishes the activity.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.oblarel.thailand.R;
import com.oblarel.thailand.database.VacationDatabase;
import com.oblarel.thailand.service.DownloadDateBaseService;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.PathUtility;
import com.oblarel.thailand.util.PrefUtils;
import com.oblarel.thailand.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class DownloadDataBaseActivity extends BaseActivity {

    ProgressDialog progressDialog;
    private String netVersion;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_database);
        loadNetVersion();
        startDownload();
    }

    private void loadNetVersion() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Stays null when the extra is absent, and String.format then puts the text "null"
            // into the download URL.
            netVersion = intent.getStringExtra("key_net_version");
        }
    }

    private void startDownload() {
        activity = this;
        // Indeterminate and not cancelable, so the user cannot dismiss it while the download runs.
        progressDialog = ProgressDialog.show(activity, "提示", "数据更新中..", true, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblarel.thailand.service.down_complete");
        filter.addAction("com.oblarel.thailand.service.down_error");
        // Registered before the service starts, so a broadcast the service sends quickly is not
        // missed.
        registerReceiver(downloadReceiver, filter);
        String url = String.format("http://api.example/download_database/?db_version=%s", netVersion);
        Intent intent = new Intent();
        intent.putExtra("download_url", url);
        intent.setClass(activity, DownloadDateBaseService.class);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in startDownload, which onCreate always runs.
        unregisterReceiver(downloadReceiver);
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.oblarel.thailand.service.down_complete".equals(action)) {
                // Runs synchronously inside onReceive, so the database file is written before
                // finish is called.
                unzipDatabase();
                // The dismiss is posted to the current thread's looper, so it runs only after
                // onReceive, including its finish call, has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                finish();
            } else if ("com.oblarel.thailand.service.down_error".equals(action)) {
                Utility.showToast(activity, R.string.not_network);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                finish();
            }
        }
    };

    /**
     * Streams the gzip file in 1024-byte chunks into VacationDatabase.DATABASE_FILE, truncating
     * and replacing its previous contents.
     */
    public void unzipDatabase() {
        final int BUFFER_SIZE = 1024;
        GZIPInputStream gzin;
        FileOutputStream destOutStream;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            File file = new File(PathUtility.getDownloadDir(), "vacation.db.gzip");
            gzin = new GZIPInputStream(new FileInputStream(file));
            destOutStream = new FileOutputStream(VacationDatabase.DATABASE_FILE);

            int readCount = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((readCount = gzin.read(buffer))> 0) {
                destOutStream.write(buffer, 0, readCount);
            }

            gzin.close();
            destOutStream.close();

            // Reached only after the whole file is copied and both streams are closed, so an
            // IOException leaves the stored versions unchanged.
            PrefUtils.saveDatabaseVersion(activity, netVersion); //数据库版本
            String version = Utility.getVersionName(activity);
            PrefUtils.saveAppVersion(activity, version);  //应用版本
        } catch (IOException e) {
            e.printStackTrace();
            Utility.showToast(activity, R.string.not_network);
        }
    }
}
