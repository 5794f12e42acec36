/*
 * Checks ShareManager's static share helpers inside a Robolectric activity by reading back the
 * intents they start. Chooser helpers wrap an ACTION_SEND in a chooser with a title, while
 * targeted helpers address one installed activity directly; started() reduces either kind to a
 * single line. install() registers activities with ACTION_SEND filters in the shadow package
 * manager so that targeted helpers can find them. When no target is installed, the boolean flag
 * decides between opening a market page and returning false.
 */
package com.draderen.library.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity and an
     * empty list of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The file need not exist, because only its file URI is compared.
     */
    private final File image = new File("photo.jpg");

    @Test
    public void sharesTextEmailHtmlAndImageThroughAChooser() {
        assertTrue(ShareManager.sharePlainTextByAnyApp(activity, "hello", "Share"));
        assertEquals("Share: text/plain hello", started());
        assertTrue(ShareManager.sharePlainTextEmailByAnyApp(activity, new String[]{"a@b.example"}, "Hi", "body", "Mail"));
        // The line is the body, then the first recipient, then the subject.
        assertEquals("Mail: text/plain body a@b.example Hi", started());
        // Without recipients or subject those extras are left out; the HTML goes as styled text.
        assertTrue(ShareManager.shareHtmlTextEmailByAnyApp(activity, null, null, "<b>bold</b> text", "Html"));
        // The tags are gone because the HTML is sent as styled text, and reading it as a
        // CharSequence leaves only the visible text.
        assertEquals("Html: text/html bold text", started());
        assertTrue(ShareManager.shareImageByAnyApp(activity, image, "Image"));
        assertEquals("Image: image/* " + Uri.fromFile(image), started());
    }

    @Test
    public void namedAppsAreTargetedWhenInstalled() throws Exception {
        // Twidroid and Tweetdeck are listed first, yet Twitter wins.
        install("com.twidroid.activity.SendTweet", "text/plain");
        install("com.thedeck.android.app.tweetdeck.Compose", "text/plain");
        install("com.twitter.android.PostActivity", "text/plain");
        // Three candidates are installed, and the class in the result shows which one the helper
        // prefers.
        assertTrue(ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, "tweet", false));
        assertEquals("com.twitter.android.PostActivity: text/plain tweet", started());
        install("com.whatsapp.ContactPicker", "image/*");
        assertTrue(ShareManager.shareImageByWhatsapp(activity, image, false));
        assertEquals("com.whatsapp.ContactPicker: image/* " + Uri.fromFile(image), started());
        install("com.android.mail.compose.ComposeActivity", "text/html");
        assertTrue(ShareManager.shareHtmlTextEmailByGmail(activity, new String[]{"a@b.example"}, "Hi", "<i>x</i>", false));
        assertEquals("com.android.mail.compose.ComposeActivity: text/html x a@b.example Hi", started());
    }

    @Test
    public void marketOrFalseWhenMissing() throws Exception {
        // With nothing installed and the flag true, each helper starts a market intent and returns
        // true.
        assertTrue(ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, "t", true));
        assertTrue(ShareManager.sharePlainTextByWhatsapp(activity, "t", true));
        assertTrue(ShareManager.sharePlainTextEmailByGmail(activity, null, null, "t", true));
        // Most recent first.
        for (String app : new String[]{"com.google.android.gm", "com.whatsapp", "com.twitter.android"}) {
            assertEquals("market://details?id=" + app, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // With the flag false, each helper returns false and starts nothing; the null after these
        // calls confirms it.
        assertFalse(ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, "t", false));
        assertFalse(ShareManager.sharePlainTextByWhatsapp(activity, "t", false));
        assertFalse(ShareManager.shareImageByGmail(activity, image, false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The chooser's title or the targeted class, then what the ACTION_SEND carries. */
    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A targeted intent has a component and is itself the send intent. A chooser has no
        // component and carries the send intent in EXTRA_INTENT.
        Intent send = intent.getComponent() != null ? intent : (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String[] to = send.getStringArrayExtra(Intent.EXTRA_EMAIL);
        // A stream extra replaces the text part. The first recipient and the subject are added
        // only when present, so an absent extra leaves no stray space.
        return (send == intent ? intent.getComponent().getClassName() : intent.getStringExtra(Intent.EXTRA_TITLE))
                + ": " + send.getType() + " " + (send.hasExtra(Intent.EXTRA_STREAM) ? send.getParcelableExtra(Intent.EXTRA_STREAM)
                : send.getCharSequenceExtra(Intent.EXTRA_TEXT) + (to == null ? "" : " " + to[0])
                + (send.hasExtra(Intent.EXTRA_SUBJECT) ? " " + send.getStringExtra(Intent.EXTRA_SUBJECT) : ""));
    }

    private void install(String className, String type) throws Exception {
        // The package is the class name up to its last dot, so a.b.C is registered under package
        // a.b.
        ComponentName component = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        // The filter matches the action and the MIME type, so a helper that looks for an
        // ACTION_SEND handler of that type finds this activity.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_SEND, type));
    }
}
