/*
 * Builds, entirely in code, a scrollable panel of label/value rows separated by one-pixel grey
 * lines: a push toggle, then the MID, token, last check-in time and library version. Row labels
 * come from static strings shared by every instance, and values are read from MMMSavedPreferences
 * and MMM at build time. Tapping the toggle disables it and runs MMM registration or
 * unregistration on a shared background pool. Later MMM listener callbacks re-enable it and
 * re-read the saved state through refreshState. showAsDialog wraps a fresh panel in a Dialog, with
 * optional click handlers on the MID and token values.
 */
package com.draderen.library.mmm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Settings panel showing the push toggle, MID, token, last check-in and library version as
 * label/value rows. Each instance registers itself with MMM as a listener while it is being built,
 * stops listening when it leaves its window and listens again when it is put back in one.
 */
public class MMMView extends ScrollView implements MMMListener 
{
	/**
	 * Label texts are static and shared by all instances. buildLayout copies them into the title
	 * views, so a setter only affects panels built after it runs. showAsDialog reads
	 * commPreferencesTitle again each time it opens a dialog.
	 */
	private static String commPreferencesTitle = "Communication Prefs";
	private static String pushNotificationsLabel = "Push Notifications:";
	private static String midLabel = "MID:";
	private static String tokenLabel = "Token:";
	private static String lastCheckinLabel = "Last Check-in:";
	private static String versionLabel = "Lib Version:";
	
	/**
	 * Only dialogs opened by later showAsDialog calls pick this up; a dialog already on screen
	 * keeps its title.
	 */
	public static void setCommPreferencesLocalizableString(String translation) {
		commPreferencesTitle = translation;
	}

	public static void setPushNotificationsLocalizableString(String translation) {
		pushNotificationsLabel = translation;
	}

	public static void setMidLocalizableString(String translation) {
		midLabel = translation;
	}

	public static void setTokenLocalizableString(String translation) {
		tokenLabel = translation;
	}

	public static void setLastCheckinLocalizableString(String translation) {
		lastCheckinLabel = translation;
	}

	public static void setVersionLocalizableString(String translation) {
		versionLabel = translation;
	}

	/**
	 * Both constructors build the whole view tree and register the listener straight away, so
	 * every getter below returns a non-null view once construction ends.
	 */
	public MMMView(Context context) {
		
		super(context);
		buildLayout(context);
	}

	public MMMView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		buildLayout(context);
	}

	private TextView enablePushTitleTextView = null;
	private ToggleButton enablePushToggleButton = null;
	private TextView midTitleTextView = null;
	private TextView midContentTextView = null;
	private TextView tokenTitleTextView = null;
	private TextView tokenContentTextView = null;
	private TextView lastCheckinTitleTextView = null;
	private TextView lastCheckinContentTextView = null;
	private TextView versionTitleTextView = null;
	private TextView versionContentTextView = null;
	
	/**
	 * The getters expose the built widgets so callers can restyle them or attach handlers, as
	 * showAsDialog does with the MID and token values.
	 */
	public TextView getEnablePushTitleTextView() {
		return enablePushTitleTextView;
	}

	public ToggleButton getEnablePushToggleButton() {
		return enablePushToggleButton;
	}

	public TextView getMidTitleTextView() {
		return midTitleTextView;
	}

	public TextView getMidContentTextView() {
		return midContentTextView;
	}

	public TextView getTokenTitleTextView() {
		return tokenTitleTextView;
	}

	public TextView getTokenContentTextView() {
		return tokenContentTextView;
	}

	public TextView getLastCheckinTitleTextView() {
		return lastCheckinTitleTextView;
	}

	public TextView getLastCheckinContentTextView() {
		return lastCheckinContentTextView;
	}

	public TextView getVersionTitleTextView() {
		return versionTitleTextView;
	}

	public TextView getVersionContentTextView() {
		return versionContentTextView;
	}

	/**
	 * Builds the panel top to bottom into one vertical LinearLayout. Each row is a RelativeLayout
	 * whose title and value are placed by rules that refer to the fixed view IDs set here. density
	 * converts dp to pixels: at density 2.0 the 5 dp margins become (int)(5*2.0)=10 px and the 10
	 * dp title gap 20 px. At 1.5 they become 7 and 15 px after truncation.
	 */
	private void buildLayout(final Context context) 
	{
		//1) Register for MMM events
		MMM.getInstance().addMMMListener(this);
		
		//2) Calculate the size of a "dip"
		
		final float density = context.getResources().getDisplayMetrics().density;
		
		//3) Creation of the main LinearLayout
		
		LinearLayout mainLinearLayout = new LinearLayout(context);
		// Color 0 is fully transparent, so whatever lies behind the ScrollView shows through.
		mainLinearLayout.setBackgroundColor(0);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		//4) Push enabled/disabled row
		
		RelativeLayout pushEnabledRelativeLayout = new RelativeLayout(context);
		// FILL_PARENT width lets the row span the panel. The top margin set next casts to
		// LinearLayout.LayoutParams, which only works because addView has just created params of
		// that type.
		mainLinearLayout.addView(
				pushEnabledRelativeLayout,
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams) pushEnabledRelativeLayout.getLayoutParams()).topMargin = (int)(5 * density);
		
		//		- Title label
		
		enablePushTitleTextView = new TextView(context);
		enablePushTitleTextView.setText(pushNotificationsLabel);
		// IDs 10000 to 10009 name the widgets so the RelativeLayout rules can place one sibling
		// relative to another; each row uses a consecutive title/value pair.
		enablePushTitleTextView.setId(10000);
		enablePushTitleTextView.setTextAppearance(
				context, 
				android.R.style.TextAppearance_Medium);
		
		//		- On/Off toggle

		enablePushToggleButton = new ToggleButton(context);
		enablePushToggleButton.setId(10001);
		// These ON/OFF captions are fixed and have no localisable setter.
		enablePushToggleButton.setTextOn("ON");
		enablePushToggleButton.setTextOff("OFF");
		
		//		- Add them to the layout
		
		RelativeLayout.LayoutParams turnOnLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		turnOnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The title stretches across the row but stops left of the toggle (ID 10001), so a long
		// label wraps instead of running under the button.
		turnOnLayoutParams.addRule(RelativeLayout.LEFT_OF, 10001);
		
		RelativeLayout.LayoutParams onOffToggleButtonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		onOffToggleButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The toggle sits at its natural size against the right edge.
		onOffToggleButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		pushEnabledRelativeLayout.addView(enablePushToggleButton, onOffToggleButtonLayoutParams);
		pushEnabledRelativeLayout.addView(enablePushTitleTextView, turnOnLayoutParams);

		//		- Initial state
		
		enablePushToggleButton.setChecked(MMMSavedPreferences.isMMMEnabled(context));
		
		//		- Listener
		
		enablePushToggleButton.setOnClickListener(new View.OnClickListener() {
			
			// By the time onClick runs, the ToggleButton has already flipped, so isChecked()
			// reports the state the user asked for. The button stays disabled until refreshState
			// runs from mmmCheckinSuccess, mmmCheckinError or gcmError.
			@Override
			public void onClick(View v) {
				
				// Disable the button while the state is refreshed
				
				MMMView.this.enablePushToggleButton.setEnabled(false);
				
				// Checked means register and unchecked means unregister. Both calls go through
				// BackgroundExecutor so they do not block the UI thread.
				if (MMMView.this.enablePushToggleButton.isChecked())
				{
					// PUSH ENABLED
					
					BackgroundExecutor.runInBackground(new Runnable() { 
						@Override
						public void run() {
							
							try 
							{
								MMM.getInstance().registerForPushNotifications(context);
							}
							catch (Exception ex)
							{
								// Exceptions are logged and swallowed here; nothing on the UI side
								// reacts to them directly.
								Log.e("MMM_LIBRARY", "Error enabling pushes", ex);
							}
						}
					});
				}
				else
				{
					// PUSH DISABLED
					BackgroundExecutor.runInBackground(new Runnable() { 
						@Override
						public void run() {
							
							try 
							{
								MMM.getInstance().unregisterForPushNotifications(context);
							}
							catch (Exception ex)
							{
								Log.e("MMM_LIBRARY", "Error disabling pushes", ex);
							}
						}
					});
				}
			}
		});
		
		//5) Horizontal line
		
		View horizontalLine2 = new View(context);
		// The separator is 1 px tall regardless of density, light grey and 5 dp below the row
		// above. The same pattern repeats between each pair of rows.
		horizontalLine2.setBackgroundColor(Color.LTGRAY);
		mainLinearLayout.addView(
				horizontalLine2,
				LayoutParams.FILL_PARENT,
				1);
		((LinearLayout.LayoutParams) horizontalLine2.getLayoutParams()).topMargin = (int)(5 * density);
		
		//5) MID row
		
		RelativeLayout midRelativeLayout = new RelativeLayout(context);
		mainLinearLayout.addView(
				midRelativeLayout,
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams) midRelativeLayout.getLayoutParams()).topMargin = (int)(5 * density);
		
		//		- Title label
		
		midTitleTextView = new TextView(context);
		midTitleTextView.setText(midLabel);
		midTitleTextView.setId(10002);
		midTitleTextView.setTextAppearance(
				context, 
				android.R.style.TextAppearance_Medium);
		
		//		- Content label
		
		midContentTextView = new TextView(context);
		midContentTextView.setId(10003);
		midContentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The stored MID is read once; unlike the token and last check-in, no callback rewrites it
		// later.
		midContentTextView.setText(MMMSavedPreferences.getMID(context));
		
		//		- Add them to the layout
		
		RelativeLayout.LayoutParams midTitleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		// The title keeps its natural width at the left edge, with a 10 dp right margin as the gap
		// before the value.
		midTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		midTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		midTitleLayoutParams.rightMargin = (int) (10.0f * density);
		
		RelativeLayout.LayoutParams midLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		midLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The value fills the rest of the row right of the title (ID 10002). With right gravity
		// its text sits against the right edge and a long MID wraps inside that space.
		midLayoutParams.addRule(RelativeLayout.RIGHT_OF, 10002);
		
		midRelativeLayout.addView(midContentTextView, midLayoutParams);
		midRelativeLayout.addView(midTitleTextView, midTitleLayoutParams);

		RelativeLayout.LayoutParams othersLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		othersLayoutParams.topMargin = (int)(5 * density);

		//6) Horizontal line
				
		View horizontalLine3 = new View(context);
		horizontalLine3.setBackgroundColor(Color.LTGRAY);
		mainLinearLayout.addView(
				horizontalLine3,
				LayoutParams.FILL_PARENT,
				1);
		((LinearLayout.LayoutParams) horizontalLine3.getLayoutParams()).topMargin = (int)(5 * density);
		
		//6) Token row
		
		RelativeLayout tokenRelativeLayout = new RelativeLayout(context);
		mainLinearLayout.addView(
				tokenRelativeLayout,
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams) tokenRelativeLayout.getLayoutParams()).topMargin = (int)(5 * density);
		
		//		- Title label
		
		tokenTitleTextView = new TextView(context);
		tokenTitleTextView.setText(tokenLabel);
		tokenTitleTextView.setId(10004);
		tokenTitleTextView.setTextAppearance(
				context, 
				android.R.style.TextAppearance_Medium);
		
		//		- Content label
		
		tokenContentTextView = new TextView(context);
		tokenContentTextView.setId(10005);
		tokenContentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The token text is rewritten again by refreshState after each check-in callback or GCM
		// error.
		tokenContentTextView.setText(MMMSavedPreferences.getToken(getContext()));
		
		//		- Add them to the layout
		
		RelativeLayout.LayoutParams tokenTitleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		tokenTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tokenTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tokenTitleLayoutParams.rightMargin = (int) (10.0f * density);
		
		RelativeLayout.LayoutParams tokenLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		tokenLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tokenLayoutParams.addRule(RelativeLayout.RIGHT_OF, 10004);
		
		tokenRelativeLayout.addView(tokenContentTextView, tokenLayoutParams);
		tokenRelativeLayout.addView(tokenTitleTextView, tokenTitleLayoutParams);

		//7) Horizontal line
		
		View horizontalLine4 = new View(context);
		horizontalLine4.setBackgroundColor(Color.LTGRAY);
		mainLinearLayout.addView(
				horizontalLine4,
				LayoutParams.FILL_PARENT,
				1);
		((LinearLayout.LayoutParams) horizontalLine4.getLayoutParams()).topMargin = (int)(5 * density);
		
		//8) Last check-in row
		
		RelativeLayout lastCheckinRelativeLayout = new RelativeLayout(context);
		mainLinearLayout.addView(
				lastCheckinRelativeLayout,
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams) lastCheckinRelativeLayout.getLayoutParams()).topMargin = (int)(5 * density);
		
		//		- Title label
		
		lastCheckinTitleTextView = new TextView(context);
		lastCheckinTitleTextView.setText(lastCheckinLabel);
		lastCheckinTitleTextView.setId(10006);
		lastCheckinTitleTextView.setTextAppearance(
				context, 
				android.R.style.TextAppearance_Medium);
		
		//		- Content label
		
		lastCheckinContentTextView = new TextView(context);
		lastCheckinContentTextView.setId(10007);
		lastCheckinContentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// mmmCheckinSuccess and mmmCheckinError refresh this text; gcmError does not.
		lastCheckinContentTextView.setText(MMMSavedPreferences.getLastCheckIn(getContext()));
		
		//		- Add them to the layout
		
		RelativeLayout.LayoutParams lastCheckinTitleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		lastCheckinTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lastCheckinTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lastCheckinTitleLayoutParams.rightMargin = (int) (10.0f * density);
		
		RelativeLayout.LayoutParams lastCheckinLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		lastCheckinLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lastCheckinLayoutParams.addRule(RelativeLayout.RIGHT_OF, 10006);
		
		lastCheckinRelativeLayout.addView(lastCheckinContentTextView, lastCheckinLayoutParams);
		lastCheckinRelativeLayout.addView(lastCheckinTitleTextView, lastCheckinTitleLayoutParams);

		//9) Horizontal line
		
		View horizontalLine5 = new View(context);
		horizontalLine5.setBackgroundColor(Color.LTGRAY);
		mainLinearLayout.addView(
				horizontalLine5,
				LayoutParams.FILL_PARENT,
				1);
		((LinearLayout.LayoutParams) horizontalLine5.getLayoutParams()).topMargin = (int)(5 * density);
		
		//10) Version row
		
		RelativeLayout versionRelativeLayout = new RelativeLayout(context);
		mainLinearLayout.addView(
				versionRelativeLayout,
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams) versionRelativeLayout.getLayoutParams()).topMargin = (int)(5 * density);
		
		//		- Title label
		
		versionTitleTextView = new TextView(context);
		versionTitleTextView.setText(versionLabel);
		versionTitleTextView.setId(10008);
		versionTitleTextView.setTextAppearance(
				context, 
				android.R.style.TextAppearance_Medium);
		
		//		- Content label
		
		versionContentTextView = new TextView(context);
		versionContentTextView.setId(10009);
		versionContentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The version comes from MMM rather than saved preferences and is never refreshed.
		versionContentTextView.setText(MMM.getInstance().getMMMVersion());
		
		//		- Add them to the layout
		
		RelativeLayout.LayoutParams versionTitleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		versionTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		versionTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		versionTitleLayoutParams.rightMargin = (int) (10.0f * density);
		
		RelativeLayout.LayoutParams versionLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		versionLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		versionLayoutParams.addRule(RelativeLayout.RIGHT_OF, 10008);
		
		versionRelativeLayout.addView(versionContentTextView, versionLayoutParams);
		versionRelativeLayout.addView(versionTitleTextView, versionTitleLayoutParams);

		//X) Add contents to main layout
		
		this.addView(mainLinearLayout);
	}

	/**
	 * Creates a new panel, which registers itself with MMM, and attaches the optional click
	 * listeners to the MID and token value views. It then pads the panel by 10 dp on every side
	 * and shows it in a plain Dialog titled with commPreferencesTitle. Passing null for either
	 * listener leaves that value without a handler. The shown Dialog is returned so the caller can
	 * dismiss it or attach its own listeners.
	 */
	public static Dialog showAsDialog(
			Context context, 
			View.OnClickListener midClickListener,
			View.OnClickListener tokenClickListener){

		MMMView preferencesWrapper = new MMMView(context);
		
		if (midClickListener != null)
			preferencesWrapper.getMidContentTextView().setOnClickListener(midClickListener);
		if (tokenClickListener != null)
			preferencesWrapper.getTokenContentTextView().setOnClickListener(tokenClickListener);
		
        float density = context.getResources().getDisplayMetrics().density;
        // For example, density 1.5 gives (int)(10*1.5)=15 px of padding on each side; fractional
        // results are truncated.
        int padding_in_px = (int)(10 * density);
        preferencesWrapper.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
		Dialog preferencesDialog = new Dialog(context);
		preferencesDialog.setContentView(preferencesWrapper);
		preferencesDialog.setTitle(commPreferencesTitle);
		preferencesDialog.show();
		
		return preferencesDialog;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again when the view returns to a window, because onDetachedFromWindow removed
		// it.
		MMM.getInstance().addMMMListener(this);
	}

	/**
	 * A dismissed dialog or a closed screen takes the view off its window: MMM no longer keeps it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		MMM.getInstance().removeMMMListener(this);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Ends a toggle round trip by re-enabling the toggle and setting it from the saved enabled
	 * flag rather than from the user's tap. If the stored state did not change, the button flips
	 * back. The token is re-read at the same time.
	 */
	private void refreshState(boolean checkedIn)
	{
		enablePushToggleButton.setEnabled(true);
		enablePushToggleButton.setChecked(MMMSavedPreferences.isMMMEnabled(getContext()));
		tokenContentTextView.setText(MMMSavedPreferences.getToken(getContext()));
	}
	
	/**
	 * A check-in, whether it succeeds or fails, re-syncs the toggle and token and then shows the
	 * stored last check-in time.
	 */
	@Override
	public void mmmCheckinSuccess() {
		
		refreshState(true);
		lastCheckinContentTextView.setText(MMMSavedPreferences.getLastCheckIn(getContext()));
	}

	@Override
	public void mmmCheckinError(int resultErrorCode) {
		
		refreshState(false);
		lastCheckinContentTextView.setText(MMMSavedPreferences.getLastCheckIn(getContext()));
	}

	/**
	 * Registration and unregistration results alone leave the panel as it is; the toggle stays
	 * disabled until a check-in callback or gcmError arrives.
	 */
	@Override
	public void gcmRegistrationSuccess(String registrationId) { }

	@Override
	public void gcmUnregistrationSuccess(String oldRegistrationId) { }

	/**
	 * A GCM error only re-syncs the toggle and token; the last check-in row keeps its text.
	 */
	@Override
	public void gcmError(String errorId) 
	{
		refreshState(false);
	}

	/**
	 * Push messages, duplicated or not, have no effect on this panel.
	 */
	@Override
	public void mmmPushMessageReceived(String message, int screen, String payload) { }

	@Override
	public void mmmDuplicatedPushMessageReceived(String ledendMessage,
			int ledendScreen, String ledendPayload) { }
	
	
	
	/**
	 * One cached thread pool is shared by every MMMView. Idle threads are reused and new ones are
	 * created when all are busy, so rapid toggle taps run concurrently rather than queuing.
	 */
	private static class BackgroundExecutor {
		
		private static Executor executor = Executors.newCachedThreadPool();
	
		public static void runInBackground(Runnable runnable) {
			
			executor.execute(runnable);
		}
	}
}
