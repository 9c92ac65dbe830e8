/*
 * Shared set-up and helpers for the app's Robolectric tests. Before each test the server property
 * points at a BingoServer over the sample data. Tests then start screens, drive them with tap,
 * press and row, and wait with until, which turns the main looper so that work posted from the
 * app's worker threads gets to run.
 */
package com.braridex.bingo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import bingoserver.BingoServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app against the server stand-in with the sample data, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Created on the first test and then reused; port 0 lets it take any free port, read back with
	 * getPort.
	 */
	static BingoServer server;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = new BingoServer(0, new File("stubs/server/sample/data.json"));
		}
		// Set before every test, which undoes any address a previous test left behind, such as
		// serverWith's or an unreachable one.
		System.setProperty("bingo.server", "http://127.0.0.1:" + server.getPort() + "/");
	}

	/** Points the app at a second stand-in that serves the given data. */
	static void serverWith(String data) throws Exception {
		// Each call starts another server over a temporary file and changes only the property, so
		// the next pointAtServer brings back the sample server.
		File file = File.createTempFile("data", ".json");
		Files.write(file.toPath(), data.getBytes("UTF-8"));
		System.setProperty("bingo.server", "http://127.0.0.1:" + new BingoServer(0, file).getPort() + "/");
	}

	/** Starts the app and shows one of its tabs. */
	static Activity tab(int index) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(index);
		// setup takes the activity through create, start and resume; the activity returned is the
		// one the tab host started for that tab.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a list row as the user does. */
	static void tap(ListActivity activity, int position) {
		ListView list = activity.getListView();
		// The row view comes from the adapter, and the position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of a list row's label1. */
	static String row(ListActivity activity, int position) {
		ListView list = activity.getListView();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.label1)).getText().toString();
	}

	/** Presses a dialog button and lets the main thread act on it. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the click posted to the main thread, such as the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
	}

	/** Stores a new user from the server as the app's user_id. */
	static String newUser() throws Exception {
		// Clearing user_id first makes JSONHelper send an empty uid with q=createu; the uid in the
		// answer's first object is then stored, so later requests in the test run as this user.
		prefs().edit().putString("user_id", null).commit();
		String uid = new JSONHelper().getJSON(RuntimeEnvironment.getApplication(), "q=createu").getJSONObject(0).getString("uid");
		prefs().edit().putString("user_id", uid).commit();
		return uid;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void until(Callable<Boolean> condition) throws Exception {
		// 1000 passes with a 10 ms sleep give about ten seconds; the looper is idled before each
		// check so results posted from worker threads are visible.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static void untilToast(final String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog untilDialog(final String title) throws Exception {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
