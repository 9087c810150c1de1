package com.sydator.smartagent;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;
import com.sydator.smartagent.utils.Constants;

/**
 * Told of the device's push registration id; hands it on to LoginActivity, whose handler sends
 * it to the push registration page.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Constants.registrationId = registrationId;
		LoginActivity.mHandler.sendEmptyMessage(1);
	}
}
