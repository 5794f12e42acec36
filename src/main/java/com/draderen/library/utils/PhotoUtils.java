package com.draderen.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for capturing, picking, storing and publishing photos.
 */
public class PhotoUtils {

    public static final Bitmap.CompressFormat DEFAULT_PHOTO_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Lower-casing with Locale.US keeps the result "jpeg" under every default locale.
     */
    public static final String DEFAULT_PHOTO_FORMAT_EXTENSION =
        DEFAULT_PHOTO_FORMAT.name().toLowerCase(Locale.US);

    /**
     * This constructor should only be accessed internally
     */
    private PhotoUtils() {}

    /**
     * Generates a Bitmap with the "screenshot" representation of the received View. If the
     * currently viewing screen contains all the widgets that needs to be saved, this view should
     * be the top level root.
     * 
     * @param v The view that will be converted to bitmap
     * @return The screenshot bitmap
     * 
     */
    public static Bitmap screenshotFromView(View v) {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        final Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    public static boolean sendTakePhotoIntent(Activity parent, int requestCode, File outputFile) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to outputFile, so the caller reads it there after
        // the result arrives.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));

        boolean success = false;

        // Returns false without starting anything when no activity can handle the intent.
        if (IntentUtils.isIntentAvailable(parent, intent)) {
            parent.startActivityForResult(intent, requestCode);
            success = true;
        }

        return success;
    }

    public static boolean sendSelectPhotoIntent(Activity parent, int requestCode, String intentChooserTitle) {
        final Intent intent = new Intent(Intent.ACTION_PICK,
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        boolean success = false;

        if (IntentUtils.isIntentAvailable(parent, intent)) {
            // The chooser result is still delivered to onActivityResult with requestCode.
            parent
                .startActivityForResult(Intent.createChooser(intent, intentChooserTitle), requestCode);
            success = true;
        }

        return success;
    }

    public static File createNewPhotoFileWithFilename(String filename, String albumName)
            throws IOException {
        StorageUtils.ensureExtenalStorageWritable();

        final File albumDir = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            albumName);

        // mkdirs is checked only when the directory is missing, and its failure is reported as
        // IOException.
        if (!albumDir.exists()) {
            final boolean created = albumDir.mkdirs();
            if (!created) {
                throw new IOException("Could not create dir: " + albumDir.getAbsolutePath());
            }
        }

        final File photoFile = new File(albumDir, filename);
        // An existing file with the same name is removed so that the new photo replaces it. Only a
        // File handle is returned; no file is created here.
        if (photoFile.exists()) {
            photoFile.delete();
        }

        return photoFile;
    }

    public static boolean writeBitmapToFile(
        Bitmap bitmap, File file, Bitmap.CompressFormat format, int compressQuality) {
        FileOutputStream out = null;
        boolean success = false;

        if (bitmap != null && file != null) {

            try {
                out = new FileOutputStream(file);

                // success is the result of compress. Any exception leaves it false, and a null
                // bitmap or file also returns false.
                success = bitmap.compress(format, compressQuality, out);

            } catch (Exception e) {
                DLog.e("failed to write bitmap", e);
            } finally {
                // Runs on both success and failure, so the stream is closed either way.
                IOUtils.closeSilently(out);
            }
        }
        return success;
    }

    /**
     * helper method to get the real path for a media content uri
     */
    public static String getPath(Activity parent, Uri uri) {
        final String[] projection = {MediaStore.Images.Media.DATA};
        final Cursor cursor = parent.getContentResolver().query(uri, projection, null, null, null);
        String path = null;

        if (cursor != null) {
            try {
                // -1 when the provider has no DATA column; an empty cursor has no first row.
                final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex != -1 && cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
            } finally {
                IOUtils.closeSilently(cursor);
            }
        }

        return path;
    }

    /**
     * returns a file for the given picture that has been received in an activity result
     * 
     * @param parent the current activity
     * @param sourceUri the uri of the original picture
     * @param albumName the album name in which the resulting file must be placed
     * @return a file of the given photo, null if it could not be found
     */
    public static File getOrCreateFileFromUri(Activity parent, Uri sourceUri, String albumName) {
        File newFile = null;
        File toReturn = null;

        try {
            // if could be retrieved properly
            final String selectedImagePath = getPath(parent, sourceUri);
            // When the provider reports a filesystem path, that file is returned as is, without
            // copying.
            if (selectedImagePath != null) {
                newFile = new File(selectedImagePath);
                toReturn = newFile;
            } else {
                // if is a content resolver, we have to manually create a new file.
                if (sourceUri.toString().startsWith("content://com.google.android.gallery3d")
                    || sourceUri.toString().startsWith("content://com.android.gallery3d")
                    || sourceUri.toString().startsWith("content://media")) {
                    // Only gallery and media content URIs are copied into a new file named like
                    // "IMG_yyyyMMdd_HHmmss.jpg". Any other URI without a path gives null.
                    final String timeStamp =
                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                    final String imageFileName = "IMG_" + timeStamp + "." + DEFAULT_PHOTO_FORMAT_EXTENSION;

                    newFile =
                        PhotoUtils.createNewPhotoFileWithFilename(imageFileName, albumName);
                    toReturn = saveBitmap(parent, newFile, sourceUri);
                }
            }

        } catch (IOException e) {
            DLog.e("could not create image file: ", e);
            // Failure to create the album directory or the file gives null.
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * private method that copies the content of the given uri to the given new file
     * 
     * @return the new file, or null if it could not be saved
     */
    private static File saveBitmap(Activity parent, File newFile, Uri sourceUri) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Content URIs are read through the content resolver, and anything else is opened as a
            // URL stream.
            if (sourceUri.toString().startsWith("content://com.google.android.gallery3d")
                    || sourceUri.toString().startsWith("content://com.android.gallery3d")
                    || sourceUri.toString().startsWith("content://media")) {
                is = parent.getContentResolver().openInputStream(sourceUri);
            } else {
                is = new URL(sourceUri.toString()).openStream();
            }
            os = new FileOutputStream(newFile);
            // Bytes are copied unchanged, so the file keeps the source encoding whatever its
            // extension.
            final byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            IOUtils.closeSilently(is);
            IOUtils.closeSilently(os);
        } catch (Exception ex) {
            DLog.e("could not save image file: ", ex);
            // On any failure both streams are closed, the partial file is deleted and null is
            // returned.
            IOUtils.closeSilently(is);
            IOUtils.closeSilently(os);
            newFile.delete();
            newFile = null;
        }
        return newFile;
    }

    /**
     * Notify the system to add the photo to the public photo gallery.
     */
    public static void fireGalleryScanForSinglePhoto(Activity source, File imageFile) {
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri contentUri = Uri.fromFile(imageFile);
        // Only this one file is scanned and added to the gallery.
        mediaScanIntent.setData(contentUri);
        source.sendBroadcast(mediaScanIntent);
    }

    /**
     * Notify the system to add all the photo to the system's gallery
     */
    public static void fireGalleryScanForPicturesFolder(Activity source) {
        // A scan broadcast covers a single file, not what a folder holds, so each file of the
        // folder and of its album folders gets its own.
        final List<File> files = new ArrayList<File>();
        files.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        for (int i = 0; i < files.size(); i++) {
            final File[] children = files.get(i).listFiles();
            if (children != null) {
                files.addAll(Arrays.asList(children));
            } else {
                fireGalleryScanForSinglePhoto(source, files.get(i));
            }
        }
    }
}
