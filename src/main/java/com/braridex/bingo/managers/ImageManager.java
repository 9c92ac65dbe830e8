/*
 * Fetches a list of venue images from the server on a background thread, downloads any missing
 * files into a folder on external storage, and records in the "bingoPrefs" shared preferences
 * which filename to use for each venue and tag. Lookup methods build the key "VENUE-<venue
 * id>-TAG-<tag>" from the stored venue id, decode the saved file when it exists, and otherwise
 * fall back to bundled drawables chosen by the static sid string. Set sid through setSID before
 * lookups so the fallback markers match it. The stored "bgimage" value drives both the background
 * choice and the text color.
 */
package com.braridex.bingo.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.braridex.bingo.JSONHelper;
import com.braridex.bingo.R;
import com.braridex.bingo.utils.PrefUtils;
import com.braridex.bingo.utils.UrlUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageManager
{
	/**
	 * Image type codes passed to getCustomImage as img_type; any other value gets the plain marker
	 * fallback.
	 */
	public static final int FREE_MARKER          = 1;
	public static final int BINGO_MARKER         = 2; 
	public static final int HOME_LOGO            = 3;
	public static String colorToUse;

	/**
	 * Refreshed on each updateImages call; when false, the whole update is skipped.
	 */
	public static boolean isExternalStoragePresent;
	public static String sid=null;
	/**
	 * Every image is saved to and read from this folder; filenames are appended directly, so the
	 * string must end with a separator.
	 */
	public static final String storagePathString = Environment.getExternalStorageDirectory() + "/sportsbingo/images/";

	/**
	 * Returns at once; downloads and preference writes happen later, so callers cannot rely on
	 * them being done on return.
	 */
	public static void updateImages(final Activity activity)
	{
		// Only proceed when the external storage is mounted.
		isExternalStoragePresent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		if (isExternalStoragePresent)
		{
			final Thread t = new Thread()
			{
				@Override public void run()
				{
					try
					{
						JSONHelper JSON = new JSONHelper();
				
						// Blocking network call, which is why it runs on its own thread rather
						// than the UI thread.
						final JSONArray jresult = JSON.getJSON(activity, "q=getimgs");
						
	                    Log.v("DEBUG", jresult.toString());

						if (JSON.JSONFailed(jresult))
						{
							return;
						}

						// Posted back to the UI thread because AsyncTask instances must be created
						// and executed there.
						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								try
								{
									updateIfNeccessary(jresult, activity);
									logSelectedImages(jresult, activity);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					// Catch all, nothing we can do.
					catch (Exception e)
					{
						// The posted Runnable is empty, so a failed fetch or parse only ends the
						// thread without any visible effect.
						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
							}
						});
					}
				}
			};
			t.start();
		}
	}

	public static void setSID(String sid1)
	{
		sid=sid1;
	}

	/**
	 * Only "appbg-grey" gives black; a missing preference, "appbg-black" or any other value keeps
	 * white, matching the backgrounds picked by getBackgroundImage.
	 */
	public static int getTextColorToUse(Context context)
	{
		// Default the color to use to white. 
		int rv = Color.WHITE;
		
		SharedPreferences prefs  = context.getSharedPreferences("bingoPrefs", 
				Context.MODE_PRIVATE);
		
		String bgImage = prefs.getString("bgimage", null);

		// If the bg image is present, pick the color matching it.
		if (bgImage!= null) {
			if (bgImage.equals("appbg-grey"))
			{
				rv = Color.BLACK;
			}
			else if (bgImage.equals("appbg-black")){
				rv = Color.WHITE;
			}
		}
		
		return rv;

	}
	/**
	 * Example: an entry with filename "logo.png", vid "7" and tag "3" stores "logo.png" under
	 * "VENUE-7-TAG-3" and starts a download if the file is absent.
	 */
	static void updateIfNeccessary(JSONArray arr, Context context) throws JSONException
	{
		File storagePath = new File(storagePathString);
        // Creates the folder before any exists check or download; an existing folder is left as
        // is.
        storagePath.mkdirs();
		
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject jobj   = arr.getJSONObject(i);

			String filename  = jobj.getString("filename");
					// getString throws JSONException when "type" is absent, which ends the loop
					// for this and all later entries.
					jobj.getString("type");
			String vid       = jobj.getString("vid");
			String tag       = jobj.getString("tag");

			File checkfile   = new File(storagePathString+filename);

			// Names such as "../x" that resolve outside the folder are skipped entirely: no
			// download and no preference entry.
			if (!isInStorageFolder(checkfile))
			{
				continue;
			}

			// If the file does not exist. 
			if (!checkfile.exists())
			{
				// Download the file. 
				ImageDownloader idl = new ImageDownloader(context.getApplicationContext());

				// The download runs asynchronously, so the preference below is written before the
				// file exists; lookups use the bundled fallback until it arrives.
				idl.execute(filename);
			}

			setCustomImageName(context, vid, tag, filename);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator stops a sibling such
	 * as ".../images2" from matching. Returns false when a path cannot be resolved.
	 */
	private static boolean isInStorageFolder(File file)
	{
		try
		{
			String base = new File(storagePathString).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}


	// Get custom image.
	public static String getCustomImageName(Context context, int img_type)
	{
		String rv = null;
		
		SharedPreferences prefs          = context.getSharedPreferences("bingoPrefs", 
				Context.MODE_PRIVATE);

		// The key uses the numeric type, e.g. HOME_LOGO reads "VENUE-<id>-TAG-3"; returns null
		// when nothing is stored.
		rv = prefs.getString("VENUE-"+PrefUtils.getVenueId(context)+"-TAG-"+
				img_type, null);

		return rv;
	}

	// Set custom images 
	private static void setCustomImageName(Context context, String vid, 
			String tag, String filename)
	{
		SharedPreferences prefs  = context.getSharedPreferences("bingoPrefs", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		// Matches the keys read by the getters only when the server's tag equals the tag or type
		// they pass.
		ed.putString("VENUE-"+vid+"-TAG-"+tag, filename);

		// commit writes synchronously before returning.
		ed.commit();
	}

	public static void setBackgroundImageInShared(Context context, String bgImage)
	{
		SharedPreferences prefs = context.getSharedPreferences("bingoPrefs", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		ed.putString("bgimage", bgImage);
		ed.commit();

	}

	/**
	 * Only "appbg-black" selects the black drawable; null and any other value give the grey one.
	 */
	public static Drawable getBackgroundImage(Context context, String bgImage)
	{
		Drawable rv = null;
		
		if (bgImage!= null)
		{

			if (bgImage.equals("appbg-grey"))
			{
				rv = context.getResources().getDrawable(R.drawable.appbg_grey);
			}
			else	if (bgImage.equals("appbg-black"))
			{
				rv = context.getResources().getDrawable(R.drawable.appbg_black);
			}
			else	
			{
				 rv = context.getResources().getDrawable(R.drawable.appbg_grey);
			}
		}
		else
		{
			rv = context.getResources().getDrawable(R.drawable.appbg_grey);	
		}

		return rv;
	}
	
	// Get custom background image.
	public static Drawable getBingoBackgroundImage(Context context, String tag)
	{
		SharedPreferences prefs          = context.getSharedPreferences("bingoPrefs", 
				Context.MODE_PRIVATE);

		// With no stored entry the path ends in "null", which normally does not exist, so the
		// fallback below is used.
		String filename = prefs.getString("VENUE-"+PrefUtils.getVenueId(context)+"-TAG-"+
				tag, null);

		File bbgimage = new File(storagePathString+filename);

		Drawable drv = null;

		if (bbgimage.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(storagePathString+filename);
			drv = new BitmapDrawable(context.getResources(), bitmap);
		}
		else {
			// Every branch yields bg_football, so the fallback is the same whatever sid holds.
			if (sid!= null) {

				if (sid.equals("1")|| sid.equals("2"))
				{
					drv = context.getResources().getDrawable(R.drawable.bg_football);
				}
				else if (sid.equals("4"))
				{
					drv = context.getResources().getDrawable(R.drawable.bg_football);
				}
				else if (sid.equals("5")|| sid.equals("6"))
				{
					drv = context.getResources().getDrawable(R.drawable.bg_football);
				}
				else {
					drv = context.getResources().getDrawable(R.drawable.bg_football);
				}
			}
			else {
				drv = context.getResources().getDrawable(R.drawable.bg_football);
			}
		}

		return drv;

	}


	// Get the custom image. 
	public static Bitmap getCustomImage(Context context, int img_type, String icon_id)
	{
		Bitmap bmp = null;


		SharedPreferences prefs          = context.getSharedPreferences("bingoPrefs", 
				Context.MODE_PRIVATE);

		// The key is built from icon_id; img_type only chooses the fallback when the file is
		// absent.
		String filename = prefs.getString("VENUE-"+PrefUtils.getVenueId(context)+"-TAG-"+
				icon_id, null);


		File bbgimage = new File(storagePathString+filename);

		if (bbgimage.exists()) {
			bmp = BitmapFactory.decodeFile(storagePathString+filename);
		}
		else {
			// HOME_LOGO gives icon_venue, BINGO_MARKER and FREE_MARKER get the sid-based marker,
			// and anything else gets the plain marker.
			if (img_type==HOME_LOGO) {
				bmp= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_venue);

			}
			else if (img_type == BINGO_MARKER){
				bmp = ImageManager.getBitmap(context);
			}
			else if (img_type == FREE_MARKER){
				bmp = ImageManager.getBitmap(context);
			}
			else {
				bmp= BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);
			}
		}

		return bmp;

	}


	/**
	 * "1" or "2" give marker_b, "4" gives marker_h, and any other sid, including null, gives
	 * marker.
	 */
	public static Bitmap getBitmap(Context context)
	{
		Bitmap bmp = null;

		if (sid!= null) {
			if (sid.equals("1")|| sid.equals("2"))
			{
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_b);
			}
			else if (sid.equals("4")) 
			{
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_h);
			}
			else if (sid.equals("5") || sid.equals("6")) 
			{
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);
			}
			else
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);
			
		}
		else
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);

		return bmp;

	}

	/**
	 * Same mapping as getBitmap, but from the given sid1 instead of the static sid, and it returns
	 * the resource id instead of decoding it.
	 */
	public static int getDrawableForGCMIcon(Context context, String sid1)
	{
		int drawableId = 0 ;

		if (sid1 != null) {
			if (sid1.equals("1")|| sid1.equals("2"))
			{
				drawableId = R.drawable.marker_b;
			}
			else if (sid1.equals("4")) 
			{
				drawableId = R.drawable.marker_h;
			}
			else if (sid1.equals("5") || sid1.equals("6")) 
			{
				drawableId = R.drawable.marker;
			}
			else
				drawableId = R.drawable.marker;
		}
		else
			drawableId = R.drawable.marker;

		return drawableId;

	}

	static void logSelectedImages(JSONArray arr, Context context)
	{
		
		SharedPreferences prefs          = context.getSharedPreferences("bingoPrefs", Context.MODE_PRIVATE);

		
		// A malformed entry is logged and the loop moves on to the next one.
		for (int i = 0; i < arr.length(); i++)
		{
			try {
				JSONObject jobj   = arr.getJSONObject(i);
				String tag        = jobj.getString("tag");

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}


	/**
	 * Each execute call downloads one file into storagePathString, using the application context
	 * it was given.
	 */
	private static class ImageDownloader extends AsyncTask<String, Void, Void>
	{
		Context ctx;

		public ImageDownloader(Context context)
		{
			ctx   = context;
		}

		@Override
		protected Void doInBackground(String... filenames)
		{
			// Only the first argument is used; any further filenames are ignored.
			downloadImage(UrlUtils.getImageDownloadUrl(filenames[0]), filenames[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			Log.v("DEBUG", "Done downloading");


		}

		/**
		 * Repeats the folder check because it can be called with any name. Returns false on any
		 * exception, and removes what was written so that a later update downloads it again.
		 */
		private boolean downloadImage(String imageUrl, String filename)
		{
			File target = new File(storagePathString+filename);
			try
			{
				// Checked again here because doInBackground can receive any filename.
				if (!isInStorageFolder(target))
				{
					return false;
				}

				URL url = new URL(imageUrl);

				InputStream in = url.openStream();
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				// Copies one byte at a time; the BufferedOutputStream groups the writes to the
				// file.
				for (int b; (b = in.read()) != -1;)
				{
					out.write(b);
				}
				out.close();
				in.close();
				
				Log.v("DEBUG", "Saving "+filename);
				
				return true;
			}
			catch (Exception e)
			{
				Log.e("Error reading file", e.toString());
				// Removing a partial file makes the next updateIfNeccessary see it as missing and
				// download it again.
				target.delete();
			}
			return false;
		}
	}
}
