/*
 * Keeps one shared content store for the process. It holds a parsed global configuration and the
 * localized content of one selected site. Each file is read from the app's private lottusse folder
 * or from bundled assets, and is refreshed from a remote server. init stores the settings, can
 * check bundled assets in debuggable builds, then calls refreshAllContent to read the global
 * config, pick a site and load that site's files. Each sync step fetches a small timestamp JSON
 * per file and downloads the file only when the remote timestamp is newer than the one saved in
 * preferences. Network work runs on a cached thread pool, and listener callbacks are posted to the
 * main looper. The global config must be loaded before any site lookup or sync, because those read
 * global's site and content lists.
 */
package com.draderen.library.lottusse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import org.json.JSONObject;

/**
 * Callers reach this class only through getInstance, because the constructor is private; every
 * method shares the fields below.
 */
public class Lottusse {	
	public static final String LOTTUSSE_VERSION = "1.0";
	private static final String logTag = Lottusse.class.getName();
	/**
	 * Created on the first getInstance call and returned on every later call; calling init again
	 * resets its content state instead of making a new object.
	 */
	private static Lottusse instance = null;
	
	private Context context = null;
	
	private String clientName = null;
	private String appName = null;
	private String contentVersion = null;
	
	private LottusseEnvironment environment = LottusseEnvironment.LIVE;
	/**
	 * readFile compares each file's saved timestamp with this value: with 500 here and a saved
	 * 300, the asset copy is read even when a downloaded copy exists.
	 */
	private long bundleContentsTimestamp = 0;
	/**
	 * When true, both update methods return without doing anything, readFile reads only assets,
	 * and init forces the assertion mode to ALL.
	 */
	private boolean alwaysLoadFromBundle = false;
	private LottusseAssertBundleContent assertBundleContentMode = LottusseAssertBundleContent.ALL;
	/**
	 * Decides how findSiteForCountryCode and ensureSelectedSite fall back when no site matches
	 * both country and language.
	 */
	private LottusseAutoselectSite autoselectSiteMode = LottusseAutoselectSite.NONE; //defaults to not autoselecting
	
	/**
	 * Chooses the staging host set in getUrlBase and adds " Staging" to the reported version;
	 * local file names stay the same either way.
	 */
	private boolean stagingEnabled = false;
	
	/**
	 * Runnables posted to the main thread loop over this list, so changes made on the main thread
	 * don't race with those loops.
	 */
	private List<LottusseListener> listeners = new ArrayList<LottusseListener>();
	
	/**
	 * Set after a successful load and cleared by selectSite when the site changes;
	 * loadSiteContentForSite skips reading files while it is set and the site matches the saved
	 * codes.
	 */
	private boolean selectedSiteLoaded = false;
	
	private LottusseGlobal global = null;
	private LottusseSite selectedSite = null;
	
	// Thread hanlder to notify listeners on the UI Thread
	protected Handler uiThreadHandler;
	
	private Lottusse() {
		// The Handler is bound to the main looper, not the caller's looper, so posts from pool
		// threads always run on the UI thread.
		uiThreadHandler = new Handler(Looper.getMainLooper());
	}
	
	public static Lottusse getInstance() {
		if (instance == null) {
			instance = new Lottusse();
		}
		
		return instance;
	}
	
	/**
	 * Sends blocking network and file work off the calling thread for the update, download and
	 * async request methods.
	 */
	protected static class BackgroundExecutor {
		 /**
		  * A cached pool makes threads on demand, so two update calls made close together can run
		  * at the same time against this one instance.
		  */
		 private static Executor executor = Executors.newCachedThreadPool();
		 public static void execute(Runnable task) {
		    executor.execute(task);
		 }
	}

	/**
	 * For each downloadContentForSite call with a non-null listener, exactly one of these two
	 * methods is posted to the main thread.
	 */
	public interface DownloadContentListener {
		public void success();
		public void failure(LottusseException e);
	}
	
	/**
	 * Used by executeJSONRequestAsync; exactly one of the two callbacks runs on the main thread
	 * for each request.
	 */
	protected interface JSONResponseListener {
		public void onResponse(JSONObject response);
		public void onErrorResponse(LottusseException e);
	}
	
	/**
	 * Used by executeRequestAsync to receive the raw response bytes or the wrapped error on the
	 * main thread.
	 */
	protected interface ResponseListener {
		public void onResponse(byte[] response);
		public void onErrorResponse(LottusseException e);
	}
	
	public void setStagingEnabled(boolean enabled) {
		stagingEnabled = enabled;
	}
	
	public boolean isStagingEnabled() {
		return stagingEnabled;
	}
	
	public String getLottusseVersion() {
		// With staging on this returns "1.0 Staging"; otherwise it returns just the constant.
		return stagingEnabled?(LOTTUSSE_VERSION + " Staging"):LOTTUSSE_VERSION;
	}
	
	/**
	 * Runs on the caller's thread and reads files synchronously. context must be set before
	 * assertBundleContent, because that step reads the application flags and asset list.
	 */
	public void init(Context context, String clientName, String appName, String contentVersion, LottusseEnvironment environment, 
					 long bundleContentsTimestamp, boolean alwaysLoadFromBundle, 
					 LottusseAssertBundleContent assertBundleContentMode, LottusseAutoselectSite autoselectSiteMode) {
		Log.i(logTag, "Initializing Lottusse instance...");
		
		// process params
		if (alwaysLoadFromBundle) {
			// Every file will come from assets in this mode, so all of them are checked whatever
			// mode was passed in; the changed parameter is the value stored below.
			assertBundleContentMode = LottusseAssertBundleContent.ALL;
		}
		
		// set/reset lottusse vars
		this.context = context;
		this.clientName = clientName;
		this.appName = appName;
		this.contentVersion = contentVersion;
		this.environment = environment;
		this.bundleContentsTimestamp = bundleContentsTimestamp;
		this.alwaysLoadFromBundle = alwaysLoadFromBundle;	
		this.autoselectSiteMode = autoselectSiteMode;
		
		// Clears content left from an earlier init, so switching environment can't keep the old
		// environment's parsed data.
		global = null;
		selectedSite = null;
		
		// Stored after the override above, so ALL wins whenever alwaysLoadFromBundle is true.
		this.assertBundleContentMode = assertBundleContentMode;
		
		// assert files exist in bundle based on assertBundleContentMode
		assertBundleContent(this.environment, this.assertBundleContentMode);
		
		// refresh all content
		refreshAllContent();
	}
	
	public void addLottusseListener(LottusseListener listener) {
		// Duplicates are ignored, so each registered listener receives each callback once.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}
	
	public void removeLottusseListener(LottusseListener listener) {
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}
	
	public void removeAllLottusseListener() {
		this.listeners.clear();
	}
	
	// Sync user-intervened Update. We must execute this on a background thread to prevent blocking UI Thread
	public void updateLottusseContents() {
		// In bundle-only mode no work is scheduled and listeners get no callbacks at all.
		if (!alwaysLoadFromBundle) {
			// call out to background task to execute
			BackgroundExecutor.execute(new Runnable() {
	            public void run() {
	            	syncUpdateLottusseContents();
	            }
	        });
		} 
	}
	
	// Sync Update. This will not execute asynchronously so it should be called only during sync loading scenarios like splash screens
	public void updateLottusseContentsSynchronized() {
		// Runs the whole sync on the calling thread; listener callbacks are still posted to the
		// main thread.
		if (!alwaysLoadFromBundle) {
			// perform sync update immediately 
			syncUpdateLottusseContents();
		} 
	}
	
	/**
	 * Makes two requests: a timestamp JSON, then the config body only if needed. Errors are logged
	 * and turned into a status, never thrown. With a saved 100 and a remote 120, it downloads,
	 * writes and returns UPDATED; with a remote 100 it returns NO_UPDATE_NEEDED.
	 */
	protected LottusseUpdateStatus syncGlobalConfig() {
		LottusseUpdateStatus status = null;
		
		JSONObject timestampJSON = null;
		try {
			timestampJSON = executeJSONRequest(buildGlobalTimestampUrl());
		} catch (LottusseException e) {
			Log.e(logTag, "Error syncing Global Config", e);
		}
		if (timestampJSON == null) {
			status = LottusseUpdateStatus.TIMESTAMP_DOWNLOAD_ERROR;
		} else {
			// optLong gives 0 when the key is absent or not a number, and 0 never exceeds a
			// non-negative saved timestamp, so no download follows.
			long remoteTimestamp = timestampJSON.optLong("timestamp");
			long existingTimestamp = LottusseSavedPreferences.getFileTimestamp(context, globalFilename(this.environment));
			
			// The test is strict, so equal timestamps never trigger a download.
			if (existingTimestamp < remoteTimestamp) {
				// attempt to download contents
				byte[] globalConfig = null;  
				
				try {
					globalConfig = executeRequest(buildGlobalUrl());
				} catch (LottusseException e) {
					Log.e(logTag, "Error syncing Global Config", e);
				}
				if (globalConfig == null) {
					status = LottusseUpdateStatus.CONTENT_DOWNLOAD_ERROR;
				} else {
					// attempt to write to /Documents
					if (writeFileToDocuments(globalFilename(this.environment), globalConfig, true, remoteTimestamp)) {
						status = LottusseUpdateStatus.UPDATED;
					} else {
						status = LottusseUpdateStatus.WRITE_FILE_ERROR;
					}
				}
			} else {
				// no update needed
				status = LottusseUpdateStatus.NO_UPDATE_NEEDED;
			}
		}
		
		return status;
	}
	
	/**
	 * Follows the same timestamp-then-body steps as syncGlobalConfig, but for one named global
	 * content file with the environment suffix.
	 */
	protected LottusseUpdateStatus syncGlobalContent(String contentName) {
		LottusseUpdateStatus status = null;
		
		JSONObject timestampJSON = null;
		try {
			timestampJSON = executeJSONRequest(buildGlobalContentTimestampUrl(contentName));
		} catch (LottusseException e) {
			Log.e(logTag, "Error syncing Global Content: " + contentName, e);
		}
		if (timestampJSON == null) {
			status = LottusseUpdateStatus.TIMESTAMP_DOWNLOAD_ERROR;
		} else {
			// Each content file keeps its own saved timestamp, keyed by its environment-specific
			// file name.
			long remoteTimestamp = timestampJSON.optLong("timestamp");
			long existingTimestamp = LottusseSavedPreferences.getFileTimestamp(context, globalContentFilename(contentName, this.environment));
			
			if (existingTimestamp < remoteTimestamp) {
				// attempt to download contents
				byte[] globalContentConfig = null;  
				
				try {
					globalContentConfig = executeRequest(buildGlobalContentUrl(contentName));
				} catch (LottusseException e) {
					Log.e(logTag, "Error syncing Global Config", e);
				}
				if (globalContentConfig == null) {
					status = LottusseUpdateStatus.CONTENT_DOWNLOAD_ERROR;
				} else {
					// attempt to write to /Documents
					if (writeFileToDocuments(globalContentFilename(contentName, this.environment), globalContentConfig, true, remoteTimestamp)) {
						status = LottusseUpdateStatus.UPDATED;
					} else {
						status = LottusseUpdateStatus.WRITE_FILE_ERROR;
					}
				}
			} else {
				// no update needed
				status = LottusseUpdateStatus.NO_UPDATE_NEEDED;
			}
		}
		
		return status;
	}
	
	/**
	 * Follows the same timestamp-then-body steps for a single site file; the country and language
	 * codes shape both the URLs and the local file name.
	 */
	protected LottusseUpdateStatus syncSiteContent(String contentName, String countryCode, String languageCode) {
		LottusseUpdateStatus status = null;
		
		JSONObject timestampJSON = null;
		try {
			timestampJSON = executeJSONRequest(buildSiteContentTimestampUrl(contentName, countryCode, languageCode));
		} catch (LottusseException e) {
			Log.e(logTag, "Error syncing Site Content: " + contentName, e);
		}
		if (timestampJSON == null) {
			status = LottusseUpdateStatus.TIMESTAMP_DOWNLOAD_ERROR;
		} else {
			long remoteTimestamp = timestampJSON.optLong("timestamp");
			long existingTimestamp = LottusseSavedPreferences.getFileTimestamp(context, siteContentFilename(contentName, countryCode, languageCode, environment));
			
			if (existingTimestamp < remoteTimestamp) {
				// attempt to download file
				byte[] siteContentConfig = null;  
				
				try {
					siteContentConfig = executeRequest(buildSiteContentUrl(contentName, countryCode, languageCode));
				} catch (LottusseException e) {
					Log.e(logTag, "Error syncing Site Config", e);
				}
				if (siteContentConfig == null) {
					status = LottusseUpdateStatus.CONTENT_DOWNLOAD_ERROR;
				} else {
					// attempt to write to /Documents
					if (writeFileToDocuments(siteContentFilename(contentName, countryCode, languageCode, environment), siteContentConfig, true, remoteTimestamp)) {
						status = LottusseUpdateStatus.UPDATED;
					} else {
						status = LottusseUpdateStatus.WRITE_FILE_ERROR;
					}
				}
			} else {
				// no update needed
				status = LottusseUpdateStatus.NO_UPDATE_NEEDED;
			}
		}
		
		return status;
	}
	
	/**
	 * Checks things in this order: global config, then each global structured and binary content,
	 * then the selected site's content. The content lists come from the global already in memory,
	 * which is not parsed again here, so a newly downloaded config only takes effect at the next
	 * refresh. Each status is posted as soon as it is known.
	 */
	public void syncUpdateLottusseContents() {
		// update global config
		// update each global content
		// update each site content for the selected site only (not default site)
		// abort request to download new file if not newer than existing one
		
		LottusseUpdateResult result = new LottusseUpdateResult();
		
		// Declared final so the posted runnable can capture it.
		final LottusseUpdateStatus globalUpdateStatus = syncGlobalConfig();
		result.setGlobalUpdateResult(globalUpdateStatus);
		uiThreadHandler.post(new Runnable() {
			public void run() {
				for (LottusseListener listener : listeners) {
					listener.lottusseGlobalUpdateResult(globalUpdateStatus);
				}
			}
		});
		
		
		// Structured and binary names go through the same per-file sync; only the list they come
		// from differs.
		for (final String contentName : global.getStructuredContentNames()) {
			final LottusseUpdateStatus status = syncGlobalContent(contentName);
			result.setGlobalContentUpdateResult(contentName, status);
			uiThreadHandler.post(new Runnable() {
				public void run() {
					for (LottusseListener listener : listeners) {
						listener.lottusseGlobalContentUpdateResult(status, contentName);
					}
				}
			});
		}
		for (final String contentName : global.getBinaryContentNames()) {
			final LottusseUpdateStatus status = syncGlobalContent(contentName);
			result.setGlobalContentUpdateResult(contentName, status);
			uiThreadHandler.post(new Runnable() {
				public void run() {
					for (LottusseListener listener : listeners) {
						listener.lottusseGlobalContentUpdateResult(status, contentName);
					}
				}
			});
		}
		
		// update site content for selected site only
		for (final String contentName : selectedSite.getStructuredContentNames()) {
			// Only the selected site is synced; other sites' files are fetched only through
			// downloadContentForSite.
			final LottusseUpdateStatus status = syncSiteContent(contentName, selectedSite.getCountryCode(), selectedSite.getLanguageCode());
			result.setSiteContentUpdateResult(contentName, status);
			uiThreadHandler.post(new Runnable() {
				public void run() {
					for (LottusseListener listener : listeners) {
						listener.lottusseSiteContentUpdateResult(status, contentName);
					}
				}
			});
		}
		for (final String contentName : selectedSite.getBinaryContentNames()) {
			final LottusseUpdateStatus status = syncSiteContent(contentName, selectedSite.getCountryCode(), selectedSite.getLanguageCode());
			result.setSiteContentUpdateResult(contentName, status);
			uiThreadHandler.post(new Runnable() {
				public void run() {
					for (LottusseListener listener : listeners) {
						listener.lottusseSiteContentUpdateResult(status, contentName);
					}
				}
			});
		}
		
		// All posts go to one Handler and run in order, so lottusseUpdateFinished reaches
		// listeners after every per-item callback.
		uiThreadHandler.post(new Runnable() {
			public void run() {
				for (LottusseListener listener : listeners) {
					listener.lottusseUpdateFinished(result);
				}
			}
		});
	}
	
	/**
	 * Downloads every content file of the given site on a pool thread. If asked, it then loads
	 * that site, which makes it the selected site. The given site is used as passed, whether or
	 * not it matches the current selection.
	 */
	public void downloadContentForSite(final LottusseSite site, final boolean loadContentWhenFinished, final DownloadContentListener listener) {
		// call out to background task to execute
		BackgroundExecutor.execute(new Runnable() {
            public void run() {
            	try {
            		for (final String contentName : site.getStructuredContentNames()) {
            			final LottusseUpdateStatus status = syncSiteContent(contentName, site.getCountryCode(), site.getLanguageCode());
            			// The first status that LottusseUtils.isUpToDate rejects ends the whole
            			// download. Files written before that point stay on disk with their new
            			// timestamps.
            			if (!LottusseUtils.isUpToDate(status)) {
            				if (listener != null) {
	            				uiThreadHandler.post(new Runnable() {
	            					public void run() {
	            						listener.failure(new LottusseException(-100007, "Error downloading/updating site content named \"" + contentName + "\" for country " + site.getCountryCode() + " and language " + site.getLanguageCode() + " with LottusseUpdateStatus " + status.getName()));
	            					}
	            				});
            				}
            				// Returning from run ends the task, so success is never posted after a
            				// failure.
            				return;
            			}
            		}
            		for (final String contentName : site.getBinaryContentNames()) {
            			final LottusseUpdateStatus status = syncSiteContent(contentName, site.getCountryCode(), site.getLanguageCode());
            			if (!LottusseUtils.isUpToDate(status)) {
            				if (listener != null) {
            					uiThreadHandler.post(new Runnable() {
            						public void run() {
            							listener.failure(new LottusseException(-100007, "Error downloading/updating site content named \"" + contentName + "\" for country " + site.getCountryCode() + " and language " + site.getLanguageCode() + " with LottusseUpdateStatus " + status.getName()));
            						}
            					});
            				}
            				return;
            			}
            		}
            		if (loadContentWhenFinished) {
            			// attempt to actually load the selected site into memory. if error, report and stop
            			try {
            				// forceUpdate is true, so the files are read again even if this site
            				// was already loaded; on success the site becomes selectedSite and its
            				// codes are saved.
            				loadSiteContentForSite(site, true);
            			} catch (final LottusseException e) {
            				if (listener != null) {
            					uiThreadHandler.post(new Runnable() {
            						public void run() {
            							listener.failure(e);
            						}
            					});
            				}
            				return;
            			}
            		}
            		if (listener != null) {
	            		uiThreadHandler.post(new Runnable() {
	    					public void run() {
	    						listener.success();
	    					}
	    				});
            		}
            	} catch (final Exception e) {
            		// something failed
    				if (listener != null) {
	    				uiThreadHandler.post(new Runnable() {
							public void run() {
								listener.failure(new LottusseException(-100001, "Error downloading content", e));
							}
						});
    				}
            	}
            }
        });
	}
	
	/**
	 * Only returns a site; it does not change the selection. An exact country and language match
	 * wins first, then the mode's fallback, then the default site. Each loop returns the first
	 * match the set yields. With mode COUNTRY, a request for CH/it where only CH/de and CH/fr
	 * exist returns whichever CH site comes first.
	 */
	public LottusseSite findSiteForCountryCode(String countryCode, String languageCode) {
		Set<LottusseSite> sites = global.getSites();
		// This local hides the field of the same name, so the method never changes the real
		// selection.
		LottusseSite selectedSite = null;
		
		// start by attempting to find site for the given countryCode and languageCode
		for (LottusseSite site : sites) {
			if (site.getCountryCode().equals(countryCode) && site.getLanguageCode().equals(languageCode)) {
				selectedSite = site;
				return selectedSite;
			}
		}
		
		switch (autoselectSiteMode) {
			case COUNTRY:
				// attempt to find a site for the same country
				for (LottusseSite site : sites) {
					if (site.getCountryCode().equals(countryCode)) {
						selectedSite = site;
						return selectedSite;
					}
				}
				// use default site if matching one not found
				selectedSite = global.getDefaultSite();
				return selectedSite;
			case LANGUAGE:
				// attempt to find a site for the same language
				for (LottusseSite site : sites) {
					if (site.getLanguageCode().equals(languageCode)) {
						selectedSite = site;
						return selectedSite;
					}
				}
				// use default site if matching one not found
				selectedSite = global.getDefaultSite();
				return selectedSite;
			case COUNTRY_THEN_LANGUAGE:
				// attempt to find a site for the same country and then with the same language (to preserve same-language priority)
				// search for country
				for (LottusseSite site : sites) {
					if (site.getCountryCode().equals(countryCode)) {
						selectedSite = site;
						return selectedSite;
					}
				}
				// search for language
				for (LottusseSite site : sites) {
					if (site.getLanguageCode().equals(languageCode)) {
						selectedSite = site;
						return selectedSite;
					}
				}
				// use default site if matching one not found
				selectedSite = global.getDefaultSite();
				return selectedSite;
			case LANGUAGE_THEN_COUNTRY:
				// attempt to find a site for the same language and then with the same country (to preserve same-country priority)
				// search for language
				for (LottusseSite site : sites) {
					if (site.getLanguageCode().equals(languageCode)) {
						selectedSite = site;
						return selectedSite;
					}
				}
				// search for country
				for (LottusseSite site : sites) {
					if (site.getCountryCode().equals(countryCode)) {
						selectedSite = site;
						return selectedSite;
					}
				}
				// use default site if matching one not found
				selectedSite = global.getDefaultSite();
				return selectedSite;
			// Covers NONE and any other mode: after an exact match fails, the default site is
			// used.
			default:
				selectedSite = global.getDefaultSite();
				break;
		}
		
		return selectedSite;
	}
	
	/**
	 * Order matters: ensureSelectedSite reads global's site set, so the global config must be
	 * loaded first, and site content needs a chosen site. Returns false when loading the site
	 * fails.
	 */
	public boolean refreshAllContent() {
		Log.i(logTag, "Refreshing all content...");
		// load global config
		loadGlobalContent();
		
		// load selected site (for current appLanguage)
		ensureSelectedSite();
		
		// refresh site content for selected site
		return refreshSelectedSiteContent();
	}
	
	/**
	 * Forces a reload even if the site is already loaded; a LottusseException is logged and
	 * reported as false.
	 */
	public boolean refreshSelectedSiteContent() {
		try {
			return loadSiteContentForSite(selectedSite, true);
		} catch (LottusseException e) {
			Log.e(logTag, "Error refreshing selected site's content", e);
			return false;
		}
	}
	
	/**
	 * Passes forceUpdate false, so nothing is read again when this site is already loaded and
	 * matches the saved codes.
	 */
	public boolean loadSiteContentForSite(LottusseSite site) {
		try {
			return loadSiteContentForSite(site, false);
		} catch (LottusseException e) {
			Log.e(logTag, "Error refreshing selected site's content", e);
			return false;
		}
	}
	
	/**
	 * Compares against the codes saved in preferences, not the selectedSite field. With saved
	 * CH/de, the flag set and site CH/de, it returns true without reading; for FR/fr it loads. On
	 * failure the exception propagates and the selection stays as it was.
	 */
	public boolean loadSiteContentForSite(LottusseSite site, boolean forceUpdate) throws LottusseException {
		boolean success = true;
		
		String selectedCountryCode = LottusseSavedPreferences.getSelectedCountryCode(context);
		String selectedLanguageCode = LottusseSavedPreferences.getSelectedLanguageCode(context);
		
		// only load if not currently loaded, (or has changed, or forced)
		if (forceUpdate || !selectedSiteLoaded 
				|| !site.getCountryCode().equals(selectedCountryCode) 
				|| !site.getLanguageCode().equals(selectedLanguageCode)) {
			
			success = doLoadSiteContentForSite(site);
			if (success) {
				// Clears content on every other site, so only one site's content stays in memory.
				doUnloadSiteContentButSite(site);
				selectedSiteLoaded = true;
				LottusseSavedPreferences.setSelectedCountryCode(context, site.getCountryCode());
				LottusseSavedPreferences.setSelectedLanguageCode(context, site.getLanguageCode());
				selectedSite = site;
			}
		}
		return success;
	}
	
	/**
	 * Changes only the selection and the saved codes; it reads no files.
	 */
	public void selectSite(LottusseSite site) {
		// reset selected site loaded flag if site has changed
		if (selectedSite == null || !site.getCountryCode().equals(selectedSite.getCountryCode()) || !site.getLanguageCode().equals(selectedSite.getLanguageCode())) {
			// This reset is needed because the codes saved below will already match the new site.
			// Without it, a later non-forced loadSiteContentForSite would wrongly treat the site
			// as loaded.
			selectedSiteLoaded = false;
		}
		
		// save data to preferences (for future app loads)
		LottusseSavedPreferences.setSelectedCountryCode(context, site.getCountryCode());
		LottusseSavedPreferences.setSelectedLanguageCode(context, site.getLanguageCode());
		selectedSite = site;
	}
	
	/**
	 * Each content file is read from the site's own name first, then from the default site's file
	 * with the same content name. For "menu", FR/fr and UAT, it tries "FR_fr_menu_UAT" before the
	 * default site's file. It either returns true or throws on the first file found nowhere; files
	 * parsed before that stay set on the site.
	 */
	protected boolean doLoadSiteContentForSite(LottusseSite site) throws LottusseException {
		// load all the content filenames from the given site
		for (String contentName : site.getStructuredContentNames()) {
			// The fallback name is passed as defaultFilename, so readFile looks for it only after
			// the site's own file is missing.
			byte[] fileData = readFile(siteContentFilename(contentName, site.getCountryCode(), site.getLanguageCode(), environment), siteContentFilename(contentName, global.getDefaultSite().getCountryCode(), global.getDefaultSite().getLanguageCode(), environment));
			if (fileData == null) {
				throw new LottusseException(-100008, "Error reading file for content named \"" + contentName + "\" for country " + site.getCountryCode() + " and language " + site.getLanguageCode());
			} else {
				site.setStructuredContent(contentName, LottusseStructuredContent.parseStructuredContentData(fileData));
			}
		}
		for (String contentName : site.getBinaryContentNames()) {
			byte[] fileData = readFile(siteContentFilename(contentName, site.getCountryCode(), site.getLanguageCode(), environment), siteContentFilename(contentName, global.getDefaultSite().getCountryCode(), global.getDefaultSite().getLanguageCode(), environment));
			if (fileData == null) {
				throw new LottusseException(-100008, "Error reading file for content named \"" + contentName + "\" for country " + site.getCountryCode() + " and language " + site.getLanguageCode());
			} else {
				site.setBinaryContent(contentName, LottusseBinaryContent.parseBinaryContentData(fileData));
			}
		}
		
		return true;
	}
	
	/**
	 * Sites are compared by country and language codes, not by object identity, so a different
	 * object with the same codes keeps its content too.
	 */
	protected void doUnloadSiteContentButSite(LottusseSite keepSite) {
		for (LottusseSite site : global.getSites()) {
			if (!site.getCountryCode().equals(keepSite.getCountryCode()) || !site.getLanguageCode().equals(keepSite.getLanguageCode())) {
				for (String contentName : site.getStructuredContentNames()) {
					site.setStructuredContent(contentName, null);
				}
				for (String contentName : site.getBinaryContentNames()) {
					site.setBinaryContent(contentName, null);
				}
			} 
		}
	}
	
	/**
	 * Reads the default Locale's language, for example "de"; ensureSelectedSite uses it when no
	 * codes are saved.
	 */
	public String getDeviceLanguageCode(Context context) {
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Reads the default Locale's country, for example "DE"; it is paired with the language above
	 * when no saved codes exist.
	 */
	public String getDeviceCountryCode(Context context) {
		return Locale.getDefault().getCountry();
	}
	
	public LottusseGlobal getGlobal() {
		return global;
	}
	
	/**
	 * This is the value given to init, and it is also the version segment in every URL.
	 */
	public String getCurrentVersion() {
		return contentVersion;
	}
	
	/**
	 * Read from the loaded global config, so it needs loadGlobalContent to have succeeded.
	 */
	public String getLatestAvailableVersion() {
		return global.getLatestAvailableVersion();
	}
	
	public LottusseStructuredContent getGlobalStructuredContent(String contentName) {
		return global.getStructuredContent(contentName);
	}
	
	public LottusseBinaryContent getGlobalBinaryContent(String contentName) {
		return global.getBinaryContent(contentName);
	}
	
	public LottusseSite getDefaultSite() {
		return global.getDefaultSite();
	}
	
	public LottusseSite getSelectedSite() {
		return selectedSite;
	}
	
	/**
	 * These selected-site accessors return null until a site has been chosen.
	 */
	public LottusseStructuredContent getSelectedSiteTranslation() {
		return (selectedSite==null?null:selectedSite.getTranslation());
	}
	
	public LottusseStructuredContent getSelectedSiteStructuredContent(String contentName) {
		return (selectedSite==null?null:selectedSite.getStructuredContent(contentName));
	}
	
	public LottusseBinaryContent getSelectedSiteBinaryContent(String contentName) {
		return (selectedSite==null?null:selectedSite.getBinaryContent(contentName));
	}
	
	public String getSelectedSiteCountryCode() {
		return (selectedSite==null?null:selectedSite.getCountryCode());
	}
	
	public String getSelectedSiteLanguageCode() {
		return (selectedSite==null?null:selectedSite.getLanguageCode());
	}
	
	public String getSelectedSiteCountryName() {
		return (selectedSite==null?null:selectedSite.getCountryName());
	}
	
	public String getSelectedSiteLanguageName() {
		return (selectedSite==null?null:selectedSite.getLanguageName());
	}
	
	/**
	 * If no config data is found, global is left as it was (null right after init) and nothing
	 * else loads. A missing global content file is skipped and its name stays unloaded; a missing
	 * site file, by contrast, makes the load throw.
	 */
	protected void loadGlobalContent() {
		byte[] fileData = readFile(globalFilename(this.environment)); 

		// load global config
		if (fileData != null) {
			global = LottusseGlobal.parseGlobalData(fileData);
		} else {
			return;
		}
		
		// load all the content filenames from the global config
		for (String contentName : global.getStructuredContentNames()) {
			fileData = readFile(globalContentFilename(contentName, this.environment));
			if (fileData == null) {
				continue;
			} else {
				global.setStructuredContent(contentName, LottusseStructuredContent.parseStructuredContentData(fileData));
			}
		}
		for (String contentName : global.getBinaryContentNames()) {
			fileData = readFile(globalContentFilename(contentName, this.environment));
			if (fileData == null) {
				continue;
			} else {
				global.setBinaryContent(contentName, LottusseBinaryContent.parseBinaryContentData(fileData));
			}
		}
	}
	
	/**
	 * Uses junit Assert, which throws on the first missing file and so stops init. It parses the
	 * bundled config into a local variable, so the global field is not changed.
	 */
	protected void assertBundleContent(LottusseEnvironment environment, LottusseAssertBundleContent assertMode) {
		// assertions only run for debuggable builds
		if (assertMode == LottusseAssertBundleContent.NONE || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			return;
		}
		
		Log.i(logTag, "Asserting bundle content...");
		
		String filename = globalFilename(environment);
		Assert.assertTrue("Global file \"" + filename + "\" doesn't exist in bundle", fileExistsInBundle(filename));
		
		LottusseGlobal global = LottusseGlobal.parseGlobalData(readFileFromBundle(filename));
		
		// check all the content filenames from the global config
		for (String contentName : global.getStructuredContentNames()) {
			filename = globalContentFilename(contentName, environment);
			Assert.assertTrue("Global Content file \"" + filename + "\" doesn't exist in bundle", fileExistsInBundle(filename));
		}
		for (String contentName : global.getBinaryContentNames()) {
			filename = globalContentFilename(contentName, environment);
			Assert.assertTrue("Global Content file \"" + filename + "\" doesn't exist in bundle", fileExistsInBundle(filename));
		}
		
		// ONLY_REF_SITE checks just the default site's files; any other mode that gets this far
		// checks every site's files.
		if (assertMode == LottusseAssertBundleContent.ONLY_REF_SITE) {
			LottusseSite defaultSite = global.getDefaultSite();
			// check all the content filenames from the default site 
			for (String contentName : defaultSite.getStructuredContentNames()) {
				filename = siteContentFilename(contentName, defaultSite.getCountryCode(), defaultSite.getLanguageCode(), environment);
				Assert.assertTrue("Site Content file \"" + filename + "\" doesn't exist in bundle", fileExistsInBundle(filename));
			}
			for (String contentName : global.getDefaultSite().getBinaryContentNames()) {
				filename = siteContentFilename(contentName, defaultSite.getCountryCode(), defaultSite.getLanguageCode(), environment);
				Assert.assertTrue("Site Content file \"" + filename + "\" doesn't exist in bundle", fileExistsInBundle(filename));
			}
		} else {
			// check all the content filenames from each site 
			for (LottusseSite site : global.getSites()) {
				for (String contentName : site.getStructuredContentNames()) {
					filename = siteContentFilename(contentName, site.getCountryCode(), site.getLanguageCode(), environment);
					Assert.assertTrue("Site Content file \"" + filename + "\" doesn't exist in bundle", fileExistsInBundle(filename));
				}
				for (String contentName : site.getBinaryContentNames()) {
					filename = siteContentFilename(contentName, site.getCountryCode(), site.getLanguageCode(), environment);
					Assert.assertTrue("Site Content file \"" + filename + "\" doesn't exist in bundle", fileExistsInBundle(filename));
				}
			}
		}
	}
	
	/**
	 * Uses the saved codes, or the device locale when they are missing. It then tries an exact
	 * match, the mode's fallback, and finally the default site. These loops don't break, so the
	 * last match in the set's order wins, unlike findSiteForCountryCode. It neither saves codes
	 * nor changes selectedSiteLoaded.
	 */
	protected void ensureSelectedSite() {
		// see if there are selected(saved) country/language codes
		String selectedCountryCode = LottusseSavedPreferences.getSelectedCountryCode(context);
		String selectedLanguageCode = LottusseSavedPreferences.getSelectedLanguageCode(context);
		
		// if none or incomplete, use current country/language codes for app
		if (selectedCountryCode == null || selectedLanguageCode == null) {
			selectedCountryCode = getDeviceCountryCode(context);
			selectedLanguageCode = getDeviceLanguageCode(context);
		}
		
		boolean found = false;
		Set<LottusseSite> sites = global.getSites();
		
		// start by attempting to find site for app's countryCode and appLanguage
		for (LottusseSite site : sites) {
			if (site.getCountryCode().equals(selectedCountryCode) && site.getLanguageCode().equals(selectedLanguageCode)) {
				selectedSite = site;
				found = true;
			}
		}
		
		switch (autoselectSiteMode) {
			case COUNTRY:
				// attempt to find a site for the same country
				if (!found) {
					for (LottusseSite site : sites) {
						if (site.getCountryCode().equals(selectedCountryCode)) {
							selectedSite = site;
							found = true;
						}
					}
				}
				break;
			case LANGUAGE:
				// attempt to find a site for the same language
				if (!found) {
					for (LottusseSite site : sites) {
						if (site.getLanguageCode().equals(selectedLanguageCode)) {
							selectedSite = site;
							found = true;
						}
					}
				}
				break;
			case COUNTRY_THEN_LANGUAGE:
				// search for the same country and then for the same language
				if (!found) {
					// search for country
					for (LottusseSite site : sites) {
						if (site.getCountryCode().equals(selectedCountryCode)) {
							selectedSite = site;
							found = true;
						}
					}
					// search for language
					for (LottusseSite site : sites) {
						// The !found guard lets this second pass run only when the country pass
						// matched nothing, which keeps country ahead of language.
						if (!found && site.getLanguageCode().equals(selectedLanguageCode)) {
							selectedSite = site;
							found = true;
						}
					}
				}
				break;
			case LANGUAGE_THEN_COUNTRY:
				// search for the same language and then for the same country
				if (!found) {
					// search for language
					for (LottusseSite site : sites) {
						if (site.getLanguageCode().equals(selectedLanguageCode)) {
							selectedSite = site;
							found = true;
						}
					}
					// search for country
					for (LottusseSite site : sites) {
						// Same guard here: a country match is used only when no language match
						// exists.
						if (!found && site.getCountryCode().equals(selectedCountryCode)) {
							selectedSite = site;
							found = true;
						}
					}
				}
				break;
			default:
				break;
		}
		
		// use default site if matching one not found
		if (!found) {
			selectedSite = global.getDefaultSite();
		}
	}
	
	/**
	 * Content comes over https, so what is stored and parsed is what the content server sent.
	 */
	protected String getUrlBase() {
		String urlBase = "";
		// The staging flag chooses the host set, and the environment chooses the host inside it.
		// File names ignore the flag, so staging and non-staging downloads for one environment
		// share a local file and its timestamp.
		if (stagingEnabled) {
			switch (environment) {
				case DEV:
					urlBase = "https://content-staging-dev.example";
					break;
				case UAT:
					urlBase = "https://content-staging-uat.example";
					break;
				case LIVE:
					urlBase = "https://content-staging-live.example";
					break;
			}
		} else {
			switch (environment) {
				case DEV:
					urlBase = "https://content-dev.example";
					break;
				case UAT:
					urlBase = "https://content-uat.example";
					break;
				case LIVE:
					urlBase = "https://content-live.example";
					break;
			}
		}
		return urlBase;
	}
	
	protected String buildGlobalUrl() {
		// With client "demo", app "app" and version "2.1", the URL is the base followed by
		// "/demo/app/2.1/globalconfig.json".
		String url = getUrlBase() + "/" + clientName + "/" + appName + "/" + contentVersion + "/globalconfig.json";
		
		Log.i(logTag, "URL: " + url);
		
		return url;
	}
	
	protected String buildGlobalTimestampUrl() {
		// The timestamp file sits in the same folder; the sync methods read its JSON "timestamp"
		// field.
		String url = getUrlBase() + "/" + clientName + "/" + appName + "/" + contentVersion + "/globalconfig_timestamp.json";
		
		Log.i(logTag, "URL: " + url);
		
		return url;
	}
	
	protected String buildGlobalContentUrl(String contentName) {
		// Global content files sit beside the config, named after the content, for example
		// "/demo/app/2.1/menu.json".
		String url = getUrlBase() + "/" + clientName + "/" + appName + "/" + contentVersion + "/" + contentName + ".json";
		
		Log.i(logTag, "URL: " + url);
		
		return url;
	}
	
	protected String buildGlobalContentTimestampUrl(String contentName) {
		String url = getUrlBase() + "/" + clientName + "/" + appName + "/" + contentVersion + "/" + contentName + "_timestamp.json";
		
		Log.i(logTag, "URL: " + url);
		
		return url;
	}
	
	protected String buildSiteContentUrl(String contentName, String countryCode, String languageCode) {
		// Site files add country and language folders, for example
		// "/demo/app/2.1/FR/fr/menu.json".
		String url = getUrlBase() + "/" + clientName + "/" + appName + "/" + contentVersion + "/" + countryCode + "/" + languageCode + "/" + contentName + ".json";
		
		Log.i(logTag, "URL: " + url);
		
		return url;
	}
	
	protected String buildSiteContentTimestampUrl(String contentName, String countryCode, String languageCode) {
		String url = getUrlBase() + "/" + clientName + "/" + appName + "/" + contentVersion + "/" + countryCode + "/" + languageCode + "/" + contentName + "_timestamp.json";
		
		Log.i(logTag, "URL: " + url);
		
		return url;
	}
	
	/**
	 * LIVE adds no suffix, so UAT gives "globalconfig_UAT" and LIVE gives "globalconfig". The same
	 * name is used in the asset folder, the files folder and the timestamp preferences.
	 */
	protected String globalFilename(LottusseEnvironment environment) {
		String env = null;
		switch (environment) {
			case DEV:
				env = "_DEV";
				break;
			case UAT:
				env = "_UAT";
				break;
			case LIVE:
				env = "";
				break;
		}
		
		return "globalconfig" + env;
	}
	
	protected String globalContentFilename(String contentName, LottusseEnvironment environment) {
		String env = null;
		switch (environment) {
			case DEV:
				env = "_DEV";
				break;
			case UAT:
				env = "_UAT";
				break;
			case LIVE:
				env = "";
				break;
		}
		
		// For example, "menu" in DEV becomes "menu_DEV".
		return contentName + env;
	}
	
	protected String siteContentFilename(String contentName, String countryCode, String languageCode, LottusseEnvironment environment) {
		String env = null;
		switch (environment) {
			case DEV:
				env = "_DEV";
				break;
			case UAT:
				env = "_UAT";
				break;
			case LIVE:
				env = "";
				break;
		}
		
		// For example, ("menu", "FR", "fr", DEV) gives "FR_fr_menu_DEV".
		return countryCode + "_" + languageCode + "_" + contentName + env;
	}
	
	protected boolean fileExistsInBundle(String filename) {
		boolean exists = false;
		
		try {
			// Lists the lottusse asset folder on every call and compares exact names at its top
			// level only; an IOException makes the result false.
			String[] res = context.getResources().getAssets().list("lottusse");
			List<String> list = Arrays.asList(res);
			exists = list.contains(filename);
		} catch(IOException e) {
			Log.e(logTag, "Error listing files in lottusse folder of app assets", e);
		}
		
		return exists;
	}
	
	protected boolean fileExistsInDocuments(String filename) {
		File folder = new File(context.getFilesDir(), "lottusse");
		// Makes the folder if needed as a side effect, even when only checking whether a file
		// exists.
		folder.mkdirs();
		
		File file = new File(folder, filename);
		// A name that resolves outside the folder reports false even if such a file exists.
		return isInFolder(folder, file) && file.exists();
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The added separator stops
	 * a sibling such as "lottusse2" from matching, and makes the folder itself fail the check. For
	 * example, "../x" resolves outside and returns false, as does any canonicalization error.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	// This will attempt to read a file (except when alwaysLoadFromBundle is true). If file doesn't exist in /Documents, or if contents from /Documents are older than the 
	// bundle's contents (based on the give bundleTimestamp), the file will be read from the app's bundle instead
	protected byte[] readFile(String filename) {
		return readFile(filename, null);
	}
	
	// This will attempt to read a file (except when alwaysLoadFromBundle is true). If file doesn't exist in /Documents, or if contents from /Documents are older than the 
	// bundle's contents (based on the give bundleTimestamp), the file will be read from the app's bundle instead. If still not found and defaultFilename is NOT empty, 
	// then attempt to read defaultFilename by first looking at /Documents and finally at app's bundle
	protected byte[] readFile(String filename, String defaultFilename) {
		byte[] fileData = null;
		
		long fileTimestamp = LottusseSavedPreferences.getFileTimestamp(context, filename);
		
		// With bundleContentsTimestamp 500 and a saved 300, the asset is used; with a saved 600,
		// the downloaded copy is read first. In this branch the default name is looked up in
		// assets only.
		if (alwaysLoadFromBundle || fileTimestamp < this.bundleContentsTimestamp) {
			fileData = readFileFromBundle(filename);
			
			// also check for default file when specified
			if (fileData == null && defaultFilename != null) {
				Log.e(logTag, "Error reading file " + filename + " from bundle. Defaulting to " + defaultFilename);
				fileData = readFileFromBundle(defaultFilename);
			}
		} else {
			// attempt to read from /Documents
			fileData = readFileFromDocuments(filename);
			
			// file not found in /Documents, attempt to read from bundle if not found in /Documents
			if (fileData == null) {
				Log.e(logTag, "Error reading file " + filename + " from documents");
				fileData = readFileFromBundle(filename);
				
				// also check for default file when specified
				if (fileData == null && defaultFilename != null) {
					Log.e(logTag, "Error reading file " + filename + " from bundle. Defaulting to " + defaultFilename);
					
					// attempt to read default from /Documents
					fileData = readFileFromDocuments(defaultFilename);
					
					// file not found in /Documents, attempt to read from bundle if not found in /Documents
					if (fileData == null) {
						fileData = readFileFromBundle(defaultFilename);
					}
				}
			}
		}
		
		return fileData;
	}

	/**
	 * Reads "lottusse/" plus the name from assets fully into memory. Any failure, including a
	 * missing asset, is logged and gives null.
	 */
	protected byte[] readFileFromBundle(String filename) {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] data = null;
		AssetManager assetManager = context.getAssets();
		try {
			in = assetManager.open("lottusse/" + filename);
			out = new ByteArrayOutputStream();
			
			copy(in, out);
			data = out.toByteArray();
		} catch (Exception e) {
			Log.e(logTag, "Error reading lottusse/" + filename + " from bundle", e);
		} finally {			
			// Both streams are closed on every path, including when open itself failed and in is
			// still null.
			closeSilently(in);
			closeSilently(out);
		}
		
		return data;
	}
	
	/**
	 * Returns null for names outside the folder or for a missing or unreadable file, which lets
	 * readFile move on to its next fallback.
	 */
	protected byte[] readFileFromDocuments(String filename) {
		File folder = new File(context.getFilesDir(), "lottusse");
		folder.mkdirs();
		
		File file = new File(folder, filename);
		if (!isInFolder(folder, file)) {
			Log.e(logTag, "Error reading " + filename + ": not inside " + folder.getAbsolutePath());
			return null;
		}
		
		BufferedInputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] data = null;
		
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			out = new ByteArrayOutputStream();
			
			copy(in, out);
			data = out.toByteArray();
		} catch (Exception e) {
			Log.e(logTag, "Error reading " + file.getAbsolutePath(), e);
		} finally {			
			closeSilently(in);
			closeSilently(out);
		}
		
		return data;
	}
	
	protected boolean writeFileToDocuments(String filename, byte[] fileData, boolean overwrite, long timestamp) {
		// Empty or null data returns false without touching the saved timestamp, so the next sync
		// tries the download again.
		if (fileData == null || fileData.length == 0) {
			return false;
		}
		// Only write the contents if the target file doesn't exist or overwrite flag is on
		if (overwrite || !fileExistsInDocuments(filename)) {
			File folder = new File(context.getFilesDir(), "lottusse");
			folder.mkdirs();
			
			File file = new File(folder, filename);
			if (!isInFolder(folder, file)) {
				Log.e(logTag, "Error writing " + filename + ": not inside " + folder.getAbsolutePath());
				return false;
			}
			
			FileOutputStream out = null;
			ByteArrayInputStream in = null;
			
			try {
				out = new FileOutputStream(file);
				in = new ByteArrayInputStream(fileData);
				
				copy(in, out);
				// The timestamp is saved only after the copy finishes without an exception, so a
				// failed write keeps the older timestamp and the next sync downloads again.
				LottusseSavedPreferences.setFileTimestamp(context, filename, timestamp);
			} catch (Exception e) {
				Log.e(logTag, "Error reading " + file.getAbsolutePath(), e);
				return false;
			} finally {
				closeSilently(in);
				closeSilently(out);
			}
			
			return true;
		} else {
			// file already exists, set timestamp with new value without overwriting its contents
			LottusseSavedPreferences.setFileTimestamp(context, filename, timestamp);
			return true;
		}
	}
	
	/**
	 * Runs executeRequest on the pool and delivers the bytes or the error on the main thread.
	 * executeRequest reports its failures as LottusseException, so the listener gets exactly one
	 * callback.
	 */
	protected void executeRequestAsync(final String url, final ResponseListener listener) {
		// call out to background task to execute
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				try {
					final byte[] response = executeRequest(url);
					if (listener != null) {
						uiThreadHandler.post(new Runnable() {
							public void run() {
								listener.onResponse(response);
							}
						});
					}
				} catch(final LottusseException e) {
					if (listener != null) {
						uiThreadHandler.post(new Runnable() {
							public void run() {
								listener.onErrorResponse(e);
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Does the same for JSON: parsing also happens on the pool thread, and only the resulting
	 * object or error is posted.
	 */
	protected void executeJSONRequestAsync(final String url, final JSONResponseListener listener) {
		// call out to background task to execute
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				try {
					final JSONObject response = executeJSONRequest(url);
					if (listener != null) {
						uiThreadHandler.post(new Runnable() {
							public void run() {
								listener.onResponse(response);
							}
						});
					}
				} catch(final LottusseException e) {
					if (listener != null) {
						uiThreadHandler.post(new Runnable() {
							public void run() {
								listener.onErrorResponse(e);
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Always decodes as UTF-8, whatever the response headers say. A body that is not a JSON
	 * object, including an empty one, raises LottusseException without a cause.
	 */
	protected JSONObject executeJSONRequest(String url) throws LottusseException {
		byte[] payload = executeRequest(url);

		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(new String(payload, Charset.forName("UTF-8")));
		} catch (Exception e) {
			throw new LottusseException(-100003, "Error converting response to JSON");
		}
		
		return jsonObj;
	}
	
	/**
	 * Makes a GET request with 30-second connect and read timeouts and follows redirects. Only
	 * HTTP 200 counts as a response. The whole body is held in memory, and the connection is
	 * always disconnected in finally.
	 */
	protected byte[] executeRequest(String url) throws LottusseException {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		HttpURLConnection conn = null;
		byte[] data = null;
		try {
			conn = (HttpURLConnection)(new URL(url)).openConnection();
			
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setRequestMethod("GET");
			
			int responseCode = conn.getResponseCode();
			if (responseCode == -1) {
				// -1 is returned by getResponseCode() if the response code could not be retrieved.
				throw new LottusseException(-100005, "Could not retrieve response code from connection.");
			} else if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new LottusseException(-100005, "Request returned HTTP status code: " + responseCode);
			}
			
			// try reading non-error stream, if that fails we try error stream
			try {
				in = conn.getInputStream();
			} catch(IOException e) {
				in = conn.getErrorStream();
			}
			
			out = new ByteArrayOutputStream();
			
			// If neither stream is available, copy writes nothing and the result is an empty
			// array, not null.
			copy(in, out);
			data = out.toByteArray();
		} catch (SocketTimeoutException e) {
			throw new LottusseException(-100002, "Timeout connecting to server", e);
		} catch (UnknownHostException e) {
			throw new LottusseException(-100004, "There is no connectivity with server", e);
		} catch (SocketException e) {
			throw new LottusseException(-100004, "There is no connectivity with server", e);
		} catch (Exception e) {
			throw new LottusseException(-100001, "An Exception occurred", e);
		} finally {
			closeSilently(in);
			closeSilently(out);
			disconnectSilently(conn);
		}
		
		return data;
	}

	/**
	 * Splits a Content-Type header on semicolons and matches "charset=" in any letter case; if
	 * several are present, the last one wins. For example, "text/json; Charset=ISO-8859-1" gives
	 * "ISO-8859-1". A null header or one with no charset gives "UTF-8".
	 */
	protected String extractStringEncodingFromContentType(String contentType) {
		String charset = "";
		
		if (contentType != null) {
			String[] values = contentType.split(";");

			for (String value : values) {
				value = value.trim();
	
				if (value.toLowerCase(Locale.US).startsWith("charset=")) {
					charset = value.substring("charset=".length());
				}
			}
		}
		
		if ("".equals(charset)) {
			charset = "UTF-8";
		}
		
		return charset;
	}
	
	/**
	 * Ignores errors from close, so cleanup in a finally block can't replace the method's result
	 * or its real exception.
	 */
	protected static void closeSilently(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// NOOP
			}
		}
	}
	
	/**
	 * Ignores errors from disconnect for the same reason; a null connection, left when opening
	 * failed, is skipped.
	 */
	protected static void disconnectSilently(HttpURLConnection conn) {
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception e) {
				// NOOP
			}
		}
	}
	
	/**
	 * A null input writes nothing. Otherwise bytes move in 4096-byte chunks until read returns -1,
	 * and the caller stays responsible for closing both streams.
	 */
	protected static void copy(InputStream in, OutputStream out) throws IOException {
		if (in == null) {
			return;
		}
		
		byte[] buffer = new byte[4096];
		int bytesRead = -1;
		while (-1 != (bytesRead = in.read(buffer))) {
			out.write(buffer, 0, bytesRead);
		}
	}
}
