/*
 * Exercises PhotoUtils under Robolectric with native graphics, so bitmaps are really drawn and
 * encoded. Photo files go under the public Pictures folder, in album subfolders. Camera and
 * gallery intents can resolve only after install registers a matching activity with the shadow
 * package manager, and they are read back as started-for-result intents. Gallery scans are read
 * back from the broadcasts the application records, and StubMediaProvider is registered under the
 * media store authority for the framework's calls there.
 */
package com.draderen.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubMediaProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUtilsTest {

    /**
     * Field initializers run in order for each test instance, so every test gets a fresh activity,
     * and both fields exist before the initializer below marks storage mounted.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    {
        // Runs before each test. It resets the storage state that the second test switches to
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void screenshotTakeAndPickPhotoSaveAndScan() throws Exception {
        View view = new View(activity);
        view.setBackgroundColor(Color.RED);
        // Layout gives the view 20x10 pixels; without it the view has no size and the screenshot
        // has no pixels to check.
        view.layout(0, 0, 20, 10);
        Bitmap shot = PhotoUtils.screenshotFromView(view);

        File photo = PhotoUtils.createNewPhotoFileWithFilename("shot.png", "Album");
        assertEquals(new File(pictures, "Album/shot.png"), photo);
        assertTrue(PhotoUtils.writeBitmapToFile(shot, photo, Bitmap.CompressFormat.PNG, 100));
        byte[] png = Files.readAllBytes(photo.toPath());
        // (19, 9) is the bottom-right pixel of the 20x10 shot, so a red pixel there shows the
        // whole view reached the PNG.
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(19, 9));

        // Without an activity handling ACTION_IMAGE_CAPTURE, sendTakePhotoIntent returns false, as
        // the second test shows.
        install(new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        // Below target 30 the framework hands the camera the media store's URI for the file.
        Robolectric.setupContentProvider(StubMediaProvider.class, MediaStore.AUTHORITY);
        assertTrue(PhotoUtils.sendTakePhotoIntent(activity, 7, photo));
        IntentForResult take = shadowOf(activity).getNextStartedActivityForResult();
        // The camera must be given the URI the media store assigns to the file, together with
        // request code 7; the two are joined into one string so a single assertion checks both.
        assertEquals(MediaStore.scanFile(activity.getContentResolver(), photo) + " 7", take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) + " " + take.requestCode);
        install(new IntentFilter(Intent.ACTION_PICK, "image/*"));
        assertTrue(PhotoUtils.sendSelectPhotoIntent(activity, 8, "Pick"));
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/* 8", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType() + " " + pick.requestCode);

        PhotoUtils.fireGalleryScanForSinglePhoto(activity, photo);
        PhotoUtils.fireGalleryScanForPicturesFolder(activity);
        // Each scan call sends a broadcast. The first one carries the single photo's file URI.
        List<Intent> scans = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(photo), scans.get(0).getData());
        // The folder scan covers each photo in its album folders.
        assertEquals(2, scans.size());
        // shot.png is the only photo in the Album folder, so the folder scan's broadcast carries
        // the same URI as the single scan.
        assertEquals(Uri.fromFile(photo), scans.get(1).getData());
    }

    @Test
    public void noHandlerNoStorageOrNoBitmap() throws Exception {
        // createNewFile succeeding shows that no file of that name existed before.
        File photo = PhotoUtils.createNewPhotoFileWithFilename("old.jpeg", "Album");
        assertTrue(photo.createNewFile());
        // An existing photo of that name is removed.
        assertFalse(PhotoUtils.createNewPhotoFileWithFilename("old.jpeg", "Album").exists());

        // No handler activities are installed in this test, so both sends return false and nothing
        // is started.
        assertFalse(PhotoUtils.sendTakePhotoIntent(activity, 1, photo));
        assertFalse(PhotoUtils.sendSelectPhotoIntent(activity, 2, "Pick"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A null bitmap writes nothing and reports false.
        assertFalse(PhotoUtils.writeBitmapToFile(null, photo, Bitmap.CompressFormat.PNG, 100));

        // Without writable storage no copy of a picture can be made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A gallery URI like this one has no file path, so it would need a copy; with storage
        // removed, no copy is made and null is returned.
        assertNull(PhotoUtils.getOrCreateFileFromUri(activity, Uri.parse("content://com.android.gallery3d/item/3"), "Album"));
    }

    @Test
    public void pathAndFileFromAContentUri() throws Exception {
        // The media provider gives the picture's path: that file is returned as it is.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "one.jpg");
        // A row inserted into the media store gives a URI that getPath can resolve to a file. The
        // stored name may gain a suffix, so only its start is checked.
        Uri withPath = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path = PhotoUtils.getPath(activity, withPath);
        assertTrue(path, new File(path).getName().startsWith("one"));
        assertEquals(new File(path), PhotoUtils.getOrCreateFileFromUri(activity, withPath, "Album"));
        // A picture the provider has no row for has no path.
        assertNull(PhotoUtils.getPath(activity, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)));

        // Without a path a gallery picture is copied into a new IMG_... file of the album.
        Uri noPath = Uri.parse("content://com.android.gallery3d/item/2");
        byte[] bytes = {1, 2, 3, 4, 5};
        // The resolver hands out these bytes for the URI, and the copy must hold exactly them.
        shadowOf(activity.getContentResolver()).registerInputStream(noPath, new ByteArrayInputStream(bytes));
        File copy = PhotoUtils.getOrCreateFileFromUri(activity, noPath, "Album");
        // The copy is named IMG_ followed by an 8-digit date, an underscore, a 6-digit time and
        // .jpeg, inside the album folder.
        assertTrue(copy.getPath().matches(pictures + "/Album/IMG_\\d{8}_\\d{6}\\.jpeg"));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    /**
     * Registers a component named after the filter's first action and attaches the filter to it.
     * CATEGORY_DEFAULT is added because resolving an implicit intent for startActivity needs it.
     */
    private void install(IntentFilter filter) throws Exception {
        ComponentName component = new ComponentName("com.example", "com.example." + filter.getAction(0));
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
