/*
 * Serves a fixed three-person address book to the app's contacts queries once install() registers
 * it under the contacts authority. query() reads the URI path. Contact listings get one row per
 * matching person. Email or phone lookups are keyed by the contact id in the first selection
 * argument. Writes change nothing.
 */
package com.valvavo.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The host's part: the phone's address book (the contacts provider), with three friends: one with
 * an email and a phone, one with a phone only, one with neither.
 */
public class DeviceContacts extends ContentProvider {

    /**
     * Each entry is id, display name, email, phone; an empty string means the person has none and
     * yields no row.
     */
    private static final String[][] PEOPLE = {
        {"1", "Kabir Shah", "", "9876500022"},
        {"2", "Meera Nair", "meera@example.com", "9876500011"},
        {"3", "Old Landline", "", ""},
    };

    public static void install() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String path = uri.getPath();
        // /contacts/filter/NAIR gives the filter "nair", which matches only Meera Nair, since
        // names are compared lowercased by substring.
        String filter = path.startsWith("/contacts/filter/") ? uri.getLastPathSegment().toLowerCase() : null;
        for (String[] p : PEOPLE) {
            if (path.startsWith("/contacts") && (filter == null || p[1].toLowerCase().contains(filter))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String c = projection[i];
                    // lookup becomes "k" plus the id; any column not named here gets the display
                    // name.
                    row[i] = c.equals("_id") ? p[0] : c.equals("photo_thumb_uri") ? null : c.equals("lookup") ? "k" + p[0] : p[1];
                }
                cursor.addRow(row);
            } else if ((path.equals("/data/emails") || path.equals("/data/phones")) && args != null && args[0].equals(p[0])) {
                String value = path.equals("/data/emails") ? p[2] : p[3];
                if (!value.isEmpty()) {
                    // For id 1, phones returns 9876500022 while emails returns an empty cursor.
                    cursor.addRow(new Object[] {value, 1});
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
