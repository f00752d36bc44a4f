package phone.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts, which are the host's part. Registered under the contacts
 * authority, it answers PhoneLookup filter queries with the display name and id of each contact
 * stored with addContact whose number is the one looked up. Other queries find nothing.
 */
public class PhoneContactsProvider extends ContentProvider {

    private final List<String[]> contacts = new ArrayList<>();

    public void addContact(String name, String number) {
        contacts.add(new String[] { name, number });
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !segments.get(0).equals("phone_lookup"))
            return null;
        String[] columns = projection != null ? projection
                : new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < contacts.size(); i++) {
            if (!contacts.get(i)[1].equals(segments.get(1)))
                continue;
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                if (columns[c].equals(PhoneLookup.DISPLAY_NAME))
                    row[c] = contacts.get(i)[0];
                else if (columns[c].equals(PhoneLookup._ID))
                    row[c] = i + 1;
            }
            cursor.addRow(row);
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
