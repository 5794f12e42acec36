/*
 * Shows list pickers, alert dialogs and toasts, and can be called from any thread. Each full-form
 * method first checks isUIThread: on the main thread it builds and shows the widget at once, and
 * otherwise it posts a Runnable to the main Looper that does the same work there. The shorter
 * overloads fill in defaults and delegate: 0 or null means no icon or title, and a dialog is
 * cancellable only when no click listener was given. The showAlert variants share the static alert
 * field, so a new alert dismisses the one still showing.
 */
package com.draderen.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**Utils related to Alerts*/
public class AlertUtils {

    /**
     * These hold the same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so callers can pass
     * them as the duration argument of showToast without importing Toast.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;


    //DUMMY CONSTRUCTOR
    private AlertUtils() {}


    //PICKER
    public static void showPicker(final Context c, final String title, final int iconResourceId, final String[] options, final DialogInterface.OnClickListener selectionListener,
                                  final boolean cancellable, final DialogInterface.OnCancelListener cancelListener){
        // Dialogs must be created and shown on the main thread. The else branch reposts this exact
        // call there, where this check then passes, so the call is reposted at most once.
        if (isUIThread()){
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);
            alertBuilder.setCancelable(cancellable);

            // 0 is never a valid Android resource id, so it serves as the "no icon" value here and
            // in the other overloads.
            if (iconResourceId!=0)
                alertBuilder.setIcon(iconResourceId);
            if (title !=null)
                alertBuilder.setTitle(title);
            // selectionListener receives the index into options of the tapped row. A null listener
            // is passed through to the builder as it stands.
            alertBuilder.setItems(options, selectionListener);
            alertBuilder.setOnCancelListener(cancelListener);

            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else {
            // The Runnable captures the final parameters and calls this method again on the main
            // thread. Because it is posted, the dialog appears later, after this method has
            // already returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showPicker(c, title, iconResourceId, options, selectionListener, cancellable, cancelListener);
                }
            });
        }
    }

    public static void showPicker(Context c, String title, int iconResourceId, String[] options, DialogInterface.OnClickListener selectionListener){
        // Cancellability is derived from the listener: with a listener the dialog cannot be
        // dismissed by back or by an outside tap, so the user must choose a row. With a null
        // listener it can be cancelled.
        showPicker(c, title, iconResourceId, options, selectionListener, selectionListener == null , null);
    }

    public static void showPicker(Context c, String title, String[] options, DialogInterface.OnClickListener selectionListener){
        showPicker(c, title, 0, options, selectionListener, selectionListener == null , null);
    }

    public static void showPicker(Context c, String[] options, DialogInterface.OnClickListener selectionListener){
        showPicker(c, null, 0, options, selectionListener, selectionListener == null , null);
    }

    /**
     * The only short form where the caller sets cancellable and the cancel listener directly.
     * Title and icon are left out.
     */
    public static void showPicker(Context c, String[] options, DialogInterface.OnClickListener selectionListener, boolean cancellable, DialogInterface.OnCancelListener cancelListener){
        showPicker(c, null, 0, options, selectionListener, cancellable , cancelListener);
    }


    /**
     * This form takes resource ids for the title, icon and options array. A title id of 0 skips
     * setTitle, and optionsResourceId must name an array resource.
     */
    public static void showPicker(final Context c, final int titleResourceId, final int iconResourceId, final int optionsResourceId, final DialogInterface.OnClickListener selectionListener,
                                  final boolean cancellable, final DialogInterface.OnCancelListener cancelListener){
        if (isUIThread()){
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);
            alertBuilder.setCancelable(cancellable);

            if (iconResourceId!=0)
                alertBuilder.setIcon(iconResourceId);
            if (titleResourceId !=0)
                alertBuilder.setTitle(titleResourceId);
            alertBuilder.setItems(optionsResourceId, selectionListener);
            alertBuilder.setOnCancelListener(cancelListener);

            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else {
            // Unlike the String form, this Runnable repeats the builder steps inline rather than
            // calling the method again. The result is the same, but any change to how the dialog
            // is built must be made in both branches.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);
                    alertBuilder.setCancelable(cancellable);

                    if (iconResourceId!=0)
                        alertBuilder.setIcon(iconResourceId);
                    if (titleResourceId !=0)
                        alertBuilder.setTitle(titleResourceId);
                    alertBuilder.setItems(optionsResourceId, selectionListener);
                    alertBuilder.setOnCancelListener(cancelListener);

                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
            });

        }
    }

    public static void showPicker(Context c, int titleResourceId, int iconResourceId, int optionsResourceId, DialogInterface.OnClickListener selectionListener){
        showPicker(c, titleResourceId, iconResourceId, optionsResourceId, selectionListener, selectionListener == null , null);
    }

    public static void showPicker(Context c, int titleResourceId, int optionsResourceId, DialogInterface.OnClickListener selectionListener){
        showPicker(c, titleResourceId, 0, optionsResourceId, selectionListener, selectionListener == null , null);
    }

    public static void showPicker(Context c, int optionsResourceId, DialogInterface.OnClickListener selectionListener){
        showPicker(c, 0, 0, optionsResourceId, selectionListener, selectionListener == null , null);
    }


    //ALERT
    static AlertDialog alert = null;

    /**
     * Unlike showPicker, this keeps the created dialog in the static alert field, so the next
     * showAlert call can close it. listener3 is the cancel listener.
     */
    public static void showAlert(final Context c, final String title, final String text, final String button1, final DialogInterface.OnClickListener listener1,
                                 final String button2, final DialogInterface.OnClickListener listener2,
                                 final boolean cancellable, final DialogInterface.OnCancelListener listener3){
        if (isUIThread()){
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);
            alertBuilder.setCancelable(cancellable);

            if (title !=null)
                alertBuilder.setTitle(title);
            if (text!=null)
                alertBuilder.setMessage(text);
            // Button slots: a lone button1 goes in the neutral slot. With button2 also given,
            // button1 becomes positive and button2 neutral. Example: ("OK", null) gives one
            // neutral "OK"; ("Yes", "No") gives positive "Yes" and neutral "No". Passing only
            // button2 yields a single neutral button.
            if (button1!=null)
                if (button2==null)
                    alertBuilder.setNeutralButton(button1, listener1);
                else
                    alertBuilder.setPositiveButton(button1, listener1);
            if (button2!=null)
                alertBuilder.setNeutralButton(button2, listener2);
            alertBuilder.setOnCancelListener(listener3);

            // Closes the previous alert before replacing the reference, so alerts shown through
            // this class do not pile up on screen. The check and swap happen on the main thread,
            // since the off-thread path is posted.
            if (alert!=null && alert.isShowing())
                alert.dismiss();
            alert = alertBuilder.create();
            alert.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Reposts the full call on the main thread, where the UI branch runs and also
                    // updates the shared alert field.
                    showAlert(c, title, text, button1, listener1, button2, listener2, cancellable, listener3);
                }
            });
        }
    }

    public static void showAlert(Context c, String title, String text, String button1, DialogInterface.OnClickListener listener1,
                                 String button2, DialogInterface.OnClickListener listener2){
        // Cancellable only when both listeners are null. Example: listener1 set and listener2 null
        // gives an alert that back or an outside tap cannot close.
        showAlert(c, title, text, button1, listener1, button2, listener2, listener1 == null && listener2 == null, null);
    }

    public static void showAlert(Context c, String title, String text, String button, DialogInterface.OnClickListener listener){
        // Single-button form. Passing null for button2 puts button in the neutral slot.
        showAlert(c, title, text, button, listener, null, null, listener == null, null);
    }

    public static void showAlert(Context c, String text, String button, DialogInterface.OnClickListener listener){
        showAlert(c, null, text, button, listener, null, null, listener == null, null);
    }


    /**
     * Resource-id twin of the String form, with 0 meaning "absent" for the title, message and each
     * button. It shares the static alert field, so it also dismisses an alert shown by the String
     * variants.
     */
    public static void showAlert(final Context c, final int titleResourceId, final int textResourceId, final int button1ResourceId, final DialogInterface.OnClickListener listener1,
                                 final int button2ResourceId, final DialogInterface.OnClickListener listener2,
                                 final boolean cancellable, final DialogInterface.OnCancelListener listener3){
        if (isUIThread()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);
            alertBuilder.setCancelable(cancellable);

            if (titleResourceId != 0)
                alertBuilder.setTitle(titleResourceId);
            if (textResourceId != 0)
                alertBuilder.setMessage(textResourceId);
            // Same slot rule as the String form: a lone button1 is neutral, and with button2
            // present button1 is positive and button2 neutral.
            if (button1ResourceId != 0)
                if (button2ResourceId == 0)
                    alertBuilder.setNeutralButton(button1ResourceId, listener1);
                else
                    alertBuilder.setPositiveButton(button1ResourceId, listener1);
            if (button2ResourceId != 0)
                alertBuilder.setNeutralButton(button2ResourceId, listener2);
            alertBuilder.setOnCancelListener(listener3);

            if (alert != null && alert.isShowing())
                alert.dismiss();
            alert = alertBuilder.create();
            alert.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAlert(c, titleResourceId, textResourceId, button1ResourceId, listener1, button2ResourceId, listener2, cancellable, listener3);
                }
            });
        }
    }

    public static void showAlert(Context c, int titleResourceId, int textResourceId, int button1ResourceId, DialogInterface.OnClickListener listener1,
                                 int button2ResourceId, DialogInterface.OnClickListener listener2){
        // Both listeners null gives a cancellable alert; otherwise the user must press a button.
        showAlert(c, titleResourceId, textResourceId, button1ResourceId, listener1, button2ResourceId, listener2, listener1 == null && listener2 == null, null);
    }

    public static void showAlert(Context c, int titleResourceId, int textResourceId, int buttonResourceId, DialogInterface.OnClickListener listener){
        showAlert(c, titleResourceId, textResourceId, buttonResourceId, listener, 0, null, listener == null, null);
    }

    public static void showAlert(Context c, int textResourceId, int buttonResourceId, DialogInterface.OnClickListener listener){
        // No title. A listener of null also makes the alert cancellable.
        showAlert(c, 0, textResourceId, buttonResourceId, listener, 0, null, listener == null, null);
    }


    //TOAST
    public static void showToast(final Context c, final String text){
        // Uses the long duration by default; the overloads below let the caller pick it.
        if (isUIThread()) {
            Toast.makeText(c, text, Toast.LENGTH_LONG).show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(c, text);
                }
            });
        }
    }

    /**
     * duration goes straight to Toast.makeText, so LENGTH_SHORT or LENGTH_LONG from this class or
     * from Toast are the expected values.
     */
    public static void showToast(final Context c, final String text, final int duration){
        if (isUIThread()) {
            Toast.makeText(c, text, duration).show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(c, text, duration);
                }
            });
        }
    }

    /**
     * gravity is a Gravity flag set, and xOffset and yOffset shift the toast from that anchor in
     * pixels. The duration is fixed at Toast.LENGTH_LONG.
     */
    public static void showToast(final Context c, final String text, final int gravity, final int xOffset, final int yOffset){
        if (isUIThread()) {
            Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(c, text, gravity, xOffset, yOffset);
                }
            });
        }
    }

    public static void showToast(final Context c, final String text, final int duration, final int gravity, final int xOffset, final int yOffset){
        if (isUIThread()) {
            Toast toast = Toast.makeText(c, text, duration);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(c, text, duration, gravity, xOffset, yOffset);
                }
            });
        }
    }


    /**
     * The int overload of makeText resolves textResourceId against the Context's resources, so it
     * needs a valid string resource id. Unlike the dialogs, 0 is not filtered out here.
     */
    public static void showToast(final Context c, final int textResourceId){
        if (isUIThread()) {
            Toast.makeText(c, textResourceId, Toast.LENGTH_LONG).show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(c, textResourceId);
                }
            });
        }
    }

    /**
     * Resource-text form with a caller-chosen duration, reposted to the main thread when needed.
     */
    public static void showToast(final Context c, final int textResourceId, final int duration){
        if (isUIThread()) {
            Toast.makeText(c, textResourceId, duration).show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(c, textResourceId, duration);
                }
            });
        }
    }

    /**
     * Resource-text form with custom placement and the long duration.
     */
    public static void showToast(final Context c, final int textResourceId, final int gravity, final int xOffset, final int yOffset){
        if (isUIThread()) {
            Toast toast = Toast.makeText(c, textResourceId, Toast.LENGTH_LONG);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(c, textResourceId, gravity, xOffset, yOffset);
                }
            });
        }
    }

    /**
     * The most general resource form. Both duration and position are supplied by the caller.
     */
    public static void showToast(final Context c, final int textResourceId, final int duration, final int gravity, final int xOffset, final int yOffset){
        if (isUIThread()) {
            Toast toast = Toast.makeText(c, textResourceId, duration);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(c, textResourceId, duration, gravity, xOffset, yOffset);
                }
            });
        }
    }



    //IS UI THREAD?
    public static boolean isUIThread(){
        // A thread with no Looper returns null from myLooper and counts as not the UI thread.
        // Otherwise the thread counts as the UI thread only when its Looper is the main Looper.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

}
