/*
 * Gives each asset database a writable on-device copy. The first getDatabase for a name copies the
 * asset into the database folder, and later calls reuse the open handle from the map until
 * closeDatabase removes and closes it. One manager exists per application context, and all access
 * to the map goes through synchronized methods.
 */
package com.oblarel.thailand.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.oblarel.thailand.util.ThailandUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Databases shipped in assets/: each is copied once into the app's database folder, then opened
 * from there and kept open until closeDatabase.
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager instance;

    private final Context appContext;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AssetsDatabaseManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized AssetsDatabaseManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the manager, and any handles the old manager
        // opened stay with the old manager.
        if (instance == null || instance.appContext != appContext) {
            instance = new AssetsDatabaseManager(appContext);
        }
        return instance;
    }

    /** Returns null when the asset cannot be copied. */
    public synchronized SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = appContext.getDatabasePath(name);
        // The copy happens only when the file is absent, so an existing copy is opened as it is
        // even if the asset differs.
        if (!file.exists()) {
            try {
                copyAsset(name, file);
            } catch (IOException e) {
                e.printStackTrace();
                // Removing a partly written file makes the next call try the copy again instead of
                // opening a broken database.
                file.delete();
                return null;
            }
        }
        // The file is opened read-write, so writes go to the copy in the database folder, not to
        // the asset.
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        databases.put(name, db);
        return db;
    }

    public synchronized void closeDatabase(String name) {
        SQLiteDatabase db = databases.remove(name);
        if (db != null) {
            db.close();
        }
    }

    private void copyAsset(String name, File file) throws IOException {
        file.getParentFile().mkdirs();
        ThailandUtility.copy(appContext.getAssets().open(name), file);
    }
}
