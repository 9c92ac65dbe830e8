/*
 * Shows the venue stored in "bingoPrefs" and lets the user pick another one from a list fetched
 * from the server with "q=venues". When no "venue_id" is stored, onCreate starts that fetch
 * straight away; otherwise it shows the stored name, addresses, logo and background.
 * changeVenueButtonClicked fills five parallel lists on a worker thread, then opens venueSelector
 * on the UI thread. Choosing a name writes the five values at that index to preferences and
 * redraws the screen. SettingsTab later reads the background this screen stores.
 */
package com.braridex.bingo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.bingo.managers.ImageManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that displays the venue list and allows the user to choose one.
 */
public class VenueTab extends Activity {
	
	private ProgressDialog activitySpinner;

	Context mContext;
	
	/**
	 * Parallel lists: index i in each describes the same venue. They are filled by the worker
	 * thread and read by the chooser's listener.
	 */
	ArrayList<String> venue_id_array = new ArrayList<String>();
	ArrayList<String> venue_name_array = new ArrayList<String>();
	ArrayList<String> venue_address1_array = new ArrayList<String>();
	ArrayList<String> venue_address2_array = new ArrayList<String>();
	ArrayList<String> venue_bg_array = new ArrayList<String>();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venuestab);
        mContext = this;
        
        //Retrieve the values
        SharedPreferences SP = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
		
		String venueID = SP.getString("venue_id", null);
		String venueName = SP.getString("venue_name", null);
		String venueAddress1 = SP.getString("venue_address1", null);
		String venueAddress2 = SP.getString("venue_address2", null);
		String venueBG = SP.getString("venue_bg", null);
        
        // With no stored venue, the chooser opens at once; v is passed as null because the handler
        // does not read it.
        if (venueID == null) {
        	changeVenueButtonClicked(null);
        } else {
        	// A venue is already stored, so show it
            Button venueB = (Button)findViewById(R.id.venue_changebutton);
            TextView nameTV = (TextView)findViewById(R.id.venue_name);
            TextView add1TV = (TextView)findViewById(R.id.venue_address1);
            TextView add2TV = (TextView)findViewById(R.id.venue_address2);
            ImageView imgVenue = (ImageView)findViewById(R.id.venue_logo);
            LinearLayout venueBGLL = (LinearLayout)findViewById(R.id.VenuesTabLinearLayout);
            
            nameTV.setText(venueName);
            add1TV.setText(venueAddress1);
            add2TV.setText(venueAddress2);            
            Bitmap img = ImageManager.getCustomImage(this, ImageManager.HOME_LOGO, "home_logo");
            imgVenue.setImageBitmap(img);
            // With no stored background, the grey default is recorded through ImageManager and
            // applied from the drawable resource.
            if(venueBG==null) {
        		ImageManager.setBackgroundImageInShared(this, "appbg-grey");
        		venueBGLL.setBackgroundDrawable(getResources().getDrawable(R.drawable.appbg_grey));
            } else {
        		ImageManager.setBackgroundImageInShared(this, venueBG);
        		venueBGLL.setBackgroundDrawable(ImageManager.getBackgroundImage(this, venueBG));
            }
            
            nameTV.setTextColor(ImageManager.getTextColorToUse(this));
            add1TV.setTextColor(ImageManager.getTextColorToUse(this));
            add2TV.setTextColor(ImageManager.getTextColorToUse(this));
            venueB.setTextColor(ImageManager.getTextColorToUse(this));
            
        }
    }
    
    /** Called when the activity is resumed. */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the logo each time the screen returns.
        updateImages();
    }
    
    public void stopSpinner() {
    	activitySpinner.dismiss();
    }
    
    public void changeVenueButtonClicked (View v){
		// Not cancelable (last argument false), so the user waits until run dismisses it.
		activitySpinner = ProgressDialog.show(VenueTab.this, null,
				"Processing", true, false);
		
		Thread thread = new Thread() {
			public void run() {
				// Cleared at the start of each fetch so that repeated taps do not append duplicate
				// venues.
				venue_id_array.clear();
				venue_name_array.clear();
				venue_address1_array.clear();
				venue_address2_array.clear();
				venue_bg_array.clear();
				try {
					// Connect and retrieve data
					JSONHelper JSON = new JSONHelper();
					JSONArray rootArrayEvents = JSON.getJSON(VenueTab.this,
							"q=venues");
					if (!JSON.JSONFailed(rootArrayEvents)) {
						int lenEventData = rootArrayEvents.length();
						for (int i = 0; i < lenEventData; i++) {
							JSONObject objEvent = rootArrayEvents
									.getJSONObject(i);
							// getString throws JSONException when "response" is missing, and that
							// is how a venue entry is told apart from a status entry; a status
							// other than "NO" is ignored.
							try {
								String response = objEvent
										.getString("response");
								if (response.equals("NO")) {
					                VenueTab.this.runOnUiThread(new Runnable() {
					                    public void run() {
					                  	  Toast.makeText(getApplicationContext(), "Could Not Find Venues. Please Try Again.", Toast.LENGTH_LONG).show();
					                    }
					                });
								}
							} catch (Exception e) {
								// No "response" field, so this entry is a venue

								String id, name, add1, add2, bg;

								// A missing key becomes a single space, so all five lists still
								// grow together and stay index-aligned. For example,
								// {"id":"7","name":"Hall"} stores " " for add1, add2 and bg.
								if (objEvent.has("id")) {
									id = objEvent.getString("id");
								} else {
									id = " ";
								}

								if (objEvent.has("name")) {
									name = objEvent.getString("name");
								} else {
									name = " ";
								}

								if (objEvent.has("add1")) {
									add1 = objEvent.getString("add1");
								} else {
									add1 = " ";
								}

								if (objEvent.has("add2")) {
									add2 = objEvent.getString("add2");
								} else {
									add2 = " ";
								}
								
								if (objEvent.has("bg")) {
									bg = objEvent.getString("bg");
								} else {
									bg = " ";
								}

								venue_id_array.add(id);
								venue_name_array.add(name);
								venue_address1_array.add(add1);
								venue_address2_array.add(add2);
								venue_bg_array.add(bg);
							}
						}
					}
				} catch (Exception e) {
	                // Network or parse errors land here; the lists may hold only the entries read
	                // before the error.
	                VenueTab.this.runOnUiThread(new Runnable() {
	                    public void run() {
	                  	  Toast.makeText(getApplicationContext(), "Connection Error. Please Try Again", Toast.LENGTH_LONG).show();
	                    }
	                });
				} finally {
					// The chooser opens even after an error or an empty result and lists whatever
					// was gathered, which may be nothing.
					VenueTab.this.runOnUiThread(new Runnable() {
						public void run() {
							// Pop up a screen to choose a venue
							venueSelector();

						}
					});
				}

				// Turn off spinner/progress dialog
				activitySpinner.dismiss();
			}
		};
		thread.start();
    }
    
	public void venueSelector() {
		// Names keep the list order, so the index passed to onClick selects the matching entry in
		// all five lists.
		CharSequence[] items = venue_name_array
				.toArray(new CharSequence[venue_name_array.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Location");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				//Store the values
				SharedPreferences myPrefs = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				prefsEditor.putString("venue_id",venue_id_array.get(item));
				prefsEditor.putString("venue_name",venue_name_array.get(item));
				prefsEditor.putString("venue_address1",venue_address1_array.get(item));
				prefsEditor.putString("venue_address2",venue_address2_array.get(item));
				prefsEditor.putString("venue_bg",venue_bg_array.get(item));
				// Committed before the views are redrawn, so ImageManager and SettingsTab can read
				// the new venue.
				prefsEditor.commit();
				
	            Button venueB = (Button)findViewById(R.id.venue_changebutton);
	            TextView nameTV = (TextView)findViewById(R.id.venue_name);
	            TextView add1TV = (TextView)findViewById(R.id.venue_address1);
	            TextView add2TV = (TextView)findViewById(R.id.venue_address2);
	            LinearLayout venueBG = (LinearLayout)findViewById(R.id.VenuesTabLinearLayout);
	            
	            nameTV.setText(venue_name_array.get(item));
	            add1TV.setText(venue_address1_array.get(item));
	            add2TV.setText(venue_address2_array.get(item));
	            // The new background is recorded through ImageManager before the drawable and text
	            // colours are set.
	            ImageManager.setBackgroundImageInShared(VenueTab.this, venue_bg_array.get(item));
	            
	    		venueBG.setBackgroundDrawable(ImageManager.getBackgroundImage(VenueTab.this, venue_bg_array.get(item)));
	            
	            nameTV.setTextColor(ImageManager.getTextColorToUse(VenueTab.this));
	            add1TV.setTextColor(ImageManager.getTextColorToUse(VenueTab.this));
	            add2TV.setTextColor(ImageManager.getTextColorToUse(VenueTab.this));
	            venueB.setTextColor(ImageManager.getTextColorToUse(VenueTab.this));

				// Reloads the logo for the venue just chosen.
				updateImages();
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void updateImages() {
		// ImageManager.updateImages is called before the "home_logo" image is read back into the
		// venue_logo view.
		ImageManager.updateImages(this);
		ImageView imgVenue = (ImageView)findViewById(R.id.venue_logo);
		Bitmap b = ImageManager.getCustomImage(VenueTab.this, ImageManager.HOME_LOGO, "home_logo");
		imgVenue.setImageBitmap(b);
	}
    
	@Override
	public void onBackPressed() {
		
	    // Back asks for confirmation; only Yes performs the normal back action.
	    new AlertDialog.Builder(this)
	        .setTitle("Really Exit?")
	        .setMessage("Are you sure you want to exit?")
	        .setNegativeButton(android.R.string.no, null)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	
	        public void onClick(DialogInterface arg0, int arg1) {
	            VenueTab.super.onBackPressed();
	        }
	    }).create().show();
		
	}
}
