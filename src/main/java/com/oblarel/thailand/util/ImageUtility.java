/*
 * Encodes a bitmap as PNG into a byte array, and can recycle the bitmap once the bytes are
 * written.
 */
package com.oblarel.thailand.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers for sharing.
 */
public class ImageUtility {

    /** The bitmap as PNG bytes. */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        return bitmapToByteArray(bitmap, false);
    }

    /** The bitmap as PNG bytes; with needRecycle the bitmap is recycled afterwards. */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. Compression finishes before any
        // recycle, so the bytes are whole even when the bitmap is freed.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
