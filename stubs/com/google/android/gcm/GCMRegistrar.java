package com.google.android.gcm;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push service's client library, which no registry serves: register() grants
 * a new id at once and keeps it, so the next launch finds one.
 */
public final class GCMRegistrar {
	private static final String PREFS = "gcm";

	/**
	 * Empty here, unlike the library, which throws when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("regId", senderIds[0] + ":" + UUID.randomUUID()).commit();
	}
}
