/*
 * Tests the game screens against BingoServer: the Games tab list and opening a game, the prize and
 * player rows of GamesPrizes, the location and game-state checks on joining, and the GamesBingo
 * board. Joins are driven by giving the LocationManager a simulated network location before
 * tapping the join row, and the screens that get started are read from the application's record of
 * started activities.
 */
package com.braridex.bingo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.bingo.managers.ImageManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GamesTest extends AppTestBase {

	static GamesPrizes gamesPrizes(int aseid) {
		// Opens the screen with the same extras GamesTab passes on a tap.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamesPrizes.class)
				.putExtra("aseid", aseid).putExtra("activitycomingfrom", "GamesTab.java");
		return Robolectric.buildActivity(GamesPrizes.class, intent).setup().get();
	}

	/** Taps "Join This Game" from a device at the given place and waits for the answer. */
	static void join(GamesPrizes screen, double lat, double lon, float accuracy) throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(accuracy);
		// Network fixes come at most every 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// The location is stamped with the clock after the advance, so it counts as current.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing old toasts lets untilToast match only the answer to this join.
		ShadowToast.reset();
		// Row 1 is the Join This Game row.
		tap(screen, 1);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void gamesTabListsTheVenuesGamesAndOpensOne() throws Exception {
		newUser();
		// Venue 1 is the one whose games the tab asks for.
		prefs().edit().putString("venue_id", "1").commit();
		final GamesTab games = (GamesTab) tab(1);
		until(() -> games.getListView().getAdapter().getCount() == 2);
		assertEquals("Monday Hockey", row(games, 1));
		// Drains any activity already recorded, so the next call returns only what the tap starts.
		nextStarted();
		tap(games, 0);
		Intent opened = nextStarted();
		assertEquals(GamesPrizes.class.getName(), opened.getComponent().getClassName());
		// The id string 10 arrives parsed as an int.
		assertEquals(10, opened.getIntExtra("aseid", 0));
		assertEquals("GamesTab.java", opened.getStringExtra("activitycomingfrom"));
		assertEquals("1", ImageManager.sid);
	}

	@Test
	public void gameShowsPrizesWithWinnersAndPlayers() throws Exception {
		newUser();
		final GamesPrizes game = gamesPrizes(10);
		// Waits until both the prize row and the player list have loaded.
		until(() -> row(game, 0).contains("Hat") && game.player_id_array.size() > 0);
		assertEquals("Hat (1 of 3 won)\r\n- Ann\r\n\r\nPitcher (0 of 1 won)\r\n\r", row(game, 0));
		assertEquals("Join This Game", row(game, 1));
		ListView list = game.getListView();
		LinearLayout players = (LinearLayout) list.getAdapter().getView(2, null, list).findViewById(R.id.myLL);
		LinearLayout first = (LinearLayout) players.getChildAt(2);
		assertEquals("Ann", ((TextView) first.getChildAt(1)).getText());

		// Opened with no source-screen extra, the screen keeps its join row.
		final GamesPrizes empty = Robolectric.buildActivity(GamesPrizes.class,
				new Intent(RuntimeEnvironment.getApplication(), GamesPrizes.class).putExtra("aseid", 11)).setup().get();
		until(() -> row(empty, 0).startsWith("No Prizes"));
		assertEquals("Join This Game", row(empty, 1));
		assertEquals("No Players Currently Playing.", row(empty, 2));

		// A prize without its winners is left out whole, so the prize rows stay aligned.
		serverWith("{\"games\":[{\"aseid\":\"10\",\"prizes\":[{\"pid\":\"1\",\"ptxt\":\"Hat\",\"cnt\":\"3\"}],\"players\":[]}]}");
		final GamesPrizes broken = gamesPrizes(10);
		// The latest dialog is the loading spinner this screen just showed; its closing marks the
		// end of the load.
		final Dialog loading = ShadowDialog.getLatestDialog();
		until(() -> !loading.isShowing());
		assertEquals("No Prizes For This Game\r\n", row(broken, 0));
	}

	@Test
	public void joinChecksTheDeviceIsAtTheVenue() throws Exception {
		newUser();
		GamesPrizes game = gamesPrizes(10);
		// About 300 m from the venue, whose threshold is 200 m.
		join(game, 40.7155, -74.0060, 50);
		untilToast("You must be at Corner Bar to play this game");

		// The fix's accuracy is taken off the distance: 300 m less 150 m is within 200 m.
		join(game, 40.7155, -74.0060, 150);
		// The screen finishes itself once it starts the board, so finishing marks a successful
		// join.
		until(game::isFinishing);
		Intent board = nextStarted();
		assertEquals(GamesBingo.class.getName(), board.getComponent().getClassName());
		assertEquals(10, board.getIntExtra("aseid", 0));
	}

	@Test
	public void joinChecksTheGamesState() throws Exception {
		newUser();
		// Threshold 0: anywhere will do.
		join(gamesPrizes(11), 0, 0, 10);
		untilToast("This bingo game has ended");
		join(gamesPrizes(20), 0, 0, 10);
		untilToast("This bingo game is not yet available. Please join at Stadium Grill");

		// A user who has a board in the ended game still gets it.
		new JSONHelper().getJSON(RuntimeEnvironment.getApplication(), "q=getbrd&aseid=11");
		GamesPrizes ended = gamesPrizes(11);
		join(ended, 0, 0, 10);
		until(ended::isFinishing);
	}

	@Test
	public void boardShowsSquaresAndMarkers() throws Exception {
		newUser();
		// GamesBingo picks its markers by sid, so one is set before the screen starts.
		ImageManager.setSID("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamesBingo.class).putExtra("aseid", 10);
		final GamesBingo bingo = Robolectric.buildActivity(GamesBingo.class, intent).setup().get();
		final GridLayout board = (GridLayout) bingo.findViewById(R.id.gamesbingo_board);
		until(() -> board.getChildCount() == 25);
		assertEquals(5, board.getColumnCount());
		String[] texts = { "Kickoff", "Fumble", "Touchdown", "Free", "Halftime" };
		int[] squares = { 0, 1, 6, 12, 24 };
		// 2 means text plus a marker view and 1 means text only; square 12 is the centre and
		// always has two.
		int[] views = { 2, 1, 2, 2, 1 };
		for (int i = 0; i < squares.length; i++) {
			FrameLayout square = (FrameLayout) board.getChildAt(squares[i]);
			assertEquals(texts[i], ((TextView) square.getChildAt(0)).getText());
			assertEquals(views[i], square.getChildCount());
		}

		// Nothing listens on port 1, so the fetch fails and the screen shows the connection toast
		// instead of a board.
		System.setProperty("bingo.server", "http://127.0.0.1:1/");
		Robolectric.buildActivity(GamesBingo.class, intent).setup();
		untilToast("Connection Error. Please Try Again");
	}
}
