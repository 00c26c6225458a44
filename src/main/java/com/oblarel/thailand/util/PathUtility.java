/*
 * Builds the app's folder tree under the external storage root and makes sure each folder exists
 * before handing it out. Every getter goes through getRootDir, so the root folder is checked on
 * each call.
 */
package com.oblarel.thailand.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app on the external storage: downloads, caches and the unpacked data of each
 * country. Each getter creates its folder when missing.
 */
public class PathUtility {

    private static final String ROOT = "thailand";
    /** The unpacked content database of a country, in the country's folder. */
    public static final String COUNTRY_DATA_FILE = "vacation.db";

    public static File getRootDir() {
        return makeDir(new File(Environment.getExternalStorageDirectory(), ROOT));
    }

    public static File getDownloadDir() {
        return makeDir(new File(getRootDir(), "download"));
    }

    /** A file of that name in the download folder. */
    public static File getFile(String name) {
        // Only the folder is created; the file itself may not exist. For example,
        // getFile("vacation.db.gzip") points at thailand/download/vacation.db.gzip.
        return new File(getDownloadDir(), name);
    }

    public static File getCacheDirectory() {
        return makeDir(new File(getRootDir(), "cache"));
    }

    public static File getCountryDir(String countrySubtitle) {
        // mkdirs also creates missing parents, so country and country/<subtitle> are made in one
        // call. hasCountryData therefore creates the country's folder even when it only checks for
        // data.
        return makeDir(new File(new File(getRootDir(), "country"), countrySubtitle));
    }

    public static Boolean hasCountryData(String countrySubtitle) {
        return new File(getCountryDir(countrySubtitle), COUNTRY_DATA_FILE).exists();
    }

    private static File makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
