// Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar),
// a host part. Compiled for the tests, not into the app; register it with
// Robolectric.setupContentProvider(StubCalendarProvider.class, CalendarContract.AUTHORITY).
// Keeps calendars, events and reminders in an in-memory SQLite database and answers query, insert,
// update and delete on content://com.android.calendar/TABLE and on .../TABLE/ID for one row.
// Like the device's provider, it refuses (returns no row for) an event insert without calendar_id
// or eventTimezone.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StubCalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT,"
                + " account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
                + " deleted INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<String>();
        return db.query(table(uri), projection, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A missing calendar_id or eventTimezone gives null in this stub, while the device's
        // calendar provider throws IllegalArgumentException for it.
        if (table(uri).equals("events")
                && (values.get("calendar_id") == null || values.get("eventTimezone") == null)) {
            return null;
        }
        // A reminder insert leaves its event's hasAlarm at 0 in this stub, unlike the device's
        // provider, which sets it to 1.
        long id = db.insertOrThrow(table(uri), "_id", values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        return db.update(table(uri), values, where, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        // This removes the row; the device's provider only marks an event deleted=1 when the
        // caller is not a sync adapter.
        return db.delete(table(uri), where, args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 1 || path.size() > 2
                || !Arrays.asList("calendars", "events", "reminders").contains(path.get(0))) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return path.get(0);
    }

    /** The caller's selection, narrowed to the row of a .../ID URI; fills args. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        args.add(uri.getLastPathSegment());
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }
}
