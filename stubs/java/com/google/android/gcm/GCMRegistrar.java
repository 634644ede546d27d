/*
 * Stand-in for the push service's client library, which is not rebuilt here. It keeps, in the
 * preferences "gcm" under "onServer", whether the app's server has this device's registration.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putBoolean("onServer", flag).commit();
	}
}
