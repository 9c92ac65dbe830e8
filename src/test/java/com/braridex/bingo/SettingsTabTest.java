/*
 * Tests the settings tab, reached as tab 3, through save(), which fills its fields and presses its
 * button. Each test then checks the toast, the preferences and, by reflection, the server's users
 * map. One test saves a full profile, one runs refused saves in turn on the same tab, and one
 * follows the two page buttons into SettingsWebView.
 */
package com.braridex.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import bingoserver.BingoServer;

import com.braridex.bingo.utils.UrlUtils;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTabTest extends AppTestBase {

	/**
	 * Only username and email vary between callers. The last name holds an ampersand, and the
	 * server's query parser splits on & before decoding, so seeing it stored whole on the server
	 * shows it was sent encoded.
	 */
	static void save(SettingsTab settings, String username, String email) throws Exception {
		((TextView) settings.findViewById(R.id.settings_username)).setText(username);
		((TextView) settings.findViewById(R.id.settings_email)).setText(email);
		((TextView) settings.findViewById(R.id.settings_firstname)).setText("Jo");
		((TextView) settings.findViewById(R.id.settings_lastname)).setText("Smith & Sons");
		// Clears earlier toasts so the caller's wait can't be met by a toast from a previous save.
		ShadowToast.reset();
		settings.findViewById(R.id.settings_button).performClick();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void saveTheProfile() throws Exception {
		String uid = newUser();
		// Stored before tab(3) opens, so the checks below show that the tab fills its fields from
		// these values.
		prefs().edit().putString("username", "old").putString("email", "old@example.com").commit();
		SettingsTab settings = (SettingsTab) tab(3);
		assertEquals("old", ((TextView) settings.findViewById(R.id.settings_username)).getText().toString());
		assertEquals("old@example.com", ((TextView) settings.findViewById(R.id.settings_email)).getText().toString());

		save(settings, "jo" + uid, "jo+bingo@example.com");
		untilToast("Your Changes Have Been Saved");
		// Waits for the last name to reach the preferences, then checks the other three without
		// waiting.
		until(() -> "Smith & Sons".equals(prefs().getString("lastname", null)));
		assertEquals("jo" + uid, prefs().getString("username", null));
		assertEquals("jo+bingo@example.com", prefs().getString("email", null));
		assertEquals("Jo", prefs().getString("firstname", null));
		// The server stores the same values.
		Field users = BingoServer.class.getDeclaredField("users");
		users.setAccessible(true);
		// newUser() returned the uid that the server keys this profile under, so the saved profile
		// can be looked up directly.
		JSONObject stored = ((Map<String, JSONObject>) users.get(server)).get(uid);
		assertEquals("jo+bingo@example.com", stored.getString("e"));
		assertEquals("Smith & Sons", stored.getString("l"));
	}

	@Test
	public void saveStopsOnEachRefusal() throws Exception {
		newUser();
		SettingsTab settings = (SettingsTab) tab(3);
		// Each row holds a username, an email and the expected toast. The space in "jo smith"
		// fails the server's letters-and-digits username pattern.
		String[][] cases = {
				{ "jo", "not-an-email", "Invalid Email Address. Please Try Again." },
				{ "bingoking", "jo@example.com", "That Username Already Exists. Your Changes Have Not Been Saved." },
				{ "jo smith", "jo@example.com", "Username Cannot Contain Spaces or Special Characters. Your Changes Have Not Been Saved." },
				{ "", "jo@example.com", "Please Enter a Username" } };
		for (String[] refusal : cases) {
			save(settings, refusal[0], refusal[1]);
			untilToast(refusal[2]);
			// Waits for the button to be enabled again, so each refusal has finished before the
			// next save starts.
			until(() -> settings.findViewById(R.id.settings_button).isEnabled());
		}

		// A user the server does not know: the update is refused and nothing is stored.
		prefs().edit().putString("user_id", "0").commit();
		save(settings, "jo", "jo@example.com");
		untilToast("Could Not Save. Please Try Again.");
		assertNull(prefs().getString("email", null));
	}

	@Test
	public void termsAndHowToPlayPages() throws Exception {
		SettingsTab settings = (SettingsTab) tab(3);
		int[] buttons = { R.id.settings_button_tos, R.id.settings_button_htp };
		String[] pages = { UrlUtils.getServerUrl() + "terms.html", UrlUtils.getServerUrl() + "howtoplay.html" };
		for (int i = 0; i < 2; i++) {
			settings.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			SettingsWebView page = Robolectric.buildActivity(SettingsWebView.class, intent).setup().get();
			assertEquals(pages[i], shadowOf((android.webkit.WebView) page.findViewById(R.id.settingswebview_wv)).getLastLoadedUrl());
			// Also fetches the page from the server, whose file handler answers 200 only for a
			// file under its data directory.
			assertEquals(200, ((HttpURLConnection) new URL(pages[i]).openConnection()).getResponseCode());
		}
	}
}
