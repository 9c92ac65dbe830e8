/*
 * Shows the user's prizes as a list whose rows come from four parallel lists indexed by position.
 * Each resume clears the lists and reloads them from the server on a worker thread, filling them
 * on the UI thread. Tapping an unclaimed row opens a Redeem dialog, either at once or after
 * MessageDownloader fetches a custom title and message; confirming Redeem twice sends the claim
 * and, unless the server answers "NO", reloads the list. The background comes from ImageManager
 * using the stored "venue_bg", and the divider and row text use ImageManager's text colour.
 */
package com.braridex.bingo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.bingo.managers.ImageManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrizesTab extends ListActivity 
{

    /**
     * Set in onCreate and again in onResume; used as the context for the spinners and dialogs.
     */
    Context mContext;
    /**
     * Entry i of each of the four lists describes row i; the adapter and the click handler index
     * all four by the same position, so they are filled and cleared together.
     */
    ArrayList<String> prize_id_array = new ArrayList<String>();
    ArrayList<String> prize_text_array = new ArrayList<String>();
    ArrayList<String> prize_status_array = new ArrayList<String>();
    ArrayList<String> prize_message_array = new ArrayList<String>();
    private IconicAdapter mArrayAdapter;
    /**
     * Reassigned by every reload and every redeem; stopSpinner dismisses whichever was assigned
     * last.
     */
    private ProgressDialog activitySpinner;
    private ListView lv1;
    private LinearLayout prizesTabLinearLayout;
    Handler mHandler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prizestab);
        
        prizesTabLinearLayout = (LinearLayout) findViewById(R.id.prizestab_linearlayout);
        // Both views are looked up first because setMyBackgroundImage and setTextColor use them.
        lv1 = getListView();
        setMyBackgroundImage();
        
        setTextColor();
        
        // The adapter holds no items of its own; its row count and text come from the parallel
        // lists.
        mArrayAdapter = new IconicAdapter();
        setListAdapter(mArrayAdapter);
        
        mContext = this;

	    Log.v("BSG","BINGO - onCREATE");

        
    }    
    public void setTextColor() {
        // The divider uses the same colour as the row text and is 1 pixel high.
        lv1.setDivider(new ColorDrawable(ImageManager.getTextColorToUse(this)));
        lv1.setDividerHeight(1);

    }
    
    public void setMyBackgroundImage() {
    	// Retrieve User Info from Preferences
		SharedPreferences myPrefs = this.getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
		// Null when no venue background is stored; it is passed to ImageManager unchanged.
		String venueBG = myPrefs.getString("venue_bg",null);

    	prizesTabLinearLayout.setBackgroundDrawable(ImageManager.getBackgroundImage(this,venueBG));
    	
    }
    
    @Override
    public void onBackPressed() {
       
        // Only Yes calls the superclass, so No or dismissing the dialog keeps the activity open.
        new AlertDialog.Builder(this).setTitle("Really Exit?")
        .setMessage("Are you sure you want to exit?")
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        	
			public void onClick(DialogInterface arg0, int arg1) {
				PrizesTab.super.onBackPressed();
			}
		}).create().show();
        
    	
    	
    }
    public void onResume() {
    	super.onResume();
    	
    	  mContext = this;
          // onCreate loads no data, so the list is filled only here, on every resume including the
          // first.
          updatePrizesData();     	
          setMyBackgroundImage();
          setTextColor();
    }

    public void stopSpinner() {
    		Log.v("BSG","stopSpinner()");
            activitySpinner.dismiss();
    	
    }
    
    public void refreshPrizeListing() {
    	Log.v("BSG","refreshPrizeListing");
       	// Either branch makes the list redraw; clear() also notifies a change, while the row count
       	// always comes from prize_id_array through getCount.
       	if (prize_id_array.size() > 0) {
   			mArrayAdapter.notifyDataSetChanged();
   		} else {
   			mArrayAdapter.clear();
   		}
       	
             	
    	
    }
    
    /**
     * Clears the lists, shows a spinner, then loads the prizes on a worker thread. The lists
     * and the UI are updated afterwards on the main thread, where the adapter reads them.
     */
    public void updatePrizesData() {
        // The last argument makes the spinner non-cancellable; it is dismissed only when the
        // worker posts back.
        activitySpinner = ProgressDialog.show(mContext, null,"Updating Prizes", true, false);

        // updating listview using separate thread in order to prevent freezing of ui
        Thread thread = new Thread() {
            public void run()
            {
            	// Each String[] holds id, text, status and msg in that order, matching the indexes
            	// read on the UI thread below.
            	final ArrayList<String[]> prizes = new ArrayList<String[]>();
            	try {
            		JSONHelper JSON = new JSONHelper();
                    JSONArray rootArrayEvents = JSON.getJSON(PrizesTab.this, "q=getupzs");
                    
        			// Any exception here or in the loop ends parsing; rows gathered before it are
        			// still shown, so if the third object lacks "status" the first two appear.
        			Log.d("DEBUG", "Prizes: " + rootArrayEvents.toString());
        			
                    boolean JSONFailed = JSON.JSONFailed(rootArrayEvents);
                    
                    if (!JSONFailed) {
                    	
    					int lenEventData = rootArrayEvents.length();
    					
    					for (int i=0; i<lenEventData; i++) {
    						JSONObject objEvent = rootArrayEvents.getJSONObject(i);
    						
    						// All four fields are kept per item to keep the lists aligned by
    						// position.
    						prizes.add(new String[] { objEvent.getString("id"), objEvent.getString("text"), objEvent.getString("status"), objEvent.getString("msg") });
    						
                    	}
                    }
                } catch (Exception e) {
                }

            	// Posted whether or not the request worked, so the spinner is dismissed each time.
            	runOnUiThread(new Runnable() {
				    public void run() {
				        //Need to modify UI components inside UI thread
				    	
						stopSpinner();
						for (String[] prize : prizes) {
							prize_id_array.add(prize[0]);
							prize_text_array.add(prize[1]);
							prize_status_array.add(prize[2]);
							prize_message_array.add(prize[3]);
						}
						// A failed request and an empty array both end with zero rows and this
						// toast.
						if (prize_id_array.size() == 0) {
						    Toast.makeText(getApplicationContext(), "No Prizes Yet", Toast.LENGTH_LONG).show();

						}

						refreshPrizeListing();
			    	}
			    });
            }
        };
        
		// Cleared before the thread starts, so old rows are not mixed with the new rows.
		prize_id_array.clear();
		prize_text_array.clear();
		prize_status_array.clear();
		prize_message_array.clear();

		// Redraws the now empty list while the request runs.
		refreshPrizeListing();

        thread.start();
	
	
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        super.onListItemClick(l, v, position, id);
        
        // A status of exactly "1" blocks the tap; any other value, "0" or otherwise, goes on to
        // redeem.
        boolean isPrizeClaimed = prize_status_array.get(position).equals("1");
        
        if (isPrizeClaimed == true) {
        	Toast.makeText(getApplicationContext(), "This prize has already been redeemed", Toast.LENGTH_LONG).show();
        	return;
        }


		String title = "Please Show Phone to Bar Staff to Redeem Prize.";
		String message = "";
		
        SharedPreferences preferences = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
		Log.d("DEBUG","Preferences: " + preferences.getAll());
		// A msg of "0" opens the dialog with the fixed title and no message line; any other value
		// first fetches a title and message from the server, then opens the same dialog.
		if (prize_message_array.get(position).equals("0")) {
            showMyDialog(title,message, position);
		} else {
            String prizeID = prize_id_array.get(position);
            // Null when no username is stored; string concatenation then puts the text null into
            // the query.
            String username = preferences.getString("username", null);
            Log.d("DEBUG","Prize ID: " + prizeID);
            Log.d("DEBUG","Username: " + username);
            new MessageDownloader(this, position, prizeID, username).execute();

		}

		
    }
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
    }
    
    /**
     * Two steps: Redeem opens a Yes/No confirmation and only Yes sends the claim; Cancel and No
     * just close their dialog.
     */
    public void showMyDialog(String title, String message,final int position) {
		final CharSequence[] items = { "Redeem", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		// An empty message leaves the dialog with a title only.
		if (!message.equals(""))
			builder.setMessage(message);
					
		builder.setNegativeButton(items[1], new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	dialog.dismiss();
        	}
        });
		builder.setPositiveButton(items[0], new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
				final CharSequence[] items = { "Yes", "No" };
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Are you sure you are ready to claim this prize?");
				
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int item)
				    {
				        dialog.dismiss();
        			}
                });
		        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
                {
		            @Override
		            public void onClick(DialogInterface dialog, int item) 
		            {
		                // The positive button passes BUTTON_POSITIVE as item, so this branch runs
		                // on each Yes.
		                if (item == DialogInterface.BUTTON_POSITIVE)
		                {
				        	activitySpinner = ProgressDialog.show(mContext, null,"Redeeming Prize", true, false);
				        	// Kept apart, as the reload posted below puts its own spinner in the field.
				        	final ProgressDialog redeemSpinner = activitySpinner;
		                	
				            // updating listview using separate thread in order to prevent freezing of ui
				            Thread thread = new Thread() {
				                public void run()
				                {
				                	try {
				                		JSONHelper JSON = new JSONHelper();
				            	        // The prize id is read by the position fixed when the
				            	        // dialog opened, from the list as it stands when the
				            	        // worker runs.
				            	        JSONArray rootArrayEvents = JSON.getJSON(PrizesTab.this, "q=claimpz&pid=" + prize_id_array.get(position));
				            	        
				                        boolean JSONFailed = JSON.JSONFailed(rootArrayEvents);
				                        
				                        if (!JSONFailed) {
				                    	
							        		int lenEventData = rootArrayEvents.length();
							        		
							        		// Each element's "response" is checked: "NO" gives an
							        		// error toast, any other string posts a reload that
							        		// shows the new status.
							        		for (int i=0; i<lenEventData; i++) {
							        			JSONObject objEvent = rootArrayEvents.getJSONObject(i);
							        			
							        			String claimMessage = objEvent.getString("response");
							        			
							        			if (claimMessage.equals("NO")) {
							        				runOnUiThread(new Runnable() {
													    public void run() {
													        //Need to modify UI components inside UI thread
														    Toast.makeText(getApplicationContext(), "There was an error while claiming this prize", Toast.LENGTH_LONG).show();
												    	}
													});

							        				
							        			} else {
							        				runOnUiThread(new Runnable() {
													    public void run() {
													        //Need to modify UI components inside UI thread
														    updatePrizesData();
												    	}
													});
							        				
							        			}
							        		}
				                        }
				                	} catch (Exception e) {
				                		// A failed claim also reloads, so the list shows what the
				                		// server now holds.
				                		runOnUiThread(new Runnable() {
										    public void run() {
										        //Need to modify UI components inside UI thread
											    updatePrizesData();
									    	}
										});

				                	} finally {
				                        // Runs on every path, including a failed response where no
				                        // UI task is posted.
				                        redeemSpinner.dismiss();
				                	}
				            	}
				        };
          
				        thread.start();
		                	
		                }
		            }
		        });
				
				AlertDialog alert2 = builder.create();
				alert2.show();
        	}
        });
        
		AlertDialog alert = builder.create();
		alert.show();        
    
    }
    
    /**
     * Builds a new row on each call without reusing convertView; the colour from ImageManager
     * replaces the white set first.
     */
    class IconicAdapter extends ArrayAdapter<String>
    {
        IconicAdapter()
        {
            super(PrizesTab.this, R.layout.listview_row);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            LayoutInflater inflater = getLayoutInflater();
            View row=inflater.inflate(R.layout.listview_row, parent, false);
            TextView label=(TextView)row.findViewById(R.id.label1);
            label.setText(prize_text_array.get(position));
            label.setTextColor(Color.WHITE);
            label.setTextColor(ImageManager.getTextColorToUse(PrizesTab.this));
            

    		// Rows with status "1" get a grey background and are made non-clickable, matching the
    		// toast in onListItemClick.
    		boolean isPrizeClaimed = prize_status_array.get(position).equals("1");

    		if (isPrizeClaimed == true) {
    			row.setClickable(false);
    			row.setBackgroundColor(Color.GRAY);
    		}
    		
    		
            return(row);
        }
        
        /**
         * The row count comes from prize_id_array, so the other three lists must be at least as
         * long.
         */
        public int getCount () {
    		return prize_id_array.size();
        }
    }

	/**
	 * Shows a non-cancellable spinner, fetches the custom message on a background thread, then
	 * dismisses it and opens the redeem dialog by casting act to PrizesTab, so act must be a
	 * PrizesTab.
	 */
	private static class MessageDownloader extends AsyncTask<String, Void, Void> {

		Activity act;
		public MessageDownloader(Activity a, int p, String pid, String un) {
		    act = a;
		    position = p;
		    prizeID = pid;
		    username = un;
        }
        int position;
        String prizeID;
        String username;
        /**
         * False until downloadMessage sets it; title and message are filled in the background and
         * read in onPostExecute.
         */
        boolean status;
		ProgressDialog pd;
		String title;
		String message;

		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    pd = new ProgressDialog(act);
		    pd.setMessage("Downloading Custom Message...");
		    pd.setCancelable(false);
		    pd.show();
		    }

		    @Override
		    protected Void doInBackground(String...  strings) {


		        // AsyncTask makes fields set in doInBackground visible in onPostExecute, so
		        // status, title and message need no extra locking.
		        status = downloadMessage();
	            Log.d("DEBUG",String.valueOf(status));
		        return null;
            }

		    @Override
		    protected void onPostExecute(Void v) {
		       	pd.dismiss();

		       	// status is a boolean, so exactly one branch runs: an error toast or the dialog
		       	// with the fetched text.
		       	if(status == false)
                {
                    // There was an error with downloading the custom message
                    Toast.makeText(act, "Connection Error. Please Try Again", Toast.LENGTH_LONG).show();

                }
                else if(status == true)
                {
                    ((PrizesTab)act).showMyDialog(title, message, position);

                }
                Log.d("DEBUG","Done downloading message");

		    }

		    private boolean downloadMessage()
            {
                try
                {
                    JSONHelper JSON = new JSONHelper();

                    JSONArray customMessageRootArray = JSON.getJSON(act, "q=pzcstmsg&upid=" + prizeID + "&unm=" + username);
                    Log.d("DEBUG","Custom Message: " + customMessageRootArray.toString());

                    boolean JSONFailed = JSON.JSONFailed(customMessageRootArray);

                    if (!JSONFailed)
                    {
                        int prizesCount = customMessageRootArray.length();

                        // Each element overwrites title and message, so the last element's values
                        // are shown.
                        for (int i=0; i < prizesCount; i++)
                        {
                            JSONObject prizesObj = customMessageRootArray.getJSONObject(i);

                            message = prizesObj.getString("msg");
                            title = prizesObj.getString("title");

                            Log.d("DEBUG","Message: " + message);
                            Log.d("DEBUG","Title: " + title);


                        }

                        return true;

                    }
                    else
                    {
                        Log.e("Error downloading message", "Error downloading message");
                        return false;

                    }


                } catch (Exception e) {
                    // Any exception is logged and returns false, which leads to the connection
                    // error toast.
                    Log.e("Error downloading message", e.toString());
                    return false;

                }
            }

    }
}
