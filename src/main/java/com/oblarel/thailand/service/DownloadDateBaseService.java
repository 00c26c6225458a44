package com.oblarel.thailand.service;

import android.app.IntentService;
import android.content.Intent;

import com.oblarel.thailand.http.okhttp.OkHttpClientManager;
import com.oblarel.thailand.util.PathUtility;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        File file = new File(PathUtility.getDownloadDir(), "vacation.db.gzip");
        boolean done = download(intent.getStringExtra("download_url"), file);
        sendBroadcast(new Intent(done ? ACTION_COMPLETE : ACTION_ERROR));
    }

    /** Writes the body of a 2xx answer for url to file; false on any other answer or failure. */
    static boolean download(String url, File file) {
        try {
            Response response = OkHttpClientManager.getInstance()
                    .newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return false;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
