/*
 * Checks two Utils helpers. One reads the channel and app lists from the Lottusse WEBSERVICES
 * structured content; the other builds image URLs from the screen density.
 */
package com.lanrevo.nestletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draderen.library.lottusse.Lottusse;
import com.draderen.library.lottusse.LottusseStructuredContent;
import com.lanrevo.nestletv.util.Constants;
import com.lanrevo.nestletv.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void anEntryMissingAKeyDropsTheWholeList() {
        // Neither entry carries every key the lists need, and the test expects null for both
        // lists, not an empty or partial list.
        Lottusse.getInstance().getGlobal().setStructuredContent(Constants.WEBSERVICES,
                LottusseStructuredContent.parseStructuredContentData(("{\"channels\": [{\"mmmID\": \"a\","
                        + " \"name\": \"A\", \"url\": \"u\", \"imgName\": \"n\", \"imgBack\": \"b\","
                        + " \"imgHeaderBack\": \"hb\", \"imgHeaderTitle\": \"ht\"}],"
                        + " \"download\": [{\"name\": \"A\", \"img\": \"i\"}]}").getBytes()));

        assertNull(Utils.getAllChannels());
        assertNull(Utils.getAllApps());
    }

    @Test
    public void imageUrlsTakeTheDensityFolderAndXhdpiForOtherDensities() {
        String base = "http://content-live.example/nestle/channels/1.0/images/";
        // setQualifiers changes the application's density before each call, so hdpi keeps its own
        // folder.
        RuntimeEnvironment.setQualifiers("hdpi");
        assertEquals(base + "hdpi/a.png", Utils.getUrlImage(RuntimeEnvironment.getApplication(), "a.png"));
        // xxhdpi has no folder of its own and falls back to xhdpi.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        assertEquals(base + "xhdpi/a.png", Utils.getUrlImage(RuntimeEnvironment.getApplication(), "a.png"));
    }
}
