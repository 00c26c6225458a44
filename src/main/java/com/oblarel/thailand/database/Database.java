/*
 * Creates and hands out the app's writable SQLite database through a reference-counted singleton.
 * Every openDatabase must be matched by one closeDatabase, and the helper's connection is closed
 * only when the count returns to zero. UserCenter follows this pairing around each read or write.
 * The schema is built in onCreate as seven tables whose rows point to one another through integer
 * id columns named after the table they refer to.
 */
package com.oblarel.thailand.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: the user's plans with their cities, days, places, transports and
 * flights (read and written by ThailandDatabase), and the signed-in user (UserCenter). One
 * helper per process; openDatabase and closeDatabase count, and the last close closes it.
 */
public class Database extends SQLiteOpenHelper {

    private static final String NAME = "thailand.db";
    private static final int VERSION = 1;

    private static Database instance;

    private final Context appContext;
    private SQLiteDatabase database;
    private int openCount;

    private Database(Context appContext) {
        super(appContext, NAME, null, VERSION);
        this.appContext = appContext;
    }

    public static synchronized Database getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a fresh helper with its own count, and the old
        // helper's connection is not closed here.
        if (instance == null || instance.appContext != appContext) {
            instance = new Database(appContext);
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The count rises even when the connection is reused. Example: two opens and one close
        // leave the count at 1, so the connection stays open.
        openCount++;
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // A close with no open pending is ignored, so the count never goes negative. At zero the
        // field is cleared, so the next open asks the helper for a connection again.
        if (openCount > 0 && --openCount == 0) {
            close();
            database = null;
        }
    }

    /**
     * SQLiteOpenHelper calls onCreate only when the file does not exist yet, so an installed
     * database keeps the tables it was created with unless VERSION rises. email_verified holds 1
     * or 0, as UserCenter writes it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_plan (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " plan_id INTEGER, plan_net_id INTEGER, state INTEGER, order_count INTEGER,"
                + " plan_time INTEGER, plan_type INTEGER, plan_itinerary_type INTEGER,"
                + " plan_webview_url TEXT)");
        db.execSQL("CREATE TABLE user_destination_city (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " plan_id INTEGER, name TEXT, day_count INTEGER, recommend_count INTEGER,"
                + " city_id INTEGER, departure_time TEXT, arrival_time TEXT,"
                + " departure_date INTEGER, arrival_date INTEGER, type INTEGER,"
                + " is_departured INTEGER, sort INTEGER)");
        db.execSQL("CREATE TABLE user_destination_itineraries (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " destination_city_id INTEGER, day INTEGER, day_type INTEGER, itinerary_Id INTEGER,"
                + " same_day_city_id INTEGER, transport_before_city_id INTEGER)");
        db.execSQL("CREATE TABLE user_itineraries_poi (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " destination_itineraries_id INTEGER, name TEXT, english_name TEXT, cover TEXT,"
                + " small_cover TEXT, recommend_reason TEXT, recommend_time TEXT,"
                + " transportation TEXT, time_type TEXT, category INTEGER, lat REAL, lng REAL,"
                + " fee REAL, currency TEXT, net_id INTEGER, max_consuming_time INTEGER,"
                + " min_consuming_time INTEGER, is_can_book INTEGER, stars INTEGER,"
                + " is_booking INTEGER, booking_website TEXT, region TEXT, hotel_transfer INTEGER,"
                + " product_id INTEGER)");
        db.execSQL("CREATE TABLE user_transport (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " itinerary_Id INTEGER, transport_type INTEGER, transport_item TEXT,"
                + " transport_selected TEXT, transport_departure INTEGER, transport_arrival INTEGER)");
        db.execSQL("CREATE TABLE flight (_id INTEGER PRIMARY KEY AUTOINCREMENT, itinerary_Id INTEGER,"
                + " flight_departure_city_local_id INTEGER, flight_arrival_city_local_id INTEGER,"
                + " flight_departure_city_dnestination_id INTEGER,"
                + " flight_arrival_city_dnestination_id INTEGER, flight_no TEXT,"
                + " flight_departure_date INTEGER, flight_departure_time TEXT,"
                + " flight_arrival_time TEXT)");
        // Holds at most one row while someone is signed in, because UserCenter deletes every row
        // before inserting a new account.
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, net_id INTEGER,"
                + " user_name TEXT, avatar_norm TEXT, email TEXT, email_verified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
