/*
 * Builds a GET address from the server's query URL, the caller's query and the stored user and
 * affid values, reads the whole response body and parses it as a JSON array. Every failure path
 * returns the one FAILED instance, which callers test with JSONFailed.
 */
package com.braridex.bingo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.braridex.bingo.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Sends a query to the bingo server and returns its answer as a JSON array.
 */
public class JSONHelper {

	/**
	 * Returned for a connection error, an HTTP error or a body that is no JSON array.
	 */
	private static final JSONArray FAILED = new JSONArray();

	/**
	 * Adds the stored user_id and affid to the query. Never returns null: a failure gives an array
	 * that JSONFailed flags.
	 */
	public JSONArray getJSON(Context context, String query) {
		SharedPreferences prefs = context.getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);
		// A missing user_id or affid is sent empty: with no user stored, the query q=createu goes
		// out as api?q=createu&uid=&affid=.
		String path = UrlUtils.getQueryUrl() + "?" + query + "&uid=" + prefs.getString("user_id", "")
				+ "&affid=" + prefs.getString("affid", "");
		HttpURLConnection conn = null;
		try {
			// Only spaces are escaped; any other character in the query goes into the URL as
			// given.
			conn = (HttpURLConnection) new URL(path.replace(" ", "%20")).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return FAILED;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONArray(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSONHelper", query + ": " + e);
			return FAILED;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a non-200 answer.
				conn.disconnect();
			}
		}
	}

	public boolean JSONFailed(JSONArray array) {
		// Compares identity, not content, so an empty [] from the server is a new JSONArray and is
		// not flagged. FAILED is shared by every caller, so nothing may add to it.
		return array == FAILED;
	}
}
