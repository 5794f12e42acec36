/*
 * Checks the external storage state and returns the app's own directory on it, throwing
 * IOException when the state does not allow the intended access. The readable check accepts both
 * mounted and read-only mounted states; the writable check accepts only the fully mounted one.
 * Each ensure...AppDir method runs the matching check and then calls getExternalFilesDir with the
 * given type, or with null for the app's base directory.
 */
package com.draderen.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
	private StorageUtils(){
		// prevent instantiation
	}
	
	/* External storage state checking functions */
	
	public static boolean isExternalStorageWritable(){
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    return true;
		}
		return false;
	}
	
	/**
	 * A read-only mount passes this check but fails isExternalStorageWritable.
	 */
	public static boolean isExternalStorageReadable(){
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    return true;
		}
		return false;
	}
	
	/* Ensure external storage writable/readable functions */
	
	public static void ensureExtenalStorageWritable() throws IOException{
		if(!isExternalStorageWritable()){
			throw new IOException("External storage not writable, current state: " + Environment.getExternalStorageState());
		}
	}
	
	public static void ensureExtenalStorageReadable() throws IOException{
		if(!isExternalStorageReadable()){
			throw new IOException("External storage not readable, current state: " + Environment.getExternalStorageState());
		}
	}
	
	/* Ensure writable external storage dir, with given 'type', see  Environment.DIRECTORY_* */
	
	public static File ensureWritableExternalStorageAppDir(Context app, String type) throws IOException{
		ensureExtenalStorageWritable();
		// The check and this call are separate steps, so a state change in between can still leave
		// getExternalFilesDir returning null.
		return app.getExternalFilesDir(type);
	}
	
	public static File ensureWritableExternalStorageAppDir(Context app) throws IOException{
		ensureExtenalStorageWritable();
		return app.getExternalFilesDir(null);
	}
	
	/* Ensure readable external storage dir, with given 'type', see  Environment.DIRECTORY_* */
	
	public static File ensureReadableExternalStorageAppDir(Context app, String type) throws IOException{
		ensureExtenalStorageReadable();
		return app.getExternalFilesDir(type);
	}
	
	public static File ensureReadableExternalStorageAppDir(Context app) throws IOException{
		ensureExtenalStorageReadable();
		return app.getExternalFilesDir(null);
	}
}
