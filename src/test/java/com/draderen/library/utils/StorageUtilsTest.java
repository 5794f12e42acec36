/*
 * Checks that StorageUtils' readable and writable checks, and its getters for the app's external
 * directories, follow the external storage state set through ShadowEnvironment. Mounted storage
 * allows both, read-only allows only reading, and removed allows neither. A getter that is not
 * allowed throws IOException.
 */
package com.draderen.library.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void appDirsOnlyWhenTheStorageStateAllows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // When storage is mounted, both getters return the app's external files directory: the
        // root when no type is given, and the typed subfolder otherwise.
        assertEquals(context.getExternalFilesDir(null), StorageUtils.ensureWritableExternalStorageAppDir(context));
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                StorageUtils.ensureReadableExternalStorageAppDir(context, Environment.DIRECTORY_PICTURES));

        // Read-only storage still counts as readable but not as writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(StorageUtils.isExternalStorageReadable());
        assertFalse(StorageUtils.isExternalStorageWritable());
        assertEquals(context.getExternalFilesDir(null), StorageUtils.ensureReadableExternalStorageAppDir(context));
        try {
            StorageUtils.ensureWritableExternalStorageAppDir(context, Environment.DIRECTORY_MUSIC);
            fail();
        } catch (IOException e) {
            // The IOException's message includes the storage state, so a failure shows why it
            // happened.
            assertTrue(e.getMessage().contains(Environment.MEDIA_MOUNTED_READ_ONLY));
        }

        // With storage removed, even the readable getter throws.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try {
            StorageUtils.ensureReadableExternalStorageAppDir(context);
            fail();
        } catch (IOException expected) {
        }
    }
}
