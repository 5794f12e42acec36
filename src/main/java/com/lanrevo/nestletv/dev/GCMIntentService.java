/*
 * Receives Google Cloud Messaging callbacks and hands each one, with its context and payload,
 * straight to the MMM singleton after logging the callback name at error level. The sender ids the
 * base service asks for also come from that singleton.
 */
package com.lanrevo.nestletv.dev;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.draderen.library.mmm.MMM;

/**
 * 
 * Class which listen to Google Services events.
 */

public class GCMIntentService extends GCMBaseIntentService {
	
	@Override
	protected String[] getSenderIds(Context context) {
		Log.e("GCMIntentService", "getSenderIds");
		return MMM.getInstance().getSenderIds(context);
	}

	@Override
	protected void onError(Context context, String error){
		Log.e("GCMIntentService", "onError");
		MMM.getInstance().onError(context, error);
	}

	@Override
	protected void onMessage(Context context, Intent data){
		Log.e("GCMIntentService", "onMessage");
		// The message intent is passed on as received; none of its extras are read here.
		MMM.getInstance().onMessage(context, data);
	}

	@Override
	protected void onRegistered(Context context, String registrationId){
		Log.e("GCMIntentService", "onRegistered");
		MMM.getInstance().onRegistered(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId){
		Log.e("GCMIntentService", "onUnregistered");
		MMM.getInstance().onUnregistered(context, registrationId);
	}
}
