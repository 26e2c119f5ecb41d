/*
 * Creates the SQLite file Qwifi.db at version 1 with one portforwarding table, whose columns
 * besides the auto-incrementing _id are all text; YX3ManagerContentProvider opens it through this
 * helper.
 */
package com.taltario.apteam.smarthome.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltario.apteam.smarthome.config.FeatureFlags;

public class PortForwardingDbHelper extends SQLiteOpenHelper {

	private String TAG = "YX3ManagerContentDBHelper";
	
	public PortForwardingDbHelper(Context context) {
		super(context, "Qwifi.db", null, 1);
		if (FeatureFlags.mockEnabled){Log.d(TAG, "YX3ManagerContentDBHelper");}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (FeatureFlags.mockEnabled){Log.d(TAG, "YX3ManagerContentDBHelper onCreate");}
		// Ports are stored as TEXT, so sorting compares strings, for example "80" sorts after
		// "443".
		db.execSQL("CREATE TABLE portforwarding ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "groupname TEXT,"
				+ "servicename TEXT,"
				+ "internalip TEXT,"
				+ "macaddress TEXT,"
				+ "externalport TEXT,"
				+ "internalport TEXT,"
				+ "protocol TEXT"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
