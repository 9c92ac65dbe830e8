/*
 * Builds MainActivity and reads each tab's title from the tab widget. It then waits for the
 * Location dialog and notes which tab activity is showing and which venues the dialog lists.
 * Finally it waits for a user_id in the preferences and prints the whole block at once.
 */
package com.braridex.bingo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start command, not part of the test run: starts MainActivity as Android starts it,
 * with Robolectric as the host, against the server stand-in with the sample data, and prints what
 * the start screen shows.
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Storage is reported mounted before the activity is built, as VenueTabTest does before
		// waiting for a downloaded logo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		StringBuilder screen = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			screen.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append("]");
		}
		AlertDialog chooser = untilDialog("Location");
		screen.append("\nShowing: ").append(main.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName())
				.append(", with the dialog \"").append(shadowOf(chooser).getTitle()).append("\":");
		for (CharSequence venue : shadowOf(chooser).getItems()) {
			screen.append("\n  ").append(venue);
		}
		// The id may not be stored yet when the dialog shows, so it is polled before it is
		// printed.
		until(() -> prefs().getString("user_id", null) != null);
		screen.append("\nAccount created: user_id ").append(prefs().getString("user_id", null));
		System.out.println(screen);
	}
}
