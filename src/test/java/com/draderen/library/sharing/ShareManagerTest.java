package com.draderen.library.sharing;

import static org.junit.Assert.assertArrayEquals;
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
import android.text.Spanned;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void sharesTextEmailHtmlAndImageThroughAChooser() {
        assertTrue(ShareManager.sharePlainTextByAnyApp(activity, "hello", "Share"));
        Intent text = chosen("Share");
        assertEquals("text/plain", text.getType());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(ShareManager.sharePlainTextEmailByAnyApp(activity, new String[]{"a@b.example"}, "Subject", "body", "Mail"));
        Intent mail = chosen("Mail");
        assertArrayEquals(new String[]{"a@b.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Without recipients or subject those extras are left out; the HTML goes as styled text.
        assertTrue(ShareManager.shareHtmlTextEmailByAnyApp(activity, null, null, "<b>bold</b> text", "Html"));
        Intent html = chosen("Html");
        assertEquals("html/text", html.getType());
        assertFalse(html.hasExtra(Intent.EXTRA_EMAIL) || html.hasExtra(Intent.EXTRA_SUBJECT));
        CharSequence styled = html.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(styled instanceof Spanned);
        assertEquals("bold text", styled.toString());

        File image = new File(activity.getCacheDir(), "photo.jpg");
        assertTrue(ShareManager.shareImageByAnyApp(activity, image, "Image"));
        Intent img = chosen("Image");
        assertEquals("image/*", img.getType());
        assertEquals(Uri.fromFile(image), img.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void namedAppsAreTargetedWhenInstalled() throws Exception {
        // Tweetdeck is listed first, yet Twitter wins; Twidroid only when neither is there.
        install("com.tweetdeck", "com.thedeck.android.app.tweetdeck.Compose", "text/plain");
        install("com.twitter.android", "com.twitter.android.PostActivity", "text/plain");
        assertTrue(ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, "tweet", false));
        assertStarted("com.twitter.android.PostActivity", "tweet");

        install("com.whatsapp", "com.whatsapp.ContactPicker", "image/*");
        File image = new File(activity.getCacheDir(), "photo.jpg");
        assertTrue(ShareManager.shareImageByWhatsapp(activity, image, false));
        Intent whatsapp = shadow.getNextStartedActivity();
        assertEquals("com.whatsapp.ContactPicker", whatsapp.getComponent().getClassName());
        assertEquals(Uri.fromFile(image), whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        install("com.android.email", "com.android.mail.compose.ComposeActivity", "html/text");
        assertTrue(ShareManager.shareHtmlTextEmailByGmail(activity, new String[]{"a@b.example"}, "Hi", "<i>x</i>", false));
        assertEquals("com.android.mail.compose.ComposeActivity", shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twidroidAndMarketOrFalseWhenMissing() throws Exception {
        // No app: the market page when asked for, else false and nothing started.
        assertTrue(ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, "t", true));
        assertMarket("market://details?id=com.twitter.android");
        assertTrue(ShareManager.sharePlainTextByWhatsapp(activity, "t", true));
        assertMarket("market://details?id=com.whatsapp");
        assertTrue(ShareManager.sharePlainTextEmailByGmail(activity, null, null, "t", true));
        assertMarket("market://details?id=com.google.android.gm");

        assertFalse(ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, "t", false));
        assertFalse(ShareManager.sharePlainTextByWhatsapp(activity, "t", false));
        assertFalse(ShareManager.shareImageByGmail(activity, new File("x.jpg"), false));
        assertNull(shadow.getNextStartedActivity());

        // An app that takes the text but has no matching class name does not count.
        install("com.example.notes", "com.example.notes.twitter.Share", "text/plain");
        assertFalse(ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, "t", false));
        install("com.twidroid", "com.twidroid.activity.SendTweet", "text/plain");
        assertTrue(ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, "t", false));
        assertStarted("com.twidroid.activity.SendTweet", "t");
    }

    private Intent chosen(String title) {
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        return target;
    }

    private void assertStarted(String className, String text) {
        Intent started = shadow.getNextStartedActivity();
        assertEquals(className, started.getComponent().getClassName());
        assertEquals(text, started.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void assertMarket(String url) {
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    private void install(String packageName, String className, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, className);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
