/*
 * Shows a list screen for one bingo game, chosen by the "aseid" intent extra. Row 0 lists the
 * prizes and their winners, row 1 offers "Join This Game" unless the screen was opened from the
 * board, and the remaining rows list the players. On each resume a background thread fetches
 * prizes and players through JSONHelper into local lists, then hands them to the main thread,
 * which copies them into the fields IconicAdapter reads and refreshes the list. A network
 * LocationListener keeps latitude, longitude and accuracy current. Tapping the join row starts a
 * second thread that checks venue distance, game status and board membership before opening
 * GamesBingo.
 */
package com.braridex.bingo;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.bingo.managers.ImageManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Covers the deprecated platform calls used below, such as setBackgroundDrawable, ProgressDialog
 * and FILL_PARENT.
 */
@SuppressWarnings("deprecation")
public class GamesPrizes extends ListActivity {
    
	/**
	 * Replaced by ProgressDialog.show in onResume and onListItemClick; the instance from onCreate
	 * only keeps isShowing and dismiss from running on null before the first show.
	 */
	private ProgressDialog activitySpinner;
	
	private ListView firstListView;
	
	private ListView secondListView;
	
	/**
	 * The list's adapter; its own item list stays empty, because row count and content come from
	 * getCount and the activity's lists.
	 */
	private IconicAdapter mArrayAdapter;
	private IconicAdapter mArrayAdapter2;
	
    /**
     * Root layout of the screen; its background comes from preferences and its measured width
     * sizes several labels.
     */
    private LinearLayout gamesPrizesLinearLayout;
    
    /**
     * Assigned and initialised in the IconicAdapter constructor, then used to load player
     * pictures.
     */
    public ImageLoader myImgLoader;
    
	/**
	 * The four prize lists are parallel: index i in each describes the same prize, and
	 * prize_winners_array holds that prize's winner usernames. getView indexes all four with the
	 * same i, so they must stay the same length.
	 */
	ArrayList<String> prize_id_array = new ArrayList<String>();
	ArrayList<String> prize_text_array = new ArrayList<String>();
	ArrayList<String> prize_count_array = new ArrayList<String>();
	ArrayList<ArrayList<String>> prize_winners_array = new ArrayList<ArrayList<String>>();
	
	/**
	 * Parallel player lists: a player's id and username share an index, and an id of "1" is drawn
	 * with a bundled icon instead of a downloaded picture.
	 */
	ArrayList<String> player_id_array = new ArrayList<String>();
	ArrayList<String> player_username_array = new ArrayList<String>();

	/**
	 * Read from the intent in getIntentData and appended to every query string.
	 */
	Integer aseid = null;
	
	/**
	 * The row count that getCount reports; getIntentData replaces it with the "rows" extra, or 3
	 * when that is missing, which gives prizes, join and players.
	 */
	Integer rowcount = 2;
	Integer newRowCount = 0;
	/**
	 * Compared with "GamesBingo.java" to hide the join row and ignore taps on row 1; the constant
	 * goes first in each equals call, so a null value just shows the join row.
	 */
	String activityComingFrom = "GamesBingo.java";
	
	/**
	 * Obtained in onResume and released in onPause, so location updates only arrive while the
	 * screen is in front.
	 */
	private LocationManager locmgr = null;
	
	/**
	 * Set by the join thread from the location reply and read by its "You must be at" toast.
	 */
	String venueName = null;	
	
	/**
	 * Last network fix; reset to 0 on every resume and updated by onLocationChange.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * Accuracy radius of the last fix in metres, subtracted from the measured venue distance.
	 */
	double offset = 0;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.gamesprizes);

	    // Must be found before setMyBackgroundImage runs, because that method sets this layout's
	    // background.
	    gamesPrizesLinearLayout = (LinearLayout)findViewById(R.id.gamesprizes_linearlayout);
	    
	    //Retrieve SharedPreferences for background
		setMyBackgroundImage();
		
		// The adapter constructor also initialises the shared image loader, so it has to exist
		// before any row is drawn.
		mArrayAdapter = new IconicAdapter();
		setListAdapter(mArrayAdapter);
		
		getListView().setFooterDividersEnabled(false);
		
	    // Placeholder dialog, so the isShowing check in onResume has an object to query on the
	    // first call.
	    activitySpinner = new ProgressDialog(this);
		
	}		

	/*
	 * Retrieves the intent being passed into this activity and its parameters
	 * 		- AseId for game
	 * 		- number of rows
	 * 		- activity this screen was opened from
	 */
	public void getIntentData(){
		//Get the current intent
		Intent currentIntent = getIntent();
		
		//Get this games aseid
		aseid = currentIntent.getIntExtra("aseid", 9999);
    	// Without a "rows" extra the list shows three rows; the field's initial 2 is always
    	// overwritten here.
    	rowcount = currentIntent.getIntExtra("rows", 3);
    	// getStringExtra returns null when the extra is absent; that case is only logged.
    	activityComingFrom = currentIntent.getStringExtra("activitycomingfrom");
    	if(activityComingFrom == null){
    		Log.d("DEBUG","Null");
    	}
		Log.d("DEBUG","Activity Coming From: " + activityComingFrom);		
	}	
	
	/**
     * Sets the proper background image for the activity layout, using a SharedPreferences value retrieved previously
     * 
     */
    public void setMyBackgroundImage(){
		//Get SharedPreferences
    	SharedPreferences prefs = getBaseContext().getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE); 
    	// Yields null when no venue background has been saved; that null is passed on to
    	// ImageManager as it is.
    	String venue_bg = prefs.getString("venue_bg",null);
		gamesPrizesLinearLayout.setBackgroundDrawable(ImageManager.getBackgroundImage(this, venue_bg));
    }	
    
    /**
	 *  Clear out arrays
	 */
	public void clearArrays(){
		// Only the player lists are cleared here; onResume clears the prize lists itself, just
		// before it starts the loading thread. Both clears are needed because the thread appends
		// with addAll, so a repeated resume would otherwise duplicate rows.
		player_id_array.clear();
		player_username_array.clear();
	}	
	
	@Override
	public void onResume() {
	    // Order matters here: lists cleared, intent read, spinner shown, location updates
	    // requested, prize lists cleared and the list redrawn empty, then the thread started.
	    super.onResume();  // Always call the superclass method first
	    
	    //Retrieve SharedPreferences for background
		setMyBackgroundImage();
		
		//Clear out arrays	    
	    clearArrays();
	    
	    //Get the current intent and its parameters
		getIntentData();    
	    
        // Show the Spinner
        if(!activitySpinner.isShowing()){
        	// Not cancelable, so the user can't dismiss it; the thread dismisses it in its finally
        	// block.
        	activitySpinner = ProgressDialog.show(this, null, "Updating Prizes", true, false);
        }

		//reset location values
		latitude = 0;
		// A join tap before the first fix therefore measures the distance from latitude 0,
		// longitude 0 with no accuracy offset.
		longitude = 0;
		offset = 0;

		// Get LocationMgr reference
		locmgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
		// Network provider, at most one update per 30000 ms, with no minimum distance; the
		// matching removeUpdates is in onPause.
		locmgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0F, onLocationChange);
		
	    // Runs both queries off the main thread and shares its results with the UI only through
	    // the runOnUiThread block in finally.
	    final Thread thread = new Thread() {
			
			@Override
			public void run() {
				// Filled here and copied into the fields on the main thread, where the list reads them.
				final ArrayList<String> prizeIds = new ArrayList<String>();
				final ArrayList<String> prizeTexts = new ArrayList<String>();
				final ArrayList<String> prizeCounts = new ArrayList<String>();
				final ArrayList<ArrayList<String>> prizeWinners = new ArrayList<ArrayList<String>>();
				final ArrayList<String> playerIds = new ArrayList<String>();
				final ArrayList<String> playerUsernames = new ArrayList<String>();

				//load stats
				try {
					
		            //Get prize information
		            JSONHelper JSON = new JSONHelper();
					// JSONFailed decides whether the reply is usable; on failure the prize lists
					// stay empty and the players query still runs.
					JSONArray prizesRootArray = JSON.getJSON(GamesPrizes.this, "q=getasepzs&aseid=" + aseid); /*--------- GETS PRIZES ----------*/
					if (!JSON.JSONFailed(prizesRootArray)){
						// Each element supplies "pid", "ptxt", "cnt" and a "win" array whose
						// objects give the winner username under "unm".
						int prizesCount = prizesRootArray.length();
						
			            for (int i = 0; i < prizesCount; i++) {
			                JSONObject prizesObj = prizesRootArray.getJSONObject(i);
			
			                //Get information for this specific prize
			                String prizeId = prizesObj.getString("pid");			                
			                String prizeText = prizesObj.getString("ptxt");
			                String prizeCount = prizesObj.getString("cnt");
			                //Get the winners array for this prize
			                JSONArray winnersArray = prizesObj.getJSONArray("win");
			              
		            		//Add found prizes to new arrays
			                prizeIds.add(prizeId);
			                prizeTexts.add(prizeText);
			                prizeCounts.add(prizeCount);
		                
			                //Create a temporary array to store winners in 
			                ArrayList<String> temp_winners_array = new ArrayList<String>();
			                
			                //Process winners JSON if available
			                for (int j = 0; j < winnersArray.length(); j++) {
			                    JSONObject winner = winnersArray.getJSONObject(j);
			                    String winner_name = winner.getString("unm"); 			                    
			                    temp_winners_array.add(winner_name);
			                }

		                	//Add the array of winners to the prize winners array as 1 index position
			                prizeWinners.add(temp_winners_array);
						}
						
					} else {
						// Toasts are posted to the UI thread because this code runs on the worker
						// thread.
						GamesPrizes.this.runOnUiThread(new Runnable() {	
							public void run() {
								Toast.makeText(getApplicationContext(), "Connection Error. Please Try Again", Toast.LENGTH_LONG).show();
							}
						});						
					}
					
		            //Get player information
					JSONArray playersRootArray = JSON.getJSON(GamesPrizes.this, "q=players&aseid=" + aseid); /*--------- GETS PLAYERS ----------*/
					Log.d("DEBUG","Players: " + playersRootArray.toString());
					if (!JSON.JSONFailed(playersRootArray)){
						int playersCount = playersRootArray.length();

						newRowCount = playersCount;
						
			            for (int i = 0; i < playersCount; i++) {
			                JSONObject playersObj = playersRootArray.getJSONObject(i);
			
			                //Get information for this specific player
			                String playerId = playersObj.getString("fbid");
			                // Each player object supplies "fbid" as the id and "username" as the
			                // display name.
			                String playerUsername = playersObj.getString("username");		              
	
		            		//Add found players to arrays
			                playerIds.add(playerId);
			                playerUsernames.add(playerUsername);
						}
						
					} else {
						GamesPrizes.this.runOnUiThread(new Runnable() {	
							public void run() {
								Toast.makeText(getApplicationContext(), "Connection Error. Please Try Again", Toast.LENGTH_LONG).show();
							}
						});						
					}					
			        
			        
				}
				catch (Exception e) {
					// Any exception, such as a missing key, only stops the spinner; whatever the
					// local lists hold at that point is still published in finally.
					stopSpinner();
				}
				finally {
					// In finally, so the spinner is dismissed whether the queries succeed, fail or
					// throw.
					activitySpinner.dismiss();
				    GamesPrizes.this.runOnUiThread(new Runnable() {
				        public void run() {
							// The copy and the refresh happen together on the main thread, where
							// getView reads these fields.
							prize_id_array.addAll(prizeIds);
							prize_text_array.addAll(prizeTexts);
							prize_count_array.addAll(prizeCounts);
							prize_winners_array.addAll(prizeWinners);
							player_id_array.addAll(playerIds);
							player_username_array.addAll(playerUsernames);
				    		//Refresh Prizes
							refreshPrizesListing();
				        }
				    });					
					
				}
			}
	    };			
		
		//Clear out arrays
		prize_id_array.clear();
		// Clearing the prize lists before the thread starts makes the refresh below draw the "No
		// Prizes" and "No Players" state until data arrives.
		prize_text_array.clear();
		prize_count_array.clear();
		prize_winners_array.clear();

		//Refresh Screen
		refreshPrizesListing();
		
		//Start Thread
		thread.start();        
	    
	}	
	

	@Override
	public void onStart() {
	    super.onStart();  // Always call the superclass method first
	}

	@Override
	public void onRestart() {
	    super.onRestart();  // Always call the superclass method first
	}

	@Override
	public void onPause() {
	    super.onPause();  // Always call the superclass method first
	    // Dismissed so the dialog isn't left attached when the activity leaves the foreground.
	    activitySpinner.dismiss();
	    // Stops the updates requested in onResume; the next onResume gets a fresh LocationManager.
	    locmgr.removeUpdates(onLocationChange);
	    locmgr = null;	    
	}    
	
    public void stopSpinner() {
		// Stop Loading Spinner
    	activitySpinner.dismiss();
	}
	
	
	/**
	 *  Update the Prize listing
	 */
	public void refreshPrizesListing(){
		
		Log.d("DEBUG"," Prize Id: " + prize_id_array.size());
		Log.d("DEBUG","Player Id: " + player_id_array.size());
		
	    // With no prizes and no players, clear() empties the adapter's unused list and notifies
	    // the view; otherwise notifyDataSetChanged makes getView redraw from the arrays. The row
	    // count is unaffected either way, because getCount ignores the adapter's list.
	    if (prize_id_array.size() <= 0 && player_id_array.size() <= 0){
	    	mArrayAdapter.clear();
	    } else {
        	mArrayAdapter.notifyDataSetChanged();
	    }

	}	    
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
		// Start Spinner
        if (!activitySpinner.isShowing()){
        	// The same condition that starts the thread below, so the dialog only appears when the
        	// thread will run and dismiss it.
        	if (position == 1 && !"GamesBingo.java".equals(activityComingFrom)){
        		activitySpinner = ProgressDialog.show(this, null, "Checking Game Status", true, false);
        	}
        }        
        
        // Runs a chain of checks: venue distance, then game data, then whether the user already
        // has a board, and only then opens the board.
        Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				//load board
				try {
		            //Check current location vs location of game
		            JSONHelper JSON = new JSONHelper();
					// Only the first object of the location reply is read; it supplies the venue
					// name, coordinates and threshold as strings.
					JSONArray locRootArray = JSON.getJSON(GamesPrizes.this, "q=getloc&aseid=" + aseid); /*--------- GETS LOCATION ----------*/
					if (!JSON.JSONFailed(locRootArray)){
						
						// gets location information from JSON
						JSONObject locObj = locRootArray.getJSONObject(0);
						GamesPrizes.this.venueName = locObj.getString("name");
						String locLatitude = locObj.getString("lat");
						String locLongitude = locObj.getString("lon");
						String locThreshold = locObj.getString("thold");
						
						// distanceBetween writes the distance in metres into measuredDistance[0].
						float[] measuredDistance = new float[1];
						Location.distanceBetween(GamesPrizes.this.latitude, GamesPrizes.this.longitude, Double.parseDouble(locLatitude), Double.parseDouble(locLongitude), measuredDistance);
						
						double minimumDistance = 0;
						
						// Allows for the fix's accuracy: measured 150 m with accuracy 40 gives
						// 110. If the measured distance is within the accuracy radius, the minimum
						// stays 0.
						if(measuredDistance[0] > GamesPrizes.this.offset){
							minimumDistance = measuredDistance[0] - GamesPrizes.this.offset;
						}
						
						// A threshold of 0 turns the check off; otherwise play needs thold at
						// least minimumDistance. For example, thold 100 against 110 shows the "You
						// must be at" toast.
						double thold = Double.parseDouble(locThreshold); 
						
						//must be within the venue threshold to play, unless the threshold is 0
						if(!(thold >= minimumDistance) && !(thold == 0)){
							//Toast alert
							GamesPrizes.this.runOnUiThread(new Runnable() {	
								public void run() {
									
									Toast toast=Toast.makeText(getApplicationContext(), "You must be at "+GamesPrizes.this.venueName+" to play this game", Toast.LENGTH_LONG);
									toast.getView().setBackgroundColor(Color.RED);
									toast.show();
								}
							});
							
						} else {
						
							//Retrieve game data
				            //Check status of currently active game
							JSONArray aseRootArray = JSON.getJSON(GamesPrizes.this, "q=asedata&aseid=" + aseid.toString()); /*--------- GETS GAME DATA ----------*/
	
							if (!JSON.JSONFailed(aseRootArray)){
								int aseCount = aseRootArray.length();
								// Each game object triggers its own board lookup with the same
								// aseid query.
								for (int i =0; i < aseCount; i++){
									JSONObject aseObj = aseRootArray.getJSONObject(i);
									
									String bname = aseObj.getString("bname");
									String bid = null;									
									
									//Check status of bingo game
									JSONArray boardRootArray = JSON.getJSON(GamesPrizes.this, "q=getbid&aseid=" + aseid.toString()); /*--------- CHECKS FOR A GAME BOARD THE USER IS IN ----------*/
									// bid ends as the "id" of the last board object; a last object
									// without "id", or one that fails to read, leaves it null.
									if (!JSON.JSONFailed(boardRootArray)){
										int boardCount = boardRootArray.length();
										for (int j =0; j < boardCount; j++){
											JSONObject boardObj = boardRootArray.getJSONObject(j);
											try{
												if (boardObj.has("id")){
													bid = boardObj.getString("id");
												} else {
													bid = null;
												}
											} catch (Exception e){
												bid = null;
											}												
										}
									}
									
									//Game cannot be ended and user not in board 
									if(Integer.parseInt(aseObj.getString("gmo")) == 1 && bid == null){
										GamesPrizes.this.runOnUiThread(new Runnable() {
											
											public void run() {
												Toast.makeText(getApplicationContext(), "This bingo game has ended", Toast.LENGTH_LONG).show();
											}
										});					
										
									//Game must be ready and user not in board
									} else if(Integer.parseInt(aseObj.getString("ready")) != 1 && bid == null){
										GamesPrizes.this.runOnUiThread(new Runnable() {
											
											public void run() {
												Toast.makeText(getApplicationContext(), "This bingo game is not yet available. Please join at "+bname, Toast.LENGTH_LONG).show();
											}
										});
										
									//Normal Logic
									} else if (position == 1){	
										// The board is opened on the UI thread because it starts
										// an activity and finishes this one.
										GamesPrizes.this.runOnUiThread(new Runnable() {
											
											public void run() {
												loadBingoBoard(aseid.toString());
											}
										});
									}
								}
							} else {
								GamesPrizes.this.runOnUiThread(new Runnable() {	
									public void run() {
										Toast.makeText(getApplicationContext(), "Could Not Retrieve Game. Please Try Again.", Toast.LENGTH_LONG).show();
									}
								});									
							}
						}
					} else {
						GamesPrizes.this.runOnUiThread(new Runnable() {	
							public void run() {
								Toast.makeText(getApplicationContext(), "Could Not Retrieve Game. Please Try Again.", Toast.LENGTH_LONG).show();
							}
						});						
					}					
					
					
					
				}
				catch (Exception e) {
					// Parse errors and failed JSON reads all end here with the same retry toast as
					// a failed query.
					GamesPrizes.this.runOnUiThread(new Runnable() {	
						public void run() {
							Toast.makeText(getApplicationContext(), "Could Not Retrieve Game. Please Try Again.", Toast.LENGTH_LONG).show();
						}
					});
				}
				
				// Runs after every path, including the toasts, so the spinner is always stopped
				// from the main thread.
				GamesPrizes.this.runOnUiThread(new Runnable() {
			        public void run() {
						stopSpinner();
			        }
			    });		
				
			}
        };
        
        // Only the visible join row does network work; a tap on any other row just clears that
        // row's background.
        if (position == 1 && !"GamesBingo.java".equals(activityComingFrom)){
        	thread.start();
        } else {
        	v.setBackgroundColor(Color.TRANSPARENT);
        }
        
    }
    
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    	arg1.setBackgroundColor(Color.TRANSPARENT);
    }	
    
	/**
	 * Launches bingo board with a aseid string
	 * @param aseid string
	 */
    public void loadBingoBoard(String aseid){
    			
		//Start Bingo board and close this screen
    	Intent myIntent = new Intent(this, GamesBingo.class);
    	// The board screen receives the game id back as an int under the same "aseid" key.
    	myIntent.putExtra("aseid",Integer.parseInt(aseid));
		startActivityForResult(myIntent, 0);		
		// Closing this screen right after starting the board keeps it out of the back stack.
		finish();
        
	}    

    
	/**
	 *  List adapter showing the prizes, the join button and the current players
	 */
	class IconicAdapter extends ArrayAdapter<String>  {

		/**
		 * Passes no items, so the ArrayAdapter's own list starts empty; rows are driven by
		 * getCount and the activity's arrays.
		 */
		IconicAdapter() {
			super(GamesPrizes.this, R.layout.listview_row);
			
		myImgLoader = ImageLoader.getInstance();
        myImgLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = getLayoutInflater();
		       // A new row is inflated on every call and convertView is ignored, so player views
		       // added to myLL never carry over into another position.
		       View row = inflater.inflate(R.layout.listview_row, parent, false);
		       
			   //get existing layout
			   LinearLayout myLL = (LinearLayout) row.findViewById(R.id.myLL);
		       
		       TextView titleTV = (TextView) row.findViewById(R.id.titleTV);

		       //used for general purpose or prize data
		       TextView label = (TextView) row.findViewById(R.id.label1);
		       
		       if(position==0){
		    	   
		    	   String prizeText = "";
		    	   
		    	   if(prize_id_array.size()>0){

		    	   	//Display all prizes
				       for(int i=0;i<prize_id_array.size();i++){
				    	   // For prize text "Free drink", count "3" and one winner, this appends
				    	   // "Free drink (1 of 3 won)\r\n- name\r\n". The won figure is the winner
				    	   // list size, and the total is the server's "cnt" string.
				    	   prizeText = prizeText + prize_text_array.get(i) + " ("+prize_winners_array.get(i).size()+" of "+prize_count_array.get(i)+" won)\r\n";
				    	   
				    	   if(prize_winners_array.get(i).size() > 0){
					    	   //Display all winners of this prize if any
							   for (int j=0;j<prize_winners_array.get(i).size();j++){
								   prizeText = prizeText + "- " + prize_winners_array.get(i).get(j) + "\r\n";
							   }				    		   
				    	   }
				    	   
				    	   // The last prize gets only "\r", and earlier ones get "\r\n" as a blank
				    	   // line before the next prize.
				    	   if (i == (prize_id_array.size()-1)){
				    		   prizeText = prizeText + "\r";	
				    	   } else {
				    		   prizeText = prizeText + "\r\n";
				    	   }
				    	   
				       }
		    	   
		    	   } else {
		    		   prizeText = "No Prizes For This Game\r\n";
		    	   }
		    	   
		    	   //Setup Title View
		    	   titleTV.setVisibility(View.VISIBLE);		       
		    	   titleTV.setText("Prizes for This Game:");
		    	   titleTV.setTypeface(null, Typeface.BOLD);
		    	   titleTV.setTextColor(ImageManager.getTextColorToUse(GamesPrizes.this));
			       
		    	   //Setup Label TextView
			       label.setText(prizeText);
		    	   label.setTypeface(null, Typeface.NORMAL);
			       label.setTextColor(Color.BLACK);
		    	   label.setTextColor(ImageManager.getTextColorToUse(GamesPrizes.this));
		    	   
		    	   // The prize row is display-only and doesn't take part in the join logic.
		    	   row.setClickable(false);
		    	   row.setEnabled(false);
		       } else if (position==1 && !"GamesBingo.java".equals(activityComingFrom)){
		    	   
		    	   //Setup Title View
		    	   titleTV.setVisibility(View.GONE);
		    	   
		    	   //Setup Label TextView
		    	   label.setGravity(Gravity.CENTER);
		    	   label.setText("Join This Game");
		    	   // getMeasuredWidth is 0 until the root layout has been measured, so the first
		    	   // rows drawn may get no explicit width.
		    	   label.setWidth(gamesPrizesLinearLayout.getMeasuredWidth());
			       label.setTextColor(Color.BLACK);
			       label.setTextColor(ImageManager.getTextColorToUse(GamesPrizes.this));
			       
		       } else {
		    	   
		    	   //setup title
		    	   titleTV.setVisibility(View.VISIBLE);
		    	   // Every position that isn't 0 or the visible join row comes here, so each such
		    	   // row draws the full player list.
		    	   titleTV.setGravity(Gravity.LEFT);
		    	   titleTV.setTypeface(null, Typeface.BOLD);
		    	   titleTV.setText("Who's Playing:");
		    	   titleTV.setWidth(gamesPrizesLinearLayout.getMeasuredWidth());
			       titleTV.setTextColor(ImageManager.getTextColorToUse(GamesPrizes.this));
			       row.setClickable(false);
		    	   row.setEnabled(false);
			       
			       Log.d("DEBUG","Array Size: " + player_id_array.size());
			       
			       // With no players a single message label is shown, and myLL stays as inflated.
			       if (player_id_array.size() <= 0){
			    	   
				       //Display message
				       label.setVisibility(View.VISIBLE);		       
			    	   label.setText("No Players Currently Playing.");
			    	   label.setTypeface(null, Typeface.NORMAL);
					   label.setWidth(gamesPrizesLinearLayout.getMeasuredWidth());
		    	       label.setTextColor(ImageManager.getTextColorToUse(GamesPrizes.this));
			    	   
			       } else {
			    	   
			    	   // Each player gets a horizontal layout with a picture and a username added
			    	   // to myLL.
			    	   myLL.setVisibility(View.VISIBLE);
			    	   label.setVisibility(View.GONE);
			    	   
			    	   for(int i=0;i < player_id_array.size();i++)
			    	   {
				    	   //Add each players name and facebook picture to a row view								    	
				        	LinearLayout ll = new LinearLayout(GamesPrizes.this);
				        	ll.setOrientation(LinearLayout.HORIZONTAL);
							ImageView fb_image = new ImageView(GamesPrizes.this);
							fb_image.setMinimumHeight(100);
							fb_image.setMinimumWidth(100);
			    	    	// An id of "1" uses the bundled icon scaled to 100x100; any other id
			    	    	// is loaded asynchronously by the image loader into the same 100-pixel
			    	    	// view.
			    	    	if (player_id_array.get(i).equals("1")){								    	    		
			    	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon1);
			    	            bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
			    	    	    fb_image.setImageBitmap(bitmap);	
			    	    	} else {	
			    	    		myImgLoader.displayImage("http://graph.facebook.com/"+ player_id_array.get(i) + "/picture?width=100&height=100", fb_image);
			    	    	}	    	       
			    	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    	        fb_image.setPadding(25, 0, 25, 25);
			    	        TextView id_text = new TextView(GamesPrizes.this);
			    	        id_text.setText(player_username_array.get(i));
			    	        id_text.setPadding(25, 0, 25, 25);
			    	        id_text.setTextColor(ImageManager.getTextColorToUse(GamesPrizes.this));
			    	        ll.addView(fb_image, lp);
			    	        ll.addView(id_text, lp);
			    	        ll.setGravity(Gravity.CENTER_VERTICAL);
				    	    //add layout to view
				    	    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    	    myLL.addView(ll, lp1);
				    	    
			    	   }

			       }

		       }
		       
		    return row;
		}

		/**
		 * Row count comes only from the "rows" extra, whether or not any prizes or players have
		 * loaded.
		 */
		@Override
		public int getCount() {
			return(rowcount);
		}

	}
	
	/**
	 * Tracks the device location reported by the network provider
	 */
    LocationListener onLocationChange=new LocationListener() {   
        
        // Stores the fix and its accuracy radius in metres; the join thread reads these fields
        // when it computes the distance to the venue.
        public void onLocationChanged(Location loc) {
        	
            GamesPrizes.this.latitude = loc.getLatitude();
            GamesPrizes.this.longitude = loc.getLongitude();
            GamesPrizes.this.offset = loc.getAccuracy();

        }
        
        // Provider and status callbacks are required by LocationListener but do nothing; only
        // position changes are used.
        public void onProviderDisabled (String provider){
        }

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

    };           
}// end class
