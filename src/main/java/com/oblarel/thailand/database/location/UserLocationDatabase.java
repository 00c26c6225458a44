/*
 * Reads a region tree from the country_province_city.db database obtained through
 * AssetsDatabaseManager; each row of the city table points to its parent's codenum through
 * parentid, and "1" marks the top level. Each public lookup opens the database, queries it and
 * closes it again. getChildRegions lists one level, flagging rows that have children (from a
 * cached list of parentid values) and rows that lie on the chain built by the two-argument
 * constructor. getRegionPath and getFullName climb parentid links up to the top level.
 */
package com.oblarel.thailand.database.location;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oblarel.thailand.data.region.UserRegion;
import com.oblarel.thailand.database.AssetsDatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserLocationDatabase {

    private Context context;
    private AssetsDatabaseManager assetsDatabaseManager;
    private SQLiteDatabase database;
    /**
     * Path from the top level down to the region given to the two-argument constructor; it stays
     * null when no code or an empty one was given, and then isChosenCode is always false.
     */
    private List<UserRegion> regionChain;

    /**
     * Every distinct parentid value in the table, loaded on the first getChildRegions call and
     * kept for the life of this object; a code in this list has at least one child row.
     */
    private List<String> parentIds = new ArrayList<>();

    public UserLocationDatabase(Context context) {
        this.context = context;
        assetsDatabaseManager = AssetsDatabaseManager.getInstance(context);
    }

    public UserLocationDatabase(Context context, String regionCode) {
        this(context);

        if (!TextUtils.isEmpty(regionCode)) {
            regionChain = getRegionPathByCode(regionCode);
        }
    }

    private void openDatabase() {
        database = assetsDatabaseManager.getDatabase("country_province_city.db");
    }

    private void closeDatabase() {
        assetsDatabaseManager.closeDatabase("country_province_city.db");
    }

    synchronized public List<UserRegion> getChildRegions(String parentId) {
        List<UserRegion> childRegions = new ArrayList<>();
        // A null or empty parent id means the top level, whose rows carry parentid "1".
        if (TextUtils.isEmpty(parentId)) {
            parentId = "1";
        }
        openDatabase();
        // Loaded only after openDatabase, because loadParentIds queries the database field
        // directly; an empty table leaves the list empty, so it is reloaded on every call.
        if (parentIds.size() == 0) {
            loadParentIds();
        }
        database.beginTransaction();
        Cursor cursor = database.rawQuery("select * from city where parentid=?", new String[]{parentId});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserRegion userRegion = new UserRegion();
                userRegion.id = cursor.getInt(cursor.getColumnIndex("id"));
                userRegion.code = cursor.getString(cursor.getColumnIndex("codenum"));
                userRegion.name = cursor.getString(cursor.getColumnIndex("name"));
                userRegion.parentId = cursor.getString(cursor.getColumnIndex("parentid"));
                userRegion.firstLetter = cursor.getString(cursor.getColumnIndex("firstletter"));
                // hasChild and isChosen are set only here; getRegionByCode and getParentRegion
                // leave both false.
                userRegion.hasChild = hasChildren(userRegion.code);
                userRegion.isChosen = isChosenCode(userRegion.code);
                childRegions.add(userRegion);
            }
            cursor.close();
        }
        database.endTransaction();
        closeDatabase();

        return childRegions;
    }

    private void loadParentIds() {
        if (parentIds.size() > 0) {
            parentIds.clear();
        }
        // Grouping yields each parentid once; the count column is never read.
        Cursor cursor = database.rawQuery("select parentid, count(*) from city group by parentid", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String identity = cursor.getString(cursor.getColumnIndex("parentid"));
                parentIds.add(identity);
            }
            cursor.close();
        }
    }

    public String getFullNameByCode(String regionCode) {
        return getFullName(getRegionByCode(regionCode));
    }

    synchronized public String getFullName(UserRegion userRegion) {
        String fullName = "";
        if (userRegion == null) {
            return "";
        }
        // A top-level region's full name is its own name. Deeper regions get the top-level
        // ancestor's name and their own joined by an underscore, so for a chain A > B > C the name
        // of C is "A_C", with B left out.
        if (userRegion.parentId.equals("1")) {
            fullName = userRegion.name;
        } else {
            openDatabase();
            UserRegion parentRegion = userRegion;
            do {
                parentRegion = getParentRegion(parentRegion);
            } while (!parentRegion.parentId.equals("1"));
            closeDatabase();
            fullName = parentRegion.name + "_" + userRegion.name;
        }

        return fullName;
    }

    synchronized public UserRegion getRegionByCode(String regionCode) {
        UserRegion userRegion = null;

        // Returns null for a null or empty code or when no row matches; if several rows share the
        // code, the last row read wins.
        if (!TextUtils.isEmpty(regionCode)) {
            openDatabase();
            Cursor cursor = database.rawQuery("select * from city where codenum=?", new String[]{regionCode});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    userRegion = new UserRegion();
                    userRegion.id = cursor.getInt(cursor.getColumnIndex("id"));
                    userRegion.code = cursor.getString(cursor.getColumnIndex("codenum"));
                    userRegion.name = cursor.getString(cursor.getColumnIndex("name"));
                    userRegion.parentId = cursor.getString(cursor.getColumnIndex("parentid"));
                    userRegion.firstLetter = cursor.getString(cursor.getColumnIndex("firstletter"));
                }
                cursor.close();
            }
            closeDatabase();
        }

        return userRegion;
    }

    private UserRegion getParentRegion(UserRegion userRegion) {
        UserRegion parentRegion = null;
        // Looks the parent up by codenum, since parentid holds the parent's code rather than its
        // numeric id; for a top-level region it returns null without querying.
        if (!userRegion.parentId.equals("1")) {
            openDatabase();
            database.beginTransaction();
            Cursor cursor = database.rawQuery("select * from city where codenum=?", new String[]{userRegion.parentId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    parentRegion = new UserRegion();
                    parentRegion.id = cursor.getInt(cursor.getColumnIndex("id"));
                    parentRegion.code = cursor.getString(cursor.getColumnIndex("codenum"));
                    parentRegion.name = cursor.getString(cursor.getColumnIndex("name"));
                    parentRegion.parentId = cursor.getString(cursor.getColumnIndex("parentid"));
                    parentRegion.firstLetter = cursor.getString(cursor.getColumnIndex("firstletter"));
                }
                cursor.close();
            }
            database.endTransaction();
            closeDatabase();
        }

        return parentRegion;
    }

    public List<UserRegion> getRegionPathByCode(String regionCode) {
        return getRegionPath(getRegionByCode(regionCode));
    }

    synchronized public List<UserRegion> getRegionPath(UserRegion userRegion) {
        List<UserRegion> regionPathList = new ArrayList<>();
        if (userRegion != null) {
            regionPathList.add(userRegion);
            // A top-level region yields a one-element list. Otherwise ancestors are appended
            // bottom-up and the list is then reversed, so C under B under A gives [C, B, A] and
            // then [A, B, C].
            if (!userRegion.parentId.equals("1")) {
                openDatabase();
                UserRegion parentRegion = userRegion;
                do {
                    parentRegion = getParentRegion(parentRegion);
                    regionPathList.add(parentRegion);
                } while (!parentRegion.parentId.equals("1"));
                closeDatabase();
                Collections.reverse(regionPathList);
            }
        }

        return regionPathList;
    }

    private boolean hasChildren(String code) {
        return parentIds.contains(code);
    }

    private boolean isChosenCode(String code) {
        boolean isChosen = false;

        // Compares by code rather than by object, since getChildRegions builds new instances; the
        // result is true when the code equals that of any region on the chain.
        if (regionChain == null || regionChain.size() == 0) {
            return false;
        }
        for (int i = 0; i < regionChain.size(); i++) {
            if (regionChain.get(i).code.equals(code)) {
                isChosen = true;
                break;
            }
        }
        return isChosen;
    }
}
