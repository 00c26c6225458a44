/*
 * Keeps the signed-in account as the single row of the user table and converts between that row
 * and User objects. Each method opens the shared Database, does its work and closes it again, so
 * the open count in Database stays balanced. The methods are synchronized on the singleton, and
 * createUser's nested calls to getCurrentUser and updateUser simply raise and lower that count.
 */
package com.oblarel.thailand.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblarel.thailand.data.NetUserInfo;
import com.oblarel.thailand.data.User;
import com.oblarel.thailand.database.Database;

/**
 * The signed-in user, kept in the app database's user table (one row while signed in).
 */
public class UserCenter {

    private static UserCenter instance;

    private final Context appContext;
    private final Database dbHelper;

    private UserCenter(Context appContext) {
        this.appContext = appContext;
        dbHelper = Database.getInstance(appContext);
    }

    public static synchronized UserCenter getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new UserCenter(appContext);
        }
        return instance;
    }

    /**
     * Signs in the user of the server's answer: the stored row of the same account is updated,
     * any other account's row is replaced. Returns the user with its local id.
     */
    public synchronized User createUser(NetUserInfo info) {
        User user = new User();
        user.netId = info.id;
        user.userName = info.name;
        user.avatarNorm = info.avatarNorm;
        user.email = info.email;
        user.emailVerified = info.emailVerified;
        User current = getCurrentUser();
        // For the same server id, the row keeps its local id and is overwritten in place.
        if (current != null && current.netId == user.netId) {
            user.id = current.id;
            updateUser(user);
        } else {
            SQLiteDatabase db = dbHelper.openDatabase();
            // Deleting every row first keeps the table to one account.
            db.delete("user", null, null);
            // insert returns the new row id, or -1 when the insert fails, and that value becomes
            // user.id.
            user.id = db.insert("user", null, values(user));
            dbHelper.closeDatabase();
        }
        return user;
    }

    /** Writes the user's fields into its row; false when no row has its id. */
    public synchronized boolean updateUser(User user) {
        SQLiteDatabase db = dbHelper.openDatabase();
        // Every column except _id is written, so null fields in user clear the stored values.
        int rows = db.update("user", values(user), "_id=?", new String[]{String.valueOf(user.id)});
        dbHelper.closeDatabase();
        return rows > 0;
    }

    /** The signed-in user, or null. */
    public synchronized User getCurrentUser() {
        User user = null;
        SQLiteDatabase db = dbHelper.openDatabase();
        // Sorting newest row first with a limit of one means that, if several rows exist, the
        // highest _id wins.
        Cursor c = db.query("user", null, null, null, null, null, "_id desc", "1");
        if (c.moveToNext()) {
            user = new User();
            user.id = c.getLong(c.getColumnIndex("_id"));
            user.netId = c.getLong(c.getColumnIndex("net_id"));
            user.userName = c.getString(c.getColumnIndex("user_name"));
            user.avatarNorm = c.getString(c.getColumnIndex("avatar_norm"));
            user.email = c.getString(c.getColumnIndex("email"));
            // Only a stored 1 reads as true, which matches values, since values writes 1 or 0.
            user.emailVerified = c.getInt(c.getColumnIndex("email_verified")) == 1;
        }
        c.close();
        dbHelper.closeDatabase();
        return user;
    }

    /** The signed-in user's server id; -1 when nobody is signed in. */
    public long getUserId() {
        User user = getCurrentUser();
        // Returns the server id, not the local row id, and opens the database once per call.
        return user != null ? user.netId : -1;
    }

    public synchronized void clearCurrentUser() {
        SQLiteDatabase db = dbHelper.openDatabase();
        // Removes the user row only; this method touches nothing else.
        db.delete("user", null, null);
        dbHelper.closeDatabase();
    }

    private static ContentValues values(User user) {
        ContentValues values = new ContentValues();
        values.put("net_id", user.netId);
        values.put("user_name", user.userName);
        values.put("avatar_norm", user.avatarNorm);
        values.put("email", user.email);
        values.put("email_verified", user.emailVerified ? 1 : 0);
        return values;
    }
}
