/*
 * Gathers screen metrics, app version, OS version and device model into static fields that any
 * code can read after initDeviceInfo has run with an activity. It also classifies the device into
 * one of four DEVICE_ constants from the shorter screen side and density, then logs every value.
 * Until that call, the fields hold their initial defaults.
 */
package com.draderen.library.data;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.draderen.library.utils.DLog;

public class DeviceInfo {
	
	public final static int DEVICE_PHONE = 0;
	public final static int DEVICE_TABLET_7 = 1;
	public final static int DEVICE_TABLET_10 = 2;
	public final static int DEVICE_PHONE_RETINA = 3;
	
	/**
	 * Indexed by Build.VERSION.SDK_INT; the trailing empty entries cover levels without a name
	 * here.
	 */
	public final static String[] ANDROID_VERSION_NAME = {"0", "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.4", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "", "", "", "", "", "", "", ""};
	
	public static boolean screenVariablesInitialized = false;
	
	public static float screenDensity = 1.0f;
	public static int screenDensityDpi = DisplayMetrics.DENSITY_DEFAULT;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int androidOSVersionNumber = 0; // Android SDK version
	public static String androidOSVersionName = null; // Android SDK version
	public static String androidDeviceModel = null; // Model of device
	public static int appVersionNumber = 0;
	public static String appVersionName = null;
	
	public static int deviceType = DeviceInfo.DEVICE_PHONE;
	
	/**
	 * Must run after the activity has a window manager, since the screen size is read from its
	 * default display.
	 */
	public static void initDeviceInfo(Activity activity) {
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    
	    DeviceInfo.screenWidth = displaymetrics.widthPixels;
	    DeviceInfo.screenHeight = displaymetrics.heightPixels;
	    DeviceInfo.screenDensity = displaymetrics.density;
	    DeviceInfo.screenDensityDpi = displaymetrics.densityDpi;
	    
	    // If the package lookup fails, appVersionNumber and appVersionName keep whatever they held
	    // before.
	    try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            DeviceInfo.appVersionNumber = pinfo.versionCode;
            DeviceInfo.appVersionName = pinfo.versionName;
	    } catch (Exception e) {
	    	DLog.e("Could not get appVersion info");
	    }

        DeviceInfo.androidOSVersionNumber = Build.VERSION.SDK_INT;
	    // Levels at or past the array length get an empty name instead of an index error.
	    DeviceInfo.androidOSVersionName = Build.VERSION.SDK_INT < ANDROID_VERSION_NAME.length ? ANDROID_VERSION_NAME[Build.VERSION.SDK_INT] : "";
	    DeviceInfo.androidDeviceModel = Build.MODEL;
	    
	    // Now try to detect if it's a phone, a 7 inches tablet or a 10 inches tablet
	    int smallSide = Math.min(screenWidth, screenHeight);
	    int bigSide = Math.max(screenWidth, screenHeight);
	    
	    // Pixel sizes, not dp: 1080×1920 at density 3.0 becomes DEVICE_PHONE_RETINA, 800×1280 at
	    // density 1.0 becomes DEVICE_TABLET_10, and 600×1024 becomes DEVICE_TABLET_7.
	    if(smallSide >= 720) {
	    	if(DeviceInfo.screenDensity > 1.5) {
	    		DeviceInfo.deviceType = DeviceInfo.DEVICE_PHONE_RETINA;
	    	}
	    	else {
	    		DeviceInfo.deviceType = DeviceInfo.DEVICE_TABLET_10;
	    	}
	    }
	    else if(smallSide >= 600) {
	    	DeviceInfo.deviceType = DeviceInfo.DEVICE_TABLET_7;
	    	// This overrides the density just read from the display, so later readers and the log
	    	// below see 1.5 for every 7-inch tablet.
	    	DeviceInfo.screenDensity = 1.5f;
	    }
	    else {
	    	DeviceInfo.deviceType = DeviceInfo.DEVICE_PHONE;
	    }
	    
	    // Mostramos la info por el log para poder ver datos en logcat
	    DLog.i("#############################");
	    DLog.i("######   DEVICE INFO   ######");
	    DLog.i("#############################");
	    DLog.i("screenWidth = " + DeviceInfo.screenWidth);
	    DLog.i("screenHeight = " + DeviceInfo.screenHeight);
	    DLog.i("screenDensity = " + DeviceInfo.screenDensity);
	    DLog.i("screenDensityDpi = " + DeviceInfo.screenDensityDpi);
	    DLog.i("appVersionName = " + DeviceInfo.appVersionName);
	    DLog.i("appVersionNumber = " + DeviceInfo.appVersionNumber);
	    DLog.i("androidOSVersionNumber = " + DeviceInfo.androidOSVersionNumber);
	    DLog.i("androidOSVersionName = " + DeviceInfo.androidOSVersionName);
	    DLog.i("androidDeviceModel = " + DeviceInfo.androidDeviceModel);
	    // The order must match the DEVICE_ constant values 0–3, since deviceType is used as the
	    // index.
	    String deviceTypes[] = {"DEVICE_PHONE", "DEVICE_TABLET_7", "DEVICE_TABLET_10", "DEVICE_PHONE_RETINA"};
	    DLog.i("deviceType = " + deviceTypes[DeviceInfo.deviceType]);
	}
}
