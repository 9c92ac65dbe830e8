/*
 * Shows the user's board for one game. onCreate reads the game id from the intent, sets the
 * background and calls loadBoard, which fetches the squares off the main thread. The result comes
 * back through runOnUiThread to showBoard, which builds one cell per square and adds the cells to
 * the grid in array order, so a square's index in the server's array is its place on the board.
 */
package com.braridex.bingo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.bingo.managers.ImageManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's bingo board for one game: 25 squares in a 5-column grid, the marked ones covered by
 * the game's marker and the centre by the free marker.
 */
public class GamesBingo extends Activity {

	/**
	 * Set from the intent's aseid extra in onCreate, or 9999 when that extra is missing; the
	 * worker thread reads it when it builds the query.
	 */
	Integer aseid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamesbingo);

		aseid = getIntent().getIntExtra("aseid", 9999);
		LinearLayout masterLayout = (LinearLayout) findViewById(R.id.gamesbingo_masterlayout);
		masterLayout.setBackgroundDrawable(ImageManager.getBingoBackgroundImage(this, "bingo_bg"));

		loadBoard();
	}

	/**
	 * Loads the board on a worker thread and fills the grid on the main thread.
	 */
	public void loadBoard() {
		Thread thread = new Thread() {
			public void run() {
				JSONHelper JSON = new JSONHelper();
				final JSONArray squares = JSON.getJSON(GamesBingo.this, "q=getbrd&aseid=" + aseid);
				// The failure test runs on the worker, so the main thread only has to choose
				// between the toast and the board.
				final boolean failed = JSON.JSONFailed(squares);
				GamesBingo.this.runOnUiThread(new Runnable() {
					public void run() {
						if (failed) {
							Toast.makeText(getApplicationContext(), "Connection Error. Please Try Again", Toast.LENGTH_LONG).show();
						} else {
							showBoard(squares);
						}
					}
				});
			}
		};
		thread.start();
	}

	public void showBoard(JSONArray squares) {
		GridLayout board = (GridLayout) findViewById(R.id.gamesbingo_board);
		// Each cell is a fifth of the screen width so five fit across; on a 1080-pixel-wide screen
		// a cell is 216 by 216.
		int size = getResources().getDisplayMetrics().widthPixels / 5;
		for (int i = 0; i < squares.length(); i++) {
			JSONObject square = squares.optJSONObject(i);
			FrameLayout cell = new FrameLayout(this);
			TextView text = new TextView(this);
			text.setText(square.optString("txt"));
			text.setGravity(Gravity.CENTER);
			// The text goes in first and any marker after it, so the FrameLayout draws the marker
			// over the text and the text stays child 0.
			cell.addView(text);

			Bitmap marker = null;
			// Index 12 is row 2, column 2 of a five-wide grid (2 * 5 + 2), the centre, which gets
			// the free marker whatever its mrk value is.
			if (i == 12) {
				marker = ImageManager.getCustomImage(this, ImageManager.FREE_MARKER, "free_marker");
			} else if (square.optString("mrk").equals("1")) {
				marker = ImageManager.getCustomImage(this, ImageManager.BINGO_MARKER, "bingo_marker");
			}
			// An unmarked square, or a marker image that comes back null, leaves the cell with its
			// text alone.
			if (marker != null) {
				ImageView markerView = new ImageView(this);
				markerView.setImageBitmap(marker);
				cell.addView(markerView);
			}
			board.addView(cell, new GridLayout.LayoutParams(new ViewGroup.LayoutParams(size, size)));
		}
	}
}
