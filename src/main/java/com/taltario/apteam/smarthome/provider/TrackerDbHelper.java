/*
 * Defines and migrates the SQLite schema for tracker data and hands out one shared writable
 * database. The schema covers trace points, geofence places, bound devices, contacts, sync periods
 * and messages. A new database runs every create method in onCreate. An existing one runs, in
 * ascending order, each upgrade step above its stored version. getSharedDatabase keeps a static
 * handle and opens a new one only when none exists or the old one is closed.
 */
package com.taltario.apteam.smarthome.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltario.apteam.smarthome.config.FeatureFlags;

public class TrackerDbHelper extends SQLiteOpenHelper {
    final Context context;

    public TrackerDbHelper(Context c, String dbname) {
        // Schema version 5 matches the highest upgradeToV step, and a null cursor factory means
        // default cursors; raising the version needs a new step in onUpgrade and matching columns
        // in the create statements.
        super(c, dbname, null, 5);
        context = c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if( FeatureFlags.mockEnabled ) Log.d("TrackerDBHelper", "onCreate table");
        // The create statements already hold every column the upgrade steps add (bindedtime,
        // is_sos, ismine, configstatus, geo_enable, reportenable), so a new database needs no
        // upgrade.
        createTracePathTable(db);
        createGeoFencePlaceTable(db);
        createBindDeviceInfoTable(db);
        createContactTable(db);
        createFootSyncTimeTable(db);
        createMessageRecordTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These are separate ifs, not else-ifs, so steps accumulate; a v1 database runs all four,
        // while oldVersion 3 runs only upgradeToV4 and upgradeToV5.
        if (oldVersion < 2) {
            upgradeToV2(db);
        }
        if (oldVersion < 3) {
            upgradeToV3(db);
        }
        if (oldVersion < 4) {
            upgradeToV4(db);
        }
        if (oldVersion < 5) {
            upgradeToV5(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    static void createTracePathTable(SQLiteDatabase db) {
        db.execSQL("create table TracePath (_id integer primary key autoincrement, userID integer, date text, time integer, accuracy integer, longitude real, latitude real, capacity real);");
        if( FeatureFlags.mockEnabled ) Log.d("TrackerDBHelper", "createTracePathTable");
    }

    static void createGeoFencePlaceTable(SQLiteDatabase db) {
        db.execSQL("create table GeoFencePlace (_id integer primary key autoincrement, placeid integer, place text, thumbnail text, lat real, lng real, address text, range integer, workday text, worktime text, peopleid integer, place_type integer, geo_enable integer);");
        if( FeatureFlags.mockEnabled ) Log.d("TrackerDBHelper", "createGeoFencePlaceTable");
    }

    static void createBindDeviceInfoTable(SQLiteDatabase db) {
        db.execSQL("create table BindDeviceInfo (_id integer primary key autoincrement, deviceid integer, devicename text, nickname text, nicknamebyo text, timestamp integer, accuracy integer, latitude real, longitude real, address text, batterycap real, devicetype text, deviceface integer, reportworktime text, reportinterval integer, locationprovider integer, realtimemode integer, bindedtime integer, ismine integer, configstatus integer, reportenable integer);");
        if( FeatureFlags.mockEnabled ) Log.d("TrackerDBHelper", "createBindDeviceInfoTable");
    }

    static void createContactTable(SQLiteDatabase db){
        db.execSQL("create table Contact (_id integer primary key autoincrement, userID text, name text, phoneNumber text, faceID integer, is_sos integer);");
        Log.d("TrackerDBHelper", "createContactTable");
    }

    static void createFootSyncTimeTable(SQLiteDatabase db){
        db.execSQL("create table FootSyncTime (_id integer primary key autoincrement, trackerID integer, periodStart integer, periodStop integer, lastSyncTime integer);");
        if( FeatureFlags.mockEnabled ) Log.d("TrackerDBHelper", "createFootSyncTimeTable");
    }

    static void createMessageRecordTable(SQLiteDatabase db){
        db.execSQL("create table MessageRecord (_id integer primary key autoincrement, messagetitle text, messagebody text, messagetime integer, messagetype integer, messageisshow integer);");
        if( FeatureFlags.mockEnabled ) Log.d("TrackerDBHelper", "createMessageRecordTable");
    }

    static void upgradeToV2(SQLiteDatabase db) {
        // This create sits outside the try, so an SQLException from it propagates out of onUpgrade
        // instead of being logged.
        createFootSyncTimeTable(db);
        // A failing ALTER, such as one whose column already exists, is logged and skipped, so the
        // later upgrade steps still run.
        try {
            db.execSQL("alter table BindDeviceInfo add bindedtime integer");
        } catch (SQLException e) {
            Log.d("TrackerDBHelper", "Exception upgrading DB from v1 to v2 : " + e.toString());
        }

    }

    static void upgradeToV3(SQLiteDatabase db) {
        try {
            db.execSQL("alter table Contact add is_sos integer");
        } catch (SQLException e) {
            Log.d("TrackerDBHelper", "Exception upgrading DB from v2 to v3 : " + e.toString());
        }
    }

    static void upgradeToV4(SQLiteDatabase db){
        //version 3 to 4 adds the MessageRecord table and ismine/configstatus in BindDeviceInfo
        createMessageRecordTable(db);
        try{
            // Both ALTERs share one try, so if the first throws, the second is not attempted.
            db.execSQL("alter table BindDeviceInfo add ismine integer");
            db.execSQL("alter table BindDeviceInfo add configstatus integer");
        } catch (SQLException e){
            Log.d("TrackerDBHelper","Exception upgrading DB from v3 to v4 : " + e.toString());
        }
    }

    static void upgradeToV5(SQLiteDatabase db){
        try{
            // As in upgradeToV4, a failure on the GeoFencePlace column skips the BindDeviceInfo
            // column.
            db.execSQL("alter table GeoFencePlace add geo_enable integer");
            db.execSQL("alter table BindDeviceInfo add reportenable integer");
        } catch (SQLException e){
            Log.d("TrackerDBHelper","Exception upgrading DB from v4 to v5 : " + e.toString());
        }
    }

    /**
     * One static handle, shared by every caller in the process.
     */
    private static SQLiteDatabase instance;

    public static SQLiteDatabase getSharedDatabase(Context context) {
        // A missing or closed handle is replaced with a fresh helper and writable database;
        // otherwise each call returns the same object.
        if (instance == null || !instance.isOpen()) {
            instance = (new TrackerDbHelper(context, "QuantaTracker.db")).getWritableDatabase();
        }
        return instance;
    }
}
