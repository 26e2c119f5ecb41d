/*
 * Runs the port-forwarding ContentProvider through a ContentResolver under Robolectric. The first
 * test checks that an insert replaces the stored rules while row ids keep rising, and that update
 * and delete by row URI reach only that id and still apply their selection. The second checks that
 * an unknown path is refused with IllegalArgumentException and what MIME type a row URI reports.
 */
package com.taltario.apteam.smarthome.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YX3ManagerContentProviderTest {
    private static final Uri RULES = PortForwardingContract.PortForwarding.CONTENT_URI;

    /**
     * Builds one rule for group "home" over tcp, using the same port inside and out.
     */
    private ContentValues rule(String service, String port) {
        ContentValues values = new ContentValues();
        values.put("groupname", "home");
        values.put("servicename", service);
        values.put("internalip", "192.0.2.10");
        values.put("externalport", port);
        values.put("internalport", port);
        values.put("protocol", "tcp");
        return values;
    }

    @Test
    public void insertReplacesTheRowsAndRowUrisAddressById() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = resolver.insert(RULES, rule("web", "80"));
        Uri second = resolver.insert(RULES, rule("ssh", "22"));
        // Ids keep counting across the replacement: if first is row 5, second is row 6.
        assertEquals(ContentUris.parseId(first) + 1, ContentUris.parseId(second));

        Cursor cursor = resolver.query(RULES, null, null, null, null);
        // Only one row remains after two inserts, so the second insert replaced the first.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("ssh", cursor.getString(cursor.getColumnIndex("servicename")));
        cursor.close();

        ContentValues port = new ContentValues();
        port.put("externalport", "2222");
        // The first row no longer exists, so an update addressed to its id changes nothing.
        assertEquals(0, resolver.update(first, port, null, null));
        // The selection is applied together with the row id; the row is tcp, so it matches.
        assertEquals(1, resolver.update(second, port, "protocol=?", new String[] {"tcp"}));
        // No row is udp, so nothing is deleted; the null selection below deletes the row.
        assertEquals(0, resolver.delete(second, "protocol=?", new String[] {"udp"}));
        assertEquals(1, resolver.delete(second, null, null));
        cursor = resolver.query(RULES, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void unknownUrisAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri other = Uri.parse("content://com.bu10.qwifi/other");
        try {
            resolver.query(other, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.insert(other, rule("web", "80"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The row id in the URI does not change the type reported.
        assertEquals("cursor.item//com.bu10.qwifi", resolver.getType(ContentUris.withAppendedId(RULES, 3)));
    }
}
