/*
 * Receives push events from the GCM client library, which invokes these callbacks. Registration,
 * unregistration and errors are only logged. Each incoming message becomes a system notification
 * built from its title, text and ticker extras, with the default notification sound.
 */
package com.braridex.bingo;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Arrays;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Handed to the base class constructor as the sender ID it registers for.
	 */
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String LOG_TAG = "TEMP";
	
	public GCMIntentService()
	{
		super(GCM_SENDER_ID);		
		Log.i(LOG_TAG, "GCMIntentService constructor called");
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.i(LOG_TAG, "GCMIntentService onError called: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(LOG_TAG, "GCMIntentService onMessage called");
		int iconID;
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Bundle extras = intent.getExtras();
		// Lists every key the message carried, for the log line below; it assumes getExtras
		// returned a bundle.
		String myExtras = Arrays.toString(extras.keySet().toArray());
		String title = extras.getString("title");
		String text = extras.getString("text");
		String ticker = extras.getString("ticker");
		String icon = extras.getString("sid");
		
		// The icon starts as icon1, and the check on the sid extra below leaves it there.
		iconID = R.drawable.icon1;
		
		Log.i(LOG_TAG, "Extras: " + myExtras);
		Log.i(LOG_TAG, "Title: " + title);
		Log.i(LOG_TAG, "Text: " + text);
		Log.i(LOG_TAG, "Ticker: " + ticker);
		Log.i(LOG_TAG, "Icon: " + icon);
				
		if ("0".equals(icon)) {
			iconID = R.drawable.icon1;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(iconID)
				.setContentTitle(title)
				.setContentText(text)
				.setSound(sound)
				.setTicker(ticker);
		
		// The fixed ID 5000 means each new message replaces the previous notification rather than
		// adding another.
		mNotificationManager.notify(5000,mBuilder.build());
		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(LOG_TAG, "GCMIntentService onRegistered called");
		Log.i(LOG_TAG, "Registration id is: " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(LOG_TAG, "GCMIntentService onUnregistered called");
		Log.i(LOG_TAG, "Registration id is: " + registrationId);
	}

}
