/*
 * Answers the app's contact queries. A query on a phone URI gets a name-and-number row only when
 * its first selection argument is 7. Any other URI gets one row whose _ID is the URI's last path
 * segment. The write methods change nothing, and getType returns null.
 */
package co.ralvonix.rider_safety;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

// The phone's contacts for a test: contact 7, Kiran Shah, 5550003003
public class PhoneContacts extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Phone.CONTENT_URI is matched by prefix, so URIs that extend it also get the phone
        // columns.
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            // args[0] is read directly, so a phone query must pass at least one selection
            // argument.
            if ("7".equals(args[0])) {
                phones.addRow(new Object[] {"Kiran Shah", "5550003003"});
            }
            return phones;
        }
        MatrixCursor contact = new MatrixCursor(new String[] {Contacts._ID});
        // Returns the URI's own last segment as the id, so a lookup of a contact URI ending in 7
        // gives _ID 7.
        contact.addRow(new Object[] {uri.getLastPathSegment()});
        return contact;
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
