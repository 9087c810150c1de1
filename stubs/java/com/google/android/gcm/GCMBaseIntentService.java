/*
 * Stand-in for Google's GCM client library's GCMBaseIntentService (a push service): the app's
 * GCMIntentService extends it and is told of its registration id.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		if (registrationId != null) {
			onRegistered(getApplicationContext(), registrationId);
		}
	}
}
