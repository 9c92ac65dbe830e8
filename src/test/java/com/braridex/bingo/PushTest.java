/*
 * Tests that a push message becomes a notification. push sends the broadcast that a C2DM message
 * arrives as, checks that the receiver hands it to GCMIntentService, runs that service's handler
 * directly and returns every notification posted so far.
 */
package com.braridex.bingo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	static List<Notification> push(String title, String sid) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("title", title).putExtra("text", "Game on at 8").putExtra("ticker", "New game").putExtra("sid", sid));
		// Idling lets the broadcast reach the receiver, which starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service's handler runs here on the test thread, so the notification exists when the
		// call returns.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushMessageBecomesTheNotification() throws Exception {
		// A message without the icon field is still shown.
		assertEquals(1, push("Kickoff soon", null).size());
		List<Notification> shown = push("Final whistle", "0");
		// Still one after a second push, so the new notification replaced the first under the same
		// id, the 5000 checked below.
		assertEquals(1, shown.size());
		Notification notification = shown.get(0);
		assertEquals("Final whistle", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Game on at 8", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("New game", notification.tickerText);
		assertEquals(R.drawable.icon1, notification.getSmallIcon().getResId());
		// The sound is the device's default notification sound.
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
		assertEquals(5000, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0].getId());
	}
}
