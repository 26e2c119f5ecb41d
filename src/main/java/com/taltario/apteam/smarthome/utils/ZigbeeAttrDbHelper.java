/*
 * Reads Zigbee attribute settings from a prebuilt zigbee_attr.db shipped in the app's assets,
 * whose zigbee_attribute table is looked up by clusterID and attributeID. The helper never creates
 * schema, so openPrebuiltDatabase or copyDatabaseFromAssets has to place the file before the
 * getters run; otherwise getReadableDatabase creates an empty file lacking that table. The getters
 * return the cluster's attributes flagged needRegister, or one column of the first matching row.
 * When nothing matches they fall back to 0 or the empty string. appContext is static and set by
 * each constructor, so the copy methods use the most recently built helper's context.
 */
package com.taltario.apteam.smarthome.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.iot.StringPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ZigbeeAttrDbHelper extends SQLiteOpenHelper {

  /**
   * The static getDbFilePath reads this, so a helper must be constructed before either copy method
   * is called.
   */
  static Context appContext = null;

  public ZigbeeAttrDbHelper(Context context) {
    super(context, "zigbee_attr.db", null, 1);
    appContext = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    //do nothing, because we already ship the .db to assets and open/copy it
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    //do nothing, because we already ship the .db to assets and open/copy it
  }

  /**
   * Returns (clusterID, attributeID) pairs for each row of the cluster whose needRegister is 1; an
   * unknown cluster gives an empty list, not null.
   */
  public ArrayList<StringPair> getNeedRegisterAttributes(String clusterID) {
    if (FeatureFlags.mockEnabled){
    Log.d("lucas", "needRegister==>" +  clusterID);
    }
    SQLiteDatabase prebuiltDB = this.getReadableDatabase();
    ArrayList<StringPair> result = new ArrayList<StringPair>();
    Cursor cursor = prebuiltDB.rawQuery("SELECT * FROM zigbee_attribute where clusterID=? ", new String[]{clusterID});
    if (cursor != null && cursor.moveToFirst()){
      do{
        if (cursor.getInt(cursor.getColumnIndex("needRegister")) == 1){
          result.add(new StringPair(cursor.getString(cursor.getColumnIndex("clusterID")), cursor.getString(cursor.getColumnIndex("attributeID"))));
        }
      }while(cursor.moveToNext());
  }
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }

  /**
   * Returns the first matching row's reportThreshold or 0 when no row matches, so a stored 0 and a
   * missing row look the same to callers.
   */
  public int getReportThreshold(String clusterID, String attributeID) {
    if (FeatureFlags.mockEnabled){
    Log.d("lucas", "getreportThreshold==>" +  clusterID + ", attributeID==>" + attributeID);
    }
    int result = 0;
    SQLiteDatabase prebuiltDB = this.getReadableDatabase();
    Cursor cursor = prebuiltDB.rawQuery("SELECT * FROM zigbee_attribute where clusterID=? and attributeID=?", new String[]{clusterID, attributeID});
    if (cursor != null && cursor.moveToFirst()){
      result = cursor.getInt(cursor.getColumnIndex("reportThreshold"));
    }
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }

  /**
   * Same first-row, default-0 lookup as getReportThreshold, reading reportMinTime.
   */
  public int getReportMinTime(String clusterID, String attributeID) {
    if (FeatureFlags.mockEnabled){
    Log.d("lucas", "getreportMinTime==>" +  clusterID + ", attributeID==>" + attributeID);
    }
    int result = 0;
    SQLiteDatabase prebuiltDB = this.getReadableDatabase();
    Cursor cursor = prebuiltDB.rawQuery("SELECT * FROM zigbee_attribute where clusterID=? and attributeID=?", new String[]{clusterID, attributeID});
    if (cursor != null && cursor.moveToFirst()){
      result = cursor.getInt(cursor.getColumnIndex("reportMinTime"));
    }
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }

  /**
   * Same lookup again, reading reportMaxTime.
   */
  public int getReportMaxTime(String clusterID, String attributeID) {
    if (FeatureFlags.mockEnabled){
    Log.d("lucas", "getreportMaxTime==>" +  clusterID + ", attributeID==>" + attributeID);
    }
    int result = 0;
    SQLiteDatabase prebuiltDB = this.getReadableDatabase();
    Cursor cursor = prebuiltDB.rawQuery("SELECT * FROM zigbee_attribute where clusterID=? and attributeID=?", new String[]{clusterID, attributeID});
    if (cursor != null && cursor.moveToFirst()){
      result = cursor.getInt(cursor.getColumnIndex("reportMaxTime"));
    }
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }

  /**
   * Falls back to the empty string rather than 0 when no row matches.
   */
  public String getDataType(String clusterID, String attributeID) {
    if (FeatureFlags.mockEnabled){
    Log.d("lucas", "getdataType==>" +  clusterID + ", attributeID==>" + attributeID);
    }
    String result = "";
    SQLiteDatabase prebuiltDB = this.getReadableDatabase();
    Cursor cursor = prebuiltDB.rawQuery("SELECT * FROM zigbee_attribute where clusterID=? and attributeID=?", new String[]{clusterID, attributeID});
    if (cursor != null && cursor.moveToFirst()){
      result = cursor.getString(cursor.getColumnIndex("datatype"));
    }
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }

  @TargetApi(Build.VERSION_CODES.DONUT)
  public void copyDatabaseFromAssets() throws IOException {
    // Opening the asset first means a missing asset throws IOException before any file is created.
    InputStream in = appContext.getAssets().open("zigbee_attr.db");
    String filePath = getDbFilePath();
    File dataDir = new File(appContext.getApplicationInfo().dataDir + "/databases/");
    // mkdir creates only the databases level and relies on the app data directory already
    // existing.
    if (!dataDir.exists()){
      dataDir.mkdir();
    }
    // FileOutputStream replaces any file already at this path, so an earlier copy is overwritten.
    OutputStream out = new FileOutputStream(filePath);

    byte[] buf = new byte[1024];
    int len;
    // Copies in 1024-byte chunks until read reports end of stream.
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    out.flush();
    out.close();
    in.close();
  }

  @TargetApi(Build.VERSION_CODES.DONUT)
  private static String getDbFilePath() {
    return appContext.getApplicationInfo().dataDir + "/databases/zigbee_attr.db";
  }

  /**
   * Copies the asset only when the file is missing, so an existing copy is never refreshed from
   * assets. The returned database is a separate handle from the one the getters open, and the
   * caller must close it.
   */
  public SQLiteDatabase openPrebuiltDatabase() {
    File dbFile = appContext.getDatabasePath("zigbee_attr.db");
    if (!dbFile.exists()) {
      try {
        copyDatabaseFromAssets();
      } catch (IOException e) {
        // Rethrows unchecked so the method needs no throws clause.
        throw new RuntimeException("Error creating source database", e);
      }
    }
    // CREATE_IF_NECESSARY means opening creates an empty file rather than failing if the path is
    // absent at this point.
    return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
        | SQLiteDatabase.CREATE_IF_NECESSARY);
  }

}
