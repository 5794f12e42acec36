/*
 * Checks MMMView, the panel that shows MID, token, last check-in state and version, with a toggle
 * that turns push on or off. It runs against the shared MMM singleton, with GCM simulated through
 * PushSupport. The toggle is disabled while a request runs and enabled again when MMM reports
 * back, so the tests wait for isEnabled before reading state. Each test removes its view as an MMM
 * listener at the end, because the singleton outlives the test.
 */
package com.draderen.library.mmm;

import static com.draderen.library.mmm.PushSupport.deliverStarted;
import static com.draderen.library.mmm.PushSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.lanrevo.nestletv.GCMIntentService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MMMViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // No Lottusse content on the server: the app keeps its bundled content.
    @BeforeClass
    public static void startServer() throws Exception {
        // Only needs to be running; nothing here reads its request log.
        StubServer.start(new File("target/no-content"));
    }

    /**
     * Assumes each content getter returns a TextView.
     */
    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void viewShowsTheStateAndItsToggleUnregistersAndRegisters() throws Exception {
        // The registration that the app's start asked for.
        deliverStarted(app);
        final String regId = GCMRegistrar.getRegistrationId(app);
        // Waits until the check-in has stored the token, so the view built next can show it.
        waitFor(() -> regId.equals(MMMSavedPreferences.getToken(app)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MMMView view = new MMMView(activity);
        final ToggleButton toggle = view.getEnablePushToggleButton();
        assertEquals(Arrays.asList(MMMSavedPreferences.getMID(app), regId, "OK", MMM.MMM_VERSION),
                Arrays.asList(text(view.getMidContentTextView()), text(view.getTokenContentTextView()),
                        text(view.getLastCheckinContentTextView()), text(view.getVersionContentTextView())));
        assertTrue(toggle.isChecked());

        // The click starts unregistration, and the toggle is disabled at once until MMM answers.
        toggle.performClick();
        assertFalse(toggle.isEnabled());
        waitFor(() -> toggle.isEnabled());
        assertFalse(toggle.isChecked());
        assertFalse(MMMSavedPreferences.isMMMEnabled(app));
        assertEquals("", text(view.getTokenContentTextView()));
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        // Hands the unregistration intent to the service so it is not mistaken for the
        // registration in the next step.
        deliverStarted(app);

        toggle.performClick();
        // The registration intent is started some time after the click, so each poll hands over
        // whatever is queued before checking the toggle.
        waitFor(() -> {
            deliverStarted(app);
            return toggle.isEnabled();
        });
        assertTrue(toggle.isChecked());
        String newId = GCMRegistrar.getRegistrationId(app);
        assertFalse(newId.equals(regId));
        assertEquals(newId, text(view.getTokenContentTextView()));
        assertEquals("OK", text(view.getLastCheckinContentTextView()));
        MMM.getInstance().removeMMMListener(view);
    }

    @Test
    public void aGcmErrorGivesTheToggleBack() throws Exception {
        // Push starts disabled, so the toggle is unchecked and the click turns it on and asks to
        // register.
        MMMSavedPreferences.setMMMEnabled(app, false);
        // Not the registration that the app's start asked for, but the one the toggle asks for.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        final MMMView view = new MMMView(Robolectric.buildActivity(Activity.class).setup().get());
        final ToggleButton toggle = view.getEnablePushToggleButton();
        toggle.performClick();
        // GCM answers the registration with an error instead of an id.
        waitFor(() -> shadowOf(app).getNextStartedService() != null);
        Intent error = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
        Robolectric.buildIntentService(GCMIntentService.class, error).create().handleIntent();
        waitFor(() -> toggle.isEnabled());
        // After the error the toggle is usable again and stays checked, but no token is shown.
        assertTrue(toggle.isChecked());
        assertEquals("", text(view.getTokenContentTextView()));
        MMM.getInstance().removeMMMListener(view);
    }

    @Test
    public void showAsDialogOpensThePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] midClicked = new boolean[1];
        // Listens for clicks on the MID field; the null leaves the token field without a listener,
        // as checked below.
        Dialog dialog = MMMView.showAsDialog(activity, v -> midClicked[0] = true, null);
        assertTrue(dialog.isShowing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Communication Prefs", shadowOf(dialog).getTitle());
        // The panel is the first child of the dialog's content frame.
        MMMView view = (MMMView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view.getMidContentTextView().performClick());
        assertTrue(midClicked[0]);
        assertFalse(view.getTokenContentTextView().hasOnClickListeners());

        // Once dismissed, the panel no longer hears MMM: a GCM error leaves its toggle as it is.
        shadowOf(Looper.getMainLooper()).idle();
        // Disabled on purpose: a callback that reached the panel would enable it again.
        view.getEnablePushToggleButton().setEnabled(false);
        dialog.dismiss();
        Intent error = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
        Robolectric.buildIntentService(GCMIntentService.class, error).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.getEnablePushToggleButton().isEnabled());
    }
}
