/*
 * Receives GCM callbacks for push messaging and hands each one, with its context and data, to the
 * MMM library. Each handler logs its event name first and does nothing else.
 */
package com.lanrevo.nestletv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.draderen.library.mmm.MMM;

public class GCMIntentService extends GCMBaseIntentService
{
    @Override
    protected String[] getSenderIds(Context context)
    {

        Log.e("GCMIntentService", "getSenderIds");
        // The sender IDs GCM registers with come entirely from MMM's configuration.
        return MMM.getInstance().getSenderIds(context);
    }

    @Override
    protected void onError(Context context, String errorId)
    {

        Log.e("GCMIntentService", "onError");
        MMM.getInstance().onError(context,errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        Log.e("GCMIntentService", "onMessage");
        MMM.getInstance().onMessage(context,intent);
    }

    @Override
    protected void onRegistered(Context context, String regId)
    {
        Log.e("GCMIntentService", "onRegistered");
        MMM.getInstance().onRegistered(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId)
    {
        Log.e("GCMIntentService", "onUnregistered");
        MMM.getInstance().onUnregistered(context, regId);
    }

}
