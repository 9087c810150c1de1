/*
 * Stand-in for Google's GCM client library (a push service; nothing is sent anywhere). register
 * makes a registration id, keeps it for getRegistrationId, and a moment later, as the
 * registration broadcast would arrive, hands it to the app's GCMIntentService on the main thread.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	/** How long the stand-in takes to answer a registration, as the push service would. */
	private static final long REGISTRATION_DELAY_MS = 1000;

	private GCMRegistrar() {
	}

	/** Every device here can take push messages. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in delivers in process, so no manifest entry is needed. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(final Context context, String... senderIds) {
		final String registrationId = "stub-" + UUID.randomUUID();
		prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					GCMBaseIntentService service = (GCMBaseIntentService) Class.forName(
							context.getPackageName() + ".GCMIntentService").newInstance();
					service.onRegistered(context.getApplicationContext(), registrationId);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("No GCMIntentService in the app", e);
				}
			}
		}, REGISTRATION_DELAY_MS);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
