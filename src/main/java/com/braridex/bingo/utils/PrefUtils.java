/*
 * Reads the current venue id from "bingoPrefs", returning null when none has been stored yet.
 */
package com.braridex.bingo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility methods used for handling Shared Preferences.
 * 
 */
public class PrefUtils {
	
	public static String getVenueId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("bingoPrefs", 
				Context.MODE_PRIVATE);
		return prefs.getString("venue_id", null);
	}
}
