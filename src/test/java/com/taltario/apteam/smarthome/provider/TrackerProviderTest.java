/*
 * Exercises TrackerProvider through the application's ContentResolver under Robolectric. One test
 * stores, sorts, updates and deletes device rows under deviceInfoUri and clears them with
 * deleteAllUri. Another writes preferences with query calls on setPreferences, passing the key as
 * selection and the value as sortOrder, and reads them back from getPreferences. The last checks
 * an unknown path and the contact path, which has no update branch.
 */
package com.taltario.apteam.smarthome.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerProviderTest {
    /**
     * Provider authority; each test appends a path segment such as setPreferences or unknown.
     */
    private static final String BASE = "content://com.taltario.apteam.smarthome.provider/";

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Row values for a device: id, nickname and a fixed reportinterval of 60.
     */
    private ContentValues device(int id, String nickname) {
        ContentValues values = new ContentValues();
        values.put("deviceid", id);
        values.put("nickname", nickname);
        values.put("reportinterval", 60);
        return values;
    }

    @Test
    public void deviceInfoRowsAreStoredUpdatedAndDeleted() {
        ContentResolver resolver = resolver();
        // Cleared first so rows left by other tests don't change the counts.
        resolver.delete(TrackerProvider.deleteAllUri, null, null);
        // Insert on deviceInfoUri returns null, so rows are checked only through query.
        assertNull(resolver.insert(TrackerProvider.deviceInfoUri, device(1, "car")));
        resolver.insert(TrackerProvider.deviceInfoUri, device(2, "bike"));

        // The sortOrder "deviceid" puts id 1 ("car") before id 2 ("bike").
        Cursor cursor = resolver.query(TrackerProvider.deviceInfoUri, null, null, null, "deviceid");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("car", cursor.getString(cursor.getColumnIndex("nickname")));
        cursor.moveToNext();
        assertEquals("bike", cursor.getString(cursor.getColumnIndex("nickname")));
        cursor.close();

        ContentValues rename = new ContentValues();
        rename.put("nickname", "truck");
        // Update and delete return the number of affected rows; each where clause matches one id.
        assertEquals(1, resolver.update(TrackerProvider.deviceInfoUri, rename, "deviceid=?", new String[] {"2"}));
        assertEquals(1, resolver.delete(TrackerProvider.deviceInfoUri, "deviceid=?", new String[] {"1"}));
        cursor = resolver.query(TrackerProvider.deviceInfoUri, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("truck", cursor.getString(cursor.getColumnIndex("nickname")));
        cursor.close();

        // deleteAllUri empties the device table, so the next query has 0 rows.
        resolver.delete(TrackerProvider.deleteAllUri, null, null);
        cursor = resolver.query(TrackerProvider.deviceInfoUri, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void preferencesAreWrittenAndReadThroughQuery() {
        ContentResolver resolver = resolver();
        // For setPreferences the selection is the key and sortOrder the value, and the query
        // returns null.
        assertNull(resolver.query(Uri.parse(BASE + "setPreferences"), null, "user_account", null, "me@example.com"));
        resolver.query(Uri.parse(BASE + "setPreferences"), null, "user_password", null, "secret1");

        assertEquals("me@example.com", readPreference("user_account"));
        assertEquals("secret1", readPreference("user_password"));
        // A key never stored reads back as an empty string.
        assertEquals("", readPreference("never_stored"));

        // With no notify flags stored, both columns read "true".
        Cursor flags = resolver.query(Uri.parse(BASE + "getNotifyPreferences"), null, null, null, null);
        flags.moveToFirst();
        assertEquals("true", flags.getString(0));
        assertEquals("true", flags.getString(1));
        flags.close();
    }

    private String readPreference(String key) {
        // The key goes in the selection argument; the cursor's first column holds the value.
        Cursor cursor = resolver().query(Uri.parse(BASE + "getPreferences"), null, key, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void unlistedSegmentsKeepTheirDefaults() {
        ContentResolver resolver = resolver();
        // An unknown path gives a null query and a delete count of 0.
        assertNull(resolver.query(Uri.parse(BASE + "unknown"), null, null, null, null));
        assertEquals(0, resolver.delete(Uri.parse(BASE + "unknown"), null, null));
        ContentValues contact = new ContentValues();
        contact.put("name", "Ann");
        resolver.insert(Uri.parse(BASE + "contact"), contact);
        // contact has no update branch
        assertEquals(0, resolver.update(Uri.parse(BASE + "contact"), contact, null, null));
    }
}
