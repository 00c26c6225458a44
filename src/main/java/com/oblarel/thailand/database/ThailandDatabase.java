/*
 * Stores and reads a travel planner's data in SQLite: plans (user_plan), their ordered city rows
 * (user_destination_city), per-day rows (user_destination_itineraries) with their POIs
 * (user_itineraries_poi), and the legs and flights between cities (user_transport, flight), whose
 * itinerary_Id column holds the plan's row id. Most public methods are synchronized on this
 * instance and wrap their work in dbHelper.openDatabase and closeDatabase, while helpers that take
 * an SQLiteDatabase argument use the caller's handle and leave closing to it. Saving a route runs
 * saveDestinationCities first, which assigns city types, sort order and row ids, and then
 * saveItineraries, which matches day items to those rows. getItineraryPlans turns the stored rows
 * back into one display list, and buildPlanJson walks the transport rows to serialize the plan.
 * Batch writes run inside a transaction, and deletePlan removes child rows before parent rows.
 */
package com.oblarel.thailand.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.Flight;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.data.NetUserItinerary;
import com.oblarel.thailand.data.Transport;
import com.oblarel.thailand.data.TransportItem;
import com.oblarel.thailand.data.UserDestinationItineraries;
import com.oblarel.thailand.data.UserItinerary;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.ThailandUtility;
import com.oblarel.thailand.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThailandDatabase {
    /**
     * Used only by getItineraryPlans, which passes it to ThailandUtility.createOtherPoi for cities
     * whose destinationId is 10.
     */
    private Context context;
    /**
     * Shared helper from Database.getInstance; every method here that calls openDatabase on it
     * also calls closeDatabase before its normal return.
     */
    private Database dbHelper;

    public ThailandDatabase(Context context) {
        // The synchronized methods lock only this ThailandDatabase object, so two instances built
        // from different contexts do not exclude each other even though both go through
        // Database.getInstance.
        dbHelper = Database.getInstance(context);
        this.context = context;
    }

    //根据id获取计划
    public synchronized ItineraryPlan getPlanById(long id) {
        // Reads one user_plan row by row id, then fills the start and end cities (the plan's type
        // 1 and type 4 city rows) and cityNames; plan_itinerary_type is not read here, unlike
        // getLatestPlan and getPlans. Returns null when no row matches.
        SQLiteDatabase db = dbHelper.openDatabase();
        ItineraryPlan plan = null;

        String selection = "_id=?";
        String[] selectionArgs = new String[] {id + ""};

        Cursor cursor = db.query("user_plan", null, selection, selectionArgs, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    plan = new ItineraryPlan();
                    plan.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    // The start and end lookups reuse this open handle; passing the plan's row id
                    // works because user_destination_city.plan_id holds that row id, as
                    // saveDestinationCities writes it.
                    plan.startCity = getDestinationCityByPlanAndType(db, id, 1);
                    plan.endCity = getDestinationCityByPlanAndType(db, id, 4);
                    plan.state = cursor.getInt(cursor.getColumnIndex("state"));
                    plan.orderCount = cursor.getInt(cursor.getColumnIndex("order_count"));
                    plan.planId = cursor.getLong(cursor.getColumnIndex("plan_id"));
                    plan.planNetId = cursor.getLong(cursor.getColumnIndex("plan_net_id"));
                    plan.planType = cursor.getInt(cursor.getColumnIndex("plan_type"));
                    plan.name = cursor.getString(cursor.getColumnIndex("name"));
                    plan.planTime = cursor.getLong(cursor.getColumnIndex("plan_time"));
                    // getCityNames goes through getCities, which makes its own
                    // openDatabase/closeDatabase pair nested inside this method's.
                    plan.cityNames = getCityNames(id);
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            // 查询出错时返回已读取的结果
        } finally {
            dbHelper.closeDatabase();
        }
        return plan;
    }

    //根据微攻略url获取计划id
    public synchronized long getPlanIdByWebviewUrl(String url) {
        // -1 is the not-found value; when several plans share a URL only the first matching row's
        // _id is returned.
        long id = -1;
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = "plan_webview_url=?";
        // url + "" turns a null url into the text "null", which is then matched literally against
        // plan_webview_url.
        String[] selectionArgs = new String[]{url + ""};
        Cursor cursor = db.query("user_plan", new String[] {"_id"}, selection, selectionArgs, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (SQLiteException e) {
            // 查询出错时返回默认值
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }

        return id;
    }

    //根据计划id获取计划数
    public synchronized int countPlansByPlanId(long planId) {
        // Counts user_plan rows whose plan_id column equals planId, a value copied from
        // ItineraryPlan.planId rather than the row id; only _id is selected since just the row
        // count is used, and 0 is returned when the cursor is null.
        int result = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = "plan_id=?";
        String[] selectionArgs = new String[]{planId + ""};
        Cursor cursor = db.query("user_plan", new String[] {"_id"}, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        dbHelper.closeDatabase();

        return result;
    }

    //根据计划类型获取计划数
    public synchronized int countPlansByType(int type) {
        // Same counting pattern as countPlansByPlanId, keyed on plan_type instead.
        int result = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = "plan_type=?";
        String[] selectionArgs = new String[]{type + ""};
        Cursor cursor = db.query("user_plan", new String[] {"_id"}, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        dbHelper.closeDatabase();

        return result;
    }

    /**
     * Returns the first city row of the plan with the given type, or null. It runs on the caller's
     * open handle and does not close it, so it has to be called between openDatabase and
     * closeDatabase.
     */
    public synchronized DestinationCity getDestinationCityByPlanAndType(SQLiteDatabase db, long id, int type) {
        DestinationCity city = null;

        String selection = "plan_id=? and type =?";
        String[] selectionArgs = new String[] {id + "", type + ""};

        Cursor cursor = db.query("user_destination_city", null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            city = cursorToDestinationCity(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return city;
    }

    /**
     * Maps the cursor's current row to a DestinationCity; the caller positions the cursor and
     * keeps ownership of it. After the stored values are copied, the type sets two flags: type 2
     * sets isTransfer, and types 1 and 4 force isDepartured to true whatever is_departured holds.
     * So a start city stored with is_departured 0 still reads back as departed, which
     * buildPlanJson relies on when choosing which cities get day lists and which arrival cities
     * are emitted.
     */
    public DestinationCity cursorToDestinationCity(Cursor cursor) {
        DestinationCity city = new DestinationCity();

        String name = cursor.getString(cursor.getColumnIndex("name"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        int day_count = cursor.getInt(cursor.getColumnIndex("day_count"));
        int recommendCount = cursor.getInt(cursor.getColumnIndex("recommend_count"));
        long cityId = cursor.getLong(cursor.getColumnIndex("city_id"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        String departureTime = cursor.getString(cursor.getColumnIndex("departure_time"));
        String arrivalTime = cursor.getString(cursor.getColumnIndex("arrival_time"));
        long departureDate = cursor.getLong(cursor.getColumnIndex("departure_date"));
        long arrivalDate = cursor.getLong(cursor.getColumnIndex("arrival_date"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int isDeparted = cursor.getInt(cursor.getColumnIndex("is_departured"));

        city.name = name;
        city.id = id;
        city.dayCount = day_count;
        city.recommendCount = recommendCount;
        city.destinationId = cityId;
        city.sort = sort;
        city.departureTime = departureTime;
        city.arrivalTime = arrivalTime;
        city.departureDate = departureDate;
        city.arrivalDate = arrivalDate;
        city.type = type;
        // Stored as an integer; any nonzero value reads as true.
        city.isDepartured = isDeparted != 0;
        if (city.type == 2) {
            //中转站
            city.isTransfer = true;
        } else if (city.type == 1 || city.type == 4) {
            //始发站和终点站
            city.isDepartured = true;
        }
        return city;
    }

    //新建一个计划
    public synchronized long insertPlan(ItineraryPlan plan) {
        // Stamps plan.planTime with the current time on the caller's object before the insert, so
        // getLatestPlan and getPlans, which order by plan_time descending, put this plan ahead of
        // older ones. Returns the new row id, or -1 when SQLite's insert fails.
        long id;
        SQLiteDatabase db = dbHelper.openDatabase();
        plan.planTime = System.currentTimeMillis();
        id = db.insert("user_plan", null, buildPlanValues(plan));
        dbHelper.closeDatabase();

        return id;
    }

    //修改计划标题
    public synchronized long updatePlanName(ItineraryPlan plan) {
        // Only the name column changes, so plan_time and this plan's place in getLatestPlan stay
        // as they were; the result is the number of rows updated, 0 when plan.id matches nothing.
        SQLiteDatabase db = dbHelper.openDatabase();

        ContentValues planValues = new ContentValues();
        planValues.put("name", plan.name);

        String where = "_id=?";
        String[] whereArgs = new String[] { plan.id + "" };
        long result_id = db.update("user_plan", planValues, where, whereArgs);

        dbHelper.closeDatabase();

        return result_id;
    }

    //获取最后一个选择的计划
    public synchronized ItineraryPlan getLatestPlan() {
        // Takes the single row with the largest plan_time; ties have no defined order in this
        // query. Cities and planTime are not loaded here, unlike getPlanById, and null is returned
        // when user_plan is empty.
        SQLiteDatabase db = dbHelper.openDatabase();
        ItineraryPlan plan = null;

        String orderBy = "plan_time desc ";
        String limit = "1";
        Cursor cursor = db.query("user_plan", null, null, null, null, null, orderBy, limit);
        try {
            if (cursor != null && cursor.moveToNext()) {
                plan = new ItineraryPlan();
                plan.id = cursor.getLong(cursor.getColumnIndex("_id"));
                plan.state = cursor.getInt(cursor.getColumnIndex("state"));
                plan.orderCount = cursor.getInt(cursor.getColumnIndex("order_count"));
                plan.planNetId = cursor.getLong(cursor.getColumnIndex("plan_net_id"));
                plan.planType = cursor.getInt(cursor.getColumnIndex("plan_type"));
                plan.planId = cursor.getLong(cursor.getColumnIndex("plan_id"));
                plan.name = cursor.getString(cursor.getColumnIndex("name"));
                plan.itineraryType = cursor.getInt(cursor.getColumnIndex("plan_itinerary_type"));
            }
        } catch (SQLiteException e) {
            // 查询出错时返回已读取的结果
        } finally {
            cursor.close();
            dbHelper.closeDatabase();
        }
        return plan;
    }

    //是否有未完成的计划
    public synchronized boolean hasUnfinishedPlan() {
        // True when any user_plan row has a state other than 4; a successful moveToNext already
        // means getCount is above zero.
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = "state!=?";
        String[] selectionArgs = new String[] {"4"};
        boolean result = false;

        Cursor cursor = db.query("user_plan", new String[] {"_id"}, selection, selectionArgs, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getCount() > 0;
            }
        } catch (SQLiteException e) {
            // 查询出错时返回默认值
        } finally {
            cursor.close();
            dbHelper.closeDatabase();
        }

        return result;
    }

    //获取计划
    public synchronized List getPlans(boolean isAll) {
        // With isAll false, rows whose state is 4 are left out; with isAll true every row is
        // returned. Rows come newest plan_time first, each plan carries itineraryType and planTime
        // but no cities, and an empty table gives an empty list.
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = null;
        String[] selectionArgs = null;
        if (!isAll) {
            //过滤掉已完成的行程
            selection = "state!=?";
            selectionArgs = new String[]{"4"};
        }
        String orderBy = "plan_time desc ";

        List mList = new ArrayList();
        Cursor cursor = db.query("user_plan", null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor != null && cursor.moveToNext()) {
                ItineraryPlan plan = new ItineraryPlan();
                plan.id = cursor.getLong(cursor.getColumnIndex("_id"));
                plan.state = cursor.getInt(cursor.getColumnIndex("state"));
                plan.orderCount = cursor.getInt(cursor.getColumnIndex("order_count"));
                plan.planNetId = cursor.getLong(cursor.getColumnIndex("plan_net_id"));
                plan.planType = cursor.getInt(cursor.getColumnIndex("plan_type"));
                plan.planId = cursor.getLong(cursor.getColumnIndex("plan_id"));
                plan.name = cursor.getString(cursor.getColumnIndex("name"));
                plan.itineraryType = cursor.getInt(cursor.getColumnIndex("plan_itinerary_type"));
                plan.planTime = cursor.getLong(cursor.getColumnIndex("plan_time"));

                mList.add(plan);
            }
        } catch (SQLiteException e) {
            // 查询出错时返回已读取的结果
        } finally {
            cursor.close();
            dbHelper.closeDatabase();
        }
        return mList;
    }

    /**
     * Column values for a new user_plan row; plan_time must already be set on the object, as
     * insertPlan does, and order_count is not included.
     */
    private ContentValues buildPlanValues(ItineraryPlan plan) {
        ContentValues values = new ContentValues();
        values.put("name", plan.name);
        values.put("plan_id", plan.planId);
        values.put("state", plan.state);
        values.put("plan_net_id", plan.planNetId);
        values.put("plan_time", plan.planTime);
        values.put("plan_type", plan.planType);
        values.put("plan_itinerary_type", plan.itineraryType);
        values.put("plan_webview_url", plan.webviewUrl);
        return values;
    }

    //删除多个城市
    public synchronized long deleteDestinationCities(List dests) {
        // Deletes each city row by _id inside one transaction and returns the total rows removed;
        // the cities' day rows and POIs are not touched here. An empty list commits an empty
        // transaction and returns 0.
        long result_id = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        // 开启事务
        db.beginTransaction();
        try {
            DestinationCity dest = null;
            String where = "_id=?";
            String[] whereArgs = null;
            Iterator it = dests.iterator();
            while (it.hasNext()) {
                dest = (DestinationCity) it.next();
                whereArgs = new String[] { dest.id + "" };
                result_id += db.delete("user_destination_city", where, whereArgs);
                // yieldIfContendedSafely may end and restart the transaction when another thread
                // is waiting, treating the work done so far as successful, so under contention the
                // batch is not applied as one unit.
                db.yieldIfContendedSafely();
            }

            // 标记事务执行成功
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
            dbHelper.closeDatabase();
        }

        return result_id;
    }

    //删除航班
    public synchronized long deleteFlight(Flight flight) {
        // Deletes the single flight row with flight.id; returns 1 when it existed, else 0.
        long result_id = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        // 开启事务
        db.beginTransaction();
        try {
            String where = "_id=?";
            String[] whereArgs = new String[] { flight.id + "" };
            result_id = db.delete("flight", where, whereArgs);
            db.yieldIfContendedSafely();

            // 标记事务执行成功
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
            dbHelper.closeDatabase();
        }

        return result_id;
    }

    //删除多个行程
    public synchronized long deleteDestinationItineraries(List list) {
        // Deletes day rows by their ids and sums the rows removed; the POIs of those days stay in
        // user_itineraries_poi, unlike deletePlan, which removes POIs first.
        long result_id = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        int size = list.size();
        // 开启事务
        db.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                result_id += db.delete("user_destination_itineraries",
                        "_id=?", new String[] { ((UserDestinationItineraries) list.get(i)).id + "" });
                db.yieldIfContendedSafely();
            }

            // 标记事务执行成功
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
            dbHelper.closeDatabase();
        }

        return result_id;
    }

    //新建一个计划行程表
    public synchronized long insertDestinationCity(DestinationCity dc, long planId) {
        // Inserts through buildCityValues, which sets dc.type to 2 on the caller's object when
        // dc.isTransfer is set; sort and other types are taken as given, unlike
        // saveDestinationCities, which recomputes them from list position.
        long id;
        SQLiteDatabase db = dbHelper.openDatabase();

        id = db.insert("user_destination_city", null, buildCityValues(dc, planId));
        dbHelper.closeDatabase();

        return id;
    }

    //保存计划的城市行程
    public synchronized long saveDestinationCities(long planId, List attachStays, List dests) {
        // Rewrites a plan's city list and its legs in one transaction. dests is the full ordered
        // route and attachStays.get(i - 1) is the Transport for the leg arriving at dests[i], so
        // attachStays needs at least dests.size() - 1 entries. Existing cities (id > 0) are
        // updated in place and new ones inserted, with their new row ids written back into the
        // list objects, which saveItineraries later depends on. Returns the last city's row id, or
        // 0 for an empty list.
        long result_id = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        // 开启事务
        db.beginTransaction();
        try {
            //先删除交通信息
            String where = "itinerary_Id=?";
            String[] whereArgs = new String[] { planId + "" };
            // All transport and flight rows of the plan are dropped first and rebuilt leg by leg
            // below, so legs between cities that were reordered do not survive; city rows missing
            // from dests are not deleted here.
            db.delete("user_transport", where, whereArgs);
            db.delete("flight", where, whereArgs);
            db.yieldIfContendedSafely();

            int size = dests.size();
            DestinationCity tmp = null;
            for (int i = 0; i < size; i++) {
                tmp = (DestinationCity) dests.get(i);
                // sort is the list position, so getItineraryPlans, getCities and getStayCities,
                // which order by sort, return cities in this order.
                tmp.sort = i;
                String tmpselected = null;
                // Type follows position: for four cities [A, B, C, D] with only C marked
                // isTransfer, A becomes 1, D becomes 4, B becomes 3 and C becomes 2. The first and
                // last also get isDepartured and a zero recommendCount. A middle city already of
                // type 2 stays 2 even without isTransfer, and a one-city list only gets the start
                // type.
                if (i == 0) {
                    //始发城市
                    tmp.type = 1;
                    tmp.isDepartured = true;
                    tmp.recommendCount = 0;
                } else if (i == size - 1) {
                    //终点城市
                    tmp.type = 4;
                    tmp.isDepartured = true;
                    tmp.recommendCount = 0;
                } else if (!tmp.isTransfer && tmp.type != 2) {
                    //停留城市
                    tmp.type = 3;
                } else {
                    //中转站
                    tmp.type = 2;
                }

                long id;
                // The update branch writes the same columns as buildCityValues except
                // is_departured, so an existing row keeps its stored is_departured value.
                if (tmp.id > 0) {
                    // 更新
                    id = tmp.id;
                    ContentValues itineraryValues = new ContentValues();
                    itineraryValues.put("departure_time", tmp.departureTime);
                    itineraryValues.put("arrival_time", tmp.arrivalTime);
                    itineraryValues.put("departure_date", tmp.departureDate);
                    itineraryValues.put("arrival_date", tmp.arrivalDate);
                    itineraryValues.put("day_count", tmp.dayCount);
                    itineraryValues.put("recommend_count", tmp.recommendCount);
                    itineraryValues.put("sort", tmp.sort);
                    itineraryValues.put("name", tmp.name);
                    itineraryValues.put("city_id", tmp.destinationId);
                    itineraryValues.put("type", tmp.type);
                    itineraryValues.put("plan_id", planId);

                    String whereClause = "_id=?";
                    String[] whereArgs2 = new String[] { id + "" };
                    long result_id2 = db.update("user_destination_city",
                            itineraryValues, whereClause, whereArgs2);
                    Logger.debug("result_id:" + result_id2);
                    db.yieldIfContendedSafely();
                } else {
                    // 新增
                    id = db.insert("user_destination_city", null,
                            buildCityValues(tmp, planId));
                    // Writing the new id back into the list object makes the next pass and later
                    // callers holding the same list refer to this row.
                    tmp.id = id;
                    db.yieldIfContendedSafely();
                }

                //交通信息处理
                if (i > 0) {
                    // result_id still holds the previous city's row id here, set at the end of the
                    // last pass, so each leg links the previous and current rows: with city rows
                    // 5, 9 and 12 the stored legs are 5→9 from attachStays[0] and 9→12 from
                    // attachStays[1].
                    Transport ts = (Transport) attachStays.get(i - 1);
                    // transport_selected stays null when the leg has no selectedItem;
                    // buildTransportValues writes both JSON columns only when the item list JSON
                    // is non-null.
                    String selected = ThailandUtility.transportItemsToJson(ts.transportItems);
                    if (ts.selectedItem != null) {
                        tmpselected = ThailandUtility.transportItemToJson(ts.selectedItem);
                    }
                    db.insert("user_transport", null, buildTransportValues(planId, ts.type, selected,
                            tmpselected, result_id, id));
                    db.yieldIfContendedSafely();
                    if (ts.flight != null) {
                        // The flight, if any, is inserted on every save; the plan's flight rows
                        // were deleted with its transport rows above.
                        db.insert("flight", null, buildFlightValues(planId, ts.flight));
                    }
                    db.yieldIfContendedSafely();
                }

                // Carries this city's row id into the next pass as the leg's departure and becomes
                // the return value after the last city.
                result_id = id;
            }

            // 标记事务执行成功
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
            dbHelper.closeDatabase();
        }

        return result_id;
    }

    //修改天数
    public synchronized int updateCityDayCount(long cityId, int dayCount) {
        // Changes only day_count; no day rows are added or removed, and getItineraryPlans fills
        // any missing days up to the new count with blank entries.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("day_count", dayCount);
        String where = "_id=?";
        String[] whereArgs = new String[] { cityId + "" };
        int result_id = db.update("user_destination_city", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //获取某个计划的行程列表
    public synchronized List getItineraryPlans(long planId) {
        // Builds the plan's display list: one UserItinerary per day of each stay city in sort
        // order, optionally preceded by a start entry and always closed by an end entry. Each
        // transport leg is attached to the entry it leads into; legs through transfer or zero-day
        // cities collect in mList until the next day entry takes them. Example with no dates or
        // stored links: start S, stay A with 2 days, transfer T, stay B with 1 day, end E gives A
        // day 1 [S→A], A day 2 [A→A], B day 1 [A→T, T→B], E [B→E].
        List list = new ArrayList();
        SQLiteDatabase db = dbHelper.openDatabase();
        //取出出发城市和终点城市
        DestinationCity start = getDestinationCityByPlanAndType(db, planId, 1);
        DestinationCity end = getDestinationCityByPlanAndType(db, planId, 4);

        String selection = "plan_id=? and type in ( ? , ? )";
        String[] selectionArgs = new String[] {planId + "", "3", "2"};
        String orderBy = "sort asc ";
        Cursor cursor = db.query("user_destination_city", null, selection, selectionArgs, null, null, orderBy);
        List mList = new ArrayList();
        // 上一个有行程天数的城市
        DestinationCity preTour;
        // 终点前的最后一个城市
        DestinationCity lastCity;
        if (cursor != null) {
            // preTour tracks the last stay city that produced day entries and is what same-day and
            // transport-before links are compared with; tmpPre is simply the previous city,
            // transfer or not, and is the departure of the next leg. firstTour records whether the
            // first stay city has been handled yet.
            preTour = start;
            DestinationCity tmpPre = start;
            DestinationCity firstTour = null;
            while (cursor.moveToNext()) {
                DestinationCity tmp = cursorToDestinationCity(cursor);
                int type = tmp.type;
                // ThailandUtility.isTransferCity can reclassify a type 3 row as a transfer, which
                // sends it through the leg-only branch further down instead of producing day
                // entries.
                if (ThailandUtility.isTransferCity(tmp)) {
                    // 中转城市
                    type = 2;
                }
                // 添加停留时间信息,天数等
                if (type == 3 && tmp.dayCount > 0) {
                    //第N天的容器
                    SparseArray siList = new SparseArray();
                    int number = tmp.dayCount;
                    // For regular cities the stored day rows are keyed by day number, and any day
                    // from 1 to dayCount without a row gets a blank entry, so a 3-day city with
                    // stored rows for days 1 and 3 yields days 1, 2 (blank) and 3.
                    if (tmp.destinationId != 10) {
                        //非其他
                        Cursor tsCursor = db.query("user_destination_itineraries", null, "destination_city_id=?",
                                new String[] {tmp.id + ""}, null, null, "day");
                        if (tsCursor != null && tsCursor.getCount() > 0) {
                            while (tsCursor.moveToNext()) {
                                UserItinerary ui = new UserItinerary();
                                ui.city = tmp;
                                ui.id = tsCursor.getLong(tsCursor.getColumnIndex("_id"));
                                ui.day = tsCursor.getInt(tsCursor.getColumnIndex("day"));
                                ui.sameDayCityId = tsCursor.getLong(tsCursor.getColumnIndex("same_day_city_id"));
                                ui.transportBeforeCityId = tsCursor.getLong(tsCursor.getColumnIndex("transport_before_city_id"));
                                siList.put(ui.day, ui);
                            }
                        }
                        //补齐缺少的天数
                        for (int i = 1; i < number + 1; i++) {
                            if (siList.get(i) == null) {
                                UserItinerary uit = new UserItinerary();
                                uit.city = tmp;
                                uit.day = i;
                                siList.put(i, uit);
                            }
                        }
                        tsCursor.close();
                    } else {
                        //其他
                        UserItinerary uit = new UserItinerary();
                        // A city with destinationId 10 gets one entry keyed as day 1 however many
                        // days it has; only its first stored row is read, and the entry is marked
                        // same-day when that row's same_day_city_id equals preTour's row id.
                        uit.city = tmp;
                        Cursor tsCursor = db.query("user_destination_itineraries", null, "destination_city_id=?",
                                new String[] {tmp.id + ""}, null, null, "day");
                        if (tsCursor != null && tsCursor.moveToNext()) {
                            long samePreId = tsCursor.getLong(tsCursor.getColumnIndex("same_day_city_id"));
                            if (samePreId > 0 && samePreId == preTour.id) {
                                uit.isSameDay = true;
                            }
                        }
                        if (tsCursor != null) {
                            tsCursor.close();
                        }
                        siList.put(1, uit);
                    }

                    //获取城市内行程信息
                    for (int i = 1; i < siList.size() + 1; i++) {
                        // Entries are read by key 1 through size(), so day numbers are expected to
                        // run from 1 without gaps; the fill-in step above supplies every key up to
                        // dayCount.
                        UserItinerary itinerary = (UserItinerary) siList.get(i);
                        //根据行程id找出poi
                        if (tmp.destinationId == 10) {
                            //其他
                            NetPoi pi = ThailandUtility.createOtherPoi(tmp, context);
                            itinerary.pois = new ArrayList<NetPoi>();
                            pi.timeType = "other";
                            itinerary.pois.add(pi);
                        } else {
                            // POIs come from user_itineraries_poi for this day row's id, read on
                            // the handle this method already holds open.
                            itinerary.pois = getPoisByItinerary(db, itinerary.id);
                        }
                        //城市间交通信息
                        Transport pts = new Transport();
                        pts.departureCity = tmpPre;
                        pts.arrivalCity = tmp;
                        // tmpPre equals tmp from the second day of a city on, so only a city's
                        // first day loads the leg's selected transport and checks the links to
                        // preTour; later days get a tmp→tmp Transport with nothing loaded.
                        if (tmpPre.id != tmp.id) {
                            //交通信息
                            loadTransportItem(pts, db);

                            // Same-day wins over transport-before when both stored ids point at
                            // preTour.
                            if (itinerary.sameDayCityId > 0 && itinerary.sameDayCityId == preTour.id) {
                                itinerary.isSameDay = true;
                            } else if (itinerary.transportBeforeCityId > 0
                                    && itinerary.transportBeforeCityId == preTour.id) {
                                itinerary.hasTransportBefore = true;
                            }
                        }
                        //处理第一个停留城市
                        if (firstTour == null) {
                            // First stay day only: when both dates are known and
                            // Utility.daysBetween(tmp.arrivalDate, start.departureDate) is
                            // positive, an extra start-city entry is emitted carrying the pending
                            // legs and the start→city leg, and the city's own day 1 then gets just
                            // a city→city Transport. If the dates are known but that value is not
                            // positive, the transport-before flag is cleared; with a missing date
                            // the stored transport-before link to the start decides instead.
                            if (tmp.arrivalDate > 0 && start.departureDate > 0) {
                                if (Utility.daysBetween(tmp.arrivalDate, start.departureDate) > 0) {
                                    UserItinerary firstItinerary = new UserItinerary();
                                    firstItinerary.city = start;
                                    mList.add(pts);
                                    firstItinerary.transports = mList;
                                    list.add(firstItinerary);
                                    mList = new ArrayList();
                                    pts = new Transport();
                                    pts.departureCity = tmp;
                                    pts.arrivalCity = tmp;
                                } else {
                                    itinerary.hasTransportBefore = false;
                                }
                            } else if (itinerary.transportBeforeCityId > 0
                                    && itinerary.transportBeforeCityId == preTour.id) {
                                UserItinerary firstItinerary = new UserItinerary();
                                firstItinerary.city = start;
                                mList.add(pts);
                                firstItinerary.transports = mList;
                                list.add(firstItinerary);
                                mList = new ArrayList();
                                pts = new Transport();
                                pts.departureCity = tmp;
                                pts.arrivalCity = tmp;
                            }
                            // firstTour is set after the first stay city's first day, so this
                            // block runs at most once per call.
                            firstTour = tmp;
                        }

                        // The pending legs go to this day and mList is restarted, so each
                        // collected leg is attached to one entry only.
                        mList.add(pts);
                        itinerary.transports = mList;
                        list.add(itinerary);
                        mList = new ArrayList();
                        preTour = tmp;
                        tmpPre = tmp;
                    }
                    continue;
                }
                if (type != 2 && tmp.dayCount > 0) {
                    continue;
                }
                //中转站
                Transport pts = new Transport();
                pts.departureCity = tmpPre;
                pts.arrivalCity = tmp;
                if (tmpPre.id != tmp.id) {
                    //交通信息
                    loadTransportItem(pts, db);
                }
                mList.add(pts);
                tmpPre = tmp;
            }
            cursor.close();
            // lastCity is the final middle city of any kind, so the end leg departs from it; with
            // no middle cities it is the start.
            lastCity = tmpPre;
        } else {
            preTour = start;
            lastCity = start;
        }

        //添加终点
        Transport pts = new Transport();
        pts.departureCity = lastCity;
        pts.arrivalCity = end;
        // The end leg's selection is loaded unconditionally, without the tmpPre.id != tmp.id check
        // used for middle cities.
        loadTransportItem(pts, db);
        //查询终点是否当天
        cursor = db.query("user_destination_itineraries", null, "destination_city_id=?",
                new String[] { end.id + "" }, null, null, "day");
        boolean isSingleDay = true;
        if (cursor != null && cursor.moveToNext()) {
            // Only the end city's first day row is read; a transport_before_city_id equal to
            // preTour's row id keeps the end entry from being flagged same-day.
            long samePreId = cursor.getLong(cursor.getColumnIndex("transport_before_city_id"));
            if (samePreId > 0 && samePreId == preTour.id) {
                isSingleDay = false;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // The end entry is flagged isSameDay unless Utility.isSameDay holds between
        // preTour.departureDate and the current time, or the transport-before link above was
        // found. For example, with preTour.departureDate of 0 and no stored link, the end entry is
        // flagged same-day.
        if ((preTour.departureDate > 0 && Utility.isSameDay(preTour.departureDate, System.currentTimeMillis())) || !isSingleDay) {
            UserItinerary uit = new UserItinerary();
            uit.city = end;
            mList.add(pts);
            uit.transports = mList;
            list.add(uit);
        } else {
            UserItinerary uit = new UserItinerary();
            uit.city = end;
            mList.add(pts);
            uit.transports = mList;
            uit.isSameDay = true;
            list.add(uit);
        }
        // Closed only here, after every nested cursor; loadTransportItem and getPoisByItinerary
        // worked on this same handle.
        dbHelper.closeDatabase();
        return list;
    }

    //单独获取交通信息，设置进去
    public void loadTransportItem(Transport pts, SQLiteDatabase db) {
        // Looks up the selected-transport JSON for the leg's departure and arrival row ids on the
        // caller's open handle and, when present, parses the same fields as parseTransportItem
        // into pts.selectedItem. Empty or missing JSON leaves selectedItem as it was, and
        // malformed JSON is only printed. Missing keys take org.json's opt defaults: 0 for
        // integers and the id, NaN for the fees, and "" for the name.
        String selected = getTransportSelected(db, pts.departureCity.id, pts.arrivalCity.id);
        if (selected != null && !selected.isEmpty()) {
            JSONObject obj;
            try {
                obj = new JSONObject(selected);
                if (obj != null) {
                    TransportItem tt = new TransportItem();
                    tt.timeMin = obj.optInt("time_min");
                    tt.timeMax = obj.optInt("time_max");
                    tt.feeMax = obj.optDouble("fee_max");
                    tt.feeMin = obj.optDouble("fee_min");
                    tt.id = obj.optLong("id");
                    tt.name = obj.optString("name");
                    tt.toolId = obj.optInt("tool_id");
                    pts.selectedItem = tt;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //修改天数和排序
    public synchronized int updateCityDayCountAndSort(long cityId, DestinationCity city) {
        // Writes day_count and sort to the row chosen by cityId; the city object's own id is not
        // used.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("day_count", city.dayCount);
        cValues.put("sort", city.sort);
        String where = "_id=?";
        String[] whereArgs = new String[] { cityId + "" };
        int result_id = db.update("user_destination_city", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //修改城市出发时间
    public synchronized int updateCityDeparture(DestinationCity city) {
        // Uses city.id as the row key and changes only the departure time text and departure date
        // value.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("departure_time", city.departureTime);
        cValues.put("departure_date", city.departureDate);
        String where = "_id=?";
        String[] whereArgs = new String[] { city.id + "" };
        int result_id = db.update("user_destination_city", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //修改城市到达时间
    public synchronized int updateCityArrival(DestinationCity city) {
        // Counterpart of updateCityDeparture for arrival_time and arrival_date.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("arrival_time", city.arrivalTime);
        cValues.put("arrival_date", city.arrivalDate);
        String where = "_id=?";
        String[] whereArgs = new String[] { city.id + "" };
        int result_id = db.update("user_destination_city", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //修改城市
    public synchronized int updateCity(long cityId, DestinationCity city) {
        // Rewrites the city's columns except plan_id, recommend_count and is_departured, keyed by
        // cityId rather than city.id; type is written as given, without the isTransfer override
        // that buildCityValues applies.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("departure_time", city.departureTime);
        cValues.put("arrival_time", city.arrivalTime);
        cValues.put("departure_date", city.departureDate);
        cValues.put("arrival_date", city.arrivalDate);
        cValues.put("day_count", city.dayCount);
        cValues.put("city_id", city.destinationId);
        cValues.put("name", city.name);
        cValues.put("sort", city.sort);
        cValues.put("type", city.type);
        String where = "_id=?";
        String[] whereArgs = new String[] { cityId + "" };
        int result_id = db.update("user_destination_city", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //修改plan的NetId、state和order_count
    public synchronized int updatePlanNetIdAndState(long id, long netId, int state, int isOrdered) {
        // plan_net_id and order_count are always written, state only when positive, so passing 0
        // or a negative state keeps the stored one; isOrdered goes into order_count as given.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("plan_net_id", netId);
        if (state > 0) {
            cValues.put("state", state);
        }
        cValues.put("order_count", isOrdered);
        String where = "_id=?";
        String[] whereArgs = new String[] { id + "" };
        int result_id = db.update("user_plan", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //修改plan的state、行程类型和计划id
    public synchronized int updatePlanStateAndType(long id, int state, int type, long planId) {
        // Writes state, plan_itinerary_type and plan_id together; type here is the itinerary type
        // read back by getLatestPlan and getPlans, not plan_type.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("state", state);
        cValues.put("plan_itinerary_type", type);
        cValues.put("plan_id", planId);
        String where = "_id=?";
        String[] whereArgs = new String[] { id + "" };
        int result_id = db.update("user_plan", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //修改plan的state
    public synchronized int updatePlanState(long id, int state) {
        // Returns the number of rows changed, 0 for an unknown id.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("state", state);
        String where = "_id=?";
        String[] whereArgs = new String[] { id + "" };
        int result_id = db.update("user_plan", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //修改行程天数
    public synchronized long updateItineraryDays(List itineraries) {
        // Renumbers existing day rows in one transaction; entries with id 0 or below are skipped
        // rather than inserted, and the result is the total rows changed.
        long result_id = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        // 开启事务
        db.beginTransaction();
        try {
            for (int i = 0; i < itineraries.size(); i++) {
                UserDestinationItineraries uit = (UserDestinationItineraries) itineraries.get(i);
                if (uit.id > 0) {
                    //存在更新
                    ContentValues planValues = new ContentValues();
                    planValues.put("day", uit.day);

                    String where = "_id=?";
                    String[] whereArgs = new String[] { uit.id + "" };
                    result_id += db.update("user_destination_itineraries", planValues, where, whereArgs);
                    db.yieldIfContendedSafely();
                }
            }

            // 标记事务执行成功
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
        }
        dbHelper.closeDatabase();
        return result_id;
    }

    //删除一个行程
    public synchronized int deleteItineraryById(long id) {
        // Removes one day row only; its POIs in user_itineraries_poi are not deleted here.
        SQLiteDatabase db = dbHelper.openDatabase();
        String where = "_id=?";
        String[] whereArgs = new String[] { id + "" };
        int result_id = db.delete("user_destination_itineraries", where, whereArgs);

        dbHelper.closeDatabase();
        return result_id;
    }

    /**
     * Values for a new user_destination_city row tied to planId. When dc.isTransfer is set,
     * dc.type on the caller's object is changed to 2 before it is written, so the in-memory city
     * and the row agree.
     */
    private ContentValues buildCityValues(DestinationCity dc, long planId) {
        ContentValues itineraryValues = new ContentValues();
        itineraryValues.put("plan_id", planId);
        itineraryValues.put("name", dc.name);
        itineraryValues.put("day_count", dc.dayCount);
        itineraryValues.put("recommend_count", dc.recommendCount);
        itineraryValues.put("city_id", dc.destinationId);
        itineraryValues.put("departure_time", dc.departureTime);
        itineraryValues.put("arrival_time", dc.arrivalTime);
        itineraryValues.put("departure_date", dc.departureDate);
        itineraryValues.put("arrival_date", dc.arrivalDate);
        if (dc.isTransfer) {
            // 中间站特殊处理
            dc.type = 2;
        }
        itineraryValues.put("type", dc.type);
        itineraryValues.put("is_departured", dc.isDepartured ? 1 : 0);
        itineraryValues.put("sort", dc.sort);
        return itineraryValues;
    }

    //修改交通信息详情
    public synchronized long updateTransportItem(long planId, String items, String selected, long departure, long arrival) {

        // Updates the item list and selection of the leg identified by plan row id plus departure
        // and arrival city row ids, the same triple saveDestinationCities stores; returns rows
        // changed, 0 when that leg has no row.
        long result_id;
        SQLiteDatabase db = dbHelper.openDatabase();

        ContentValues itineraryValues = new ContentValues();
        itineraryValues.put("transport_item", items);
        itineraryValues.put("transport_selected", selected);
        String where = "itinerary_Id=? and transport_departure=? and transport_arrival=?";
        String[] whereArgs = new String[] { planId + "", departure + "", arrival + "" };
        result_id = db.update("user_transport", itineraryValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    /**
     * When items is null neither JSON column is put, so a selection without an item list is not
     * stored; departure and arrival are city row ids.
     */
    private ContentValues buildTransportValues(long planId, int type,
            String items, String select, long departure, long arrival) {
        ContentValues itineraryValues = new ContentValues();
        itineraryValues.put("itinerary_Id", planId);
        itineraryValues.put("transport_type", type);
        if (items != null) {
            itineraryValues.put("transport_item", items);
            itineraryValues.put("transport_selected", select);
        }
        itineraryValues.put("transport_departure", departure);
        itineraryValues.put("transport_arrival", arrival);
        return itineraryValues;
    }

    //保存航班对象
    public synchronized long insertFlight(long planId, Flight flight) {

        // flight.departureCity and flight.arrivalCity must be set, since buildFlightValues reads
        // their ids; returns the new row id or -1.
        long result_id;
        SQLiteDatabase db = dbHelper.openDatabase();

        result_id = db.insert("flight", null, buildFlightValues(planId, flight));
        dbHelper.closeDatabase();
        return result_id;
    }

    /**
     * Stores each end of the flight twice: the local city row id, which getFlight and getFlights
     * use to match rows and reload cities, and the city's destinationId. flight_no is written
     * here, while updateFlight leaves it unchanged.
     */
    private ContentValues buildFlightValues(long planId, Flight flight) {
        ContentValues itineraryValues = new ContentValues();
        itineraryValues.put("itinerary_Id", planId);
        itineraryValues.put("flight_arrival_city_local_id", flight.arrivalCity.id);
        itineraryValues.put("flight_departure_city_local_id", flight.departureCity.id);

        itineraryValues.put("flight_arrival_city_dnestination_id", flight.arrivalCity.destinationId);
        itineraryValues.put("flight_departure_city_dnestination_id", flight.departureCity.destinationId);

        itineraryValues.put("flight_no", flight.flightNumber);
        itineraryValues.put("flight_departure_date", flight.departureDate);
        itineraryValues.put("flight_departure_time", flight.departureTime);
        itineraryValues.put("flight_arrival_time", flight.arrivalTime);
        return itineraryValues;
    }

    //根据城市和天数获取用户行程
    public synchronized UserDestinationItineraries getItineraryByCityAndDay(long cityId, int day) {
        // Returns the first day row for the city and day with its id, day and dayType, plus
        // smallCovers from that day's POIs with null or empty covers dropped; null when no row
        // matches. itineraryId is not filled here, unlike getItinerariesByCity.
        UserDestinationItineraries di = null;
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = "destination_city_id=? and day=?";
        String[] selectionArgs = new String[]{cityId + "", day + ""};
        String[] poiCols = new String[]{"small_cover"};

        Cursor cursor = db.query("user_destination_itineraries", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                di = new UserDestinationItineraries();
                int cday = cursor.getInt(cursor.getColumnIndex("day"));
                long itineraryId = cursor.getLong(cursor.getColumnIndex("_id"));
                int dayType = cursor.getInt(cursor.getColumnIndex("day_type"));
                di.day = cday;
                di.id = itineraryId;
                di.dayType = dayType;
                //根据行程id找出poi的小图
                Cursor poiCursor = db.query("user_itineraries_poi", poiCols, "destination_itineraries_id=?",
                        new String[]{itineraryId + ""}, null, null, null);
                if (poiCursor != null) {
                    di.smallCovers = new ArrayList<String>();
                    while (poiCursor.moveToNext()) {
                        String tmpPic = poiCursor.getString(poiCursor.getColumnIndex("small_cover"));
                        if (tmpPic != null && !tmpPic.isEmpty()) {
                            di.smallCovers.add(tmpPic);
                        }
                    }
                    poiCursor.close();
                }
            }
            cursor.close();
        }

        dbHelper.closeDatabase();
        return di;
    }

    //获取行程的时间类型
    public synchronized String getItineraryTimeType(long cityId, int day) {

        // Returns the time_type of the first POI stored for the first matching day row, or null
        // when the day or its POIs are missing; the value is returned raw, without the "other"
        // default that cursorToPoi applies.
        String type = null;
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = "destination_city_id=? and day=?";
        String[] selectionArgs = new String[]{cityId + "", day + ""};

        Cursor cursor = db.query("user_destination_itineraries", null,
                selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                long itineraryId = cursor.getLong(cursor.getColumnIndex("_id"));
                // 根据行程id找出poi
                Cursor poiCursor = db.query(
                        "user_itineraries_poi",
                        new String[] { "time_type" },
                        "destination_itineraries_id=?",
                        new String[] { itineraryId + "" }, null, null, null);
                if (poiCursor != null && poiCursor.moveToNext()) {
                    type = poiCursor.getString(poiCursor.getColumnIndex("time_type"));
                }
                poiCursor.close();
            }
            cursor.close();
        }

        dbHelper.closeDatabase();
        return type;
    }

    //获取行程日类型
    public synchronized int getItineraryDayType(long cityId, int day) {
        // -1 is returned when the city has no row for that day.
        int type = -1;
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = "destination_city_id=? and day=?";
        String[] selectionArgs = new String[]{cityId + "", day + ""};

        Cursor cursor = db.query("user_destination_itineraries", new String[]{"day_type"},
                selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                type = cursor.getInt(cursor.getColumnIndex("day_type"));
            }
            cursor.close();
        }

        dbHelper.closeDatabase();
        return type;
    }

    //根据城市获取按天存放的用户行程
    public synchronized SparseArray getItinerariesByDay(long cityId) {
        // Same per-day data as getItineraryByCityAndDay for every day of the city, keyed by day
        // number; the query has no ORDER BY, and a later row with the same day replaces the
        // earlier one in the SparseArray.
        SQLiteDatabase db = dbHelper.openDatabase();
        String selection = "destination_city_id=?";
        String[] selectionArgs = new String[]{cityId + ""};
        String[] poiCols = new String[]{"small_cover"};
        SparseArray list = new SparseArray();

        Cursor cursor = db.query("user_destination_itineraries", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserDestinationItineraries di = new UserDestinationItineraries();
                int cday = cursor.getInt(cursor.getColumnIndex("day"));
                long itineraryId = cursor.getLong(cursor.getColumnIndex("_id"));
                int dayType = cursor.getInt(cursor.getColumnIndex("day_type"));
                di.day = cday;
                di.id = itineraryId;
                di.dayType = dayType;
                //根据行程id找出poi的小图
                Cursor poiCursor = db.query("user_itineraries_poi", poiCols, "destination_itineraries_id=?",
                        new String[]{itineraryId + ""}, null, null, null);
                if (poiCursor != null) {
                    di.smallCovers = new ArrayList<String>();
                    while (poiCursor.moveToNext()) {
                        String tmpPic = poiCursor.getString(poiCursor.getColumnIndex("small_cover"));
                        if (tmpPic != null && !tmpPic.isEmpty()) {
                            di.smallCovers.add(tmpPic);
                        }
                    }
                    poiCursor.close();
                }
                list.put(cday, di);
            }
            cursor.close();
        }

        dbHelper.closeDatabase();
        return list;
    }

    //根据城市获取用户行程
    public synchronized List getItinerariesByCity(long cityId) {
        // Returns day rows sorted by day with id, day and the itinerary_Id column as itineraryId;
        // city, dayType and POIs are not loaded.
        SQLiteDatabase db = dbHelper.openDatabase();
        List list = new ArrayList();

        String selection = "destination_city_id=?";
        String[] selectionArgs = new String[]{cityId + ""};
        Cursor cursor = db.query("user_destination_itineraries", null,
                selection, selectionArgs, null, null, "day");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserDestinationItineraries itinerary = new UserDestinationItineraries();

                int day = cursor.getInt(cursor.getColumnIndex("day"));
                long dayId = cursor.getLong(cursor.getColumnIndex("_id"));
                long destId = cursor.getLong(cursor.getColumnIndex("itinerary_Id"));

                itinerary.day = day;
                itinerary.id = dayId;
                itinerary.itineraryId = destId;

                list.add(itinerary);
            }
            cursor.close();
        }

        dbHelper.closeDatabase();

        return list;
    }

    //获取行程日id
    public synchronized long getItineraryIdByDay(long cityId, int day) {
        // -1 means no row; with several rows for the same day the first one in the day-ordered
        // result wins.
        SQLiteDatabase db = dbHelper.openDatabase();
        long result;

        String selection = "destination_city_id=? and day=?";
        String[] selectionArgs = new String[]{cityId + "", day + ""};

        Cursor cursor = db.query("user_destination_itineraries", null, selection, selectionArgs, null, null, "day");
        if (cursor != null && cursor.moveToNext()) {
            result = cursor.getLong(cursor.getColumnIndex("_id"));
        } else {
            result = -1;
        }
        if (cursor != null) {
            cursor.close();
        }

        dbHelper.closeDatabase();

        return result;
    }

    //重新编号天数
    public synchronized long updateItineraryDay(long cityId, int day, int newDay) {
        // Every row of that city with that day moves to newDay; rows already at newDay are left as
        // they are, and the result is the number of rows changed.
        long result;

        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("day", newDay);

        String where = "destination_city_id=? and day=?";
        String[] whereArgs = new String[] { cityId + "", day + "" };
        result = db.update("user_destination_itineraries", cValues, where, whereArgs);

        dbHelper.closeDatabase();

        return result;
    }

    //天数编号依次后移
    public synchronized long shiftItineraryDays(long cityId, int newDay) {
        // Moves days newDay-1 down to 1 each up by one inside one transaction, freeing day 1.
        // Example with newDay 4: day 3 becomes 4, then 2 becomes 3, then 1 becomes 2. Returns the
        // count from the last update (day 1 to 2), or -1 when newDay is 1 or less and nothing
        // runs; a row already at newDay stays and ends up sharing that number.
        long result = -1;

        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = null;

        String where;
        String[] whereArgs;
        // 开启事务
        db.beginTransaction();
        try {
            // Counting down matters: going up from day 1 would move day 1 to 2 and then move that
            // same row again to 3.
            while (newDay > 1) {

                cValues = new ContentValues();
                cValues.put("day", newDay);
                where = "destination_city_id=? and day=?";
                whereArgs = new String[] { cityId + "", (newDay - 1) + "" };
                result = db.update("user_destination_itineraries", cValues, where, whereArgs);
                db.yieldIfContendedSafely();

                newDay--;
            }

            // 标记事务执行成功
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
            dbHelper.closeDatabase();
        }

        return result;
    }

    //跨城市移动天数编号
    public synchronized long moveItineraryDay(long oldCityId, long newCityId, int day, int newDay) {
        // Moves a day row to another city and day number in one update; its POIs follow because
        // they reference the day row's id, not the city.
        long result;

        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("day", newDay);
        cValues.put("destination_city_id", newCityId);

        String where = "destination_city_id=? and day=?";
        String[] whereArgs = new String[] { oldCityId + "", day + "" };
        result = db.update("user_destination_itineraries", cValues, where, whereArgs);

        dbHelper.closeDatabase();

        return result;
    }

    //删除城市中的所有行程
    public synchronized int deleteItinerariesByCity(long cityId) {
        // Deletes the city's day rows only; their POI rows remain in user_itineraries_poi.
        SQLiteDatabase db = dbHelper.openDatabase();
        String where = "destination_city_id = ?";
        String[] whereArgs = new String[] { cityId + "" };
        int result = db.delete("user_destination_itineraries", where, whereArgs);
        dbHelper.closeDatabase();
        return result;
    }

    //删除计划行程表
    public synchronized int deleteDestinationCity(long cityId) {
        // Deletes only the city row; its day rows and any transport or flight rows that name it
        // are left.
        SQLiteDatabase db = dbHelper.openDatabase();
        String where = "_id=?";
        String[] whereArgs = new String[] { cityId + "" };
        int result = db.delete("user_destination_city", where, whereArgs);
        dbHelper.closeDatabase();
        return result;
    }

    //根据行程id获取poi
    public synchronized ArrayList getPoisByItinerary(SQLiteDatabase db,
            long itineraryId) {
        // Uses the caller's handle and leaves it open; rows come in the table's default order, and
        // an id with no POIs gives an empty list.
        ArrayList list = new ArrayList();
        String selection = "destination_itineraries_id=?";
        String[] selectionArgs = new String[]{itineraryId + ""};

        Cursor cursor = db.query("user_itineraries_poi", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursorToPoi(cursor));
            }
            cursor.close();
        }
        return list;
    }

    //获取行程日的poi
    public synchronized ArrayList getPois(long dayId) {
        // Opens the database around getPoisByItinerary for callers that hold no handle.
        SQLiteDatabase db = dbHelper.openDatabase();
        ArrayList list = getPoisByItinerary(db, dayId);
        dbHelper.closeDatabase();
        return list;
    }

    //按类别获取行程日的poi，有多个时取最后一个
    public synchronized NetPoi getPoiByCategory(long itineraryId, int category) {
        // The query has no ORDER BY, so which row counts as last follows SQLite's scan order.
        String selection = "destination_itineraries_id=? and category=?";
        String[] selectionArgs = new String[]{itineraryId + "", category + ""};

        SQLiteDatabase db = dbHelper.openDatabase();
        NetPoi pi = null;
        Cursor cursor = db.query("user_itineraries_poi", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pi = cursorToPoi(cursor);
            }
            cursor.close();
        }

        dbHelper.closeDatabase();
        return pi;
    }

    /**
     * Maps the current user_itineraries_poi row to a NetPoi; integer flags read as true when
     * nonzero, and a time_type that Utility.isValidString rejects becomes "other", the same value
     * getItineraryPlans gives placeholder POIs.
     */
    public NetPoi cursorToPoi(Cursor cursor) {
        NetPoi poi = new NetPoi();
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String enName = cursor.getString(cursor.getColumnIndex("english_name"));
        String cover = cursor.getString(cursor.getColumnIndex("cover"));
        String smallCover = cursor.getString(cursor.getColumnIndex("small_cover"));
        String recommendReason = cursor.getString(cursor.getColumnIndex("recommend_reason"));
        String recommendTime = cursor.getString(cursor.getColumnIndex("recommend_time"));
        String transportation = cursor.getString(cursor.getColumnIndex("transportation"));
        String timeType = cursor.getString(cursor.getColumnIndex("time_type"));
        double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        long netId = cursor.getLong(cursor.getColumnIndex("net_id"));
        int category = cursor.getInt(cursor.getColumnIndex("category"));
        double fee = cursor.getDouble(cursor.getColumnIndex("fee"));
        String currency = cursor.getString(cursor.getColumnIndex("currency"));
        int maxTime = cursor.getInt(cursor.getColumnIndex("max_consuming_time"));
        int minTime = cursor.getInt(cursor.getColumnIndex("min_consuming_time"));
        int isCanBook = cursor.getInt(cursor.getColumnIndex("is_can_book"));
        int stars = cursor.getInt(cursor.getColumnIndex("stars"));
        int isBooking = cursor.getInt(cursor.getColumnIndex("is_booking"));
        String bookingWesite = cursor.getString(cursor.getColumnIndex("booking_website"));
        int isTransfer = cursor.getInt(cursor.getColumnIndex("hotel_transfer"));
        String region = cursor.getString(cursor.getColumnIndex("region"));
        long productId = cursor.getLong(cursor.getColumnIndex("product_id"));

        poi.id = id;
        poi.name = name;
        poi.englishName = enName;
        poi.cover = cover;
        poi.recommendReason = recommendReason;
        poi.recommendTime = recommendTime;
        poi.transportation = transportation;
        poi.timeType = timeType;
        if (!Utility.isValidString(poi.timeType))
            poi.timeType = "other";
        poi.latitude = lat;
        poi.longitude = lng;
        poi.netId = netId;
        poi.category = category;
        poi.fee = fee;
        poi.currency = currency;
        poi.maxConsumingTime = maxTime;
        poi.minConsumingTime = minTime;
        poi.smallCover = smallCover;
        poi.canBook = isCanBook != 0;
        poi.stars = stars;
        poi.isBooking = isBooking != 0;
        poi.bookingWebsite = bookingWesite;
        poi.hotelTransfer = isTransfer != 0;
        poi.region = region;
        poi.productId = productId;

        return poi;
    }

    //插入新的行程
    public synchronized long insertItinerary(UserDestinationItineraries itinerary) {

        // itinerary.city must be set, since buildItineraryValues reads city.id for
        // destination_city_id; no same-day or transport-before link is written here.
        long id;
        SQLiteDatabase db = dbHelper.openDatabase();

        id = db.insert("user_destination_itineraries", null, buildItineraryValues(itinerary));
        dbHelper.closeDatabase();

        return id;
    }

    /**
     * destination_city_id holds the city's row id and itinerary_Id the value of
     * itinerary.itineraryId; saveItineraries adds the link columns to the returned values itself.
     */
    private ContentValues buildItineraryValues(UserDestinationItineraries itinerary) {
        ContentValues values = new ContentValues();
        values.put("day", itinerary.day);
        values.put("destination_city_id", itinerary.city.id);
        values.put("itinerary_Id", itinerary.itineraryId);
        values.put("day_type", itinerary.dayType);
        return values;
    }

    //修改行程的itinerary_Id
    public synchronized int updateItineraryCityId(long id, long cityId) {
        // The value goes into the itinerary_Id column, not destination_city_id; moveItineraryDay
        // is the method that changes a day's city.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("itinerary_Id", cityId);
        String where = "_id=?";
        String[] whereArgs = new String[] { id + "" };
        int result_id = db.update("user_destination_itineraries", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //替换当天的所有poi
    public synchronized long replacePois(List itineraries, long itineraryId) {

        // All values are built before the transaction, then the day's POIs are deleted and the new
        // ones inserted, so an exception during the inserts rolls the delete back with them unless
        // a yield point has already ended the transaction. The result sums the new row ids rather
        // than counting rows, with -1 added for each failed insert. buildPoiValues may also change
        // recommendReason and transportation on the given objects.
        long lastInserId = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        List value = new ArrayList();
        ContentValues cv = null;
        NetPoi uo = null;

        Iterator it = itineraries.iterator();
        while (it.hasNext()) {
            uo = (NetPoi) it.next();
            cv = buildPoiValues(uo, itineraryId);
            value.add(cv);
        }

        db.beginTransaction();
        long row = 0;
        try {
            // 预先清空所有poi
            String whereClause = "destination_itineraries_id = ?";
            String[] whereArgs = new String[] { itineraryId + "" };
            db.delete("user_itineraries_poi", whereClause, whereArgs);
            it = value.iterator();
            while (it.hasNext()) {
                cv = (ContentValues) it.next();
                row = db.insert("user_itineraries_poi", null, cv);
                lastInserId += row;
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
        }

        dbHelper.closeDatabase();

        return lastInserId;
    }

    //插入当天的所有poi
    public synchronized long insertPois(List itineraries, long itineraryId) {

        // Same as replacePois without the delete, so the day's existing POIs stay and the new ones
        // are added alongside them.
        long lastInserId = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        List value = new ArrayList();
        ContentValues cv = null;
        NetPoi uo = null;

        Iterator it = itineraries.iterator();
        while (it.hasNext()) {
            uo = (NetPoi) it.next();
            cv = buildPoiValues(uo, itineraryId);
            value.add(cv);
        }

        db.beginTransaction();
        long row = 0;
        try {
            it = value.iterator();
            while (it.hasNext()) {
                cv = (ContentValues) it.next();
                row = db.insert("user_itineraries_poi", null, cv);
                lastInserId += row;
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
            dbHelper.closeDatabase();
        }

        return lastInserId;
    }

    /**
     * Values for one POI row of the given day. A recommendReason or transportation that
     * Utility.isValidString rejects is replaced by "" on the caller's NetPoi as well as in the
     * row, while other strings are stored as they are, null included; booleans become 1 or 0.
     */
    private ContentValues buildPoiValues(NetPoi poi, long itineraryId) {

        ContentValues values = new ContentValues();
        values.put("name", poi.name);
        values.put("english_name", poi.englishName);
        values.put("destination_itineraries_id", itineraryId);
        values.put("cover", poi.cover);
        values.put("small_cover", poi.smallCover);
        if (!Utility.isValidString(poi.recommendReason))
            poi.recommendReason = "";
        values.put("recommend_reason", poi.recommendReason);
        values.put("recommend_time", poi.recommendTime);
        values.put("category", poi.category);
        values.put("lat", poi.latitude);
        values.put("lng", poi.longitude);
        values.put("time_type", poi.timeType);
        if (!Utility.isValidString(poi.transportation))
            poi.transportation = "";
        values.put("transportation", poi.transportation);
        values.put("fee", poi.fee);
        values.put("currency", poi.currency);
        values.put("net_id", poi.netId);
        values.put("max_consuming_time", poi.maxConsumingTime);
        values.put("min_consuming_time", poi.minConsumingTime);
        values.put("is_can_book", poi.canBook ? 1 : 0);
        values.put("stars", poi.stars);
        values.put("is_booking", poi.isBooking ? 1 : 0);
        values.put("booking_website", poi.bookingWebsite);
        values.put("stars", poi.stars);
        values.put("region", poi.region);
        values.put("hotel_transfer", poi.hotelTransfer ? 1 : 0);
        values.put("product_id", poi.productId);

        return values;
    }

    //删除计划
    public synchronized int deletePlan(long planId) {
        // Cascades in dependency order: for each city of the plan, every day's POIs and then the
        // city's day rows; then the city rows, transports, flights and finally the plan row.
        // selectionArgs holds the plan row id and serves both the plan_id and itinerary_Id
        // filters. Returns the total number of rows deleted across all tables.
        int ref_row = 0;
        SQLiteDatabase db = dbHelper.openDatabase();
        // 开启事务
        db.beginTransaction();
        try {
            String selection = "plan_id=?";
            String orderBy = "sort";
            String[] selectionArgs = new String[] {planId + ""};

            Cursor cursor = db.query("user_destination_city", null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    //删除每天的计划
                    String whereClause = "destination_city_id=?  ";

                    //先删除poi
                    long desid = cursor.getLong(cursor.getColumnIndex("_id"));
                    String[] whereArgs2 = new String[] { desid + "" };
                    Cursor cs = db.query(
                            "user_destination_itineraries", null,
                            whereClause, whereArgs2, null, null, null);
                    if (cs != null) {
                        while (cs.moveToNext()) {
                            long desiti = cs.getLong(cs.getColumnIndex("_id"));
                            ref_row += db.delete("user_itineraries_poi",
                                    "destination_itineraries_id=?  ",
                                    new String[] { desiti + "" });
                            db.yieldIfContendedSafely();
                        }
                        cs.close();
                    }

                    ref_row += db.delete("user_destination_itineraries", whereClause, whereArgs2);
                    db.yieldIfContendedSafely();
                }
                cursor.close();
            }

            ref_row += db.delete("user_destination_city", "plan_id=?", selectionArgs);
            db.yieldIfContendedSafely();

            //删除交通信息
            ref_row += db.delete("user_transport", "itinerary_Id=?", selectionArgs);
            db.yieldIfContendedSafely();

            //删除航班信息
            ref_row += db.delete("flight", "itinerary_Id=?", selectionArgs);
            db.yieldIfContendedSafely();

            ref_row += db.delete("user_plan", "_id=?", selectionArgs);
            db.yieldIfContendedSafely();

            // 标记事务执行成功
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
            dbHelper.closeDatabase();
        }

        return ref_row;
    }

    //获取过夜城市
    public synchronized List getStayCities(long planId) {
        // Type 3 cities with at least one day, in sort order, minus those
        // ThailandUtility.isTransferCity reports as transfers; start, end and type 2 rows are
        // excluded by the query itself.
        SQLiteDatabase db = dbHelper.openDatabase();
        List list = new ArrayList();
        String whereClause = "plan_id=? and type =? and day_count>0";
        Cursor cursor = db.query("user_destination_city", null, whereClause, new String[] {planId + "", "3"}, null, null,
                "sort");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                //如果不是中转站则添加该城市
                DestinationCity tmp = cursorToDestinationCity(cursor);
                if (!ThailandUtility.isTransferCity(tmp)) {
                    list.add(tmp);
                }
            }

            cursor.close();
        }

        dbHelper.closeDatabase();
        return list;
    }

    //获取所有城市
    public synchronized List getCities(long planId) {
        // The middle of the route, type 3 and type 2 rows in sort order with start and end
        // excluded; getCityNames joins these names.
        SQLiteDatabase db = dbHelper.openDatabase();
        List list = new ArrayList();
        String whereClause = "plan_id=? and type in ( ? , ? )";
        Cursor cursor = db.query("user_destination_city", null, whereClause, new String[] {planId + "", "3", "2"}, null, null, "sort");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursorToDestinationCity(cursor));
            }
            cursor.close();
        }

        dbHelper.closeDatabase();
        return list;
    }

    // The names of the plan's cities (getCities, in their order) joined with ","; "" without any.
    public String getCityNames(long planId) {
        String names = "";
        for (Object city : getCities(planId)) {
            names = names.isEmpty() ? ((DestinationCity) city).name : names + "," + ((DestinationCity) city).name;
        }
        return names;
    }

    //根据城市id获取城市，数据库在外围关闭
    public DestinationCity getDestinationCityById(SQLiteDatabase db,
            long cityId) {
        // Returns null for an unknown row id, which getFlight, getFlights, getTransports and
        // buildPlanJson then hold as a null city.
        DestinationCity city = null;
        String selection = "_id=?";
        String[] selectionArgs = new String[]{cityId + ""};

        Cursor cursor = db.query("user_destination_city", null,
                selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                city = cursorToDestinationCity(cursor);
            }
            cursor.close();
        }

        return city;
    }

    //获取城市间已选的交通信息
    public synchronized String getTransportSelected(SQLiteDatabase db,
            long departure, long arrival) {

        // Matches only the departure and arrival row ids, not the plan, and returns the first
        // row's transport_selected, which is null when the leg was saved without a selection.
        String result = null;
        String where = "transport_departure=? and transport_arrival=?";

        Cursor cursor = db.query("user_transport", new String[] {"transport_selected"},
                where, new String[] {departure + "", arrival + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("transport_selected"));
            }
            cursor.close();
        }

        return result;
    }

    //修改航班信息
    public synchronized int updateFlight(Flight flight,
                                         long departure_local_id,
                                         long arrival_local_id,
                                         long departure_destination_id,
                                         long arrival_destination_id) {
        // Keyed by flight.id; both ends' local and destination ids come from the arguments rather
        // than from flight's city objects.
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("flight_departure_city_local_id", departure_local_id);
        cValues.put("flight_arrival_city_local_id", arrival_local_id);
        cValues.put("flight_departure_city_dnestination_id", departure_destination_id);
        cValues.put("flight_arrival_city_dnestination_id", arrival_destination_id);
        cValues.put("flight_departure_date", flight.departureDate);
        cValues.put("flight_departure_time", flight.departureTime);
        cValues.put("flight_arrival_time", flight.arrivalTime);

        String where = "_id=?";
        String[] whereArgs = new String[] { flight.id + "" };
        int result_id = db.update("flight", cValues, where, whereArgs);
        dbHelper.closeDatabase();
        return result_id;
    }

    //获取两个城市间的航班，有多个时取最后一个
    public synchronized Flight getFlight(long city1,
                                         long city2,
                                         long planId) {
        // Matches the plan row id and both local city row ids; each matching row overwrites
        // result, so the last one in scan order is returned, or null. Both cities are reloaded
        // from the given ids for every row.
        SQLiteDatabase db = dbHelper.openDatabase();
        Flight result = null;

        String selection = "flight_departure_city_local_id=? and flight_arrival_city_local_id=? and itinerary_Id=?";
        String[] selectionArgs = new String[] {city1 + "",
                                               city2 + "",
                                               planId + ""};

        Cursor cursor = db.query("flight", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Flight flight = new Flight();
                flight.id = cursor.getLong(cursor.getColumnIndex("_id"));
                flight.departureCity = getDestinationCityById(db, city1);
                flight.arrivalCity = getDestinationCityById(db, city2);

                flight.arrivalTime = cursor.getString(cursor.getColumnIndex("flight_arrival_time"));
                flight.departureTime = cursor.getString(cursor.getColumnIndex("flight_departure_time"));
                flight.departureDate = cursor.getLong(cursor.getColumnIndex("flight_departure_date"));
                flight.flightNumber = cursor.getString(cursor.getColumnIndex("flight_no"));
                result = flight;
            }
            cursor.close();
        }

        dbHelper.closeDatabase();
        return result;
    }

    //获取计划中所有航班
    public synchronized List getFlights(long planId) {
        // All flights of the plan by ascending flight_departure_date, each with both cities
        // reloaded through getDestinationCityById on the same handle.
        List list = new ArrayList();
        SQLiteDatabase db = dbHelper.openDatabase();
        Cursor cursor = db.query("flight", null, "itinerary_Id=? ", new String[] { planId + "" }, null, null,
                "flight_departure_date asc ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Flight flight = new Flight();
                long flightId = cursor.getLong(cursor.getColumnIndex("_id"));
                long departureCityLocalId = cursor.getLong(cursor
                        .getColumnIndex("flight_departure_city_local_id"));
                long arrivalCityLocalId = cursor.getLong(cursor
                        .getColumnIndex("flight_arrival_city_local_id"));

                flight.id = flightId;
                flight.departureCity = getDestinationCityById(db, departureCityLocalId);
                flight.arrivalCity = getDestinationCityById(db, arrivalCityLocalId);

                flight.arrivalTime = cursor.getString(cursor.getColumnIndex("flight_arrival_time"));
                flight.departureTime = cursor.getString(cursor.getColumnIndex("flight_departure_time"));
                flight.departureDate = cursor.getLong(cursor.getColumnIndex("flight_departure_date"));
                flight.flightNumber = cursor.getString(cursor.getColumnIndex("flight_no"));

                list.add(flight);
            }
            cursor.close();
        }

        dbHelper.closeDatabase();

        return list;
    }

    //删除中转城市
    public synchronized int deleteTransferCities(long planId) {

        // Deletes the plan's type 2 city rows in one statement; type 3 rows stay even when
        // ThailandUtility.isTransferCity would class them as transfers, and the deleted cities'
        // legs remain in user_transport.
        SQLiteDatabase db = dbHelper.openDatabase();

        int result_id = db.delete("user_destination_city", "type=? and plan_id=?",
                new String[] { "2", planId + ""});

        dbHelper.closeDatabase();
        return result_id;
    }

    //获取交通信息
    public synchronized List getTransports(long planId, int type) {
        // type 1 restricts the result to legs stored with transport_type 1; any other value
        // returns every leg of the plan. Each leg gets both cities, its parsed item list and a
        // selected item: the stored selection when Utility.isValidString accepts it, else the
        // first item in the list.
        List list = new ArrayList();
        SQLiteDatabase db = dbHelper.openDatabase();

        String whereClause = null;
        String[] whereArgs = null;
        if (type == 1) {
            whereClause = "itinerary_Id=? and transport_type=?";
            whereArgs = new String[] { planId + "", type + ""};
        } else {
            whereClause = "itinerary_Id=?";
            whereArgs = new String[] { planId + "" };
        }

        Cursor cursor = db.query("user_transport", null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Transport t = new Transport();
                long transportId = cursor.getLong(cursor.getColumnIndex("_id"));
                String items = cursor.getString(cursor.getColumnIndex("transport_item"));
                String selected = cursor.getString(cursor.getColumnIndex("transport_selected"));
                long departure = cursor.getLong(cursor.getColumnIndex("transport_departure"));
                long arrival = cursor.getLong(cursor.getColumnIndex("transport_arrival"));
                int transportType = cursor.getInt(cursor.getColumnIndex("transport_type"));
                t.departureCity = getDestinationCityById(db, departure);
                t.arrivalCity = getDestinationCityById(db, arrival);
                t.id = transportId;
                t.type = transportType;
                // With no stored item list, transportItems, selectedItem, selectedId and
                // selectedName are not assigned, even if a selection was stored.
                if (items != null && !items.isEmpty()) {
                    try {
                        JSONArray array = new JSONArray(items);
                        if (array != null && array.length() > 0) {
                            t.transportItems = new ArrayList<TransportItem>();
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject obj = array.optJSONObject(i);
                                t.transportItems.add(parseTransportItem(obj));
                            }
                            if (Utility.isValidString(selected)) {
                                t.selectedItem = parseTransportItem(new JSONObject(selected));
                            } else {
                                t.selectedItem = t.transportItems.get(0);
                            }
                            t.selectedId = t.selectedItem.id;
                            t.selectedName = t.selectedItem.name;
                        }
                    } catch (JSONException e) {
                        // A parse error leaves the leg with whatever was set before it, and the
                        // leg is still added to the list.
                        e.printStackTrace();
                    }
                }

                list.add(t);
            }
            cursor.close();
        }

        dbHelper.closeDatabase();

        return list;
    }

    /**
     * Missing keys never throw; they give the opt defaults described at loadTransportItem, which
     * reads the same fields.
     */
    public TransportItem parseTransportItem(JSONObject obj) {
        TransportItem tt = new TransportItem();
        tt.timeMin = obj.optInt("time_min");
        tt.timeMax = obj.optInt("time_max");
        tt.feeMax = obj.optDouble("fee_max");
        tt.feeMin = obj.optDouble("fee_min");
        tt.id = obj.optLong("id");
        tt.name = obj.optString("name");
        tt.toolId = obj.optInt("tool_id");
        return tt;
    }

    //保存每天的行程和poi
    public synchronized void saveItineraries(List itineraries, List cities, boolean startAndEnd) {
        // Writes day rows and their POIs for a route whose city rows already exist, matching each
        // UserItinerary to a row in cities by destinationId. cities is consumed as it goes, so
        // this runs after saveDestinationCities has filled row ids and types into the same list.
        // startAndEnd true keeps each item's own day number; false numbers days 1, 2, ... within
        // each city, so items A, A, B give A day 1, A day 2 and B day 1.
        SQLiteDatabase db = dbHelper.openDatabase();
        // 开启事务
        db.beginTransaction();
        DestinationCity cityTmp = null;
        try {
            UserItinerary uIt = null;
            int j = 0;
            int indexTmp = 1;
            UserItinerary preUi = null;

            for (Iterator iterator = itineraries.iterator(); iterator.hasNext();) {

                uIt = (UserItinerary) iterator.next();

                //第一项不是始发地时移除城市列表中的始发地
                if (j == 0 && uIt.city.type != 1) {
                    // Takes out the list's first city, which saveDestinationCities typed as the
                    // start, when the first item is not of type 1, so day items cannot be matched
                    // to it.
                    cities.remove(0);
                }

                UserDestinationItineraries ui = new UserDestinationItineraries();

                // On a change of destination, day numbering restarts and the city matched last is
                // removed from cities, so a destination visited twice on the route maps its second
                // visit to its second city row.
                if (preUi != null && preUi.city.destinationId != uIt.city.destinationId) {
                    indexTmp = 1;
                    cities.remove(cityTmp);
                }

                if (!startAndEnd) {
                    ui.day = indexTmp;
                } else {
                    ui.day = uIt.day;
                }

                for (Iterator it2 = cities.iterator(); it2.hasNext();) {
                    DestinationCity dc = (DestinationCity) it2.next();
                    // Transfer rows (type 2) are never matched, and each item's destinationId is
                    // expected to match a non-transfer city still in the list. The match rebinds
                    // uIt.city to the stored row, so later checks use its row id and type.
                    if (dc.destinationId == uIt.city.destinationId && dc.type != 2) {
                        ui.city = dc;
                        uIt.city = dc;
                        ui.dayType = uIt.dayType;
                        ui.itineraryId = uIt.id;
                        cityTmp = dc;

                        break;
                    }
                }

                ContentValues uiValues = buildItineraryValues(ui);

                //城市的第一天，记录与上一城市的关系
                if (indexTmp == 1 && preUi != null) {
                    // Only a city's first day, after the first item, stores a link, and it points
                    // at the previous item's city row id. Same-day takes priority; otherwise
                    // transport-before is stored when flagged, when this is the end city, or when
                    // transportBeforeCityId equals the previous city's destinationId. The incoming
                    // ids are compared with destinationId, but the stored value is a local row id,
                    // which is what getItineraryPlans compares with preTour.id.
                    if (uIt.isSameDay || uIt.sameDayCityId == preUi.city.destinationId) {
                        uiValues.put("same_day_city_id", preUi.city.id);
                    } else if (uIt.hasTransportBefore || uIt.city.type == 4
                            || uIt.transportBeforeCityId == preUi.city.destinationId) {
                        uiValues.put("transport_before_city_id", preUi.city.id);
                    }
                }

                //保存每天的poi
                if (uIt.pois != null && uIt.pois.size() > 0) {

                    // A day row is stored here only because the item has POIs; the branch below
                    // stores the end city's row even without POIs, other empty days leave no row,
                    // and getItineraryPlans fills those back in as blank days.
                    long itineraryId = db.insert("user_destination_itineraries", null, uiValues);
                    db.yieldIfContendedSafely();
                    for (Iterator it2 = uIt.pois.iterator(); it2.hasNext();) {
                        NetPoi uo = (NetPoi) it2.next();
                        db.insert("user_itineraries_poi", null, buildPoiValues(uo, itineraryId));
                        db.yieldIfContendedSafely();
                    }
                } else if (uIt.city.type == 4) {
                    db.insert("user_destination_itineraries", null, uiValues);
                    db.yieldIfContendedSafely();
                }
                // indexTmp and preUi advance for every item, stored or not, so skipped empty days
                // still count toward the day numbers.
                indexTmp++;
                j++;
                preUi = uIt;
            }

            // 标记事务执行成功
            db.setTransactionSuccessful();
        } finally {
            // 结束事务
            db.endTransaction();
        }
        dbHelper.closeDatabase();
    }

    //生成计划的行程JSON
    public String buildPlanJson(ItineraryPlan plan) throws JSONException {

        // Serializes the plan from its user_transport rows in query order (no ORDER BY), emitting
        // each leg's departure city with the leg's selected transport, plus the arrival city when
        // it reads as departed. Start and end always read as departed, so with legs S→A, A→B, B→E
        // the items are S (no days), A and B (with days), then E. The lookups use plan.id, while
        // plan_id, type and itinerary_type in the output come from the plan object.
        long planId = plan.id;

        JSONObject planJson = new JSONObject();
        JSONArray cityItems = new JSONArray();

        SQLiteDatabase db = dbHelper.openDatabase();

        String where = "itinerary_Id=?";
        String[] whereArgs = new String[] { planId + "" };
        Cursor cursor = db.query("user_transport", null, where,
                whereArgs, null, null, null);
        if (cursor != null) {
            DestinationCity preDC = null;
            while (cursor.moveToNext()) {
                String selected = cursor.getString(cursor.getColumnIndex("transport_selected"));
                long departure = cursor.getLong(cursor.getColumnIndex("transport_departure"));
                long arrival = cursor.getLong(cursor.getColumnIndex("transport_arrival"));
                int transportType = cursor.getInt(cursor.getColumnIndex("transport_type"));

                // Row ids come from the transport row, and a missing city would make departureCity or
                // arrivalCity null.
                DestinationCity departureCity = getDestinationCityById(db, departure);
                DestinationCity arrivalCity = getDestinationCityById(db, arrival);

                JSONObject transportJson = new JSONObject();
                JSONArray noDays = new JSONArray();
                // Without a valid selection the transport object stays empty and carries no
                // transport_type.
                if (Utility.isValidString(selected)) {
                    transportJson = new JSONObject(selected);
                    transportJson.put("transport_type", transportType);
                }

                // Only cities that are neither departed nor transfers get their day rows; each day
                // carries its POIs through ThailandUtility.poisToJson, its day number and
                // day_type, and link keys when a stored link id equals the previous non-transfer
                // city's row id. Links are exported as that city's destinationId, the same kind of
                // id saveItineraries compared against when storing them.
                if (!departureCity.isDepartured && !departureCity.isTransfer) {
                    Cursor dayCursor = db.query(
                            "user_destination_itineraries", null,
                            "destination_city_id=?", new String[] { departure + "" }, null,
                            null, "day");

                    JSONArray days = new JSONArray();
                    if (dayCursor != null) {
                        while (dayCursor.moveToNext()) {
                            JSONObject line = new JSONObject();
                            long id = dayCursor.getLong(dayCursor.getColumnIndex("_id"));
                            int day = dayCursor.getInt(dayCursor.getColumnIndex("day"));
                            long desId = dayCursor.getLong(dayCursor.getColumnIndex("same_day_city_id"));
                            long desIdTransport = dayCursor.getLong(dayCursor.getColumnIndex("transport_before_city_id"));
                            int dayType = dayCursor.getInt(dayCursor.getColumnIndex("day_type"));

                            line.put("pois", ThailandUtility.poisToJson(getPoisByItinerary(db, id)));
                            line.put("day", day);
                            line.put("day_type", dayType);

                            if (preDC != null) {
                                if (desId > 0 && desId == preDC.id) {
                                    line.put("same_day_destination_id", preDC.destinationId);
                                }
                                if (desIdTransport > 0 && desIdTransport == preDC.id) {
                                    line.put("before_transport__destination_id", preDC.destinationId);
                                }
                            }
                            days.put(line);
                        }
                        dayCursor.close();
                    }

                    cityItems.put(buildCityJson(departureCity, transportJson, days));
                } else {
                    cityItems.put(buildCityJson(departureCity, transportJson, noDays));
                }

                // Transfer cities are skipped as link targets, so same-day and transport-before
                // links refer to the last non-transfer city, which for the end city is this leg's
                // departure.
                if (!departureCity.isTransfer) {
                    preDC = departureCity;
                }

                if (arrivalCity.isDepartured) {
                    //终点城市
                    JSONObject endTransport = new JSONObject();
                    JSONArray endDays = new JSONArray();

                    Cursor dayCursor = db.query(
                            "user_destination_itineraries", null,
                            "destination_city_id=?", new String[] { arrivalCity.id + "" }, null,
                            null, "day");

                    // Only the end city's first day row is read and only its transport-before link
                    // is exported; endTransport stays an empty object.
                    if (dayCursor != null && dayCursor.moveToNext()) {
                        long desIdTransport = dayCursor.getLong(dayCursor.getColumnIndex("transport_before_city_id"));

                        if (desIdTransport > 0 && desIdTransport == preDC.id) {
                            JSONObject beforeJson = new JSONObject();
                            beforeJson.put("before_transport__destination_id", preDC.destinationId);
                            endDays.put(beforeJson);
                        }
                    }
                    if (dayCursor != null) {
                        dayCursor.close();
                    }

                    cityItems.put(buildCityJson(arrivalCity, endTransport, endDays));
                }
            }
            cursor.close();
        }

        // plan_id in the output is plan.planId, not the row id used for every lookup above.
        planJson.put("items", cityItems);
        planJson.put("plan_id", plan.planId);
        planJson.put("type", plan.planType);
        planJson.put("itinerary_type", plan.itineraryType);

        dbHelper.closeDatabase();
        return planJson.toString();
    }

    /**
     * Wraps one city as {city, transport, days}; the city part holds name, destinationId, the
     * transfer flag, day count and both date and time pairs, while row ids and type are left out.
     */
    public JSONObject buildCityJson(DestinationCity city, JSONObject obj, JSONArray days) throws JSONException {
        JSONObject res = new JSONObject();
        JSONObject cityJSON = new JSONObject();

        cityJSON.put("name", city.name);
        cityJSON.put("destination_id", city.destinationId);

        cityJSON.put("is_transfer", city.isTransfer);
        // 逗留时长
        cityJSON.put("days", city.dayCount);

        cityJSON.put("departure_date", city.departureDate);
        cityJSON.put("arrival_date", city.arrivalDate);
        cityJSON.put("departure_time", city.departureTime);
        cityJSON.put("arrival_time", city.arrivalTime);

        res.put("city", cityJSON);

        res.put("transport", obj);
        res.put("days", days);
        return res;
    }

    //保存网络行程的城市和每天行程
    public void saveNetItinerary(NetUserItinerary itinerary, ItineraryPlan plan) {
        // Order matters: saveDestinationCities assigns row ids and types to itinerary.cities,
        // which saveItineraries then matches against and consumes. The two run as separate
        // transactions, and startAndEnd true keeps the incoming day numbers.
        saveDestinationCities(plan.id, itinerary.transports, itinerary.cities);
        saveItineraries(itinerary.itineraries, itinerary.cities, true);
    }

    public void deleteAllPlans() {
        // Deletes every plan, state 4 included, one deletePlan transaction at a time, so a failure
        // partway leaves the plans before it already deleted.
        List list = getPlans(true);
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            ItineraryPlan itineraryPlan = (ItineraryPlan) iterator.next();
            deletePlan(itineraryPlan.id);
        }
    }
}
