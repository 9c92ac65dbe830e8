/*
 * Shows the user's profile (username, email, first and last name) from the "bingoPrefs" shared
 * preferences and lets the user edit and save it. onCreate binds the views and fills them, and
 * onResume reads the same keys again so that saved values appear when the screen returns. Saving
 * checks the email on the device first. A worker thread then sends the username to the server with
 * "q=upunm", and only if no rejecting response comes back does it send all four fields with
 * "q=updateu". On success it writes the fields back to preferences. The worker thread changes
 * widgets only through runOnUiThread, and the save button stays disabled while a request is
 * running.
 */
package com.braridex.bingo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.bingo.managers.ImageManager;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsTab extends Activity {
	
	/**
	 * Replaced by a new dialog on each save, so stopSpinner dismisses whichever dialog was shown
	 * last.
	 */
	private ProgressDialog activitySpinner;
	TextView usernamefield;
	TextView firstnamefield;
	TextView lastnamefield;
	TextView emailfield;
	LinearLayout settingsTabLL;
	String userid;
	
	Button saveB;
	Button tosB;
	Button learnB;
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingstab);
        
        // Get textview fields
        usernamefield = (TextView)findViewById(R.id.settings_username);
        emailfield = (TextView)findViewById(R.id.settings_email);
        firstnamefield = (TextView)findViewById(R.id.settings_firstname);
        lastnamefield = (TextView)findViewById(R.id.settings_lastname);
        settingsTabLL = (LinearLayout)findViewById(R.id.SettingsTabLinearLayout);

        //Retrieve the values
        SharedPreferences SP = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
		// A missing key gives null, which setText shows as an empty field.
		userid = SP.getString("user_id", null);
		String username = SP.getString("username", null);
		String email = SP.getString("email", null);
		String firstname = SP.getString("firstname", null);
		String lastname = SP.getString("lastname", null);
		
	    // Set the textboxes
        usernamefield.setText(username);
        emailfield.setText(email);
        firstnamefield.setText(firstname);
        lastnamefield.setText(lastname);
		
		// Must run after settingsTabLL is bound above, because it sets that layout's background.
		setMyBackgroundImage();
		
        // Get buttons
        saveB = (Button)findViewById(R.id.settings_button);
        tosB = (Button)findViewById(R.id.settings_button_tos);
        learnB = (Button)findViewById(R.id.settings_button_htp);
        
        // Needs the three buttons found just above; calling it earlier would hit unbound fields.
        setTextColor();
        
		// Create the spinner once and hide it right away
        activitySpinner = ProgressDialog.show(SettingsTab.this, null,
				"Saving Changes", true, false);
		// Showing and dismissing here leaves activitySpinner non-null before any save, so
		// stopSpinner has a dialog to dismiss.
		activitySpinner.dismiss();
    }
	
	/**
	 * Gives the three buttons and four fields the colour ImageManager returns for this context;
	 * all seven views must already be bound by onCreate.
	 */
	public void setTextColor() {
		saveB.setTextColor(ImageManager.getTextColorToUse(this));
		tosB.setTextColor(ImageManager.getTextColorToUse(this));
		learnB.setTextColor(ImageManager.getTextColorToUse(this));
		usernamefield.setTextColor(ImageManager.getTextColorToUse(this));
		emailfield.setTextColor(ImageManager.getTextColorToUse(this));
		firstnamefield.setTextColor(ImageManager.getTextColorToUse(this));
		lastnamefield.setTextColor(ImageManager.getTextColorToUse(this));
	}
	
	@Override
	public void onBackPressed() {
		
	    // Back opens a Yes/No dialog: No has a null listener and only closes the dialog, and Yes
	    // performs the normal back action.
	    new AlertDialog.Builder(this)
	        .setTitle("Really Exit?")
	        .setMessage("Are you sure you want to exit?")
	        .setNegativeButton(android.R.string.no, null)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	
	        public void onClick(DialogInterface arg0, int arg1) {
	            // The qualified super reaches Activity's back handling from inside the anonymous
	            // listener.
	            SettingsTab.super.onBackPressed();
	        }
	    }).create().show();
		
	}
    
    /** Called when the activity is resumed. */
    @Override
    public void onResume() {
        super.onResume();
        
        //Retrieve the values
        SharedPreferences SP = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
		// The keys are read again because the save below, or another screen, may have changed them
		// while this screen was paused; the background is reapplied because VenueTab can store a
		// new "venue_bg".
		userid = SP.getString("user_id", null);
		String username = SP.getString("username", null);
		String email = SP.getString("email", null);
		String firstname = SP.getString("firstname", null);
		String lastname = SP.getString("lastname", null);
		
		setMyBackgroundImage();

        // Set the textboxes
        usernamefield.setText(username);
        emailfield.setText(email);
        firstnamefield.setText(firstname);
        lastnamefield.setText(lastname);
        
        setTextColor();
	}
	
	public void setMyBackgroundImage() {
		SharedPreferences SP = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
		// Stored by VenueTab when a venue is chosen; null until then, and passed to ImageManager
		// unchanged.
		String background = SP.getString("venue_bg", null);
			
		settingsTabLL.setBackgroundDrawable(ImageManager.getBackgroundImage(this, background));
	}
    
    public void tosButtonClicked (View v) {
    	Intent myIntent = new Intent(this, SettingsWebView.class);
    	// The "urlid" extra chooses the page SettingsWebView shows: 1 here, 2 in htpButtonClicked.
    	myIntent.putExtra("urlid", 1);
    	startActivityForResult(myIntent, 0);
    }
    
    public void htpButtonClicked (View v) {
    	Intent myIntent = new Intent(this, SettingsWebView.class);
    	myIntent.putExtra("urlid", 2);
    	startActivityForResult(myIntent, 0);
    }
    
    public void saveChangesButtonClicked (View v) {
		Pattern emailPattern = Pattern
				.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
		String tvemail = emailfield.getText().toString();
		Matcher matcher = emailPattern.matcher(tvemail);
		if (!matcher.matches()) {
			Toast.makeText(getApplicationContext(),
					"Invalid Email Address. Please Try Again.", Toast.LENGTH_LONG)
					.show();
		} else {
			
			// Same view as saveB; declared final so the worker thread and its Runnables can use
			// it.
			final Button saveButton = (Button) findViewById(R.id.settings_button);
			// Disabled so that a second tap cannot start another request while this one runs.
			saveButton.setEnabled(false);
			saveButton.setText("Processing");
			
			activitySpinner = ProgressDialog.show(SettingsTab.this, null,
					"Saving Changes", true, false);
			
			Thread thread = new Thread() {
	    	    public void run()
	    	    {
	                try {
	        	    	// Now check if username is valid format
	        			String tvusername = usernamefield.getText().toString();
	        			JSONHelper JSON = new JSONHelper();
	        			// URLEncoder keeps the query intact; for example, "bob smith" is sent as
	        			// "bob+smith".
	        			JSONArray rootArrayEvents = JSON.getJSON(SettingsTab.this, "q=upunm&unm=" + URLEncoder.encode(tvusername, "UTF-8"));
	        			// When JSONFailed is true, no rejection is seen and the code goes on to
	        			// the update request.
	        			if(!JSON.JSONFailed(rootArrayEvents)){
        			    	int lenEventData = rootArrayEvents.length();
        			    	for (int i=0;i<lenEventData;i++) {
                				JSONObject objEvent = rootArrayEvents.getJSONObject(i);
                				String response = objEvent.getString("response");
                				// Each of the three rejecting responses shows its own message,
                				// restores the button and returns; any other response lets the
                				// loop continue.
                				if(response.equals("NO") || response.equals("EXISTS")) {
            		                SettingsTab.this.runOnUiThread(new Runnable() {
            		                    public void run() {
            		                  	  Toast.makeText(getApplicationContext(), "That Username Already Exists. Your Changes Have Not Been Saved.", Toast.LENGTH_LONG).show();
            		                  	saveButton.setText("Save Changes");
            		                  	saveButton.setEnabled(true);
            		                    }
            		                });
            		                // The return skips the stopSpinner post at the end of run, so
            		                // the dialog is dismissed here; the finally block still runs.
            		                activitySpinner.dismiss();
            		                return;
                				}else if(response.equals("INVALID")) {
            		                SettingsTab.this.runOnUiThread(new Runnable() {
            		                    public void run() {
            		                  	  Toast.makeText(getApplicationContext(), "Username Cannot Contain Spaces or Special Characters. Your Changes Have Not Been Saved.", Toast.LENGTH_LONG).show();
            		                  	saveButton.setText("Save Changes");
            		                  	saveButton.setEnabled(true);
            		                    }
            		                });
            		                activitySpinner.dismiss();
            		                return;
                				}else if(response.equals("EMPTY")) {
            		                SettingsTab.this.runOnUiThread(new Runnable() {
            		                    public void run() {
            		                  	  Toast.makeText(getApplicationContext(), "Please Enter a Username", Toast.LENGTH_LONG).show();
            		                  	saveButton.setText("Save Changes");
            		                  	saveButton.setEnabled(true);
            		                    }
            		                });
            		                activitySpinner.dismiss();
            		                return;
        			    		}
        			    	    									
        			    	}
        			    											
        			    }
	        			
	        			// We made it this far so valid
						// Now save the changes

						String path = "q=updateu&unm="
								+ URLEncoder.encode(usernamefield.getText().toString(), "UTF-8") + "&e="
								+ URLEncoder.encode(emailfield.getText().toString(), "UTF-8") + "&f="
								+ URLEncoder.encode(firstnamefield.getText().toString(), "UTF-8") + "&l="
								+ URLEncoder.encode(lastnamefield.getText().toString(), "UTF-8");
						JSONArray rootArrayEvents2 = JSON.getJSON(SettingsTab.this, path);

						if (!JSON.JSONFailed(rootArrayEvents2)) {
							int lenEventData = rootArrayEvents2.length();
							for (int i = 0; i < lenEventData; i++) {
								JSONObject objEvent2 = rootArrayEvents2
										.getJSONObject(i);
								String response = objEvent2.getString("response");
								// Only "NO" counts as a failure; any other response value shows
								// the saved message and stores the fields.
								if (response.equals("NO")) {
					                SettingsTab.this.runOnUiThread(new Runnable() {
					                    public void run() {
					                  	  Toast.makeText(getApplicationContext(), "Could Not Save. Please Try Again.", Toast.LENGTH_LONG).show();
					                    }
					                });
								} else {
					                SettingsTab.this.runOnUiThread(new Runnable() {
					                    public void run() {
					                  	  Toast.makeText(getApplicationContext(), "Your Changes Have Been Saved", Toast.LENGTH_LONG).show();
					                    }
					                });
									
									
									//Retrieve the values
					        		String email = emailfield.getText().toString();
					        		String firstname = firstnamefield.getText().toString();
					        		String lastname = lastnamefield.getText().toString();
					        		
									SharedPreferences.Editor prefsEditor = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE).edit();
									if (tvusername != null)
										prefsEditor.putString("username",tvusername);
									if (email != null)
										prefsEditor.putString("email",email);
									if (firstname != null)
										prefsEditor.putString("firstname",firstname);
									if (lastname != null)
										prefsEditor.putString("lastname",lastname);
									
									// commit writes synchronously, so the next onResume here reads
									// the new values.
									prefsEditor.commit();
					            }
							}
	        			} else {
			                // The update call itself failed, so nothing is written to preferences.
			                SettingsTab.this.runOnUiThread(new Runnable() {
			                    public void run() {
			                  	  Toast.makeText(getApplicationContext(), "Could Not Save. Please Try Again", Toast.LENGTH_LONG).show();
			                    }
			                });
	        			}

	        		} catch (Exception e) {
		                // Any exception (an encoding error, bad JSON, or an entry without
		                // "response") ends with this generic message.
		                SettingsTab.this.runOnUiThread(new Runnable() {
		                    public void run() {
		                  	  Toast.makeText(getApplicationContext(), "Could Not Save. Please Try Again", Toast.LENGTH_LONG).show();
		                    }
		                });
	        			
	        		} finally {
	                    // Runs on every path, including the early returns, so the button is always
	                    // restored.
	                    SettingsTab.this.runOnUiThread(new Runnable() {
	                        public void run() {
	                      	saveButton.setText("Save Changes");
		                  	saveButton.setEnabled(true);
	                        }
	                    });
	        		}
	               
	                // Now on the UI thread, turn off spinner/progress dialog
                    SettingsTab.this.runOnUiThread(new Runnable() {
                        // Reached only when run did not return early; the dismissal is posted to
                        // the UI thread.
                        public void run() {
                      	  stopSpinner();
                        }
                    });
	    	    }
    	    };
    	    thread.start();
		}
	}
    
    /**
     * Dismisses the dialog currently held in activitySpinner.
     */
    public void stopSpinner() {
    	activitySpinner.dismiss();
    }
	
}
