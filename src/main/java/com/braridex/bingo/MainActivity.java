/*
 * Builds a four-tab screen (Venue, Games, Prizes, Settings), stores the affid string resource in
 * the "bingoPrefs" preferences, and creates a "sportsbingo" folder under external storage. When no
 * "user_id" is stored, createUser shows a spinner and asks the server on a worker thread. The
 * worker saves each returned "uid" under "user_id", then reads the preference back and, on the UI
 * thread, dismisses the spinner and shows a toast if no id was stored. Each resume calls
 * ImageManager.updateImages.
 */
package com.braridex.bingo;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TabHost;
import android.widget.Toast;

import com.braridex.bingo.managers.ImageManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends TabActivity {
	/**
	 * Set in onCreate; being static, it holds the host of the most recently created instance.
	 */
	static TabHost mTabHost = null;
	/**
	 * Assigned by createUser; stopSpinner dismisses it, so it must not run before createUser has
	 * shown a dialog.
	 */
	private ProgressDialog activitySpinner;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences myPrefs = this.getBaseContext()
				.getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		// Overwritten from resources on every launch; commit writes it synchronously before the
		// tabs are built.
		prefsEditor.putString("affid", getResources().getString(R.string.affid));
		prefsEditor.commit();

		setContentView(R.layout.activity_main);
		mTabHost = getTabHost();
		// Tabs are added in this order, so index 0 passed to setCurrentTab below is Venue.
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_1")
				.setIndicator("Venue",
						getResources().getDrawable(R.drawable.icon_venue))
				.setContent(new Intent(this, VenueTab.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_2")
				.setIndicator("Games",
						getResources().getDrawable(R.drawable.icon_games))
				.setContent(new Intent(this, GamesTab.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_3")
				.setIndicator("Prizes",
						getResources().getDrawable(R.drawable.icon_prizes))
				.setContent(new Intent(this, PrizesTab.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_4")
				.setIndicator("Settings",
						getResources().getDrawable(R.drawable.icon_settings))
				.setContent(new Intent(this, SettingsTab.class)));

		mTabHost.setCurrentTab(0);

		// See if user is already registered
		String user_id = this.getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE).getString("user_id", null);

		if (user_id == null) {
			// Create a new user id
			createUser();
		}

		// mkdirs returns false instead of throwing when the folder exists, and its result is
		// ignored, so repeat launches are harmless.
		File f = new File(Environment.getExternalStorageDirectory(), "sportsbingo");
		f.mkdirs();

	}

	public void onResume() {
		super.onResume();
		// Also runs on first launch, right after onCreate.
		ImageManager.updateImages(this);

	}

	public void stopSpinner() {
		activitySpinner.dismiss();

	}

	/**
	 * Shows a spinner that cannot be cancelled. The worker dismisses it when the request is done,
	 * with a toast when no user_id could be stored.
	 */
	public void createUser() {
		activitySpinner = ProgressDialog.show(MainActivity.this, null,
				"Creating Account", true, false);
		
		Thread thread = new Thread() {
			public void run() {
				
				try {
						JSONHelper JSON = new JSONHelper();
	
		                
		                JSONArray rootArrayEvents = JSON.getJSON(MainActivity.this, "q=createu");
		                
		                boolean JSONFailed = JSON.JSONFailed(rootArrayEvents);
		                
		                if (!JSONFailed) {
		                	
							int lenEventData = rootArrayEvents.length();
							
							// Every element with a "uid" overwrites "user_id", so the last one
							// wins; with "a" then "b", "b" is stored. A missing key throws, ends
							// the loop, and keeps any id already stored.
							for (int i=0; i<lenEventData; i++) {
								JSONObject objEvent = rootArrayEvents.getJSONObject(i);
								
								String newuserid = objEvent.getString("uid");

								if (newuserid != null) {
									SharedPreferences myPrefs = MainActivity.this.getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
									SharedPreferences.Editor prefsEditor = myPrefs.edit();
							
									prefsEditor.putString("user_id",newuserid);
									prefsEditor.commit();
									
								}
							
							}
			                }
	
						
				} catch (Exception ex) {
					
				}

				// Reading back from preferences covers every failure path at once: an exception, a
				// failed response and an empty array all leave user_id null here.
				SharedPreferences myPrefs = MainActivity.this.getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
				final String user_id = myPrefs.getString("user_id", null);

				//Need to modify UI components inside UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						if (activitySpinner.isShowing()) {
						   stopSpinner();
						}
						// No id could be stored: say so; the next launch asks again.
						if (user_id == null) {
							Toast.makeText(getApplicationContext(), "Connection Error. Please Try Again", Toast.LENGTH_LONG).show();
						}
					}
				});

			}
		};

		// If an id already exists, the spinner just shown is dismissed at once and no request is
		// sent.
		String userid = this.getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE).getString("user_id", null);
		
		if (userid == null) {
			thread.start();
		} else {
			stopSpinner();
		}

	}
	
}
