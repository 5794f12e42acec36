package com.draderen.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUtilsTest {

    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void screenshotTakeAndPickPhotoSaveAndScan() throws Exception {
        View view = new View(activity);
        view.setBackgroundColor(Color.RED);
        view.layout(0, 0, 20, 10);
        Bitmap shot = PhotoUtils.screenshotFromView(view);
        assertEquals(20, shot.getWidth());
        assertEquals(Color.RED, shot.getPixel(19, 9));

        File photo = PhotoUtils.createNewPhotoFileWithFilename("shot.png", "Album");
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album"),
                photo.getParentFile());
        assertTrue(photo.getParentFile().isDirectory());
        assertTrue(PhotoUtils.writeBitmapToFile(shot, photo, Bitmap.CompressFormat.PNG, 100));
        assertEquals(Color.RED, decode(photo).getPixel(10, 5));

        install("com.example.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        assertTrue(PhotoUtils.sendTakePhotoIntent(activity, 7, photo));
        ShadowActivity.IntentForResult take = shadow.getNextStartedActivityForResult();
        assertEquals(7, take.requestCode);
        assertEquals(Uri.fromFile(photo), take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        install("com.example.gallery", new IntentFilter(Intent.ACTION_PICK, "image/*"));
        assertTrue(PhotoUtils.sendSelectPhotoIntent(activity, 8, "Pick"));
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(8, pick.requestCode);
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());

        PhotoUtils.fireGalleryScanForSinglePhoto(activity, photo);
        PhotoUtils.fireGalleryScanForPicturesFolder(activity);
        List<Intent> scans = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
        assertEquals(Uri.fromFile(photo), scans.get(0).getData());
        assertEquals(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)),
                scans.get(1).getData());
    }

    @Test
    public void noHandlerNoStorageOrNoBitmap() throws Exception {
        File photo = PhotoUtils.createNewPhotoFileWithFilename("old.jpeg", "Album");
        assertTrue(photo.createNewFile());
        // An existing photo of that name is removed.
        assertFalse(PhotoUtils.createNewPhotoFileWithFilename("old.jpeg", "Album").exists());

        assertFalse(PhotoUtils.sendTakePhotoIntent(activity, 1, photo));
        assertFalse(PhotoUtils.sendSelectPhotoIntent(activity, 2, "Pick"));
        assertNull(shadow.getNextStartedActivityForResult());

        assertFalse(PhotoUtils.writeBitmapToFile(null, photo, Bitmap.CompressFormat.PNG, 100));
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        assertFalse(PhotoUtils.writeBitmapToFile(bitmap, new File(photo, "not-a-dir.png"), Bitmap.CompressFormat.PNG, 100));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try {
            PhotoUtils.createNewPhotoFileWithFilename("new.jpeg", "Album");
            fail("no storage");
        } catch (IOException expected) {
        }
        assertNull(PhotoUtils.getOrCreateFileFromUri(activity, Uri.parse("content://com.android.gallery3d/picasa/item/3"), "Album"));
    }

    @Test
    public void pathAndFileFromAContentUri() throws Exception {
        // The media provider gives the picture's path: that file is returned as it is.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "one.jpg");
        Uri withPath = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path = PhotoUtils.getPath(activity, withPath);
        assertTrue(path, new File(path).getName().startsWith("one"));
        assertEquals(new File(path), PhotoUtils.getOrCreateFileFromUri(activity, withPath, "Album"));

        // Without a path a gallery picture is copied into a new IMG_... file of the album.
        Uri noPath = Uri.parse("content://com.android.gallery3d/picasa/item/2");
        byte[] bytes = {1, 2, 3, 4, 5};
        shadowOf(activity.getContentResolver()).registerInputStream(noPath, new ByteArrayInputStream(bytes));
        File copy = PhotoUtils.getOrCreateFileFromUri(activity, noPath, "Album");
        assertEquals("Album", copy.getParentFile().getName());
        assertTrue(copy.getName().matches("IMG_\\d{8}_\\d{6}\\.jpeg"));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // Any other content URI without a path gives no file.
        assertNull(PhotoUtils.getOrCreateFileFromUri(activity, Uri.parse("content://other/2"), "Album"));
    }

    private static Bitmap decode(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void install(String packageName, IntentFilter filter) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
