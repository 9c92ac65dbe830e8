package com.braridex.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.TabWidget;
import android.widget.TextView;

import com.braridex.bingo.managers.ImageManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MainActivityTest extends AppTestBase {

	@Test
	public void firstLaunchCreatesAccountAndDownloadsVenueImages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logo = new File(ImageManager.storagePathString + "logo1.png");
		logo.delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] labels = { "Venue", "Games", "Prizes", "Settings" };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof VenueTab);
		assertEquals("1", prefs().getString("affid", null));
		until(() -> prefs().getString("user_id", null) != null);
		until(() -> logo.length() == 256);
		assertEquals("logo1.png", prefs().getString("VENUE-1-TAG-home_logo", null));

		// A second launch keeps the stored user and creates no account.
		String uid = prefs().getString("user_id", null);
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(!(dialog instanceof ProgressDialog) || !"Creating Account".equals(shadowOf((ProgressDialog) dialog).getMessage()));
		}
		assertEquals(uid, prefs().getString("user_id", null));
		assertNotNull(uid);
	}
}
