/*
 * Stand-in for the GCM client library's broadcast receiver, which no registry serves: it hands each
 * received GCM intent to the intent service that the subclass names.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		// No wake lock is taken here, unlike the GCM library.
		context.startService(service);
	}

	protected abstract String getGCMIntentServiceClassName(Context context);
}
