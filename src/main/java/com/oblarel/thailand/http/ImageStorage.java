/*
 * Downloads images on a shared pool of two daemon threads and keeps decoded bitmaps in a
 * per-instance LruCache. loadImage marks the URL in loading. The worker then downloads with this
 * instance as the request tag, decodes, and, if the URL is still marked, caches the bitmap and
 * reports it. release cancels by that tag and clears both structures, so any in-flight work ends
 * silently.
 */
package com.oblarel.thailand.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.oblarel.thailand.http.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A screen's image loader and memory cache: loads an image URL on the shared client off the main
 * thread, keeps the bitmap (up to the capacity, least recently used first out) and tells the
 * callback, on the loading thread, with the request code it was given (a null bitmap when the load
 * failed).
 */
public class ImageStorage {

    public interface LoadImageCallback {
        void done(Bitmap bitmap, int requestCode);

        void onChangeProgress(int nowSize, int fileSize);
    }

    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageStorage");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final float density;
    /**
     * Default LruCache sizing counts each bitmap as 1, so 20 is a number of images, not bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
    private final Set<String> loading = new HashSet<String>();
    private int imageSize;

    public ImageStorage(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** How many bitmaps the cache keeps. */
    public synchronized void setCapacity(int capacity) {
        // LruCache rejects a size below 1, so the capacity is clamped, and 0 or a negative value
        // keeps one bitmap.
        cache.resize(Math.max(1, capacity));
    }

    /** Bitmaps are decoded down towards this size in dp (0, the default: as they are). */
    public void setImageSize(int sizeDp) {
        imageSize = sizeDp;
    }

    public synchronized boolean isCached(String url) {
        return url != null && cache.get(url) != null;
    }

    public synchronized Bitmap getBitmap(String url) {
        return url == null ? null : cache.get(url);
    }

    public synchronized boolean isLoading(String url) {
        return loading.contains(url);
    }

    public void loadImage(final String url, final LoadImageCallback callback, final int requestCode) {
        synchronized (this) {
            // A URL that is already loading is ignored, and the second caller's callback is never
            // called, even when the first load finishes.
            if (url == null || !loading.add(url)) {
                return;
            }
        }
        LOADERS.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A malformed URL makes the request builder throw IllegalArgumentException.
                    // That case, an HTTP error and a cancelled call all end as a null bitmap, and
                    // decodeByteArray also returns null for bytes it cannot decode.
                    bitmap = decode(download(url, callback));
                } catch (IOException | IllegalArgumentException e) {
                    // a failed load gives no bitmap
                }
                synchronized (ImageStorage.this) {
                    if (!loading.remove(url)) {
                        return; // released meanwhile
                    }
                    if (bitmap != null) {
                        cache.put(url, bitmap);
                    }
                }
                // The callback runs outside the lock and on the loader thread, so it must move to
                // the main thread before touching views.
                if (callback != null) {
                    callback.done(bitmap, requestCode);
                }
            }
        });
    }

    /** Drops the cached bitmaps and lets the pending loads go without calling back. */
    public void release() {
        OkHttpClientManager.getInstance().cancel(this);
        synchronized (this) {
            loading.clear();
            cache.evictAll();
        }
    }

    private byte[] download(String url, LoadImageCallback callback) throws IOException {
        Call call = OkHttpClientManager.getInstance().newCall(new Request.Builder().url(url).tag(this).build());
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code());
        }
        // contentLength is -1 when the server sends no length, so onChangeProgress may receive -1
        // as fileSize.
        int fileSize = (int) response.body().contentLength();
        InputStream in = response.body().byteStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            // Progress is reported after every chunk, with the number of bytes read so far.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                if (callback != null) {
                    callback.onChangeProgress(out.size(), fileSize);
                }
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private Bitmap decode(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The target size in pixels. Example: 100 dp at density 2 gives 200. A 1000x800 image
        // passes the test at samples 1 and 2 and stops at 4, because 1000/8 is 125, so it decodes
        // at 250x200.
        int target = (int) (imageSize * density);
        if (target > 0) {
            // The first decode reads only the dimensions. The options are then replaced, so the
            // real decode runs without inJustDecodeBounds.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            // The sample doubles only while both halved sides stay at or above the target, so
            // neither side of the result ends below it.
            while (options.outWidth / (sample * 2) >= target && options.outHeight / (sample * 2) >= target) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
