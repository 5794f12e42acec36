// Stand-in for the device's media provider (MediaStore, authority media), a host part, for its file
// scan only. Compiled for the tests, not into the app; register it with
// Robolectric.setupContentProvider(StubMediaProvider.class, MediaStore.AUTHORITY).
// For an app that targets an SDK below 30 the framework scans a file:// URI handed to the camera
// (MediaStore.scanFile) and hands on the content URI it gets: this gives each scanned path one
// content://media/external/file/ID, the same ID for the same path.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class StubMediaProvider extends ContentProvider {

    private final List<String> scanned = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        if (!scanned.contains(path)) {
            scanned.add(path);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Files.getContentUri("external"),
                String.valueOf(scanned.indexOf(path) + 1)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query gives null in this stub, where the device's media provider answers a cursor.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No row is added and null comes back, unlike the device's provider.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
