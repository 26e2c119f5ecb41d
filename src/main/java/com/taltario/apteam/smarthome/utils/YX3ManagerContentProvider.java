/*
 * Exposes the portforwarding table under the com.bu10.qwifi authority, with portforwarding
 * matching the whole table (code 1) and portforwarding/<number> matching one row (code 2). Query,
 * delete and update accept either form and add an _id condition for the row form. Delete and
 * update notify observers of the given URI, and query registers its cursor on it. Insert treats
 * the table as holding a single entry: it empties the table before inserting and returns the new
 * row's URI under CONTENT_URI. Every method works through the PortForwardingDbHelper created in
 * onCreate.
 */
package com.taltario.apteam.smarthome.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.taltario.apteam.smarthome.config.FeatureFlags;

public class YX3ManagerContentProvider extends ContentProvider{

	/**
	 * Unmatched URIs yield NO_MATCH, which each switch here turns into an exception or a null
	 * result.
	 */
	private static final UriMatcher URI_MATCHER;
	private PortForwardingDbHelper dbHelper;
	private String TAG = "YX3ManagerContentProvider";

	static{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.bu10.qwifi",
				"portforwarding", 1);
		// The # wildcard matches digits only, so portforwarding/abc falls through to NO_MATCH.
		URI_MATCHER.addURI("com.bu10.qwifi",
				"portforwarding/#", 2);
	}
	@Override
	public boolean onCreate() {
		if (FeatureFlags.mockEnabled){Log.d(TAG, "YX3ManagerContentProvider onCreate");}
		dbHelper = new PortForwardingDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		if (FeatureFlags.mockEnabled){Log.d(TAG, "YX3ManagerContentProvider query");}
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Both codes query the same table. For a row URI the id is added to the selection, and the
        // caller's selection filters further.
        switch(URI_MATCHER.match(uri)){
            case 1:
                builder.setTables("portforwarding"); 
                break;
            case 2:
                builder.setTables("portforwarding"); 
                builder.appendWhere(PortForwardingContract.PortForwarding._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor resultCursor = builder.query(db, 
        		                            projection, 
        		                            selection, 
        		                            selectionArgs, 
        		                            null, 
        		                            null, 
        		                            sortOrder);
        // Lets the returned cursor be told of changes later reported through notifyChange.
        resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return resultCursor;
   }

	@Override
	public String getType(Uri uri) {
		if (FeatureFlags.mockEnabled){Log.d(TAG, "YX3ManagerContentProvider getType");}
		String mimeType;    
        switch (URI_MATCHER.match(uri)){
        case 1:
        	mimeType = "cursor.dir/com.bu10.qwifi";
        	break;
        case 2:
        	mimeType = "cursor.item//com.bu10.qwifi";
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (FeatureFlags.mockEnabled){Log.d(TAG, "GizmoManagerContentProvider insert uri:" + uri);}
		// rowID stays 0 unless an insert runs, and db.insert returns -1 on failure; both cases end
		// in the SQLException below.
		long rowID = 0;
        Uri contentUri;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A row URI such as portforwarding/7 maps to the same table, so its id is ignored and the
        // insert targets the whole table.
        String tableName = getTableName(uri);
        if (FeatureFlags.mockEnabled){Log.d(TAG, "tableName:" + tableName);}
        if(tableName != null){
        	//check if there are rows exist in table
        	Cursor c = db.query(tableName, null, null, null, null, null, null);
        	if (FeatureFlags.mockEnabled){Log.d(TAG, "c.getCount:" + c.getCount());}
        	
        	if (c.getCount() == 0){
        		rowID = db.insert(tableName, null, values);
        		if (FeatureFlags.mockEnabled){Log.d(TAG, "rowId:" + rowID);}
        	} else if (c.getCount() > 0) {
        		//delete record first
        		db.delete(tableName, null, null);
        		//insert record
        		rowID = db.insert(tableName, null, values);
        		if (FeatureFlags.mockEnabled){Log.d(TAG, "rowId:" + rowID);}
        	}
        	c.close();
        }else{
            throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
        if(rowID > 0){
            // The result is CONTENT_URI plus the new id, e.g. .../portforwarding/12, whatever form
            // the caller passed; because _id is AUTOINCREMENT, ids keep rising across these
            // delete-then-insert cycles instead of restarting at 1.
            contentUri = ContentUris.withAppendedId(getContentUri(uri), rowID);
            getContext().getContentResolver().notifyChange(contentUri, null);
        }else{
            throw new SQLException("Failed to insert row into " + uri);
        }
       return contentUri;
	}
	
	/**
	 * Maps both forms to CONTENT_URI and anything else to null; insert calls it only after
	 * getTableName has rejected unmatched URIs.
	 */
	private Uri getContentUri(Uri uri){
        Uri contentUri = null;  
        switch (URI_MATCHER.match(uri)){
        case 1:
        case 2:
        	contentUri = PortForwardingContract.PortForwarding.CONTENT_URI;
        	break;
        }
        return contentUri;
    }

    /**
     * A null result for an unmatched URI makes insert throw IllegalArgumentException.
     */
    private String getTableName(Uri uri){
        String tableName = null;
        switch(URI_MATCHER.match(uri)){
        	case 1:
        		tableName = "portforwarding";
        		break;
        	case 2:
        		tableName = "portforwarding";
        		break;
        }
        return tableName;
    }
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int uriType = URI_MATCHER.match(uri);
		int rowsAffected;
		switch(uriType){
			case 1:
				rowsAffected = db.delete("portforwarding", selection, selectionArgs);
				break;
			case 2:
				String noteId = uri.getPathSegments().get(1);
				if (FeatureFlags.mockEnabled){Log.d(TAG, "YX3ManagerContentProvider delete noteId:" + noteId);}
				// The caller's selection is wrapped in parentheses and ANDed after the id, e.g. id
				// 7 with protocol=? becomes _id=7 AND (protocol=?), and selectionArgs bind that
				// selection's placeholders.
				rowsAffected = db.delete("portforwarding",
						PortForwardingContract.PortForwarding._ID + "=" + noteId
								+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
						selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	    // Observers are notified even when no row was deleted.
	    getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsAffected = 0;
		switch(URI_MATCHER.match(uri)){
			case 1:
				rowsAffected =  db.update("portforwarding",
										values,
										selection,
										selectionArgs);
				break;
			case 2:
				String noteId = uri.getPathSegments().get(1);
				// Builds the same _id=<n> AND (selection) clause as delete.
				rowsAffected =  db.update("portforwarding",
										values,
										PortForwardingContract.PortForwarding._ID + "=" + noteId
											+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
										selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}
}
