/*
 * Measures the content rectangle of a bitmap by trimming plain rows and columns, taking the colour
 * of pixel (0, 0) as the background. hasEdges is true only when that trimming removed something
 * and still left a non-empty rectangle.
 */
package com.oblarel.thailand.util;

import android.graphics.Bitmap;

/**
 * Finds the plain bars (rows and columns of the corner pixel's colour) around a picture, so that
 * a cover can be cropped to its content.
 */
public class BitmapUtil {

    /** The content rectangle of a bitmap. */
    public static class EdgeResult {
        public int left;
        public int top;
        public int width;
        public int height;
    }

    /** True when the content rectangle is smaller than the bitmap and not empty. */
    public static boolean hasEdges(Bitmap bitmap) {
        EdgeResult result = findEdges(bitmap);
        return result.width > 0 && result.height > 0
                && (result.width < bitmap.getWidth() || result.height < bitmap.getHeight());
    }

    public static EdgeResult findEdges(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int color = bitmap.getPixel(0, 0);
        // Rows are trimmed first over the full width, then columns only between the remaining top
        // and bottom. For a 10×8 bitmap whose rows 0–1 and 6–7 and columns 0–2 are plain: top 2,
        // bottom 5, left 3, right 9, so the result is 7×4 at (3, 2). Only an exact ARGB match with
        // the corner counts as plain.
        int top = 0, bottom = h - 1, left = 0, right = w - 1;
        while (top <= bottom && isPlainRow(bitmap, top, color)) top++;
        while (bottom > top && isPlainRow(bitmap, bottom, color)) bottom--;
        while (left <= right && isPlainColumn(bitmap, left, top, bottom, color)) left++;
        while (right > left && isPlainColumn(bitmap, right, top, bottom, color)) right--;
        EdgeResult result = new EdgeResult();
        result.left = left;
        result.top = top;
        // For an all-plain bitmap, top runs to h and left to w, so both sizes come out 0 rather
        // than negative, and hasEdges is false.
        result.width = Math.max(0, right - left + 1);
        result.height = Math.max(0, bottom - top + 1);
        return result;
    }

    private static boolean isPlainRow(Bitmap bitmap, int y, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) != color) return false;
        }
        return true;
    }

    private static boolean isPlainColumn(Bitmap bitmap, int x, int top, int bottom, int color) {
        for (int y = top; y <= bottom; y++) {
            if (bitmap.getPixel(x, y) != color) return false;
        }
        return true;
    }
}
