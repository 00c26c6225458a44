/*
 * Reads the server-supplied content database through a single read-only connection and turns its
 * rows into data objects. Every public getter goes through query, which returns an empty cursor
 * when the file is absent. Query in turn uses db, which opens the file, or reopens it when its
 * modification time changes, so a finished download is picked up without a restart. Getters read
 * columns by name, close their cursor before returning and turn list columns into lists with
 * split.
 */
package com.oblarel.thailand.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.DestinationItinerary;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.data.Route;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded content database (cities, recommended day itineraries, routes of the travel
 * options and places), opened read-only from DATABASE_FILE. DownloadDataBaseActivity unpacks the
 * server's file there. Lists are stored as text separated by '|'. Before the first download the
 * lists are empty and a place has only its id.
 */
public class VacationDatabase {

    /** Where the content database lives; init points it at this install's database folder. */
    public static String DATABASE_FILE = "/data/data/com.oblarel.thailand/databases/vacation.db";

    private static VacationDatabase instance;

    private final Context appContext;
    private SQLiteDatabase database;
    /**
     * The file's modification time when the connection was opened. File.lastModified gives 0 for a
     * missing file.
     */
    private long openedModified;

    private VacationDatabase(Context appContext) {
        this.appContext = appContext;
    }

    /** Sets DATABASE_FILE for this install and creates its folder; the application calls it. */
    public static void init(Context context) {
        File file = context.getDatabasePath("vacation.db");
        file.getParentFile().mkdirs();
        DATABASE_FILE = file.getPath();
    }

    public static synchronized VacationDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new VacationDatabase(appContext);
        }
        return instance;
    }

    /** Opens the file, again when a new download replaced it. */
    private synchronized SQLiteDatabase db() {
        File file = new File(DATABASE_FILE);
        // Checking the modification time matters because a download replaces the file under the
        // same path, so the connection must follow the file that is now on disk.
        if (database == null || !database.isOpen() || openedModified != file.lastModified()) {
            if (database != null) {
                // The old connection is closed before the field is overwritten, so it is not left
                // open.
                database.close();
            }
            openedModified = file.lastModified();
            // NO_LOCALIZED_COLLATORS lets the file open without the android_metadata table that
            // localized collation needs.
            database = SQLiteDatabase.openDatabase(DATABASE_FILE, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return database;
    }

    /** The rows that the query gives for the id; none before the first download. */
    private Cursor query(String sql, long id) {
        if (!new File(DATABASE_FILE).exists()) {
            // An empty cursor with no columns makes moveToNext false at once. The list getters
            // then return empty lists, and getPoi returns a place with only its id.
            return new MatrixCursor(new String[0]);
        }
        // The id is bound as text to the single ? parameter, and every query here has exactly one.
        return db().rawQuery(sql, new String[]{String.valueOf(id)});
    }

    /** The cities of one list type, in their order. */
    public List<DestinationCity> getDestinationCities(int type) {
        List<DestinationCity> cities = new ArrayList<DestinationCity>();
        Cursor c = query("SELECT * FROM destination WHERE type=? ORDER BY sort", type);
        while (c.moveToNext()) {
            DestinationCity city = new DestinationCity();
            // A city is identified here by destination_id, which is the value
            // getDestinationItineraries takes as cityId.
            city.destinationId = c.getLong(c.getColumnIndex("destination_id"));
            city.name = c.getString(c.getColumnIndex("name"));
            city.latitude = c.getDouble(c.getColumnIndex("latitude"));
            city.longitude = c.getDouble(c.getColumnIndex("longitude"));
            city.recommendCount = c.getInt(c.getColumnIndex("recommend_count"));
            city.minDays = c.getInt(c.getColumnIndex("min_days"));
            city.maxDays = c.getInt(c.getColumnIndex("max_days"));
            cities.add(city);
        }
        c.close();
        return cities;
    }

    /** The recommended day itineraries of a city (its destination id). */
    public List<DestinationItinerary> getDestinationItineraries(long cityId) {
        List<DestinationItinerary> itineraries = new ArrayList<DestinationItinerary>();
        Cursor c = query("SELECT * FROM destination_itinerary WHERE destination_id=? ORDER BY id", cityId);
        while (c.moveToNext()) {
            DestinationItinerary itinerary = new DestinationItinerary();
            itinerary.id = c.getLong(c.getColumnIndex("id"));
            itinerary.title = c.getString(c.getColumnIndex("title"));
            itinerary.date = c.getString(c.getColumnIndex("date"));
            itinerary.imageUrls = split(c.getString(c.getColumnIndex("image_urls")));
            itineraries.add(itinerary);
        }
        c.close();
        return itineraries;
    }

    /** The routes of a travel option. */
    public List<Route> getRoutes(long optionId) {
        List<Route> routes = new ArrayList<Route>();
        Cursor c = query("SELECT * FROM route WHERE option_id=? ORDER BY id", optionId);
        while (c.moveToNext()) {
            Route route = new Route();
            route.id = c.getLong(c.getColumnIndex("id"));
            route.name = c.getString(c.getColumnIndex("name"));
            route.tags = split(c.getString(c.getColumnIndex("tags")));
            route.imageUrls = split(c.getString(c.getColumnIndex("image_urls")));
            route.thumbs = split(c.getString(c.getColumnIndex("thumbs")));
            route.cost = c.getString(c.getColumnIndex("cost"));
            routes.add(route);
        }
        c.close();
        return routes;
    }

    /** The place of that server id; a place the file lacks comes back with only its id. */
    public NetPoi getPoi(long poiId) {
        // The id is set before the lookup, so a missing row still yields a place that carries the
        // requested id, with default values everywhere else.
        NetPoi poi = new NetPoi();
        poi.netId = poiId;
        Cursor c = query("SELECT * FROM poi WHERE id=?", poiId);
        // Only the first row is read, since the query filters on the id.
        if (c.moveToNext()) {
            poi.name = c.getString(c.getColumnIndex("name"));
            poi.englishName = c.getString(c.getColumnIndex("english_name"));
            poi.cover = c.getString(c.getColumnIndex("cover"));
            poi.smallCover = c.getString(c.getColumnIndex("small_cover"));
            poi.recommendReason = c.getString(c.getColumnIndex("recommend_reason"));
            poi.recommendTime = c.getString(c.getColumnIndex("recommend_time"));
            poi.transportation = c.getString(c.getColumnIndex("transportation"));
            poi.timeType = c.getString(c.getColumnIndex("time_type"));
            poi.category = c.getInt(c.getColumnIndex("category"));
            poi.latitude = c.getDouble(c.getColumnIndex("latitude"));
            poi.longitude = c.getDouble(c.getColumnIndex("longitude"));
            poi.fee = c.getDouble(c.getColumnIndex("fee"));
            poi.currency = c.getString(c.getColumnIndex("currency"));
            poi.maxConsumingTime = c.getInt(c.getColumnIndex("max_consuming_time"));
            poi.minConsumingTime = c.getInt(c.getColumnIndex("min_consuming_time"));
            // Only a stored 1 counts as true, and 0 or any other number gives false. The same
            // holds for is_booking and hotel_transfer.
            poi.canBook = c.getInt(c.getColumnIndex("can_book")) == 1;
            poi.stars = c.getInt(c.getColumnIndex("stars"));
            poi.isBooking = c.getInt(c.getColumnIndex("is_booking")) == 1;
            poi.bookingWebsite = c.getString(c.getColumnIndex("booking_website"));
            poi.region = c.getString(c.getColumnIndex("region"));
            poi.hotelTransfer = c.getInt(c.getColumnIndex("hotel_transfer")) == 1;
            poi.productId = c.getLong(c.getColumnIndex("product_id"));
        }
        c.close();
        return poi;
    }

    /**
     * Splits a '|'-separated column into a new mutable list. Null or empty text gives an empty
     * list.
     */
    private static ArrayList<String> split(String text) {
        ArrayList<String> list = new ArrayList<String>();
        if (text != null && !text.isEmpty()) {
            // The bar is escaped because String.split takes a regular expression. Example: "a||b|"
            // gives [a, "", b]; the inner empty piece stays and the trailing one is dropped.
            list.addAll(Arrays.asList(text.split("\\|")));
        }
        return list;
    }
}
