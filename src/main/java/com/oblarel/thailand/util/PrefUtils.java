/*
 * Reads and writes typed settings in two private SharedPreferences files through the app and user
 * helpers. The chosen country, the country list JSON, the data and database versions and one-off
 * flags go to the app file. The current itinerary, route and plan, the last hotel search and the
 * booking-info flag go to the user file. Every write uses commit, so it reaches disk before the
 * setter returns, and every getter has a default for a missing key.
 */
package com.oblarel.thailand.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblarel.thailand.data.NetCountry;
import com.oblarel.thailand.data.NetThirdRegion;

/**
 * The app's SharedPreferences. The chosen country, caches and data versions live in one file; what
 * belongs to the signed-in user lives in another, which clearUserPrefs empties on logout.
 */
public class PrefUtils {

    private static final String APP_PREFS = "thailand_prefs";
    /**
     * Only this file is emptied by clearUserPrefs; settings in APP_PREFS outlive a logout.
     */
    private static final String USER_PREFS = "thailand_user_prefs";

    private static final String KEY_COUNTRY_NAME = "country_name";
    private static final String KEY_COUNTRY_LIST = "country_list";
    /**
     * A key prefix: the country's subtitle is appended to it, so each country keeps its own data
     * version.
     */
    private static final String KEY_DATA_VERSION = "data_version_";
    private static final String KEY_DATABASE_VERSION = "database_version";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_LAST_UPDATE_PROMPT = "last_update_prompt_time";
    private static final String KEY_WEB_CACHE_CLEARED = "web_cache_cleared";

    private static final String KEY_OPTION_ITINERARY = "current_option_itinerary";
    private static final String KEY_ROUTE_ID = "current_route_id";
    private static final String KEY_PLAN_ID = "current_plan_id";
    private static final String KEY_HOTEL_CHECK_IN = "hotel_check_in";
    private static final String KEY_HOTEL_CHECK_OUT = "hotel_check_out";
    private static final String KEY_HOTEL_ROOMS = "hotel_room_count";
    private static final String KEY_HOTEL_REGION_ID = "hotel_region_id";
    private static final String KEY_HOTEL_REGION_NAME = "hotel_region_name";
    private static final String KEY_COMMON_BOOK_INFO_VIEWED = "common_book_info_viewed";

    private static SharedPreferences app(Context context) {
        // MODE_PRIVATE makes both files readable by this app only.
        return context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences user(Context context) {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    public static void saveCountry(Context context, NetCountry country) {
        // Only the country's name is stored; getCountryName gives "" until a country is saved.
        app(context).edit().putString(KEY_COUNTRY_NAME, country.name).commit();
    }

    public static String getCountryName(Context context) {
        return app(context).getString(KEY_COUNTRY_NAME, "");
    }

    public static void saveCountryList(Context context, String json) {
        app(context).edit().putString(KEY_COUNTRY_LIST, json).commit();
    }

    public static String getCountryList(Context context) {
        return app(context).getString(KEY_COUNTRY_LIST, "");
    }

    /** The version of a country's unpacked data; "" when none is stored. */
    public static String getDataVersion(Context context, String countrySubtitle) {
        return app(context).getString(KEY_DATA_VERSION + countrySubtitle, "");
    }

    public static void saveDataVersion(Context context, String countrySubtitle, String version) {
        app(context).edit().putString(KEY_DATA_VERSION + countrySubtitle, version).commit();
    }

    public static void saveDatabaseVersion(Context context, String version) {
        app(context).edit().putString(KEY_DATABASE_VERSION, version).commit();
    }

    public static String getDatabaseVersion(Context context) {
        return app(context).getString(KEY_DATABASE_VERSION, "");
    }

    public static void saveAppVersion(Context context, String version) {
        app(context).edit().putString(KEY_APP_VERSION, version).commit();
    }

    /** Shown after the app version on the About screen: the content database's version. */
    public static String getVersionSuffix(Context context) {
        return getDatabaseVersion(context);
    }

    public static void setLastUpdatePromptTime(Context context, long time) {
        app(context).edit().putLong(KEY_LAST_UPDATE_PROMPT, time).commit();
    }

    public static void setWebCacheCleared(Context context, boolean cleared) {
        app(context).edit().putBoolean(KEY_WEB_CACHE_CLEARED, cleared).commit();
    }

    public static void setCurrentOptionItinerary(Context context, String name) {
        user(context).edit().putString(KEY_OPTION_ITINERARY, name).commit();
    }

    public static void setCurrentRouteId(Context context, long routeId) {
        user(context).edit().putLong(KEY_ROUTE_ID, routeId).commit();
    }

    public static long getCurrentRouteId(Context context) {
        // Gives -1 when no route id has been stored, including after clearUserPrefs.
        return user(context).getLong(KEY_ROUTE_ID, -1);
    }

    public static void setCurrentPlanId(Context context, long planId) {
        user(context).edit().putLong(KEY_PLAN_ID, planId).commit();
    }

    /** The local id of the plan chosen last; -1 when none is. */
    public static long getCurrentPlanId(Context context) {
        return user(context).getLong(KEY_PLAN_ID, -1);
    }

    public static void saveHotelSearch(Context context, String checkInDate, String checkOutDate,
                                       int roomCount, NetThirdRegion region) {
        // Dates and room count are always overwritten. The editor is committed once, so all fields
        // of one search land together.
        SharedPreferences.Editor editor = user(context).edit()
                .putString(KEY_HOTEL_CHECK_IN, checkInDate)
                .putString(KEY_HOTEL_CHECK_OUT, checkOutDate)
                .putInt(KEY_HOTEL_ROOMS, roomCount);
        // A null region leaves the region saved by an earlier search in place, so getHotelRegion
        // can still return that older region.
        if (region != null) {
            editor.putInt(KEY_HOTEL_REGION_ID, region.regionId)
                    .putString(KEY_HOTEL_REGION_NAME, region.regionNameCn);
        }
        editor.commit();
    }

    /** The saved hotel region (id and Chinese name), or null when none is saved. */
    public static NetThirdRegion getHotelRegion(Context context) {
        SharedPreferences prefs = user(context);
        // The contains check tells a missing region apart from one with id 0, which getInt's
        // default alone could not.
        if (!prefs.contains(KEY_HOTEL_REGION_ID)) {
            return null;
        }
        return new NetThirdRegion(prefs.getInt(KEY_HOTEL_REGION_ID, 0),
                prefs.getString(KEY_HOTEL_REGION_NAME, ""));
    }

    public static int getHotelRoomCount(Context context) {
        // With no saved count, a search starts with one room.
        return user(context).getInt(KEY_HOTEL_ROOMS, 1);
    }

    public static String getHotelCheckInDate(Context context) {
        return user(context).getString(KEY_HOTEL_CHECK_IN, "");
    }

    public static String getHotelCheckOutDate(Context context) {
        return user(context).getString(KEY_HOTEL_CHECK_OUT, "");
    }

    public static boolean isCommonBookInfoViewed(Context context) {
        return user(context).getBoolean(KEY_COMMON_BOOK_INFO_VIEWED, false);
    }

    public static void setCommonBookInfoViewed(Context context, boolean viewed) {
        user(context).edit().putBoolean(KEY_COMMON_BOOK_INFO_VIEWED, viewed).commit();
    }

    /** The settings badge and the home screen's dot clear together, on the first settings visit. */
    public static boolean hasSeenSettings(Context context) {
        // Reads the same key as isCommonBookInfoViewed, so setCommonBookInfoViewed also marks the
        // settings as seen.
        return isCommonBookInfoViewed(context);
    }

    /**
     * Only forwards to Utility.showToastMessage; no preference is read or written.
     */
    public static void showToast(Context context, String message) {
        Utility.showToastMessage(context, message);
    }

    public static void clearUserPrefs(Context context) {
        // Removes every key of the user file, including the hotel search, the current plan and
        // route and the booking-info flag, so hasSeenSettings turns false again. The app file is
        // left as it is.
        user(context).edit().clear().commit();
    }
}
