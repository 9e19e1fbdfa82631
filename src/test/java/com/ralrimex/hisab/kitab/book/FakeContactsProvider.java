/*
 * Hands canned contacts to the app under Robolectric from the static contacts table, answering
 * both a contact-list query and a per-contact phone query.
 */
package com.ralrimex.hisab.kitab.book;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The device's contacts, as the host's contacts provider hands them to the app in the tests:
 * rows of {id, name, phone}; a blank phone is a contact without a number.
 */
public class FakeContactsProvider extends ContentProvider {
    /**
     * Tests fill this table before the app queries it; it is static, so it stays shared from one
     * test to the next until it is replaced.
     */
    static String[][] contacts = {};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A path starting with /contacts returns the contact list, with HAS_PHONE_NUMBER set to 1
        // for a non-blank phone and to 0 otherwise.
        if (uri.getPath().startsWith("/contacts")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (String[] c : contacts) {
                cursor.addRow(new Object[]{c[0], c[1], c[2].isEmpty() ? 0 : 1});
            }
            return cursor;
        }
        // Any other path is answered as the phone lookup: args[0] must hold the contact id, and a
        // contact with a blank phone yields an empty cursor.
        MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
        for (String[] c : contacts) {
            if (c[0].equals(args[0]) && !c[2].isEmpty()) {
                phones.addRow(new Object[]{c[2]});
            }
        }
        return phones;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
