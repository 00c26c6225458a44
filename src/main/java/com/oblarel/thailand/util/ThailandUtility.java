/*
 * Static helpers used by itinerary and booking code. Transport items become JSON objects with
 * fixed keys, places become id lists grouped by time type, and sums of money go through
 * BigDecimal. saveCountryData chains PathUtility, copy, VacationDatabase and PrefUtils. It unpacks
 * the downloaded archive into the country's folder, copies the result over the live database file,
 * and only then records the version.
 */
package com.oblarel.thailand.util;

import android.content.Context;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.NetCountry;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.data.TransportItem;
import com.oblarel.thailand.database.VacationDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Helpers of the itinerary and booking screens: transport JSON, transfer cities, money sums,
 * labels and icons, and the unpacking of a downloaded country.
 */
public class ThailandUtility {

    /** A city passed through without staying: a transfer, or a stay city of no day. */
    public static boolean isTransferCity(DestinationCity city) {
        // Examples: type 2 is always a transfer, and so is any city with isTransfer set, whatever
        // its type. Type 3 with dayCount 0 is a transfer; with dayCount 2 it is not.
        return city.isTransfer || city.type == 2 || (city.type == 3 && city.dayCount <= 0);
    }

    /** The items as the JSON array that ThailandDatabase reads back; null for no list. */
    public static String transportItemsToJson(List<TransportItem> items) {
        // null stays null, so an absent list is kept apart from an empty one, which gives "[]".
        if (items == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (TransportItem item : items) {
            array.put(toJson(item));
        }
        return array.toString();
    }

    public static String transportItemToJson(TransportItem item) {
        return toJson(item).toString();
    }

    /**
     * If a put throws, the exception is printed and the object is returned with only the keys
     * added before it.
     */
    private static JSONObject toJson(TransportItem item) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("time_min", item.timeMin);
            obj.put("time_max", item.timeMax);
            obj.put("fee_max", item.feeMax);
            obj.put("fee_min", item.feeMin);
            obj.put("id", item.id);
            obj.put("name", item.name);
            obj.put("tool_id", item.toolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /** The one place of the "other" city (destination id 10): a free day there. */
    public static NetPoi createOtherPoi(DestinationCity city, Context context) {
        NetPoi poi = new NetPoi();
        // The name is the string resource other_poi_name formatted with the city's name; every
        // other field of the place keeps its default.
        poi.name = context.getString(R.string.other_poi_name, city.name);
        return poi;
    }

    /** The places' server ids grouped by their time type: {"am": [id, …], "pm": […], …}. */
    public static JSONObject poisToJson(List<NetPoi> pois) throws JSONException {
        JSONObject json = new JSONObject();
        for (NetPoi poi : pois) {
            // The first place of a time type creates its array and later ones append to it, so ids
            // keep list order. Example: 1001 am and 1002 pm give {"am":[1001],"pm":[1002]}.
            JSONArray ids = json.optJSONArray(poi.timeType);
            if (ids == null) {
                ids = new JSONArray();
                json.put(poi.timeType, ids);
            }
            ids.put(poi.netId);
        }
        return json;
    }

    /** One star sign per star; "" for none. */
    public static String getStarsText(int stars) {
        StringBuilder text = new StringBuilder();
        // Zero or a negative count gives an empty string; 3 gives three stars.
        for (int i = 0; i < stars; i++) {
            text.append('★');
        }
        return text.toString();
    }

    public static double add(double a, double b) {
        // Double.toString passes on the shortest decimal form, so add(0.1, 0.2) is 0.3 rather than
        // 0.30000000000000004, and subtract(1.0, 0.9) is 0.1.
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double subtract(double a, double b) {
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /** The icon of an order's category: hotels have their own, the rest the travel icon. */
    public static int getClassifyIcon(int classifyId) {
        return classifyId == 10 ? R.drawable.util_tag_hotel : R.drawable.img_type_vacation;
    }

    /**
     * Unpacks the downloaded data of a country (the gzipped content database that DownloadTask
     * wrote) into the country's folder, makes it the current content database and records its
     * version.
     */
    public static void saveCountryData(NetCountry country, Context context) {
        // The unpacked file is kept in the country's folder, where PathUtility.hasCountryData
        // looks for it.
        File data = new File(PathUtility.getCountryDir(country.subtitle), PathUtility.COUNTRY_DATA_FILE);
        try {
            copy(new GZIPInputStream(new FileInputStream(PathUtility.getFile("vacation.db.gzip"))), data);
            // The second copy reads the file just written, so the live database only changes after
            // the archive has unpacked without error.
            copy(new FileInputStream(data), new File(VacationDatabase.DATABASE_FILE));
            // The version is recorded last. A failure in either copy skips it, so the stored
            // version still names the earlier data.
            PrefUtils.saveDataVersion(context, country.subtitle, country.version);
        } catch (IOException e) {
            e.printStackTrace();
            // The country file is removed after any failure here, so hasCountryData then gives
            // false.
            data.delete();
        }
    }

    /** Writes what in gives to file, and closes both. */
    public static void copy(InputStream in, File file) throws IOException {
        // FileOutputStream replaces any earlier content of the file.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // read on a non-empty buffer returns at least one byte or -1 at the end of the stream,
            // so the loop stops only when the input is used up.
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even when reading or writing throws, and the exception still
            // reaches the caller.
            in.close();
            out.close();
        }
    }
}
