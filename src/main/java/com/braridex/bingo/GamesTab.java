/*
 * Lists the games at the venue stored in preferences and opens the one tapped. Each resume
 * restyles the screen from the stored venue background and text colour, then updateGamesData
 * empties the three lists, fetches the games on a worker thread and refills the lists on the main
 * thread. The adapter reads those lists by position, and a tap uses the same position to pick the
 * game's id and sid, so the lists must always be filled together and in the same order.
 */
package com.braridex.bingo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.bingo.managers.ImageManager;
import com.braridex.bingo.utils.PrefUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game list for the chosen venue. The three parallel lists are indexed by row position.
 */
public class GamesTab extends ListActivity
{
    /**
     * Kept as the strings the server sends; the id becomes an int only when a game is opened.
     */
    ArrayList<String> game_id_array = new ArrayList<String>();
    ArrayList<String> game_name_array = new ArrayList<String>();
    ArrayList<String> game_sid_array = new ArrayList<String>();
    private IconicAdapter mArrayAdapter;
    private ProgressDialog activitySpinner;
    private LinearLayout gamesTabLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamestab);

        gamesTabLinearLayout = (LinearLayout) findViewById(R.id.gamestab_linearlayout);
        mArrayAdapter = new IconicAdapter();
        setListAdapter(mArrayAdapter);
    }

    /**
     * Games are reloaded on every resume, so a venue chosen in the Venue tab shows its games.
     */
    public void onResume() {
        super.onResume();

        SharedPreferences myPrefs = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
        gamesTabLinearLayout.setBackgroundDrawable(ImageManager.getBackgroundImage(this, myPrefs.getString("venue_bg", null)));
        // The divider uses the same colour as the row labels, so lines and text match.
        getListView().setDivider(new ColorDrawable(ImageManager.getTextColorToUse(this)));
        getListView().setDividerHeight(1);

        updateGamesData();
    }

    @Override
    public void onBackPressed() {
        // Only the yes button goes on to the normal back handling; no has a null listener, so the
        // dialog just closes and the tab stays.
        new AlertDialog.Builder(this).setTitle("Really Exit?")
        .setMessage("Are you sure you want to exit?")
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				GamesTab.super.onBackPressed();
			}
		}).create().show();
    }

    /**
     * Fills the lists on a worker thread, then redraws the rows on the main thread.
     */
    public void updateGamesData() {
        // The spinner is indeterminate and can't be cancelled, so it stays up until the worker's
        // main-thread task dismisses it, which happens whether or not the fetch worked.
        activitySpinner = ProgressDialog.show(this, null, "Updating Games", true, false);

        // Emptying the lists and notifying before the fetch keeps stale rows from being shown or
        // tapped while the new ones load.
        game_id_array.clear();
        game_name_array.clear();
        game_sid_array.clear();
        mArrayAdapter.notifyDataSetChanged();

        Thread thread = new Thread() {
            public void run()
            {
            	final ArrayList<String[]> games = new ArrayList<String[]>();
            	// A missing field or other JSON error ends the loop early; games read before it
            	// are kept and still shown.
            	try {
            		JSONHelper JSON = new JSONHelper();
                    JSONArray rootArrayEvents = JSON.getJSON(GamesTab.this, "q=getases&vid=" + PrefUtils.getVenueId(GamesTab.this));
                    // On a failed request the condition is false at once, so nothing is added and
                    // the screen ends with no rows; an empty array from the server gives the same
                    // result.
                    for (int i=0; !JSON.JSONFailed(rootArrayEvents) && i<rootArrayEvents.length(); i++) {
                    	JSONObject objEvent = rootArrayEvents.getJSONObject(i);
                    	games.add(new String[] { objEvent.getString("aseid"), objEvent.getString("name"), objEvent.getString("sid") });
                    }
                } catch (Exception e) {
                }

            	// The lists change only on the main thread, where the adapter reads them.
            	runOnUiThread(new Runnable() {
				    public void run() {
				    	activitySpinner.dismiss();
				    	for (String[] game : games) {
				    		game_id_array.add(game[0]);
				    		game_name_array.add(game[1]);
				    		game_sid_array.add(game[2]);
				    	}
				    	mArrayAdapter.notifyDataSetChanged();
			    	}
			    });
            }
        };
        thread.start();
    }

    /**
     * Opens the game's prizes and players; the sid picks the game's markers and background.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        ImageManager.setSID(game_sid_array.get(position));
        Intent myIntent = new Intent(this, GamesPrizes.class);
        // Integer.parseInt needs the id to be a decimal string; GamesPrizes receives it as an int
        // extra, with the name of this screen alongside.
        myIntent.putExtra("aseid", Integer.parseInt(game_id_array.get(position)));
        myIntent.putExtra("activitycomingfrom", "GamesTab.java");
        startActivity(myIntent);
    }

    /**
     * Holds no items itself. getCount and getView read the parallel lists directly.
     */
    class IconicAdapter extends ArrayAdapter<String>
    {
        IconicAdapter()
        {
            super(GamesTab.this, R.layout.listview_row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call rather than reusing convertView, and each gets
            // the current text colour.
            View row = inflater.inflate(R.layout.listview_row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label1);
            label.setText(game_name_array.get(position));
            label.setTextColor(ImageManager.getTextColorToUse(GamesTab.this));
            return(row);
        }

        public int getCount () {
    		// The id list gives the count; the name and sid lists have the same length because
    		// they are always filled together.
    		return game_id_array.size();
        }
    }
}
