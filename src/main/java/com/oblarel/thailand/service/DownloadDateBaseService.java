/*
 * Runs on the IntentService worker thread, one intent at a time, so the blocking download does not
 * hold up the screens. download() is also used by UpdateService, and only this service broadcasts
 * the result.
 */
package com.oblarel.thailand.service;

import android.app.IntentService;
import android.content.Intent;

import com.oblarel.thailand.http.okhttp.OkHttpClientManager;
import com.oblarel.thailand.util.PathUtility;
import com.oblarel.thailand.util.ThailandUtility;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the content database named by "download_url" into the download folder as
 * vacation.db.gzip, then broadcasts "...service.down_complete", or "...service.down_error" when
 * the download fails.
 */
public class DownloadDateBaseService extends IntentService {

    public static final String ACTION_COMPLETE = "com.oblarel.thailand.service.down_complete";
    public static final String ACTION_ERROR = "com.oblarel.thailand.service.down_error";

    public DownloadDateBaseService() {
        super("DownloadDateBaseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = PathUtility.getFile("vacation.db.gzip");
        boolean done = download(intent.getStringExtra("download_url"), file);
        // The broadcast carries no extras; the file is always vacation.db.gzip from PathUtility.
        sendBroadcast(new Intent(done ? ACTION_COMPLETE : ACTION_ERROR));
    }

    /** Writes the body of a 2xx answer for url to file; false on any other answer or failure. */
    static boolean download(String url, File file) {
        try {
            Response response = OkHttpClientManager.getInstance()
                    .newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                // The body of a failed answer is closed so that its connection is released.
                response.body().close();
                return false;
            }
            // Returns true once copy finishes; a failure during the copy surfaces as an exception
            // and gives false.
            ThailandUtility.copy(response.body().byteStream(), file);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
