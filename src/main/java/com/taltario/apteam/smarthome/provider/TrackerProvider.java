/*
 * Exposes the tracker database and some app settings through a ContentProvider that picks each
 * operation by the URI's last path segment. The segments footprint, footprintsynctime, geofence,
 * deviceinfo, messagerecord and contact map to the TracePath, FootSyncTime, GeoFencePlace,
 * BindDeviceInfo, MessageRecord and Contact tables, though update has no contact branch. query
 * also turns getPreferences, setPreferences and getNotifyPreferences into reads and writes of the
 * SETTINGS_PREF preferences, and delete also handles deleteall. onCreate takes the database from
 * TrackerDbHelper.getSharedDatabase, so every operation uses the same handle as other callers of
 * that method.
 */
package com.taltario.apteam.smarthome.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.taltario.apteam.smarthome.config.FeatureFlags;

public class TrackerProvider extends ContentProvider{
    /**
     * Its last segment, deviceinfo, selects the BindDeviceInfo table in query, insert, delete and
     * update.
     */
    public static final Uri deviceInfoUri = Uri.parse("content://com.taltario.apteam.smarthome.provider/deviceinfo");
    /**
     * Routes delete to the deleteall branch, which empties all six tables.
     */
    public static final Uri deleteAllUri = Uri.parse("content://com.taltario.apteam.smarthome.provider/deleteall");
    private String tag = "TrackerProvider";
    private SQLiteDatabase database;
    private SharedPreferences preferences;

    public TrackerProvider(){}

    @Override
    public boolean onCreate(){
        if (FeatureFlags.mockEnabled) Log.d(tag, "onCreate");
        // Nothing changes result, so onCreate returns false after setting up both handles.
        boolean result = false;
        final Context context = getContext();
        // The provider keeps this handle for its lifetime and does not reopen it if it is closed
        // later.
        database = TrackerDbHelper.getSharedDatabase(context);
        preferences = context.getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE);

        return result;
    }

    @Nullable
    @Override
    public String getType(Uri uri){
        if (FeatureFlags.mockEnabled) Log.d(tag, "getType");
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder){
        if (FeatureFlags.mockEnabled) Log.d(tag, "query");
        Cursor result = null;
        if (uri != null) {
            // Only the final segment is compared, so any path ending in one of these names, such
            // as a/b/footprint, reaches the same branch.
            String lastPathSegment = uri.getLastPathSegment();
            if (FeatureFlags.mockEnabled) Log.d(tag, "lastPathSegment : " + lastPathSegment);
            if (lastPathSegment.equals("footprint")) {
                // A null projection returns all columns; selection, arguments and sort order pass
                // straight to SQLite, with no grouping.
                result = database.query("TracePath", null, selection, selectionArgs, null, null, sortOrder);
                // Ties the cursor to the request URI, so a notifyChange on that URI tells
                // observers to reload.
                result.setNotificationUri(getContext().getContentResolver(), uri);
            } else if (lastPathSegment.equals("footprintsynctime")) {
                result = database.query("FootSyncTime", null, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), uri);
            } else if (lastPathSegment.equals("geofence")) {
                result = database.query("GeoFencePlace", null, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), uri);
            } else if (lastPathSegment.equals("deviceinfo")) {
                result = database.query("BindDeviceInfo", null, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), uri);
            } else if(lastPathSegment.equals("messagerecord")){
                result = database.query("MessageRecord", null, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), uri);
            } else if (lastPathSegment.equals("getPreferences")) {
                // Here selection carries the preference key, not a SQL clause; a missing key gives
                // an empty string in a one-row cursor with a single column named value.
                String value = preferences.getString(selection, "");
                MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
                result = cursor;
                cursor.addRow(new Object[] {value});
            } else if (lastPathSegment.equals("setPreferences")) {
                // Writes sortOrder as the value under the key in selection; apply writes
                // asynchronously, and result stays null, so callers get a null cursor.
                preferences.edit().putString(selection, sortOrder).apply();
            } else if (lastPathSegment.equals("getNotifyPreferences")) {
                // Both flags default to true when unset, and the row holds them as Boolean objects
                // under isVibrate and isRingtone.
                boolean isVibrate = preferences.getBoolean("notify_vibrate", true);
                boolean isRingtone = preferences.getBoolean("notify_ringtone", true);
                MatrixCursor cursor = new MatrixCursor(new String[] {"isVibrate", "isRingtone"});
                result = cursor;
                cursor.addRow(new Object[] {isVibrate, isRingtone});
            } else if (lastPathSegment.equals("contact")) {
                // Unlike the other table branches, this cursor gets no notification URI.
                result = database.query("Contact", null, selection, selectionArgs, null, null, sortOrder);
            }
        }
        // A null URI or an unmatched segment leaves result null.
        return result;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values){
        if (FeatureFlags.mockEnabled) Log.d(tag, "insert");
        if (uri != null) {
            String lastPathSegment = uri.getLastPathSegment();
            if (FeatureFlags.mockEnabled) Log.d(tag, "lastPathSegment : " + lastPathSegment);
            if (lastPathSegment.equals("footprint")) {
                // The row id returned by insert is discarded; SQLiteDatabase.insert reports
                // failure as -1 rather than throwing.
                database.insert("TracePath", null, values);
            } else if (lastPathSegment.equals("footprintsynctime")) {
                database.insert("FootSyncTime", null, values);
            } else if (lastPathSegment.equals("geofence")) {
                database.insert("GeoFencePlace", null, values);
            } else if (lastPathSegment.equals("deviceinfo")) {
                database.insert("BindDeviceInfo", null, values);
            } else if (lastPathSegment.equals("contact")) {
                database.insert("Contact", null, values);
            }else if(lastPathSegment.equals("messagerecord")){
                database.insert("MessageRecord", null, values);
            }
        }
        // Every path returns null, so callers never receive a URI for the new row.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        if (FeatureFlags.mockEnabled) Log.d(tag, "delete");
        int result = 0;
        if (uri != null) {
            String lastPathSegment = uri.getLastPathSegment();
            if (FeatureFlags.mockEnabled) Log.d(tag, "lastPathSegment : " + lastPathSegment);
            if (lastPathSegment.equals("footprint")) {
                // Returns the number of rows removed; an unmatched segment leaves the result at 0.
                result = database.delete("TracePath", selection, selectionArgs);
            } else if (lastPathSegment.equals("footprintsynctime")) {
                result = database.delete("FootSyncTime", selection, selectionArgs);
            } else if (lastPathSegment.equals("geofence")) {
                result = database.delete("GeoFencePlace", selection, selectionArgs);
            } else if (lastPathSegment.equals("deviceinfo")) {
                result = database.delete("BindDeviceInfo", selection, selectionArgs);
            } else if (lastPathSegment.equals("contact")) {
                result = database.delete("Contact", selection, selectionArgs);
            }else if(lastPathSegment.equals("messagerecord")){
                result = database.delete("MessageRecord", selection, selectionArgs);
            } else if (lastPathSegment.equals("deleteall")) {
                // All tables are cleared with a null where clause, and only the MessageRecord
                // delete sets the returned value.
                database.delete("TracePath", null, null);
                database.delete("FootSyncTime", null, null);
                database.delete("GeoFencePlace", null, null);
                database.delete("BindDeviceInfo", null, null);
                database.delete("Contact", null, null);
                result = database.delete("MessageRecord", null, null);
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        if (FeatureFlags.mockEnabled) Log.d(tag, "update");
        int result = 0;
        if (uri != null) {
            String lastPathSegment = uri.getLastPathSegment();
            if (FeatureFlags.mockEnabled) Log.d(tag, "lastPathSegment : " + lastPathSegment);
            // Returns the number of rows changed; contact and unmatched segments leave it at 0.
            if (lastPathSegment.equals("footprint")) {
                result = database.update("TracePath", values, selection, selectionArgs);
            } else if (lastPathSegment.equals("footprintsynctime")) {
                result = database.update("FootSyncTime", values, selection, selectionArgs);
            } else if (lastPathSegment.equals("geofence")) {
                result = database.update("GeoFencePlace", values, selection, selectionArgs);
            } else if (lastPathSegment.equals("deviceinfo")) {
                result = database.update("BindDeviceInfo", values, selection, selectionArgs);
            }else if(lastPathSegment.equals("messagerecord")){
                result = database.update("MessageRecord",values,selection,selectionArgs);
            }
        }
        return result;
    }
}
