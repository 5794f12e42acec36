package com.draderen.library.mmm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the main class for interaction with the library.
 */
public class MMM {

	 /** Save log traces */
	 private static final String TAG_LOGS = "MMM_LIBRARY";

	 /** GCM sender ID used for registration */
	 private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	 /** Library version (in String format) */
	 public final static String MMM_VERSION = "1.3.2";

	 /**
	  * Server Version
	  */
	 public final static float SERVER_VERSION = 1.3f;

	 /**
	  * Reserved Screen ID: the Screen Data of the push is opened as a URL.
	  */
	 public static final int SCREENID_SPECIAL_OPENURL = 1001;

	 /**
	  * The Intent extra key that will be included to pass the Screen ID that
	  * was sent in the push notification. Can be accesed by
	  * <CODE>INTENT_EXTRA_SCREENID
	  * </CODE> or <CODE>"mmm.screenid"</CODE>. If no Screen was received, this value will be zero.
	  */
	 public static final String INTENT_EXTRA_SCREENID = "mmm.screenid";

	 /**
	  * The Intent extra key that will be included to pass the ShortMessage that
	  * was sent in the push notification. Can be accesed by
	  * <CODE>INTENT_EXTRA_SHORTMESSAGE
	  * </CODE> or <CODE>"mmm.shortmessage"</CODE>.
	  */
	 public static final String INTENT_EXTRA_SHORTMESSAGE = "mmm.shortmessage";
	 
	 /**
	  * The Intent extra key that will be included to pass the ScreenData that
	  * was sent in the push notification. Can be accesed by
	  * <CODE>INTENT_EXTRA_SCREENDATA
	  * </CODE> or <CODE>"mmm.screendata"</CODE>. If no Screen was received, this value will be null.
	  */
	 public static final String INTENT_EXTRA_SCREENDATA = "mmm.screendata";

	 /**
	  * The Intent extra key that will be included to pass the Campaign ID that
	  * was sent in the push notification. Accesed by
	  * <CODE>INTENT_EXTRA_CAMPAIGNID
	  * </CODE> or <CODE>"mmm.campaignid"</CODE>. If no Campaig ID was received, this value will be null.
	  * @see #generateCampaignUrlFromCampaignId(String) to generate a valid URL
	  * for Google Analytics tracking
	  */
	 public static final String INTENT_EXTRA_CAMPAIGNID = "mmm.campaignid";

	 /**
	  * The high level result codes
	  **/
	 public static final int R_OK = 0, R_ERROR_INVALID_ENTRY = -1,
	 R_ERROR_INVALID_KEY = -2,
	 R_ERROR_HTTP_REQUEST = -3,
	 R_ERROR_PARSING = -4,
	 R_ERROR_TIMEOUT = -5,
	 R_ERROR_CONNECTIVITY = -6,
	 R_ERROR_EXCEPTION = -7;

	 private static MMM instance = null;

	 // Copied on write: a listener may add or remove listeners from inside its callback.
	 private List<MMMListener> listeners = new CopyOnWriteArrayList<MMMListener>();

	 private SparseArray<Class<?>> screenClasses;
	 private boolean stagingEnabled = false;
	 
	 /**
	  * The map is created lazily on first use. Mappings live only in memory and must be set again
	  * after the process restarts.
	  */
	 private SparseArray<Class<?>> getScreenClasses(){
		 if(screenClasses == null){
			 screenClasses = new SparseArray<Class<?>>();
		 }
		 return screenClasses;
	 }
	 private Class<?> getScreenClassById(int id){
		 return getScreenClasses().get(id);
	 }

	 /**
	  * Always use <CODE>MMM.getInstance()</CODE> method for obtaining the single
	  * instance of MMM.
	  */
	 private MMM() {

	 }
	 
	 /**
	  * Obtain library instance.
	  * 
	  * @return The MMM instance
	  */
	 public static MMM getInstance() {
		 // Lazily created on first call. No synchronisation is done here.
		 if (instance == null) {
			 instance = new MMM();
		 }

		 return instance;
	 }

	 /**
	  * For internal use only. Enable staging endpoints.
	  */
	 public void setStagingEnabled(boolean enabled) {
		 stagingEnabled = enabled;
	 }

	 /**
	  * For internal use only. Returns true if staging is enabled.
	  * 
	  * @return true if staging endpoints are used
	  */
	 public boolean isStagingEnabled() {
		 return stagingEnabled;
	 }
	 
	 /**
	  * You can get the version of the library any time
	  * @return String with the version of MMM Library
	  */
	 public String getMMMVersion(){
		 // The staging suffix only affects this display string; SERVER_VERSION is what the checkin
		 // sends.
		 return stagingEnabled ? (MMM_VERSION+" Staging") : MMM_VERSION;
	 }

	 /**
	  * Initial method, YOU MUST CALL THIS FIRST, preferably at your main
	  * Activity onCreate method. This setups lots of configuration parameters.
	  * 
	  * @param context A context
	  * @param icon Resource ID for the application icon. This will be shown
	  * in Push Notifications.
	  * @param defaultActivityToLoad The Activity class that should be launched when
	  * receiving a Push Notification WITHOUT Screen ID. Example:
	  * MyMainActivity.class
	  * @param apiKey Your unique API key
	  * @param appNameToShowInNotifications Application Name
	  */
	 public void init(Context context, int icon, Class<?> defaultActivityToLoad, String apiKey, String appNameToShowInNotifications) {
		 MMMSavedPreferences.setApiKey(context, apiKey);
		 MMMSavedPreferences.setAppName(context, appNameToShowInNotifications);
		 // Only the class name is stored. It is resolved with Class.forName when a push arrives,
		 // so the class must still exist under that name.
		 MMMSavedPreferences.setDefaultActivityToLoad(context, defaultActivityToLoad.getName());
		 MMMSavedPreferences.setIconResourceId(context, icon);
		 // The return value is not used.
		 MMMSavedPreferences.getMID(context);
	 }

	 /**
	  * MMM API - Add a MMMListener.
	  */
	 public void addMMMListener(MMMListener listener) {
		 // A listener already present is not added twice.
		 if (!listeners.contains(listener)) {
			 listeners.add(listener);
		 }
	 }

	 /**
	  * MMM API - Remove a MMMListener.
	  */
	 public void removeMMMListener(MMMListener listener) {
		 if (listeners.contains(listener)) {
			 listeners.remove(listener);
		 }
	 }

	 /**
	  * Remove all listeners.
	  */
	 public void removeAllMMMListener() {
		 listeners.clear();
	 }
	 
	 /**
	  * Customize the notification options.
	  * 
	  * @param context A context
	  * @param soundEnabled true to enable sound, false to not
	  * @param vibrationEnabled true to enable vibrations, false to not
	  * @param lightEnabled true to enable led lights, false to not
	  * @param ledARGBColor color formated in ARGB for lights. Example: Color.BLUE or 0xFF0000FF
	  * @see <a href="http://developer.android.com/reference/android/graphics/Color.html">Android Color class</a>
	  */
	 public void configureNotifications(Context context, boolean soundEnabled, boolean vibrationEnabled, boolean lightEnabled, int ledARGBColor){
		 MMMSavedPreferences.setSoundEnabled(context, soundEnabled);
		 MMMSavedPreferences.setVibrationEnabled(context, vibrationEnabled);
		 MMMSavedPreferences.setLightEnabled(context, lightEnabled);
		 MMMSavedPreferences.setLedColor(context, ledARGBColor);
	 }
	 
	 /**
	  * Customize the zone data.
	  * 
	  * @param context A context
	  * @param countryCode ISO 3166 alpha-2 country code in upper case. Example: "US" for United States of America
	  * @param languageCode ISO 639 alpha-2 or alpha-3 language code. Example: "de" for Germany
	  * @param timezoneOffset Offset in minutes of math gmtTime + timezoneOffset = localTime
	  */
	 public void configureZone(Context context, String countryCode, String languageCode, int timezoneOffset){
		 MMMSavedPreferences.setCountryCode(context, countryCode);
		 MMMSavedPreferences.setLanguageCode(context, languageCode);
		 MMMSavedPreferences.setTimezoneOffset(context, timezoneOffset);
	 }
	 
	 /**
	  * Just an inmediate {@link String} concatenation of a Campaign ID in order to generate a String in form of "utm_campaign=XXX&utm_source=MMM&utm_medium=Android"
	  * @param campaignId The {@link String} campaignId to be appended.
	  * @return The ready to be used String for Google Analytics tracking
	  */
	 public static String generateCampaignUrlFromCampaignId(String campaignId){
		 return "utm_campaign=" + campaignId + "&utm_source=MMM&utm_medium=Android";
	 }
	 
	 /**
	  * Just a shortcut for <CODE>Locale.getDefault().getCountry()</CODE>
	  * @param context Context
	  * @return the country code of the device
	  */
	 public static String getDefaultCountryCode(Context context){
		 return Locale.getDefault().getCountry();
	 }
	 
	 /**
	  * Just a shortcut for <CODE>Locale.getDefault().getLanguage()</CODE>
	  * @param context Context
	  * @return the language code of the device
	  */
	 public static String getDefaultLanguageCode(Context context){
		 return Locale.getDefault().getLanguage();
	 }
	 
	 /**
	  * Just a shortcut to get current offset of the device timezone in minutes. GMT: 0, GMT+05:30 : 330
	  * @param context Context
	  * @return timezone offset in minutes
	  */
	 public static int getDefaultTimezoneOffset(Context context){
		 // getOffset returns milliseconds including DST at the current instant. Dividing by 60000
		 // gives minutes, so 19800000 ms becomes 330 for GMT+05:30. The cast truncates toward
		 // zero.
		 return (int)((TimeZone.getDefault().getOffset(new Date().getTime())/60000.0));
	 }
	 
	 /**
	  * Use this to set the activity to be launched for a certain Push notification Screen ID. The
	  * <CODE>Intent</CODE> received will contain the full data in the extras.
	  * 
	  * @param idReceivedInPush The Screen ID that was received in the push
	  * notification.
	  * 
	  * @param classOfScreenToLaunch ie: MySpecialActivity.class
	  * @throws IllegalArgumentException If URL Launch Screen ID is used
	  */
	 public void setScreenToLauchForID(int idReceivedInPush, Class<?> classOfScreenToLaunch) {
		 // 1001 is reserved for URL pushes and cannot be bound to an activity.
		 if (idReceivedInPush == SCREENID_SPECIAL_OPENURL) {
			 throw new IllegalArgumentException("Can't use reserved screen ID");
		 }
		 getScreenClasses().put(idReceivedInPush, classOfScreenToLaunch);
	 }

	 /**
	  * MMM API - Updates the registration status with MMM depending on the
	  * previous selection of the user. If the user did allow using Push Notifications, then it registers to the GCM for Push Notifications.
	  * If the user did not allow
	  * using Push Notifications, then it unregisters and performs a Checkin to the platform.
	  * 
	  * @param context
	  */
	 public void updateMMMRegistrationStatus(Context context) {
		 if (MMMSavedPreferences.isMMMEnabled(context)){
			 registerForPushNotifications(context);
		 } else {
			 unregisterForPushNotifications(context);
		 }
	 }

	 /**
	  * MMM API - Register for Push Notifications. Is the same as calling
	  * <CODE>updateMMMRegistrationStatus</CODE> and having
	  * <CODE>MMMSavePreferences.setMMMEnabled(true)</CODE> previously. If you want
	  * to know if the user has enabled the Push Functionality see the
	  * <CODE>isMMMEnabled()</CODE> method on <CODE>MMMSavedPreferences</CODE> class.
	  * To receive the response do it on <CODE>onRegistered()</CODE> or <CODE>onError()</CODE>
	  */
	 public void registerForPushNotifications(Context context) {
		 MMMSavedPreferences.setMMMEnabled(context, true);
		 MMMSavedPreferences.getMID(context);
		 GCMRegistrar.checkManifest(context);
		 GCMRegistrar.register(context, GCM_SENDER_ID);
	 }

	 public void onRegistered(Context context, final String registration_id) {
		 Log.i(TAG_LOGS, "GCMBaseIntentService onRegistered: " + registration_id);
		 if (registration_id != null) {
			 Log.i(TAG_LOGS, "Registration to GCM done with token: " + registration_id);
			 // Listener callbacks are posted to the main thread. The checkin below runs on a
			 // background thread, independently of that post.
			 new Handler(Looper.getMainLooper()).post(new Runnable() {

				 public void run() {
					 for (MMMListener listener: listeners) {
						 listener.gcmRegistrationSuccess(registration_id);
					 }
				 }
			 });
			 // Update server with the request
			 checkinInBackground(context, registration_id, true);
		 }	else {
			 new Handler(Looper.getMainLooper()).post(new Runnable() {

				 public void run() {
					 for (MMMListener listener: listeners) {
						 listener.gcmError("Could not get token");
					 }
				 }
			 });
		 }
	 }
	 
	 /**
	  * MMM API - Unregister from Push. This is the same as calling
	  * <CODE>updateMMMRegistrationStatus</CODE> and having
	  * <CODE>MMMSavePreferences.setMMMEnabled(false)</CODE> previously. The state
	  * of MMM registration is persisted regardless of server result.
	  */
	 public void unregisterForPushNotifications(Context context) {
		 // The disabled state is persisted before the GCM and server calls, regardless of their
		 // outcome.
		 MMMSavedPreferences.setMMMEnabled(context, false);
		 GCMRegistrar.unregister(context);
		 checkinInBackground(context, "", false);
	 }

	 /**
	  * Sends the users data to the server in a background checkin.
	  * 
	  * @param context A context
	  */
	 public void updateUserInfoInMMMServer(Context context) {
			String storedToken = MMMSavedPreferences.getToken(context);
			boolean mmmEnabled = MMMSavedPreferences.isMMMEnabled(context);
			
			if (mmmEnabled){
				// While enabled, the checkin is skipped until a non-empty token has been stored by
				// a successful registration checkin.
				if((storedToken != null && storedToken.length()>0)){
						checkinInBackground(context, storedToken, mmmEnabled);
				}
			} else {
				checkinInBackground(context, "", false);
			}
	 }

	 /**
	  * MMM API - Get Pull Messages. This is an asynchronous method.
	  * 
	  * @param context A context
	  * @param screenId The Screen ID of MMM
	  * @param listener Callback listener for response, this method will call
	  * that listener, informing the status and providing the response object.
	  */
	 public void getPullMessages(final Context context, final int screenId, final MMMPullMessagesListener listener) {
		 BackgroundExecutor.execute(new Runnable() {

			 public void run() {
					 HttpURLConnection conn = null;
					 ByteArrayOutputStream bos = null;
					 InputStream is = null;

					 try {
						 String mainUrl = "https://push.example/v1/endpoints/pullmessage";
						 if(stagingEnabled){
							 mainUrl = "https://push-staging.example/v1/endpoints/pullmessage";
						 }
						 // Both parameters are appended without URL encoding.
						 String urlConnection = mainUrl + "?mid=" + MMMSavedPreferences.getMID(context) + "&screen_id=" + screenId;
						 URL url = new URL(urlConnection);
						 conn = (HttpURLConnection) url.openConnection();
						 conn.setInstanceFollowRedirects(true);
						 conn.setConnectTimeout(30000);
						 conn.setDoInput(true);
						 conn.setDoOutput(false);
						 conn.setUseCaches(false);
						 conn.setRequestMethod("GET");
						 conn.setRequestProperty("Connection", "Keep-Alive");
						 conn.connect();
						 // Any status other than 200 is reported as R_ERROR_HTTP_REQUEST without
						 // reading the body.
						 if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							 is = conn.getInputStream();
							 bos = new ByteArrayOutputStream();
							 copyStream(is, bos);
							 // Decoded with the platform default charset.
							 String data = new String(bos.toByteArray());

							 try {
								 // The body must be a JSON array. Any failure while building the
								 // list drops all messages and reports R_ERROR_PARSING instead of
								 // a partial list.
								 JSONArray json = new JSONArray(data);
								 final List<MMMPullMessage> pullMessages = new ArrayList<MMMPullMessage>();
								 for(int i=0, max=json.length(); i < max; i++){
									 JSONObject pullMessage = json.getJSONObject(i);

									 MMMPullMessage pullMessageObject = new MMMPullMessage();
									 if(pullMessage.has("id")){
										 pullMessageObject.idMessage = pullMessage.getString("id");
									 }
									 if(pullMessage.has("title")){
										 pullMessageObject.title = pullMessage.getString("title");
									 }
									 if(pullMessage.has("text_content")){
										 pullMessageObject.body = pullMessage.getString("text_content");
									 }
									 if(pullMessage.has("image_url")){
										 pullMessageObject.imageUrl = pullMessage.getString("image_url");
									 }
									 if(pullMessage.has("coupon")){
										 pullMessageObject.coupon = pullMessage.getString("coupon");
									 }
									 if(pullMessage.has("screen_id")){
										 // screen_id arrives as a string. A non-numeric value
										 // throws, and the whole list is reported as
										 // R_ERROR_PARSING.
										 pullMessageObject.screenId = Integer.parseInt(pullMessage.getString("screen_id"));
									 }
									 if(pullMessage.has("start_date")){
										 // The server sends seconds, possibly fractional, as a
										 // string. These are converted to milliseconds, so
										 // "1400000000.5" becomes 1400000000500.
										 pullMessageObject.startDateTimestamp = (long) (1000.0 * Double.parseDouble(pullMessage.getString("start_date")));
									 }
									 if(pullMessage.has("validity_date")){
										 pullMessageObject.validityDateTimestamp = (long) (1000.0 * Double.parseDouble(pullMessage.getString("validity_date")));
									 }

									 pullMessages.add(pullMessageObject);
								 }

								 // The listener may be null, and results are then discarded.
								 // Callbacks are always posted to the main thread.
								 if (listener != null) {
									 new Handler(Looper.getMainLooper()).post(new Runnable() {

										 public void run() {
											 listener.mmmPullMessagesSuccess(pullMessages);
										 }
									 });
								 }
							 } catch (Exception e) {
								 if (listener != null) {
									 new Handler(Looper.getMainLooper()).post(new Runnable() {

										 public void run() {
											 listener.mmmPullMessagesError(R_ERROR_PARSING);
										 }
									 });
								 }
							 }
						 } else {
							 if (listener != null) {
								 new Handler(Looper.getMainLooper()).post(new Runnable() {

									 public void run() {
										 listener.mmmPullMessagesError(R_ERROR_HTTP_REQUEST);
									 }
								 });
							 }
						 }

					 } catch (SocketTimeoutException e) {
						 if (listener != null) {
							 new Handler(Looper.getMainLooper()).post(new Runnable() {

								 public void run() {
									 listener.mmmPullMessagesError(R_ERROR_TIMEOUT);
								 }
							 });
						 }
					 } catch (UnknownHostException e) {
						 if (listener != null) {
							 new Handler(Looper.getMainLooper()).post(new Runnable() {

								 public void run() {
									 listener.mmmPullMessagesError(R_ERROR_CONNECTIVITY);
								 }
							 });
						 }
					 } catch (SocketException e) {
						 if (listener != null) {
							 new Handler(Looper.getMainLooper()).post(new Runnable() {

								 public void run() {
									 listener.mmmPullMessagesError(R_ERROR_CONNECTIVITY);
								 }
							 });
						 }
					 } catch (Exception e) {
						 Log.e(TAG_LOGS, "getPullMessages", e);
						 if (listener != null) {
							 new Handler(Looper.getMainLooper()).post(new Runnable() {

								 public void run() {
									 listener.mmmPullMessagesError(R_ERROR_EXCEPTION);
								 }
							 });
						 }
					 } finally {
						 closeQuietly(is);
						 closeQuietly(bos);
						 disconnectQuietly(conn);
					 }
			 }
		 });
	 }
	 
	 
	 /**
	  * Clears the user generated data with the MMM Library (duplicates database).
	  * @param context A context
	  * @return true if clearing was successfull, false if there was a problem
	  */
	 public boolean clearSanityCheckDatabase(Context context){
		 return clearDuplicates(context);
	 }

	 /**
	  * Utility method for signing the checkin request. Concatenates the method,
	  * the params and the key, and returns the SHA1 HEX of the result.
	  */
	 private String buildSignedQuery(String method, List<NameValuePair> params, String key) {

		 StringBuilder stringBuilder = new StringBuilder(method);

		 stringBuilder.append("&");
		 final int size = params.size();
		 for (int i = 0; i < size; i++) {
			 // Names and values are appended raw, not URL-encoded, even though the request body
			 // encodes them.
			 stringBuilder.append(params.get(i).getName());
			 stringBuilder.append("=");
			 stringBuilder.append(params.get(i).getValue());
			 stringBuilder.append("&");
		 }
		 stringBuilder.append(key);
		 return sha1Hex(stringBuilder.toString());

	 }

	 /**
	  * Utility method that generates a SHA1 HEX String based on the param.
	  * 
	  * @param value The {@link String} param object.
	  * @return A {@link String} representation of the param in HEX format, or null on failure.
	  */
	 static String sha1Hex(String value) {
		 if (value != null) {

			 byte[] bytesOfMessage = null;
			 bytesOfMessage = value.getBytes();

			 try {
				 MessageDigest digest = MessageDigest.getInstance("SHA-1");
				 digest.reset();
				 digest.update(bytesOfMessage);
				 byte[] resultBytes = digest.digest();
				 StringBuilder sb = new StringBuilder();
				 for (int i = 0; i < resultBytes.length; i++) {
					 // This pads a byte below 0x10 to two digits. For byte 0x0A the high nibble is
					 // 0, so "0" is written and then "a", giving "0a". For 0xA5 no padding is
					 // added and "a5" is written. A SHA-1 result always yields 40 hex characters.
					 String closeHexa = Integer.toHexString(resultBytes[i] & 0xF0);
					 if (closeHexa.equals("0")) {
						 sb.append("0");
					 }
					 sb.append(Integer.toHexString(resultBytes[i] & 0xFF));
				 }
				 return sb.toString();
			 } catch (Exception e) {
				 return null;
			 }

		 } else {
			 return null;
		 }
	 }
	 
	 private static class BackgroundExecutor {

		 /**
		  * A cached pool creates threads on demand and reuses idle ones, so several checkins or
		  * pull requests can run in parallel.
		  */
		 private static Executor executor = Executors
		 .newCachedThreadPool();

		 public static void execute(Runnable runnable) {

			 executor.execute(runnable);

		 }
	 }

	 /**
	  * Exceptions from close are swallowed so cleanup in finally cannot replace the result or
	  * error already being returned.
	  */
	 private static void closeQuietly(Closeable closeable) {
		 try {
			 if (closeable != null) {
				 closeable.close();
			 }
		 } catch (Exception e) {

		 }
	 }

	 private static void disconnectQuietly(HttpURLConnection c) {
		 try {
			 if (c != null) {
				 c.disconnect();
			 }
		 } catch (Exception e) {

		 }
	 }

	 /**
	  * Copies in 4 KB chunks until end of stream. Neither stream is closed here; callers close
	  * them in their finally blocks.
	  */
	 private static void copyStream(InputStream in, OutputStream out) throws IOException {
		 final int buffer_size = 1024 * 4;
		 byte[] buffer = new byte[buffer_size];

		 for (;;) {
			 int count = in.read(buffer);

			 if (-1 == count) {
				 break;
			 }

			 out.write(buffer, 0, count);
		 }
	 }
	 
	 /**
	  * Performs a Checkin to MMM server. This operation is BLOCKING so it should happen on a background thread.
	  * @param context A context
	  */
	 private int sendCheckin(Context context, String storedToken, boolean isMMMEnabledOnPreferences){
		 InputStream is = null;
		 OutputStream os = null;
		 ByteArrayOutputStream bos = null;
		 InputStream iss = null;
		 HttpURLConnection conn = null;
		 try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String packageName = context.getPackageName();
			String fakePackageName = MMMSavedPreferences.getFakePackageName(context);
			// fake params supersede actual ones
			params.add(new BasicNameValuePair("app", (MMMSavedPreferences.isFakingEnabled(context) && fakePackageName != null) ? fakePackageName : packageName));
			params.add(new BasicNameValuePair("mid", MMMSavedPreferences.getMID(context)));
			// When push is disabled the token is sent empty, whatever value was passed in.
			params.add(new BasicNameValuePair("token", (isMMMEnabledOnPreferences) ? storedToken : ""));
			
			params.add(new BasicNameValuePair("lat", String.valueOf(MMMSavedPreferences.getLocationLatitude(context))));
			params.add(new BasicNameValuePair("long", String.valueOf(MMMSavedPreferences.getLocationLongitude(context))));
			params.add(new BasicNameValuePair("os", "android"));
			
			String fakeApiKey = MMMSavedPreferences.getFakeApiKey(context);
			// fake params supersede actual ones
			String apiKey = (MMMSavedPreferences.isFakingEnabled(context) && fakeApiKey != null) ? fakeApiKey : MMMSavedPreferences.getApiKey(context);
			// The signature covers only the method path and the parameters added so far, in this
			// order, followed by the key. The receiving side must rebuild the same string, so
			// reordering or inserting parameters above this line changes every signature.
			// Parameters added after "key" are not covered. Example input:
			// "v1/endpoints/checkin&app=com.a&mid=M&token=T&lat=0.0&long=0.0&os=android&KEY".
			String signedQuery = buildSignedQuery("v1/endpoints/checkin", params, apiKey);
			
			params.add(new BasicNameValuePair("key", signedQuery));
			params.add(new BasicNameValuePair("timezone", String.valueOf(MMMSavedPreferences.getTimezoneOffset(context))));
			params.add(new BasicNameValuePair("country", MMMSavedPreferences.getCountryCode(context)));
			params.add(new BasicNameValuePair("language", MMMSavedPreferences.getLanguageCode(context)));
			params.add(new BasicNameValuePair("user_id", MMMSavedPreferences.getUserId(context)));
			params.add(new BasicNameValuePair("service", "gcm"));
			
			PackageInfo appInfo = null;
			appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String fakeAppVersion = MMMSavedPreferences.getFakeAppVersion(context);
			String appVersionName = (MMMSavedPreferences.isFakingEnabled(context) && fakeAppVersion != null) ? fakeAppVersion : appInfo.versionName;
			// fake params supersede actual ones
			params.add(new BasicNameValuePair("app_version", appVersionName));
			
			String fakeOSVersion = MMMSavedPreferences.getFakeOSVersion(context);
			// fake params supersede actual ones
			String osVersion = (MMMSavedPreferences.isFakingEnabled(context) && fakeOSVersion != null) ? fakeOSVersion : String.valueOf(Build.VERSION.SDK_INT < ANDROID_SDK_VERSIONS.length ? ANDROID_SDK_VERSIONS[Build.VERSION.SDK_INT] : 0);
			params.add(new BasicNameValuePair("os_version", osVersion));
			
			String fakeMMMVersion = MMMSavedPreferences.getFakeMMMVersion(context);
			// fake params supersede actual ones
			String mmmVersion = (MMMSavedPreferences.isFakingEnabled(context) && fakeMMMVersion != null) ? fakeMMMVersion : String.valueOf(SERVER_VERSION);
			params.add(new BasicNameValuePair("mmm_version", mmmVersion));
			
			String mainUrl = "https://push.example/v1/endpoints/checkin";
			if(stagingEnabled){
				mainUrl = "https://push-staging.example/v1/endpoints/checkin";
			}
			URL url = new URL(mainUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");

			UrlEncodedFormEntity data = new UrlEncodedFormEntity(
					params);
			iss = data.getContent();
			// getOutputStream opens the connection itself. The body is written here, and the later
			// connect() call has no further effect.
			os = conn.getOutputStream();
			copyStream(iss, os);
			os.flush();

			conn.connect();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				bos = new ByteArrayOutputStream();
				copyStream(is, bos);
				String data1 = new String(bos.toByteArray());
				// The result is the server's "response_status" value. Only a 0 from the server
				// counts as R_OK in checkinInBackground.
				return parseResponseStatus(data1);
			} else {
				return MMM.R_ERROR_HTTP_REQUEST;
			}


		} catch (SocketTimeoutException e) {
			return MMM.R_ERROR_TIMEOUT;
		} catch (UnknownHostException e) {
			return MMM.R_ERROR_CONNECTIVITY;
		} catch (SocketException e) {
			return MMM.R_ERROR_CONNECTIVITY;
		} catch (Exception e) {
			Log.e(TAG_LOGS, "mmmCheckin", e);
			return MMM.R_ERROR_EXCEPTION;
		} finally {
			closeQuietly(iss);
			closeQuietly(os);
			closeQuietly(is);
			closeQuietly(bos);
			disconnectQuietly(conn);
		}
	 }
	 
	 /**
	  * Invalid JSON or a missing "response_status" key yields R_ERROR_PARSING.
	  */
	 private static int parseResponseStatus(String response){
		 try {
			 JSONObject json = new JSONObject(response);
			 return json.getInt("response_status");
		 } catch (Exception e) {
			 return MMM.R_ERROR_PARSING;
		 }
	 }

	 /**
	  * Returns the GCM sender IDs used by the library.
	  */
	 public String[] getSenderIds(Context context) {
	     return new String[] { GCM_SENDER_ID };
	 }

	 public void onError(Context context, final String error) {
		 Log.i(TAG_LOGS, "GCMBaseIntentService onError: " + error);
		 new Handler(Looper.getMainLooper()).post(new Runnable() {
			 public void run() {
				 for (MMMListener listener: listeners) {
					 listener.gcmError(error);
				 }
			 }
		 });
	 }

	 public void onMessage(Context context, Intent intent) {
		 Log.i(TAG_LOGS, "GCMBaseIntentService onMessage");

		 final String shortMessage;
		 int screenId;
		 String screenData;
		 String campaignId;
		 if(intent.getExtras() == null){
			 return;
		 }
		 shortMessage = intent.getExtras().getString("sm");
		 try {
			 // A missing or non-numeric "si" extra makes parseInt throw, and the push is handled
			 // as having no screen.
			 screenId = Integer.parseInt(intent.getExtras().getString("si"));
		 } catch (Exception e) {
			 screenId = 0;
		 }

		 // Negative IDs are normalised to 0, and screen data is only read when a positive screen
		 // ID is present.
		 if(screenId > 0){
			 screenData = intent.getExtras().getString("sd");
		 } else {
			 screenData = null;
			 screenId = 0;
		 }
		 campaignId = intent.getExtras().getString("ci");

		 Log.i(TAG_LOGS, "MMM SHORTMESSAGE: " + shortMessage);
		 Log.i(TAG_LOGS, "MMM SCREEN ID: " + screenId);
		 Log.i(TAG_LOGS, "MMM SCREEN DATA: " + screenData);
		 Log.i(TAG_LOGS, "MMM CAMPAIGN ID: " + campaignId);
		 
		 // Expired rows must be removed before the lookup and insert below. pushHash is the
		 // primary key, so inserting a hash that still has an old row would conflict instead of
		 // recording the new time.
		 deleteExpiredDuplicates(context);
		 // The key is built from the push fields after screenId has been reduced to 0 and
		 // screenData cleared, so pushes that differ only in data behind a non-positive screen ID
		 // hash alike. Null fields concatenate as the text "null". For example, a push with only
		 // "sm"="Hi" hashes the string "###Hi###0###null###null".
		 String hash = sha1Hex("###"+shortMessage+"###"+screenId+"###"+screenData+"###"+campaignId);
		 long timeNowUnix = (long) (System.currentTimeMillis() / 1000.0);
		 long duplicatePushTime = getDuplicatePushTime(context, hash);
		 // A time of 0 means no row was found, or the lookup failed. Either way the push is
		 // treated as new and shown.
		 if(duplicatePushTime == 0){
			 // push not yet received
			 saveDuplicate(context, hash, timeNowUnix);
		 } else {
			 // duplicate push received, inform receiver, do not show alert, end execution
			 if(duplicatePushTime > timeNowUnix-24*60*60){
				 final int finalScreenId = screenId;
				 final String finalScreenData = screenData;
				 new Handler(Looper.getMainLooper()).post(new Runnable() {
					 public void run() {
						for (MMMListener listener: listeners) {
							listener.mmmDuplicatedPushMessageReceived(shortMessage, finalScreenId, finalScreenData);
						}
					 }
				 });
				 return;
			 }
		 }
		 long when = System.currentTimeMillis();
		 String message = shortMessage;
		 final String finalShortMessage = shortMessage;

		 String packageName = MMMSavedPreferences.getAppName(context);
		 String defaultActivityToLoad = MMMSavedPreferences.getDefaultActivityToLoad(context);
		 Class<?> classToLauch = null;
		 Intent actionIntent = null;
		 if(screenId != 0){
			 classToLauch = getScreenClassById(screenId);
		 }
		 // Falls back to the default activity when no class is mapped for the screen ID, or when
		 // the screen ID is 0.
		 if(classToLauch == null && defaultActivityToLoad != null){
			 try {
				 classToLauch = Class.forName(defaultActivityToLoad);
			 } catch (ClassNotFoundException e) {
				 Log.e(TAG_LOGS, "ClassNotFoundException", e);
			 }
		 }
		 if(classToLauch == null){
			 Log.e(TAG_LOGS, "Push received but no Activity was configured to be launched with it");
			 return;
		 }
		 
		 // URL pushes are reached only after the null check above. Screen ID 1001 can never be
		 // mapped through setScreenToLauchForID, so a default activity must be configured and
		 // loadable for URL pushes to show at all. If 1001 arrives without screen data, it falls
		 // through to the activity launch.
		 if(screenId == SCREENID_SPECIAL_OPENURL && screenData != null){
			 // 1001 is go to URL
			 actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(screenData));
		 } else {
			 actionIntent = new Intent(context, classToLauch);
			 actionIntent.putExtra(MMM.INTENT_EXTRA_SHORTMESSAGE, shortMessage);
			 actionIntent.putExtra(MMM.INTENT_EXTRA_SCREENID, screenId);
			 actionIntent.putExtra(MMM.INTENT_EXTRA_SCREENDATA, screenData);
			 actionIntent.putExtra(MMM.INTENT_EXTRA_CAMPAIGNID, campaignId);
			 actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 }

		 // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. Its extras are
		 // replaced by those of the latest push.
		 PendingIntent contentIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 int defaults = 0;
		 boolean isSoundEnabled = MMMSavedPreferences.isSoundEnabled(context);
		 // Sound and vibration are combined as notification defaults. Lights use the stored ARGB
		 // color with the fixed on/off durations, shown only if enabled below.
		 defaults |= (isSoundEnabled) ? NotificationCompat.DEFAULT_SOUND : 0;
		 boolean isVibrationEnabled = MMMSavedPreferences.isVibrationEnabled(context);
		 defaults |= (isVibrationEnabled) ? NotificationCompat.DEFAULT_VIBRATE : 0;
		 NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(MMMSavedPreferences.getIconResourceId(context)).setContentTitle(packageName).setContentText(message).setTicker(message).setDefaults(defaults).setLights(MMMSavedPreferences.getLedColor(context), DEFAULT_LED_ON_MS, DEFAULT_LED_OFF_MS).setWhen(when).setContentIntent(contentIntent);
		 NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
		 bigTextStyle.bigText(message);
			
		 Notification notification = bigTextStyle.build();
		 notification.flags |= (!MMMSavedPreferences.isLightEnabled(context)) ? 0 : Notification.FLAG_SHOW_LIGHTS;
		 // The notification is removed when the user taps it.
		 notification.flags |= Notification.FLAG_AUTO_CANCEL;
		 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 // The notification ID is always 1, so each new push replaces the previous notification
		 // rather than stacking.
		 notificationManager.notify(1, notification);
		 
		 final int finalScreenId = screenId;
		 final String finalScreenData = screenData;
		 
		 new Handler(Looper.getMainLooper()).post(new Runnable() {
			 public void run() {
				for (MMMListener listener: listeners) {
					listener.mmmPushMessageReceived(finalShortMessage, finalScreenId, finalScreenData);
				}
			 }
		 });
	 }
	 
	 private void checkinInBackground(final Context context, final String storedToken, final boolean isMMMEnabledOnPreferences){
		 BackgroundExecutor.execute(new Runnable() {
			 
			 public void run() {
				 // Runs sendCheckin off the main thread because it blocks on network I/O.
				 final int result = sendCheckin(context, storedToken, isMMMEnabledOnPreferences);
				 if (result == MMM.R_OK) {
					Log.i(TAG_LOGS, "Checkin to MMM succeded");
				 	MMMSavedPreferences.setLastCheckIn(context, "OK");
					// The token is persisted only after a successful checkin. A failed checkin
					// leaves the previously stored token in place.
					MMMSavedPreferences.setToken(context, (isMMMEnabledOnPreferences) ? storedToken : "");
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							for (MMMListener listener: listeners) {
								listener.mmmCheckinSuccess();
							}
						}
					});
				} else {
					Log.i(TAG_LOGS, "Checkin to MMM failed with error code: "+result);
				 	// The error code is stored as text, for example "ERROR -5" after a timeout.
				 	MMMSavedPreferences.setLastCheckIn(context, "ERROR " +result);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							for (MMMListener listener: listeners) {
								listener.mmmCheckinError(result);
							}
						}
					});
				}
			}
		 });
	 }
	 /**
	  * MMM API - Unregister Callback. MMM does not check for errors on unregister,
	  * it notifies the listeners whenever a registration ID is given.
	  */
	 public void onUnregistered(Context context, final String registration_id) {
		 Log.i(TAG_LOGS, "GCMBaseIntentService onUnregistered: " + registration_id);
		 // Listeners are only notified when a registration ID is given.
		 if (registration_id != null) {
			 Log.i(TAG_LOGS, "UNREGISTRATION FROM GCM DONE");
			 new Handler(Looper.getMainLooper()).post(new Runnable() {
				 public void run() {
					 for (MMMListener listener: listeners) {
						 listener.gcmUnregistrationSuccess(registration_id);
					 }
				 }
			 });
		 }
	 }

	 public void onDeletedMessages(Context context, int total) {
		 Log.i(TAG_LOGS, "GCMBaseIntentService onDeletedMessages: " + total);
	 }
	 
	 public void onTerminate(Context context){
		 try {
			 GCMRegistrar.onDestroy(context);
		 } catch (Exception e) {
			 Log.w(TAG_LOGS, "Error terminating MMM");
		 }
	 }

	/**
	 * Deletes all data from duplicate push database to be able to see if duplicates are being received or not
	 * @param context A context
	 * @return false if error was thrown, true if not
	 */
	private static boolean clearDuplicates(Context context){
		boolean status = false;
		 try {
			 // Each database operation opens its own helper and closes it afterwards; no
			 // connection is kept between calls.
			 MMMDatabaseHelper helper = new MMMDatabaseHelper(context);
			 SQLiteDatabase writeDB = helper.getWritableDatabase();
			 // After clearing, any push is shown again even if it was received within the last 24
			 // hours.
			 writeDB.delete("duplicates", null, null);
			 writeDB.close();
			 helper.close();
			 status = true;
		 } catch (Exception e) {
			 status = false;
			 Log.e(TAG_LOGS, "MMMDatabaseHelper", e);
		 }
		 return status;
	 }

	/**
	 * Removes all pushes older than one day.
	 */
	private static void deleteExpiredDuplicates(Context context){
		 try {
			 MMMDatabaseHelper helper = new MMMDatabaseHelper(context);
			 SQLiteDatabase writeDB = helper.getWritableDatabase();
			 long today = (long) (System.currentTimeMillis() / 1000.0);
			 // pushTime is stored in whole seconds, so the cutoff is now minus 86400 seconds.
			 writeDB.delete("duplicates", "pushTime < " + (today-24*60*60), null);
			 writeDB.close();
			 helper.close();
		 } catch (Exception e) {
			 Log.e(TAG_LOGS, "MMMDatabaseHelper", e);
		 }
	 }

	/**
	 * Save a duplicate push into the duplicates database table.
	 * @param context A context
	 * @param hash The SHA1 String HEX of the push
	 * @param timeNow The time now in unix timestamp
	 */
	private static void saveDuplicate(Context context, String hash, long timeNow){
		try {
			 MMMDatabaseHelper helper = new MMMDatabaseHelper(context);
			 SQLiteDatabase writeDB = helper.getWritableDatabase();
			 ContentValues cv = new ContentValues();
			 cv.put("pushHash", hash);
			 // Stored in seconds since the epoch, unlike the millisecond timestamps used
			 // elsewhere.
			 cv.put("pushTime", timeNow);
			 writeDB.insert("duplicates", null, cv);
			 writeDB.close();
			 helper.close();
		 } catch (Exception e) {
			 Log.e(TAG_LOGS, "MMMDatabaseHelper", e);
		 }
	}

	/**
	 * Get push time, 0 if no duplicate received
	 *
	 * @param context A context
	 * @param hash The SHA1 String HEX of the push
	 * @return time
	 */
	 private static long getDuplicatePushTime(Context context, String hash){
		 // Errors are logged and reported as 0, which the caller treats as a first-time push.
		 long result = 0;
		 try{
			 MMMDatabaseHelper helper = new MMMDatabaseHelper(context);
			 SQLiteDatabase readDB = helper.getReadableDatabase();
			 // The hash is a hex string produced by sha1Hex, so it contains only hex digits when
			 // quoted into the selection.
			 Cursor c = readDB.query("duplicates", new String[] { "pushTime" }, "pushHash=\"" + hash + "\"", null, null, null, null);
			 if (c != null) {
				 if(c.moveToFirst()){
					 result = c.getLong(0);
				 } else {
					 result = 0;
				 }
				 c.close();
			 }
			 readDB.close();
			 helper.close();
		 } catch (Exception e){
			Log.e(TAG_LOGS, "MMMDatabaseHelper", e);
		 }
		 return result;
	 }

	/**
	 * Private helper class for using a SQLite database.
	 */
	private static class MMMDatabaseHelper extends SQLiteOpenHelper{

		 private static final String DATABASE_NAME = "mmm.db";
		 private static final int DATABASE_VERSION = 1;

		 public MMMDatabaseHelper(Context context) {
			 super(context, DATABASE_NAME, null, DATABASE_VERSION);
		 }

		 @Override
		 public void onCreate(SQLiteDatabase db) {
			 // 40 characters hold the hex form of a 20-byte SHA-1 digest. The primary key allows
			 // one row per distinct push.
			 db.execSQL("CREATE TABLE duplicates (pushHash VARCHAR(40) PRIMARY KEY," +
			 "pushTime INTEGER" + ");");
		 }

		 @Override
		 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 }

	}
	
	/**
	 * The value in milliseconds for the notification Led to be shown lit.
	 * Defaults to 1000 (1 second).
	 */
	public static final int DEFAULT_LED_ON_MS = 1000;

	/**
	 * The value in milliseconds for the notification Led to be shown off.
	 * Defaults to 4000 (4 seconds).
	 */
	public static final int DEFAULT_LED_OFF_MS = 4000;
	
	/** Android version for each SDK level, indexed by Build.VERSION.SDK_INT */
	private static final float[] ANDROID_SDK_VERSIONS = { 0,1,1.1f,1.5f,1.6f,2,2,2.1f,2.2f,2.3f,2.3f,3,3.1f,3.2f,4,4,4.1f,4.2f,4.3f,4.4f,4.4f,5,5.1f,6,7,7.1f};
}
