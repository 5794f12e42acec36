/*
 * Tests AlertUtils's alert, picker and toast helpers in a Robolectric activity, reading what is
 * shown through the dialog and toast shadows. The second test shows that a new alert dismisses the
 * one before it. It also shows that calls made from a background thread are posted to the main
 * looper and take effect only when that looper runs.
 */
package com.draderen.library.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Records the which argument of every click, so the test can see the picker's item index.
     */
    private final List<Integer> clicked = new ArrayList<Integer>();
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) { clicked.add(which); }
    };

    @Test
    public void alertPickerAndToastAreShown() {
        AlertUtils.showAlert(activity, "Title", "Text", "OK", listener);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Text", shadowOf(alert).getMessage().toString());
        // A single-button alert puts its text on the neutral button.
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        AlertUtils.showPicker(activity, "Pick", new String[] {"a", "b"}, listener);
        // Clicking item 1 delivers 1 as which, and it is the only click recorded.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Arrays.asList(1), clicked);

        AlertUtils.showToast(activity, "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // Without a duration argument, the toast is long.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void twoButtonsAreReplacedByTheNextAlertAndOffThreadCallsArePosted() throws Exception {
        // With two buttons, the first is positive and the second is neutral, and the second may
        // have a null listener.
        AlertUtils.showAlert(activity, "Title", "Text", "Yes", listener, "No", null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", first.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", first.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        Thread background = new Thread(new Runnable() {
            public void run() {
                AlertUtils.showAlert(activity, "Later", "Text", "OK", null);
                AlertUtils.showToast(activity, "From background", Toast.LENGTH_SHORT);
            }
        });
        background.start();
        background.join();
        // The thread has ended, yet the first alert still shows, because its calls were posted and
        // not run.
        assertTrue(first.isShowing());
        // Running the main looper shows the posted alert, which dismisses the first, and then the
        // short toast.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("From background", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
