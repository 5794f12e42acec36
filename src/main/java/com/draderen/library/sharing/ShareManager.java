package com.draderen.library.sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;

import java.io.File;
import java.util.List;

/**Sharing objects by different Social Networks or any other app available in the Android Device.
 * */
public class ShareManager {
    public static final String SHAREMANAGER_PREFS = "ShareManager";
    public static final String TWITTER_GOOGLEPLAY_URL = "market://details?id=com.twitter.android";
    public static final String WHATSAPP_GOOGLEPLAY_URL = "market://details?id=com.whatsapp";
    public static final String GMAIL_GOOGLEPLAY_URL = "market://details?id=com.google.android.gm";


    /**Constructs a text/plain intent for any other app to be shared by it.*/
    protected static Intent getPlainTextIntent(String plainText) {
        // ACTION_SEND with type text/plain lets any app that accepts plain text offer itself. The
        // Twitter, WhatsApp and Gmail lookups later narrow this same intent to one activity.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, plainText);
        return sendIntent;
    }

    /**Shares a text/plain by any other app.*/
    public static boolean sharePlainTextByAnyApp(Activity activity, String plainText){
        // Returns false on any exception, including ActivityNotFoundException when no installed
        // app handles the intent. True only means an activity was started, not that anything was
        // sent.
        try {
            Intent intent = getPlainTextIntent(plainText);
            activity.startActivity(intent);
            return true;
        } catch(Exception e){
            return false;
        }
    }
    /**Shares a text/plain by any other app.*/
    public static boolean sharePlainTextByAnyApp(Activity activity, String plainText, CharSequence intentChooserTitle){
        try {
            Intent intent = getPlainTextIntent(plainText);
            // The chooser makes the system list the handlers every time, even when the user has
            // set a default, and shows the given title.
            activity.startActivity(Intent.createChooser(intent, intentChooserTitle));
            return true;
        } catch(Exception e){
            return false;
        }
    }

    /**Constructs a text/plain email intent for any other app to be shared by it.*/
    protected static Intent getPlainTextEmailIntent(String[] emails, String subject, String plainText) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Recipients and subject are optional. A null leaves the extra out instead of storing a
        // null value. EXTRA_EMAIL takes a String array, even for one address.
        if (emails != null)
            sendIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        if (subject != null)
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, plainText);
        return sendIntent;
    }

    /**Shares a text/plain email by any other app.*/
    public static boolean sharePlainTextEmailByAnyApp(Activity activity, String[] emails, String subject, String plainText){
        try {
            Intent intent = getPlainTextEmailIntent(emails, subject, plainText);
            activity.startActivity(intent);
            return true;
        } catch(Exception e){
            return false;
        }
    }

    /**Shares a text/plain email by any other app.*/
    public static boolean sharePlainTextEmailByAnyApp(Activity activity, String[] emails, String subject, String plainText, CharSequence intentChooserTitle){
        try {
            Intent intent = getPlainTextEmailIntent(emails, subject, plainText);
            activity.startActivity(Intent.createChooser(intent, intentChooserTitle));
            return true;
        } catch(Exception e){
            return false;
        }
    }


    /**Constructs a text/html email intent for any other app to be shared by it.*/
    protected static Intent getHtmlTextEmailIntent(String[] emails, String subject, String htmlText) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        if (emails != null)
            sendIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        if (subject != null)
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/html");
        // EXTRA_TEXT holds the styled text produced by Html.fromHtml, so the receiver gets
        // formatting rather than the tag text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlText));
        return sendIntent;
    }

    /**Shares a text/html email by any other app.*/
    public static boolean shareHtmlTextEmailByAnyApp(Activity activity, String[] emails, String subject, String htmlText){
        try {
            Intent intent = getHtmlTextEmailIntent(emails, subject, htmlText);
            activity.startActivity(intent);
            return true;
        } catch(Exception e){
            return false;
        }
    }
    /**Shares a text/html email by any other app.*/
    public static boolean shareHtmlTextEmailByAnyApp(Activity activity, String[] emails, String subject, String htmlText, CharSequence intentChooserTitle){
        try {
            Intent intent = getHtmlTextEmailIntent(emails, subject, htmlText);
            activity.startActivity(Intent.createChooser(intent, intentChooserTitle));
            return true;
        } catch(Exception e){
            return false;
        }
    }


    /**Constructs a image/* intent for any other app to be shared by it.*/
    protected static Intent getImageIntent(File imageFile) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        // The image is passed as a file Uri in EXTRA_STREAM, so the receiving app reads the file
        // from that path itself.
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        return sendIntent;
    }

    /**Shares a image by any other app.*/
    public static boolean shareImageByAnyApp(Activity activity, File imageFile){
        try {
            Intent intent = getImageIntent(imageFile);
            activity.startActivity(intent);
            return true;
        } catch(Exception e){
            return false;
        }
    }

    /**Shares a image by any other app.*/
    public static boolean shareImageByAnyApp(Activity activity, File imageFile, CharSequence intentChooserTitle){
        try {
            Intent intent = getImageIntent(imageFile);
            activity.startActivity(Intent.createChooser(intent, intentChooserTitle));
            return true;
        } catch(Exception e){
            return false;
        }
    }







    /**Targets the Intent at the Twitter App, or else Tweetdeck, or else Twidroid.
     * <br>Note: this method involves a process of searching activities that match these apps.
     * @return The received Intent targeted at the first matching application,
     * or null if none of them is installed.
     * */
    protected static Intent getTwitterTweetdeckTwidroidIntent(Activity activity, Intent intent) {
        //Check if Twitter is installed
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        // Three separate passes give a fixed preference order: Twitter, then Tweetdeck, then
        // Twidroid. This holds whatever order the package manager returns; a single loop would
        // take whichever matching app came first.
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            
            // Matching is by substring of the activity class name, not the package name.
            // setClassName makes the intent explicit, and the intent passed in is changed and
            // returned.
            if (ri.activityInfo.name.contains("com.twitter.android")) {
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                return intent;
            }
        }
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);

            if (ri.activityInfo.name.contains("tweetdeck")) {
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                return intent;
            }
        }
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);

            if (ri.activityInfo.name.contains("twidroid.activity.SendTweet")) {
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                return intent;
            }
        }


        return null;
    }

    /**
     * Starts the targeted intent. If the intent is null or its activity cannot be found and the
     * flag is set, it opens the Twitter store page instead. Returns true also when the store page
     * was opened; false only when the app is not reachable and the store fallback is off.
     */
    protected static boolean startTwitterIntent(Activity activity, Intent twitterIntent, boolean goToMarketIfTwitterNotFound){
        boolean success = true;
        // A null intent means getTwitterTweetdeckTwidroidIntent found no matching activity.
        if (twitterIntent!=null){
            try {
                activity.startActivity(twitterIntent);
            } catch (ActivityNotFoundException g) {
                if (goToMarketIfTwitterNotFound){
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(TWITTER_GOOGLEPLAY_URL)));
                } else {
                    success = false;
                }
            }
        } else {
            if (goToMarketIfTwitterNotFound) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(TWITTER_GOOGLEPLAY_URL)));
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Same lookup rule as the Twitter one with a single candidate. The first resolved activity
     * whose class name contains the WhatsApp package string wins; otherwise null.
     */
    protected static Intent getWhatsappIntent(Activity activity, Intent intent) {
        //Check if Whatsapp is installed
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            
            if (ri.activityInfo.name.contains("com.whatsapp")) {
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                return intent;
            }
        }

        return null;
    }

    /**
     * Same rules as startTwitterIntent, with the WhatsApp store page as the fallback.
     */
    protected static boolean startWhatsappIntent(Activity activity, Intent whatsappIntent, boolean goToMarketIfWhatsappNotFound){
        boolean success = true;
        if (whatsappIntent!=null){
            try {
                activity.startActivity(whatsappIntent);
            } catch (ActivityNotFoundException g) {
                if (goToMarketIfWhatsappNotFound){
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(WHATSAPP_GOOGLEPLAY_URL)));
                } else {
                    success = false;
                }
            }
        } else {
            if (goToMarketIfWhatsappNotFound) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(WHATSAPP_GOOGLEPLAY_URL)));
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Either mail package is accepted in one pass, so whichever the package manager lists first is
     * used. There is no preference between the two.
     */
    protected static Intent getGmailIntent(Activity activity, Intent intent) {
        //Check if Gmail or Email is installed
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);

            // Class-name substring match, as in the Twitter lookup.
            if (ri.activityInfo.name.contains("com.google.android.gm")
                    || ri.activityInfo.name.contains("com.android.mail")) {
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                return intent;
            }
        }

        return null;
    }

    /**
     * Same rules as startTwitterIntent, with the Gmail store page as the fallback.
     */
    protected static boolean startGmailIntent(Activity activity, Intent gmailIntent, boolean goToMarketIfGmailNotFound){
        boolean success = true;
        if (gmailIntent!=null){
            try {
                activity.startActivity(gmailIntent);
            } catch (ActivityNotFoundException g) {
                if (goToMarketIfGmailNotFound){
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(GMAIL_GOOGLEPLAY_URL)));
                } else {
                    success = false;
                }
            }
        } else {
            if (goToMarketIfGmailNotFound) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(GMAIL_GOOGLEPLAY_URL)));
            } else {
                success = false;
            }
        }
        return success;
    }




    /**Shares a text/plain by Twitter, Tweetdeck or Twidroid.
     * @param goToMarketIfTwitterNotFound If true, in case of not having installed the application,
     * the GooglePlay is launched (only if context is an activity) for downloading of the application in the market.
     * @return boolean OK */
    public static boolean sharePlainTextByTwitterOrTweetdeckOrTwidroid(Activity activity, String plainText, boolean goToMarketIfTwitterNotFound){
        // Build the generic intent first. The lookup queries handlers for this exact intent, so
        // its type and extras decide which activities can match.
        Intent twitterIntent = ShareManager.getPlainTextIntent(plainText);
        twitterIntent = ShareManager.getTwitterTweetdeckTwidroidIntent(activity, twitterIntent);
        return ShareManager.startTwitterIntent(activity, twitterIntent, goToMarketIfTwitterNotFound);
    }

    /**Shares a text/plain by Whatsapp.
     * @param goToMarketIfWhatsappNotFound If true, in case of not having installed the application,
     * the GooglePlay is launched (only if context is an activity) for downloading of the application in the market.
     * @return boolean OK */
    public static boolean sharePlainTextByWhatsapp(Activity activity, String plainText, boolean goToMarketIfWhatsappNotFound){
        Intent whatsappIntent = ShareManager.getPlainTextIntent(plainText);
        whatsappIntent = ShareManager.getWhatsappIntent(activity, whatsappIntent);
        return ShareManager.startWhatsappIntent(activity, whatsappIntent, goToMarketIfWhatsappNotFound);
    }

    /**Shares a text/plain email by Gmail or Email app.
     * @param goToMarketIfGmailNotFound If true, in case of not having installed the application,
     * the GooglePlay is launched (only if context is an activity) for downloading of the application in the market.
     * @return boolean OK */
    public static boolean sharePlainTextEmailByGmail(Activity activity, String[] emails, String subject, String plainText, boolean goToMarketIfGmailNotFound){
        Intent gmailIntent = ShareManager.getPlainTextEmailIntent(emails, subject, plainText);
        gmailIntent = ShareManager.getGmailIntent(activity, gmailIntent);
        return ShareManager.startGmailIntent(activity, gmailIntent, goToMarketIfGmailNotFound);
    }

    /**Shares a text/html email by Gmail or Email app.
     * @param goToMarketIfGmailNotFound If true, in case of not having installed the application,
     * the GooglePlay is launched (only if context is an activity) for downloading of the application in the market.
     * @return boolean OK */
    public static boolean shareHtmlTextEmailByGmail(Activity activity, String[] emails, String subject, String htmlText, boolean goToMarketIfGmailNotFound){
        Intent gmailIntent = ShareManager.getHtmlTextEmailIntent(emails, subject, htmlText);
        gmailIntent = ShareManager.getGmailIntent(activity, gmailIntent);
        return ShareManager.startGmailIntent(activity, gmailIntent, goToMarketIfGmailNotFound);
    }

    /**Shares a image by Twitter, Tweetdeck or Twidroid.
     * @param goToMarketIfTwitterNotFound If true, in case of not having installed the application,
     * the GooglePlay is launched (only if context is an activity) for downloading of the application in the market.
     * @return boolean OK */
    public static boolean shareImageByTwitter(Activity activity, File imageFile, boolean goToMarketIfTwitterNotFound){
        Intent twitterIntent = ShareManager.getImageIntent(imageFile);
        twitterIntent = ShareManager.getTwitterTweetdeckTwidroidIntent(activity, twitterIntent);
        return ShareManager.startTwitterIntent(activity, twitterIntent, goToMarketIfTwitterNotFound);
    }

    /**Shares a image by Whatsapp.
     * @param goToMarketIfWhatsappNotFound If true, in case of not having installed the application,
     * the GooglePlay is launched (only if context is an activity) for downloading of the application in the market.
     * @return boolean OK */
    public static boolean shareImageByWhatsapp(Activity activity, File imageFile, boolean goToMarketIfWhatsappNotFound){
        Intent whatsappIntent = ShareManager.getImageIntent(imageFile);
        whatsappIntent = ShareManager.getWhatsappIntent(activity, whatsappIntent);
        return ShareManager.startWhatsappIntent(activity, whatsappIntent, goToMarketIfWhatsappNotFound);
    }

    /**Shares a image by Email or Gmail.
     * @param goToMarketIfGmailNotFound If true, in case of not having installed the application,
     * the GooglePlay is launched (only if context is an activity) for downloading of the application in the market.
     * @return boolean OK */
    public static boolean shareImageByGmail(Activity activity, File imageFile, boolean goToMarketIfGmailNotFound){
        // The mail lookup here runs on the image intent, which carries no recipients or subject.
        Intent gmailIntent = ShareManager.getImageIntent(imageFile);
        gmailIntent = ShareManager.getGmailIntent(activity, gmailIntent);
        return ShareManager.startGmailIntent(activity, gmailIntent, goToMarketIfGmailNotFound);
    }

}
