// Stand-in for the GCM client library class GCMRegistrar: only the members this project calls,
// plus getRegistrationId. GCM is a push service on Google's servers, so this stand-in makes the
// registration id itself ("stub-regid-<uuid>"), keeps it in SharedPreferences
// "com.google.android.gcm", and delivers it as GCM does: a REGISTRATION intent started on the
// app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    public static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Always passes here. */
    public static void checkManifest(Context context) {
    }

    /**
     * Keeps an already stored id (GCM hands the same app the same id), otherwise makes a new one,
     * then delivers it with extra "registration_id".
     */
    public static void register(Context context, String... senderIds) {
        // The sender ids are ignored here, whereas the library sends them to GCM with the
        // registration request.
        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = "stub-regid-" + UUID.randomUUID();
            prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        }
        Intent intent = serviceIntent(context);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /** Clears the stored id and delivers extra "unregistered" with the old id ("" if none). */
    public static void unregister(Context context) {
        String oldId = getRegistrationId(context);
        prefs(context).edit().remove(PROPERTY_REG_ID).commit();
        Intent intent = serviceIntent(context);
        intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, oldId);
        context.startService(intent);
    }

    /** The stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        // There is no app-version check here, whereas the library returns "" when the id was
        // stored under an older app version.
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    /** Nothing to release here. */
    public static void onDestroy(Context context) {
    }

    private static Intent serviceIntent(Context context) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
