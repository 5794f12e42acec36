/*
 * Sets up the application process: on creation it stores itself as a static singleton, builds its
 * activity listener list, then initializes Lottusse content, starts a content update, registers
 * with MMM push, configures the image loader and starts analytics, in that order. The order
 * matters because initGoogleAnalytics reads its tracker IDs from Lottusse global content, so
 * Lottusse must be initialized first. The object then acts as the listener for Lottusse update
 * results, foreground/background transitions and MMM push events, and most of these callbacks only
 * log. When a global content update reports UPDATED, it refreshes Lottusse content and notifies
 * mListener, which MainActivity sets to itself while it is alive.
 */
package com.lanrevo.nestletv;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.draderen.library.activity.DraderenActivityListener;
import com.draderen.library.activity.DraderenApplicationContext;
import com.draderen.library.activity.listeners.ForegroundBackgroundSupport;
import com.draderen.library.lottusse.Lottusse;
import com.draderen.library.lottusse.LottusseAssertBundleContent;
import com.draderen.library.lottusse.LottusseAutoselectSite;
import com.draderen.library.lottusse.LottusseEnvironment;
import com.draderen.library.lottusse.LottusseListener;
import com.draderen.library.lottusse.LottusseUpdateResult;
import com.draderen.library.lottusse.LottusseUpdateStatus;
import com.draderen.library.mmm.MMM;
import com.draderen.library.mmm.MMMListener;
import com.draderen.library.mmm.MMMSavedPreferences;
import com.lanrevo.nestletv.lottusse.LottusseUpdateListenner;
import com.lanrevo.nestletv.util.Analytics;
import com.lanrevo.nestletv.util.Constants;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered with Lottusse, MMM and ForegroundBackgroundSupport so their callbacks below all
 * arrive on this single application object.
 */
@SuppressWarnings("unused")
public class AppContext extends DraderenApplicationContext implements
        LottusseListener, ForegroundBackgroundSupport.ForegroundBackgroundListener, MMMListener {

    /**
     * Returned as is by getDefaultListeners and filled in onCreate, so it is null if asked for
     * before onCreate runs.
     */
    private List<DraderenActivityListener> activityListeners;
    /**
     * Assigned in onCreate, so get() returns null for any caller that runs before the application
     * has been created.
     */
    private static AppContext sInstance;
    private static String TAG = "AppContext";
    /**
     * Fixed settings handed to Lottusse init: environment, bundle assert mode, site autoselection,
     * bundle content timestamp, whether to always load from the bundle, and client name.
     */
    public static final LottusseEnvironment  LOTTUSSE_ENVIRONMENT = LottusseEnvironment.LIVE;
    public static final LottusseAssertBundleContent LOTTUSSE_ASSERT_MODE = LottusseAssertBundleContent.ALL;
    public static final LottusseAutoselectSite LOTTUSSE_AUTOSELECT_SITE = LottusseAutoselectSite.LANGUAGE_THEN_COUNTRY;
    public static final long LOTTUSSE_BUNDLE_CONTENT_TIMESTAMP = 0L;
    public static final boolean LOTTUSSE_ALWAYS_LOAD_FROM_BUNDLE = false;
    public static final String LOTTUSSE_CLIENT_NAME = "nestle";
    /**
     * Package-private so MainActivity can assign and clear it directly; when null,
     * lottusseUpdateFinished skips the notification.
     */
    LottusseUpdateListenner mListener;

    /**
     * Refers to the same object as sInstance once onCreate has run.
     */
    public static Context mycontext;

    public static AppContext get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, so code reached from them through AppContext.get()
        // already sees this instance.
        sInstance = this;

        mycontext = this;

        activityListeners = new ArrayList<DraderenActivityListener>();
        // The support object gets this as its ForegroundBackgroundListener, which is how
        // onAppToBackground and onAppToForeground are reached.
        activityListeners.add(new ForegroundBackgroundSupport(this));

        // initLottusse must come before updateLottusse and initGoogleAnalytics, since both depend
        // on the Lottusse instance being initialized.
        initLottusse();
        updateLottusse();
        initMMM();
        initImageLoader();
        initGoogleAnalytics();
    }

    /**
     * Hands the base application the same list built in onCreate, holding only the
     * foreground/background support object.
     */
    @Override
    public List<DraderenActivityListener> getDefaultListeners() {
        return activityListeners;
    }

    /**
     * Inicializamos Lottusse; el nombre y la version se leen de los String de recursos
     */
    private void initLottusse() {
        Lottusse.getInstance().init(this, LOTTUSSE_CLIENT_NAME,
        		getString(R.string.Lottusse_name), getString(R.string.Lottusse_version),
        		LOTTUSSE_ENVIRONMENT, LOTTUSSE_BUNDLE_CONTENT_TIMESTAMP, LOTTUSSE_ALWAYS_LOAD_FROM_BUNDLE, LOTTUSSE_ASSERT_MODE, LOTTUSSE_AUTOSELECT_SITE);
        // Without this registration the lottusse callbacks below would never be called on this
        // object.
        Lottusse.getInstance().addLottusseListener(this);
        Log.d(TAG,"LOTTUSSE initLottusse");
    }

    public void updateLottusse()
    {
        // The result comes back through lottusseUpdateFinished and the other Lottusse callbacks.
        // It is called once at startup and again on every return to foreground.
        Lottusse.getInstance().updateLottusseContents();
        Log.d(TAG,"LOTTUSSE updateLottusseContents");
    }

    /**
     * Inicializacion de MMM
     */
    private void initMMM(){
        // Passes the status bar icon, MainActivity as the screen to launch, the API key and the
        // app name.
        MMM.getInstance().init(this, R.drawable.ic_status_mmm, MainActivity.class, Constants.MMM_API_KEY, getString(R.string.app_name));
        MMM.getInstance().addMMMListener(this);
        // Logs this device's stored MMM ID at error level so it shows in filtered logs.
        Log.e("MI MMMID:", MMMSavedPreferences.getMID(this));
        // Passes three flags, all true, and white as the notification colour.
        MMM.getInstance().configureNotifications(this, true, true, true, getResources().getColor(android.R.color.white));
        MMM.getInstance().updateMMMRegistrationStatus(this);
        // Push messages carrying the channel deep-link ID open ChannelContent, which looks up the
        // channel from its "mmm.screendata" extra.
        MMM.getInstance().setScreenToLauchForID(Constants.MMM_DEEPLINKING_CHANNEL, ChannelContent.class);
    }

    /**
     * IMAGE LOADER
     */
    public void initImageLoader() {
        // Every displayImage call without its own options caches images both in memory and on
        // disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // 6291456 bytes is 6 × 1024 × 1024, so memory and disk caches are each capped at 6 MiB.
        // Only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache(6291456))
                .memoryCacheSize(6291456).diskCacheSize(6291456)
                .build();

        // Must run before the activities call displayImage or loadImage on
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
    }

    // -----------------------------  GOOGLE ANALYTICS --------------------------------
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    /**
     * Initializes Google Analytics
     */
    void initGoogleAnalytics(){
        //First, get the values of ID's from the web services content
        String localID = Lottusse.getInstance().getGlobalStructuredContent(Constants.WEBSERVICES).getString("ga_local_id");
        String globalID = Lottusse.getInstance().getGlobalStructuredContent(Constants.WEBSERVICES).getString("ga_global_id");
        // The local and global IDs read above come from Lottusse's WEBSERVICES global content,
        // which is why initLottusse runs first.
        Analytics.getInstance().init(this,
                localID,//Local ID
                globalID,//Global ID
                Constants.GAN_DISPATCH_INTERVAL_MINUTES, //Frequency of sending data to GAN
                true, //Debug ON or OFF
                Logger.LogLevel.ERROR
        );

        // Custom dimensions 1 to 9 are set once at launch. Dimension 5 comes from a string
        // resource and dimension 8 is empty.
        Analytics.getInstance().setCustomDimensions(1, "EUR"); //Region
        Analytics.getInstance().setCustomDimensions(2, "Spain"); //Country
        Analytics.getInstance().setCustomDimensions(3, "Corporate"); //Brand
        Analytics.getInstance().setCustomDimensions(4, "Northwind"); //Category
        Analytics.getInstance().setCustomDimensions(5, getString(R.string.GA_name_app)); //Appname
        Analytics.getInstance().setCustomDimensions(6, "Mobile"); //Plataform
        Analytics.getInstance().setCustomDimensions(7, "Application"); //Type
        Analytics.getInstance().setCustomDimensions(8, ""); //Partner
        Analytics.getInstance().setCustomDimensions(9, "Spanish"); //Language
        // Sent only after the custom dimensions are set, so the launch event carries them.
        Analytics.getInstance().sendEvent(Constants.kGAN_Event_AppFlow, Constants.kGAN_Event_AppFlow_Launch); //Your first event
    }
    // -----------------------------  GOOGLE ANALYTICS --------------------------------

    @Override
    public void onTerminate() {
        super.onTerminate();
        
        // Lets MMM release its state before the terminate event is sent.
        MMM.getInstance().onTerminate(this);

        Analytics.getInstance().sendEvent(Constants.kGAN_Event_AppFlow, Constants.kGAN_Event_AppFlow_Terminate);

    }

    @Override
    public void onAppToBackground() {
        Log.i(TAG, "#### onAppToBackground");

        // Each move to background records one app-flow event. Nothing else is stopped here.
        Analytics.getInstance().sendEvent(Constants.kGAN_Event_AppFlow, Constants.kGAN_Event_AppFlow_Background);

    }

    @Override
    public void onAppToForeground() {



        Log.i(TAG, "#### onAppToForeground");
        Analytics.getInstance().sendEvent(Constants.kGAN_Event_AppFlow, Constants.kGAN_Event_AppFlow_Foreground);
        // Every return to foreground asks Lottusse for fresh content, so a changed channel list
        // can reach MainActivity through lottusseUpdateFinished.
        updateLottusse();
    }

    @Override
    public void lottusseUpdateFinished(LottusseUpdateResult updateStatus) {

        Log.i(TAG, "lottusseUpdateFinished: Global update status " + updateStatus.globalUpdateResult().getName());
        // Only an UPDATED global result triggers a refresh and a listener call. Any other status
        // is logged and ignored.
        if (updateStatus.globalUpdateResult() == LottusseUpdateStatus.UPDATED) {

            // Content is refreshed before the listener is called, so the list rebuild in
            // MainActivity.lottusseUpdated runs after the refresh.
            Lottusse.getInstance().refreshAllContent();

            // mListener is null until MainActivity.onCreate sets it, and afterwards holds the most
            // recently created MainActivity until that one is destroyed.
            if(mListener!=null)
                mListener.lottusseUpdated();
        }
    }

    @Override
    public void lottusseGlobalUpdateResult(LottusseUpdateStatus updateStatus) {

        // These per-update Lottusse callbacks only log. Acting on results happens in
        // lottusseUpdateFinished.
        Log.i(TAG, "lottusseGlobalUpdateResult: Update status " + updateStatus.getName() );
    }

    @Override
    public void lottusseGlobalContentUpdateResult(LottusseUpdateStatus updateStatus, String contentName) {

        Log.i(TAG, "lottusseGlobalContentUpdateResult: Update status " + updateStatus.getName() + " ContentName: " + contentName);
    }


    @Override
    public void lottusseSiteContentUpdateResult(LottusseUpdateStatus updateStatus, String contentName) {

        Log.i(TAG, "lottusseSiteContentUpdateResult: Update status " + updateStatus.getName() + " ContentName: " + contentName);
    }

    /**
     * All GCM and MMM callbacks from here down only log, and they use error level even for
     * successes.
     */
    @Override
    public void gcmError(String errorMessage) {
        Log.e("MMM", "ERROR: "+errorMessage);
    }

    @Override
    public void gcmRegistrationSuccess(String registrationId) {
        Log.e("MMM", "gcmRegistrationSuccess: "+registrationId);
    }

    @Override
    public void gcmUnregistrationSuccess(String registrationId) {
        Log.e("MMM", "gcmUnregistrationSuccess: "+registrationId);
    }

    @Override
    public void mmmCheckinError(int errorCode) {
        Log.e("MMM", "mmmCheckinError: "+errorCode);
    }

    @Override
    public void mmmCheckinSuccess() {
        Log.e("MMM", "mmmCheckinSuccess: ");
    }

    @Override
    public void mmmDuplicatedPushMessageReceived(String shortMessage, int screenId, String screenData) {
        // The message text is placed in the log tag and the screen ID and data in the message,
        // both for duplicates and for new pushes.
        Log.e("mmmPushDuplicateMessageReceived: "+shortMessage, "SI: "+screenId+"---SD: "+screenData);    
    }

    @Override
    public void mmmPushMessageReceived(final String shortMessage, int screenId, String screenData) {
        Log.e("mmmPushMessageReceived: "+shortMessage, "SI: "+screenId+"---SD: "+screenData);   
    }

    /**
     * Key type for the mTrackers map, with one entry per kind of tracker.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
}
