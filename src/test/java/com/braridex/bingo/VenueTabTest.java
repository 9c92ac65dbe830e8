/*
 * Tests the venue tab (tab 0). Choosing from the Location dialog fills the name, address, colours
 * and logo and stores the venue, and a later launch shows it without asking. The tests also cover
 * empty and bare venue lists from the server and the exit dialog that back raises on every tab.
 */
package com.braridex.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.bingo.managers.ImageManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class VenueTabTest extends AppTestBase {

	/**
	 * Reads the colour at pixel (1, 1), which is enough for the solid backgrounds checked here. A
	 * background that isn't a BitmapDrawable fails with a ClassCastException.
	 */
	static int pixel(android.graphics.drawable.Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1);
	}

	/**
	 * Idles the main looper after the click, so the tab has applied the chosen venue before the
	 * caller asserts.
	 */
	static void choose(int item) throws Exception {
		AlertDialog chooser = untilDialog("Location");
		shadowOf(chooser).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chooseVenueShowsItAndKeepsItForLaterLaunches() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newUser();
		VenueTab venueTab = (VenueTab) tab(0);
		AlertDialog chooser = untilDialog("Location");
		assertEquals(2, shadowOf(chooser).getItems().length);
		assertEquals("Corner Bar", shadowOf(chooser).getItems()[0]);
		// Waits until logo1.png is on disk at 256 bytes before choosing. The logo checked below is
		// 64 pixels wide, while the bundled icon is 48.
		until(() -> new File(ImageManager.storagePathString + "logo1.png").length() == 256);
		choose(0);

		assertEquals("1", prefs().getString("venue_id", null));
		assertEquals("appbg-black", prefs().getString("venue_bg", null));
		TextView name = (TextView) venueTab.findViewById(R.id.venue_name);
		assertEquals("Corner Bar", name.getText().toString());
		assertEquals("12 Main Street", ((TextView) venueTab.findViewById(R.id.venue_address1)).getText().toString());
		assertEquals("Springfield", ((TextView) venueTab.findViewById(R.id.venue_address2)).getText().toString());
		// appbg-black gives white text on black; the second venue below gets black text on grey
		// 0x68.
		assertEquals(Color.WHITE, name.getCurrentTextColor());
		assertEquals(Color.BLACK, pixel(venueTab.findViewById(R.id.VenuesTabLinearLayout).getBackground()));
		assertEquals(64, ((BitmapDrawable) ((ImageView) venueTab.findViewById(R.id.venue_logo)).getDrawable()).getBitmap().getWidth());

		// A later launch shows the stored venue without asking; the button asks again.
		ShadowAlertDialog.reset();
		venueTab = (VenueTab) tab(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		name = (TextView) venueTab.findViewById(R.id.venue_name);
		assertEquals("Corner Bar", name.getText().toString());
		venueTab.findViewById(R.id.venue_changebutton).performClick();
		choose(1);
		assertEquals("2", prefs().getString("venue_id", null));
		assertEquals("Stadium Grill", name.getText().toString());
		assertEquals(Color.BLACK, name.getCurrentTextColor());
		assertEquals(Color.rgb(0x68, 0x68, 0x68), pixel(venueTab.findViewById(R.id.VenuesTabLinearLayout).getBackground()));
		// No home_logo for this venue: the bundled icon.
		assertEquals(48, ((BitmapDrawable) ((ImageView) venueTab.findViewById(R.id.venue_logo)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void venueListAnswers() throws Exception {
		// With no venues the server answers NO instead of a list, so the tab shows a toast and an
		// empty Location dialog.
		serverWith("{\"venues\":[]}");
		tab(0);
		untilToast("Could Not Find Venues. Please Try Again.");
		assertEquals(0, shadowOf(untilDialog("Location")).getItems().length);

		serverWith("{\"venues\":[{\"name\":\"Lone Bar\"}]}");
		ShadowAlertDialog.reset();
		tab(0);
		choose(0);
		assertEquals("Lone Bar", prefs().getString("venue_name", null));
		// The venue carries only a name, so each missing field is stored as a single space.
		assertEquals(" ", prefs().getString("venue_id", null));
		assertEquals(" ", prefs().getString("venue_address1", null));
		assertEquals(" ", prefs().getString("venue_bg", null));
	}

	@Test
	public void backOnEachTabAsksBeforeLeaving() throws Exception {
		// A stored user and venue let MainActivity start without the Location dialog, so the only
		// dialog waited for is the exit one.
		prefs().edit().putString("user_id", "1").putString("venue_id", "1").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 4; i++) {
			main.getTabHost().setCurrentTab(i);
			Activity tab = main.getLocalActivityManager().getCurrentActivity();
			// Negative keeps the tab running. After a reset, so that the wait finds a new dialog,
			// positive finishes it.
			tab.onBackPressed();
			press(untilDialog("Really Exit?"), DialogInterface.BUTTON_NEGATIVE);
			assertFalse(tab.isFinishing());
			ShadowAlertDialog.reset();
			tab.onBackPressed();
			press(untilDialog("Really Exit?"), DialogInterface.BUTTON_POSITIVE);
			assertTrue(tab.isFinishing());
		}
	}
}
