/*
 * Checks that DeviceInfo.initDeviceInfo reads the screen size in pixels, the density, the device
 * class, the app version and the system fields. Each check uses an activity built under given
 * Robolectric qualifiers.
 */
package com.draderen.library.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * The qualifiers are set before the activity is built so that it sees them. DeviceInfo's
     * fields are static, so each call overwrites the last one.
     */
    private static void initOn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        DeviceInfo.initDeviceInfo(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void initDeviceInfoReadsScreenAppAndSystem() {
        initOn("w320dp-h480dp-port-hdpi");

        // hdpi is density 1.5, so 320 dp gives 480 px and 480 dp gives 720 px.
        assertEquals(480, DeviceInfo.screenWidth);
        assertEquals(720, DeviceInfo.screenHeight);
        assertEquals(1.5f, DeviceInfo.screenDensity, 0);
        assertEquals(DeviceInfo.DEVICE_PHONE, DeviceInfo.deviceType);
        assertEquals("1.0", DeviceInfo.appVersionName);
        assertEquals(Build.VERSION.SDK_INT, DeviceInfo.androidOSVersionNumber);
        assertEquals(Build.MODEL, DeviceInfo.androidDeviceModel);
    }

    @Test
    public void deviceTypeFollowsTheSmallerSideAndDensity() {
        // Landscape 640 by 400 dp: the smaller side, 400 dp, is phone-sized.
        initOn("w640dp-h400dp-land-mdpi");
        assertEquals(DeviceInfo.DEVICE_PHONE, DeviceInfo.deviceType);

        initOn("w600dp-h960dp-port-mdpi");
        assertEquals(DeviceInfo.DEVICE_TABLET_7, DeviceInfo.deviceType);
        assertEquals(1.5f, DeviceInfo.screenDensity, 0);

        // A smaller side of 800 dp gives the 10-inch tablet class.
        initOn("w800dp-h1280dp-port-mdpi");
        assertEquals(DeviceInfo.DEVICE_TABLET_10, DeviceInfo.deviceType);

        // xhdpi at phone size gives the retina phone type.
        initOn("w360dp-h640dp-port-xhdpi");
        assertEquals(DeviceInfo.DEVICE_PHONE_RETINA, DeviceInfo.deviceType);
    }
}
