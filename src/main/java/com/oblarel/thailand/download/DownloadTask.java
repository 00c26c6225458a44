/*
 * Downloads a URL with OkHttp on a background thread into a local file named vacation.db.gzip and
 * reports to a DownloadTaskListener. onPreExecute, onProgressUpdate and onPostExecute run on the
 * main thread and pass on the start, the percent progress and the outcome, while doInBackground
 * runs downloadFile. The two threads share the cancelled flag, errorCode and call. errorCode 2
 * marks a bad HTTP status or lost connectivity, 3 any other exception, and 0 success.
 */
package com.oblarel.thailand.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.oblarel.thailand.http.okhttp.OkHttpClientManager;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.PathUtility;
import com.oblarel.thailand.util.Utility;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, Long>
{
    private String url;
    /**
     * The name is fixed, so each run replaces the file written by the previous one.
     */
    private String fileName = "vacation.db.gzip";
    private long contentLength;
    private final OkHttpClient client = OkHttpClientManager.getInstance().getClient();
    private DownloadTaskListener listener;
    private Context context;
    /**
     * 0 means no error, 2 means a bad HTTP status or lost network, and 3 means an exception in
     * doInBackground; a 2 already set is kept.
     */
    private int errorCode = 0;
    /**
     * Set by onCancelled, by an unknown content length or by lost connectivity, and checked before
     * each read.
     */
    private boolean cancelled = false;
    /**
     * Kept so that onCancelled can abort the request or body read in progress.
     */
    private Call call;
    /**
     * Percent of contentLength downloaded so far, 0 to 100, updated on the main thread.
     */
    private long progress;
    private Throwable error;
    private long startTime;
    private long elapsedTime;

    public DownloadTask(Context context, String url, DownloadTaskListener listener)
            throws MalformedURLException
    {
        // Built only to check the string: a malformed url throws here, before the task can run.
        new URL(url);
        this.url = url;
        this.listener = listener;
        this.context = context;
    }

    public long getProgress()
    {
        return progress;
    }

    @Override
    protected void onPreExecute()
    {
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Any exception, including one from a cancelled call, is stored for logging; errorCode becomes
     * 3 unless downloadFile already set 2, and the null result leaves the outcome to errorCode.
     */
    protected Long doInBackground(Void... params)
    {
        try {
            return downloadFile();
        }
        catch (Exception e) {
            error = e;
            if (errorCode == 0) {
                errorCode = 3;
            }
        }

        return null;
    }

    protected void onProgressUpdate(Integer... progress)
    {
        // The first publish from downloadFile carries (0, length); each later one carries only the
        // running byte count.
        if (progress.length > 1) {
            contentLength = progress[1].intValue();
            // A length of -1 is reported to the listener as error 3, and downloadFile stops.
            if (contentLength == -1 && listener != null) {
                listener.onError(3);
            }
        }
        else {
            // The long multiply keeps large counts from overflowing int: 30,000,000 of 60,000,000
            // bytes gives 3,000,000,000 / 60,000,000 = 50.
            this.progress = progress[0] * 100L / contentLength;
            if (listener != null) {
                listener.onProgress(this);
            }
        }
    }

    protected void onPostExecute(Long result)
    {
        // Measured from the startTime recorded in onPreExecute.
        elapsedTime = System.currentTimeMillis() - startTime;
        Logger.log("jdoe time:" + elapsedTime);

        // A cancel with errorCode 0 ends silently. Any recorded error ends in onError, and only a
        // download without one in onComplete.
        if (error != null) {
            Log.v(null, "Download failed.", error);
        }
        if (errorCode != 0) {
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
        else if (!cancelled && listener != null) {
            listener.onComplete(this);
        }
    }

    /**
     * AsyncTask calls this on the main thread after cancel, in place of onPostExecute; cancelling
     * the call makes a blocked execute or read fail, so the background thread can stop.
     */
    @Override
    public void onCancelled()
    {
        super.onCancelled();
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    private long downloadFile() throws IOException {
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        int downloadedBytes = 0;
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", Utility.getUserAgent(context))
                .build();

        call = client.newCall(request);
        Response response = call.execute();
        // The body is closed before throwing to release the connection, and doInBackground's catch
        // keeps this errorCode 2.
        if (!response.isSuccessful()) {
            errorCode = 2;
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }

        contentLength = response.body().contentLength();
        // Two values mark this as the length report in onProgressUpdate.
        publishProgress(0, (int)contentLength);
        if (contentLength == -1) {
            // Reported as error 3 by onProgressUpdate; the loop below ends at once.
            cancelled = true;
        }

        try {
            is = response.body().byteStream();
            byte[] buffer = new byte[8192];
            bis = new BufferedInputStream(is, 8192);
            File file = PathUtility.getFile(fileName);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);

            // stops on cancel, end of stream or lost connectivity
            for (int count = 0; ; ) {
                // Checked before every read, so a cancel stops the download before the next chunk.
                if (cancelled || isCancelled()) {
                    break;
                }

                count = is.read(buffer, 0, buffer.length);
                if (count == -1) {
                    break;
                }
                fos.write(buffer, 0, count);
                downloadedBytes += count;
                // Cumulative bytes, turned into a percent on the main thread.
                publishProgress(downloadedBytes);
                // Connectivity is checked after each chunk; losing it ends the loop with errorCode
                // 2, so onPostExecute reports onError(2).
                if (!isNetworkAvailable()) {
                    cancelled = true;
                    errorCode = 2;
                    break;
                }
            }
        }
        finally {
            // Closing the buffered stream also closes the body stream it wraps; both streams are
            // closed even when a read or write throws.
            if (bis != null)
                bis.close();
            if (fos != null)
                fos.close();
        }

        return downloadedBytes;
    }

    /**
     * True only when an active network exists and is connected or connecting; a missing service,
     * no active network or any exception gives false.
     */
    private boolean isNetworkAvailable()
    {
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info == null) {
                    result = false;
                }
                else {
                    result = info.isConnectedOrConnecting();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
