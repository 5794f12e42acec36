/*
 * Drives the Lottusse singleton against files written into the app's lottusse folder and a stub
 * server that holds only an FR_fr translation. Each test first waits for the app's own start-up
 * update, then rewrites the documents and their timestamps. It then re-inits under a chosen
 * default locale and autoselect mode, and checks which site is selected, what is loaded or
 * unloaded, and how downloads report. The default locale is restored afterwards, since init reads
 * it.
 */
package com.draderen.library.lottusse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LottusseTest {
    /**
     * Four sites, with GB_en as the reference site and webservices as the only global structured
     * content. Single quotes are swapped for double quotes to keep the literal readable.
     */
    private static final String GLOBAL = ("{'versions':[{'appversion':'2.0'}],'sc':['webservices'],'bc':[],'sites':["
            + "{'cc':'ES','lc':'es','sc':[],'bc':[]},{'cc':'ES','lc':'ca','sc':[],'bc':[]},"
            + "{'cc':'GB','lc':'en','sc':[],'bc':[]},{'cc':'FR','lc':'fr','sc':[],'bc':[]}],"
            + "'refsite':{'cc':'GB','lc':'en'}}").replace('\'', '"');

    /**
     * Static and shared by all tests; the stub server serves files from it by path, such as
     * FR/fr/translation.json.
     */
    private static File server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Lottusse lottusse = Lottusse.getInstance();
    private final Locale deviceLocale = Locale.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        server = Files.createTempDirectory("lottusse").toFile();
        // Only FR_fr exists on the server, so downloading any other site fails.
        write(new File(server, "FR/fr"), "translation.json", "{\"title\":\"fr server\"}");
        StubServer.start(server);
    }

    @Before
    public void writeDocuments() throws Exception {
        // let the update that the app started finish before the test re-inits Lottusse
        final boolean[] done = {false};
        LottusseListener listener = new LottusseListener() {
            public void lottusseUpdateFinished(LottusseUpdateResult r) { done[0] = true; }
            public void lottusseGlobalUpdateResult(LottusseUpdateStatus s) {}
            public void lottusseGlobalContentUpdateResult(LottusseUpdateStatus s, String n) {}
            public void lottusseSiteContentUpdateResult(LottusseUpdateStatus s, String n) {}
        };
        lottusse.addLottusseListener(listener);
        waitFor(done);
        // Removed once the update is done, so it plays no part in the test that follows.
        lottusse.removeLottusseListener(listener);

        // Overwrites the app's stored copies. FR_fr gets no translation file here.
        File docs = new File(context.getFilesDir(), "lottusse");
        write(docs, "globalconfig", GLOBAL);
        write(docs, "webservices", "{\"baseUrl\":\"http://base\"}");
        write(docs, "ES_es_translation", "{\"title\":\"es\"}");
        write(docs, "ES_ca_translation", "{\"title\":\"ca\"}");
        write(docs, "GB_en_translation", "{\"title\":\"en\"}");
        for (String name : docs.list()) {
            // Every file written above gets the same saved timestamp.
            LottusseSavedPreferences.setFileTimestamp(context, name, 10);
        }
    }

    @After
    public void restoreLocale() {
        // The tests change the JVM default locale; restoring it keeps other tests' autoselection
        // as it was.
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void autoselectModesPickSiteForDeviceLocale() {
        // device language ca matches ES_ca only, device country FR matches FR_fr only
        Locale caFR = new Locale("ca", "FR");
        // NONE ignores a partial match and falls back to the reference site, GB_en.
        assertEquals("GB_en", init(caFR, LottusseAutoselectSite.NONE));
        assertEquals("ES_ca", init(caFR, LottusseAutoselectSite.LANGUAGE));
        assertEquals("FR_fr", init(caFR, LottusseAutoselectSite.COUNTRY));
        // Language is tried first, and ca matches ES_ca before the country FR is tried.
        assertEquals("ES_ca", init(caFR, LottusseAutoselectSite.LANGUAGE_THEN_COUNTRY));
        assertEquals("FR_fr", init(caFR, LottusseAutoselectSite.COUNTRY_THEN_LANGUAGE));
        // de_DE matches no site by either part, so the reference site is used.
        assertEquals("GB_en", init(new Locale("de", "DE"), LottusseAutoselectSite.LANGUAGE_THEN_COUNTRY));

        // Lookups follow the mode of the last init, LANGUAGE_THEN_COUNTRY, so FR with ca gives
        // ES_ca by language.
        assertEquals("ES_ca", code(lottusse.findSiteForCountryCode("FR", "ca")));
        assertEquals("ES_ca", code(lottusse.findSiteForCountryCode("ES", "ca")));
        assertEquals("GB_en", code(lottusse.findSiteForCountryCode("DE", "de")));
        // Re-initing with country first changes the lookup: FR now wins over ca.
        init(caFR, LottusseAutoselectSite.COUNTRY_THEN_LANGUAGE);
        assertEquals("FR_fr", code(lottusse.findSiteForCountryCode("FR", "ca")));
    }

    @Test
    public void initLoadsSelectedSiteAndSwitchingUnloadsTheOthers() throws Exception {
        // es_ES matches ES_es on both parts, so even NONE selects it.
        assertEquals("ES_es", init(new Locale("es", "ES"), LottusseAutoselectSite.NONE));
        // Comes from the versions entry in GLOBAL.
        assertEquals("2.0", lottusse.getLatestAvailableVersion());
        assertEquals("http://base", lottusse.getGlobalStructuredContent("webservices").getString("baseUrl"));
        assertEquals("es", lottusse.getSelectedSiteTranslation().getString("title"));
        LottusseSite esEs = lottusse.getGlobal().getSite("ES", "es");
        LottusseSite esCa = lottusse.getGlobal().getSite("ES", "ca");

        lottusse.selectSite(esCa);
        // Loading returns true, and the selected translation is then ca's stored copy.
        assertTrue(lottusse.loadSiteContentForSite(esCa));
        assertEquals("ca", lottusse.getSelectedSiteTranslation().getString("title"));
        // ES_es shares only the country with the kept site and is unloaded too
        assertNull(esEs.getTranslation());

        // a site with no content of its own gets the default site's, from the bundle as no newer
        // copy of its own was saved
        assertTrue(lottusse.loadSiteContentForSite(lottusse.getGlobal().getSite("FR", "fr")));
        assertEquals("Channels", lottusse.getSelectedSiteTranslation().getString("title"));
        assertNull(esCa.getTranslation());

        // the selection is saved and wins over the device locale on the next init
        lottusse.selectSite(esCa);
        Locale.setDefault(new Locale("es", "ES"));
        // Unlike the init helper, this call does not clear the saved selection, so ES_ca applies
        // even though the locale is es_ES.
        lottusse.init(context, "test", "lib", "1.0", LottusseEnvironment.LIVE, 10, false,
                LottusseAssertBundleContent.NONE, LottusseAutoselectSite.NONE);
        assertEquals("ES_ca", code(lottusse.getSelectedSite()));
    }

    @Test
    public void downloadContentForSiteReportsSuccessOrFailure() throws Exception {
        init(new Locale("es", "ES"), LottusseAutoselectSite.NONE);
        final boolean[] done = {false};
        final Object[] outcome = new Object[1];
        Lottusse.DownloadContentListener listener = new Lottusse.DownloadContentListener() {
            public void success() { outcome[0] = "success"; done[0] = true; }
            public void failure(LottusseException e) { outcome[0] = e; done[0] = true; }
        };

        // Over https.
        assertTrue(lottusse.buildGlobalUrl().startsWith("https://content-live.example/"));
        // After this call the selected translation is the server's copy, and that copy is also
        // written under the files folder.
        lottusse.downloadContentForSite(lottusse.getGlobal().getSite("FR", "fr"), true, listener);
        waitFor(done);
        assertEquals("success", outcome[0]);
        assertEquals("fr server", lottusse.getSelectedSiteTranslation().getString("title"));
        assertTrue(new File(context.getFilesDir(), "lottusse/FR_fr_translation").isFile());

        done[0] = false;
        // The stub has no ES/ca file, so the download fails with code -100007.
        lottusse.downloadContentForSite(lottusse.getGlobal().getSite("ES", "ca"), false, listener);
        waitFor(done);
        assertEquals(-100007, ((LottusseException) outcome[0]).getCode());
    }

    @Test
    public void utilsReadNestedValuesWithDefaults() throws Exception {
        // The keys after the root are walked as a path of nested objects.
        JSONObject root = new JSONObject("{\"a\":{\"s\":\"x\",\"i\":3,\"b\":true,\"d\":1.5,\"arr\":[1,2],\"o\":{}}}");

        assertEquals("x", LottusseUtils.getString(root, "a", "s"));
        assertEquals(3, LottusseUtils.getInt(root, "a", "i"));
        assertTrue(LottusseUtils.getBoolean(root, "a", "b"));
        assertEquals(1.5, LottusseUtils.getDouble(root, "a", "d"), 0);
        assertEquals(2, LottusseUtils.getJSONArray(root, "a", "arr").length());
        assertEquals(0, LottusseUtils.getJSONObject(root, "a", "o").length());
        // A missing last key gives "" for a string, as LottusseStructuredContent.getString also
        // does.
        assertEquals("", LottusseUtils.getString(root, "a", "missing"));
        // A null root gives null.
        assertNull(LottusseUtils.getString(null, "a"));
        // A missing object on the way gives the default.
        assertNull(LottusseUtils.getString(root, "missing", "s"));
        assertEquals(0, LottusseUtils.getInt(root, "missing", "i"));
    }

    @Test
    public void nameListsAreOptionalInTheConfigAndEachSite() {
        // A config with no sc or bc anywhere: the global lists come back empty, and the site's
        // structured names default to [translation].
        LottusseGlobal global = LottusseGlobal.parseGlobalData("{'versions':[{}],'sites':[{'cc':'GB','lc':'en'}],'refsite':{'cc':'GB','lc':'en'}}"
                .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        assertEquals("[] [] [translation] []", global.getStructuredContentNames() + " " + global.getBinaryContentNames() + " "
                + global.getDefaultSite().getStructuredContentNames() + " " + global.getDefaultSite().getBinaryContentNames());
    }

    /**
     * Clears the saved selection first so that only the locale and the mode pick the site. Returns
     * the selected site as its country code, an underscore and its language code.
     */
    private String init(Locale locale, LottusseAutoselectSite mode) {
        Locale.setDefault(locale);
        LottusseSavedPreferences.setSelectedCountryCode(context, null);
        LottusseSavedPreferences.setSelectedLanguageCode(context, null);
        lottusse.init(context, "test", "lib", "1.0", LottusseEnvironment.LIVE, 10, false,
                LottusseAssertBundleContent.NONE, mode);
        return code(lottusse.getSelectedSite());
    }

    private static String code(LottusseSite site) {
        return site.getCountryCode() + "_" + site.getLanguageCode();
    }

    private static void waitFor(boolean[] done) throws InterruptedException {
        // The 20 s limit keeps a stalled download from hanging the run; the assert then fails with
        // "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, where callbacks are delivered, then sleeps
            // briefly so the background work can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done[0]);
    }

    private static void write(File dir, String name, String text) throws Exception {
        // Creates nested folders first, such as FR/fr under the server root.
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
