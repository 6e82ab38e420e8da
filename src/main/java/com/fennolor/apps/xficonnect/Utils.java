/*
 * Static helpers for an Android app: network checks, string, hex and byte conversions, bitmap
 * scaling, blurring, rotating and overlaying, image size probing, storage paths, file reading and
 * writing, formatting of times, sizes and dates, preferences, alerts, country lists and device
 * value conversions. The bitmap helpers build on each other: blurView and blurBitmap shrink an
 * image to a sixteenth and scale it back through resizeBitmapWithFilter, which steps by factors of
 * two through resizeBitmap; overlayBitmap sizes its overlay with getFitResolution before drawing
 * it. Shared static state includes mOptions, which both getImageResolution overloads modify inside
 * mOptionsMutex, and mMetrics, which must be set before DIP and SP give converted values. In the
 * bitmap helpers an OutOfMemoryError reaches the caller as a new error, while other exceptions are
 * logged and the bitmap reached so far is returned.
 */
package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennolor.apps.restapi.RESTAPI.Users.CountryItem;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

import junit.framework.Assert;

public class Utils {
	
	private static final String TAG = "XFIConnect.BluzUtils";
	/**
	 * Decode options shared by both getImageResolution overloads; created lazily on first use and
	 * then changed only inside a block synchronized on mOptionsMutex.
	 */
	private static BitmapFactory.Options mOptions;
	private static Object mOptionsMutex = new Object();
	public static Context mContext;
	public static float PIXEL_DENSITY;
	/**
	 * Set around System.gc() in gc(), so a call made while it is set only logs and requests
	 * nothing.
	 */
	private static boolean mIsGarbageCollecting = false;
	/**
	 * Must be assigned before DIP and SP are used; while it is null they return their input
	 * unchanged.
	 */
	public static DisplayMetrics mMetrics;
	public static final String DEFAULT_PATH = "/mnt/sdcard/";
	public static final String DEFAULT_PATH_USBDISK = "/mnt/usbdisk/";
	public static final String DEFAULT_PATH_SDCARD = "/mnt/external/";
	/**
	 * Overrides the SD card folder when set; getSdcardPath falls back to a default when it is null
	 * or empty.
	 */
	public static String mSdcardPath = null;
	public static final String DEFAULT_PATH_SDCARD2 = "/mnt/sdcard2/";
	/**
	 * Overrides the USB disk folder when set; getUsbdiskPath uses DEFAULT_PATH_USBDISK when it is
	 * null or empty.
	 */
	public static String mUsbdiskPath = null;
	public static final int PHOTO_STAGE = 1001;
	

	
	/**
	 * Requests a collection unless the flag shows one is under way, in which case it only logs.
	 */
	public static void gc() {
		if(mIsGarbageCollecting)
			Log.d(TAG, "[GC] garbage collecting..." );
		else {
			mIsGarbageCollecting = true;
			System.gc();
			mIsGarbageCollecting = false;
		}
	}
	
	/**
	 * Check our context
	 * 
	 * @param context The application context
	 * 
	 * @return True if we are currently connected to the network for
	 *         data transfer, false otherwise.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		
		// No active network gives null, which counts as not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		
	}
	
	/**
	 * Check if the Wi-Fi network is available.
	 * @return True if Wi-Fi is available.
	 */
	public static boolean isWifiAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is checked, and only the CONNECTED state counts, so CONNECTING
		// still returns false.
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
			Log.d(TAG, "WI-FI available.");
			return true;
		}

		return false;
	}
	/**
	 *  @return (0: Wifi, 1: Mobile, -1: None)
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Wi-Fi is checked first, so when Wi-Fi and mobile are both connected the result is 0;
		// mobile is looked at only when Wi-Fi is not connected.
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) 
			return 0;
		else {
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) 
				return 1;
		}
		
		return -1;
	}
	
	/**
	 * Convert ASCII string to Hex string
	 * @param str Ascii string 
	 * @return Hex string
	 */
	public static String asciiToHex(String str){  
		// Each char becomes its code in lowercase hex, so "Hi" gives 48 and 69, joined as "4869".
		char[] chars = str.toCharArray();   
		StringBuffer hex = new StringBuffer();   
		for(int i = 0; i < chars.length; i++){    
			// Padded to two digits; a char above 0xFF yields three or four.
			hex.append(String.format("%02x", (int)chars[i]));   
		}
		return hex.toString();  
	}
	
	/**
	 * Convert Hex string to ASCII string
	 * @param hex Hex string
	 * @return Ascii string
	 */
	public static String hexToASCII(String hex){  
		// Reads two digits per char, so the input needs an even length; an odd length makes the
		// last substring run past the end and throw, and a non-hex pair throws
		// NumberFormatException.
		StringBuilder sb = new StringBuilder("");  
		//49204c6f7665204a617661 split into two characters 49, 20, 4c...  
		for( int i=0; i<hex.length(); i+=2 ){       
			//grab the hex in pairs  
			String output = hex.substring(i, (i + 2));       
			//convert hex to decimal  
			int decimal = Integer.parseInt(output, 16);       
			//convert the decimal to character  
			sb.append((char)decimal);
		}  
		return sb.toString(); 
	}
	
	/**
	 * Converts integer-based IP address to string
	 */
	public static String intToIp(int i) {

		return ( i & 0xFF) + "." +
		((i >> 8 ) & 0xFF) + "." +
		((i >> 16 ) & 0xFF) + "." +
		( i >> 24 & 0xFF);
	}
	
	public static String intToSigned(int i) {
		// Only positive values get an explicit sign: 3 gives "+3", 0 gives "0" and -2 gives "-2".
		if(i>0) {
			return "+"+String.valueOf(i);
		} else {
			return String.valueOf(i);
		}
	}
	
	public static String roundUpIntSigned(float f){
		// Rounds half away from zero before adding the sign: 2.5 gives 3, shown as "+3".
		return intToSigned(roundUpInt(f));
	}
	
	public static String roundDownIntSigned(float f){
		// roundDownInt adds only 0.005, so 2.9 gives "+2" while 2.997 gives "+3".
		return intToSigned(roundDownInt(f));
	}
	
	/**
	 * Blurs by scaling the view's drawing cache down to a sixteenth of its size and back up, which
	 * throws away fine detail. The view's drawing cache setting is restored in the finally block
	 * even when scaling fails. On an exception the bitmap reached so far is returned, which may be
	 * null or the unblurred cache.
	 */
	public static Bitmap blurView(View view)
	{
		Bitmap bitmap = null;
		boolean cacheState = view.isDrawingCacheEnabled();

		try {
			view.setDrawingCacheEnabled(true);
			
			view.buildDrawingCache();
			bitmap = view.getDrawingCache();
			
			// For a 320x480 view the cache is reduced in steps to 20x30, then enlarged again in
			// steps to 320x480.
			bitmap = resizeBitmapWithFilter(bitmap, bitmap.getWidth()/16, bitmap.getHeight()/16);
			bitmap = resizeBitmapWithFilter(bitmap, view.getWidth(), view.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			view.setDrawingCacheEnabled(cacheState);
		}


        return bitmap;
	}
	
	/**
	 * Same blur as blurView, but the view is drawn into a new ARGB_8888 bitmap, so the view's
	 * drawing cache is left alone. A view with zero width or height makes createBitmap throw; that
	 * is caught and null is returned.
	 */
	public static Bitmap blurBitmap(View view){
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);

			bitmap = resizeBitmapWithFilter(bitmap, bitmap.getWidth()/16, bitmap.getHeight()/16);
			bitmap = resizeBitmapWithFilter(bitmap, view.getWidth(), view.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}


        return bitmap;
	}

	/**
	 * Changes the size by halving or doubling both sides while both stay beyond the target, then
	 * makes one exact resize, so each filtered step except the last scales by a factor of two. It
	 * works on a mutable copy, so the caller's bitmap is not drawn into. Null or empty input is
	 * returned as it is.
	 */
	public static Bitmap resizeBitmapWithFilter(Bitmap origBitmap, int maxWidth, int maxHeight)
	{
		if (origBitmap == null || origBitmap.getWidth() <= 0 || origBitmap.getHeight() <= 0)
			return origBitmap;

		Bitmap dstBitmap = origBitmap;

		try {
			dstBitmap = origBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (dstBitmap == null) {
				Log.e(TAG, "createBitmap null.");
				return origBitmap;
			}
			
			// Halving continues only while both sides stay above the target; if one side is above
			// it and the other below, neither loop runs and the final resize does the whole
			// change.
			if (dstBitmap != null && dstBitmap.getWidth() > maxWidth && dstBitmap.getHeight() > maxHeight) {
				int destWidth = dstBitmap.getWidth() / 2;
				int destHeight = dstBitmap.getHeight() / 2;

				// Example: 320x480 toward 20x30 resizes to 160x240, 80x120 and 40x60, then stops
				// because 20 is not above 20.
				while (destWidth > maxWidth && destHeight > maxHeight) {
					dstBitmap = resizeBitmap(dstBitmap,
							destWidth,
							destHeight);
					
					destWidth /= 2;
					destHeight /= 2;
				}
			}

			else if (dstBitmap != null && dstBitmap.getWidth() < maxWidth && dstBitmap.getHeight() < maxHeight) {
				int destWidth = dstBitmap.getWidth() * 2;
				int destHeight = dstBitmap.getHeight() * 2;

				while (destWidth < maxWidth && destHeight < maxHeight) {
					dstBitmap = resizeBitmap(dstBitmap,
							destWidth,
							destHeight);

					destWidth *= 2;
					destHeight *= 2;
				}
			}

			// resizeBitmap always produces exactly maxWidth by maxHeight, so this step fixes the
			// size whatever the loops did.
			dstBitmap = resizeBitmap(dstBitmap,
					maxWidth,
					maxHeight);
			
		} catch(OutOfMemoryError e) {
			// The caller gets a new OutOfMemoryError without the original message; other
			// exceptions only log and return the current dstBitmap.
			throw new OutOfMemoryError();
		} catch(Exception e) {
			Log.e(TAG, "[resizeBitmapWithFilter] exception - "+e.toString());
		}
		
		return dstBitmap;
	}
	
	/**
	 * Returns a new maxWidth by maxHeight bitmap with the source scaled by the same factor on both
	 * axes to cover it and centred, so any overflow is cropped evenly from both sides. Null or
	 * empty input is returned as it is, and the source is not recycled.
	 */
	public static Bitmap resizeBitmap(Bitmap origBitmap, int maxWidth, int maxHeight)
	{
		if (origBitmap == null || origBitmap.getWidth() <= 0 || origBitmap.getHeight() <= 0)
			return origBitmap;

		Bitmap dstBitmap = origBitmap;

		try{

			Canvas canvas;
			dstBitmap = Bitmap.createBitmap(maxWidth,  maxHeight,  Bitmap.Config.ARGB_8888);
			if (dstBitmap == null) {
				Log.e(TAG, "createBitmap null.");
				return origBitmap;
			}
			
			canvas = new Canvas(dstBitmap);
			Matrix m = new Matrix();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);

			float scale;
			float dx = 0;
			float dy = 0;

			// Compares aspect ratios by cross-multiplying instead of dividing. Example: 200x100
			// into 100x100 gives 20000 > 10000, so the scale is 1 and dx is -50, and only the
			// middle 100 columns stay in view.
			if (origBitmap.getWidth() * maxHeight > maxWidth * origBitmap.getHeight())
			{
				scale = (float) maxHeight / (float) origBitmap.getHeight(); 
				dx = (maxWidth - origBitmap.getWidth() * scale) * 0.5f;
			}
			else
			{
				scale = (float) maxWidth / (float) origBitmap.getWidth();
				dy = (maxHeight - origBitmap.getHeight() * scale) * 0.5f;
			}

			m.reset();
			m.setScale(scale, scale);
			// Offsets are snapped to whole pixels by adding 0.5 and casting to int.
			m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			canvas.drawBitmap(origBitmap, m, paint);
		} catch(OutOfMemoryError e) {
			throw new OutOfMemoryError();
		} catch(Exception e) {
			Log.e(TAG, "[resizeBitmap] exception - "+e.toString());
		}

		return dstBitmap;
	}
	
	/**
	 * Rotates about the centre into a new bitmap; for exactly 90 or 270 degrees the width and
	 * height swap, and for other angles the size stays the same and the corners are clipped. After
	 * a successful draw the source is recycled, so callers must use only the returned bitmap. An
	 * angle of 0 returns the input untouched.
	 */
	public static Bitmap rotateBitmap(Bitmap origBitmap, float rotateAngle)
	{
		if (origBitmap == null || rotateAngle == 0f)
			return origBitmap;

		Bitmap dstBitmap = origBitmap;

		try{
			Matrix matrix;
			Canvas canvas;

			int origWidth = origBitmap.getWidth();
			int origHeight = origBitmap.getHeight();
			int newWidth;
			int newHeight;

			if (rotateAngle == 90 || rotateAngle == 270)
			{
				newWidth = origBitmap.getHeight();
				newHeight = origBitmap.getWidth();
			}
			else
			{
				newWidth = origBitmap.getWidth();
				newHeight = origBitmap.getHeight();
			}

			dstBitmap = Bitmap.createBitmap(newWidth,  newHeight,  Bitmap.Config.ARGB_8888);
			if (dstBitmap == null) {
				Log.e(TAG, "createBitmap null.");
				return origBitmap;
			}
			
			matrix = new Matrix();
			canvas = new Canvas(dstBitmap);
			// The source centre moves to the origin, rotates, then moves to the new centre: a
			// 640x480 image at 90 degrees moves by (-320,-240), rotates, and moves by (240,320)
			// into a 480x640 bitmap.
			matrix.preTranslate(-origWidth * 0.5f, -origHeight * 0.5f);
			matrix.postRotate(rotateAngle);
			matrix.postTranslate(newWidth * 0.5f, newHeight * 0.5f);

			canvas.drawBitmap(origBitmap, matrix, null);
			origBitmap.recycle();
		} catch(OutOfMemoryError e) {
			throw new OutOfMemoryError();
		} catch(Exception e) {
			Log.e(TAG, "[rotateBitmap] exception - "+e.toString());
		}

		return dstBitmap;
	}
	
	/**
	 * Draws the overlay centred on a copy of the base. The overlay's box is half the base in each
	 * direction when fullscreen is set or the overlay is not smaller than the base, otherwise a
	 * fifth. getFitResolution finds the largest size inside that box that keeps the overlay's
	 * aspect ratio. After a successful draw the base bitmap is recycled.
	 */
	public static Bitmap overlayBitmap(Bitmap origBitmap, Bitmap overlayBitmap, boolean fullscreen) 
	{
		if (origBitmap == null || overlayBitmap == null ||
				origBitmap.getWidth() <= 0 || origBitmap.getHeight() <= 0)
			return origBitmap;

		int[] overlaySize;
		// Example: a 1000x800 base with a 400x200 overlay and fullscreen off gives a 200x160 box,
		// and getFitResolution gives 200x100.
		if (fullscreen || origBitmap.getWidth() <= overlayBitmap.getWidth() || origBitmap.getHeight() <= overlayBitmap.getHeight())
			overlaySize = getFitResolution(overlayBitmap.getWidth(), overlayBitmap.getHeight(), origBitmap.getWidth()/2, origBitmap.getHeight()/2);
		else
			overlaySize = getFitResolution(overlayBitmap.getWidth(), overlayBitmap.getHeight(), origBitmap.getWidth()/5, origBitmap.getHeight()/5);
		
		overlayBitmap = resizeBitmapWithFilter(overlayBitmap, overlaySize[0], overlaySize[1]);

		if (overlayBitmap == null || (overlayBitmap.getWidth() <= 0 && overlayBitmap.getHeight() <= 0))
		{
			Log.e(TAG, "resizeBitmapWithFilter null.");
			return origBitmap;
		}

		Bitmap dstBitmap = origBitmap;

		try{
			Canvas canvas;
			
			dstBitmap = origBitmap.copy(Bitmap.Config.ARGB_8888, true);
			
			if (dstBitmap == null) {
				Log.e(TAG, "createBitmap null.");
				return origBitmap;
			}
			
			canvas = new Canvas(dstBitmap);
			Matrix m = new Matrix();

			float scale;
			float dx = 0;
			float dy = 0;
			int origWidth = overlayBitmap.getWidth();
			int origHeight = overlayBitmap.getHeight();

			// The overlay was just resized to overlaySize, so the products are normally equal and
			// the else branch applies with a scale of 1: for 200x100 on 1000x800 the overlay is
			// drawn at (400,350).
			if (origWidth * overlaySize[1] > overlaySize[0] * origHeight)
			{
				scale = (float) overlaySize[1] / (float) origHeight; 
				dx = (origBitmap.getWidth() - origWidth * scale) * 0.5f;
				dy = (origBitmap.getHeight() - overlaySize[1]) * 0.5f;
			}
			else
			{
				scale = (float) overlaySize[0] / (float) origWidth;
				dx = (origBitmap.getWidth() - overlaySize[0]) * 0.5f;
				dy = (origBitmap.getHeight() - origHeight * scale) * 0.5f;

			}

			m.reset();
			m.setScale(scale, scale);
			m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(overlayBitmap, m, paint);
			origBitmap.recycle();
		} catch(OutOfMemoryError e) {
			throw new OutOfMemoryError();
		} catch(Exception e) {
			Log.e(TAG, "[overlayBitmap] exception - "+e.toString());
		}

		return dstBitmap;
	}
	
	/**
	 * Decodes the resource as ARGB_8888 and passes it to the bitmap overload; if the decode gives
	 * null, the base is returned unchanged. When memory runs out, the context is cast to Activity
	 * for onLowMemory, so it must be an Activity.
	 */
	public static Bitmap overlayBitmap(Context context, Bitmap origBitmap, int resId, boolean fullscreen)
	{
		if (context == null)
			return origBitmap;
		
		int loop = 0;

		/**
		 * Retry once when an OutOfMemoryError occurs.
		 */
		do {
			try {
				
				loop++;
				
				Resources res = context.getResources();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap overlayBitmap = BitmapFactory.decodeResource(res, resId, opts);
				if (overlayBitmap != null)
					origBitmap = overlayBitmap(origBitmap, overlayBitmap, fullscreen);
				break;

			} catch (OutOfMemoryError ex){
				
				Log.e(TAG, "[overlayBitmap] OutOfMemoryError.");
				((Activity) context).onLowMemory();

				// The first OutOfMemoryError retries the loop; a second one stops it and returns
				// the base as it was.
				if(loop == 1) {
					continue;
				} else if(loop == 2) {
					break;
				}
			}
		} while(true);

		return origBitmap;
	}
	
	/**
	 * Reads only the image bounds through decodeFile using the shared options and swaps them for
	 * exactly 90 or 270 degrees. When the size cannot be read, or decoding throws, it returns the
	 * 800x480 default.
	 */
	public static int[] getImageResolution(String path, float rotateAngle)
	{
		int[] resolution = {800, 480};

		try {
			if (mOptions == null)
				mOptions = new BitmapFactory.Options();

			synchronized(mOptionsMutex) {
				if (mOptions != null) {
					mOptions.inJustDecodeBounds = true;
					mOptions.inSampleSize = 1;
					// Reset to -1 so that a failed decode cannot leave the previous image's size
					// in the shared options.
					mOptions.outWidth = -1;
					mOptions.outHeight = -1;

					decodeFile(path, mOptions);
					if (mOptions.outWidth <= 0 || mOptions.outHeight <= 0)
						return resolution;

					if (rotateAngle != 90 && rotateAngle != 270) {
						resolution[0] = mOptions.outWidth;
						resolution[1] = mOptions.outHeight;
					}
					else {
						resolution[0] = mOptions.outHeight;
						resolution[1] = mOptions.outWidth;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "[getImageResolution] decodeFile Exception.");
		}

		return resolution;
	}

	/**
	 * Same as the path overload, but reads the bounds from the stream at its current position. The
	 * stream is not closed here, so the caller keeps ownership of it.
	 */
	public static int[] getImageResolution(InputStream is, float rotateAngle)
	{
		int[] resolution = {800, 480};

		try {
			if (mOptions == null)
				mOptions = new BitmapFactory.Options();

			synchronized(mOptionsMutex) {
				if (mOptions != null) {
					mOptions.inJustDecodeBounds = true;
					mOptions.inSampleSize = 1;

					BitmapFactory.decodeStream(is, null, mOptions);

					if (rotateAngle != 90 && rotateAngle != 270) {
						resolution[0] = mOptions.outWidth;
						resolution[1] = mOptions.outHeight;
					}
					else {
						resolution[0] = mOptions.outHeight;
						resolution[1] = mOptions.outWidth;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "[getImageResolution] decodeFile Exception.");
		}

		return resolution;
	}

	/**
	 * Opens the file and decodes it from its descriptor with the given options; the stream is
	 * closed in finally. With inJustDecodeBounds set, the result is null but the options receive
	 * the size.
	 */
	public static Bitmap decodeFile(String fileName, BitmapFactory.Options mOptions)
	{
		FileInputStream is = null;
		Bitmap bitmap = null;

		try {
			is = new FileInputStream(fileName);
			bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, mOptions);
		} catch(OutOfMemoryError ex) {
			// Running out of memory on a .gif name is logged and gives null; for any other name
			// the caller gets a new OutOfMemoryError. A missing file or any other exception is
			// logged and gives null.
			if (isGif(fileName))
			{
				Log.e(TAG, "[decodeFile] GIF OutOfMemoryError.", ex);
			}
			else{
					throw new OutOfMemoryError();
			}
		} catch(Exception ex) {
			Log.e(TAG, "[decodeFile] exception.", ex);
		} finally {
			Shared.closeSilently(is);
		}

		return bitmap;
	}

	/**
	 * Starts from 56 dp in pixels, for example 112 px at density 2.0, and on API 11 or later uses
	 * the theme's actionBarSize instead whenever the attribute resolves.
	 */
	public static int getActionBarHeight(Context context) {
		// Calculate ActionBar height
        int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                56, context.getResources().getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            TypedValue tv = new TypedValue();

            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
            	actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
        }

        return actionBarHeight;
	}
	/**
	 * Converts dp to pixels with mMetrics; at density 1.5 an input of 10 gives 15.
	 */
	static public float DIP(float f)
	{
		if (mMetrics == null)
		{
			Log.e(TAG, "[DIP] get mDisplayMetrics first before using BluzUtils.DIP().");
			return (f);
		}

		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, mMetrics);
	}
	/**
	 * Converts sp to pixels with mMetrics, which takes the user's font scale into account as well
	 * as density.
	 */
	static public float SP(float f)
	{
		if (mMetrics == null)
		{
			Log.e(TAG, "[SP] get mDisplayMetrics first before using BluzUtils.SP().");
			return (f);
		}

		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, f, mMetrics);
	}
	/**
	 * Checks only the name's suffix, ignoring case, and never the file content.
	 */
	static public boolean isJpeg(String fname){
		return fname!=null && (fname.toLowerCase().endsWith(".jpg") || fname.toLowerCase().endsWith(".jpeg"));
	}
	static public boolean isGif(String fname){
		return fname!=null && (fname.toLowerCase().endsWith(".gif"));
	}
	/**
	 * Returns the first path segment after the prefix inFolder when a '/' follows it, so only
	 * immediate child folders are named. "/a/b/c.txt" in "/a/" gives "b", and "/a/c.txt" gives
	 * null. inFolder needs its trailing slash: with "/a" the rest starts with '/', so the result
	 * is "".
	 */
	static public String getFolderNameInFolderNonRecursive(String folder, String inFolder){
		String foldername = null;
		if(folder != null && inFolder != null
				&& folder.length()>inFolder.length()
				&& folder.startsWith(inFolder)){
			String newfolder = folder.substring(inFolder.length());
			int index = newfolder.indexOf("/");
			if(index>=0){ // folders
				foldername = newfolder.substring(0, index);			
			}
		}
		return foldername;
	}
	
	/**
	 * Returns what follows the prefix only when it contains no '/', that is a direct child file:
	 * "/a/x.txt" in "/a/" gives "x.txt", "/a/b/x.txt" gives null, and a path equal to the prefix
	 * gives null.
	 */
	static public String getFileNameInFolderNonRecursive(String folder, String inFolder){
		if(folder!=null && inFolder!=null){
			if(folder.length()>inFolder.length()
				&& folder.startsWith(inFolder)){// It is after parent folder
				String newfolder = folder.substring(inFolder.length());
				int index = newfolder.indexOf("/");
				if(index<0){ // if current is a file
					return newfolder;
				}else{
					return null;
				}
			}else{
				return null;
			}
		}
		return null;
	}

	public static String getDefaultPath()
	{
		return getInternalStoragePath();
	}
	
	/**
	 * The CRC-32 of the whole array, returned as an unsigned 32-bit value in a long, from 0 to
	 * 4294967295.
	 */
	public static long getCRC32(byte[] binary) {
		CRC32 crc = new CRC32();
		crc.update(binary);
		long checksum = crc.getValue();
		Log.d(TAG, "checksum "+checksum);
		return checksum;
	}

	/* Get internal storage path
	**/
	public static String getInternalStoragePath()
	{
		// The external storage root with a trailing slash; an empty result falls back to
		// DEFAULT_PATH on every API level.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path == null || path.length() <= 0) {
			if (Build.VERSION.SDK_INT >= 18)
				path = DEFAULT_PATH;
			else
				path = DEFAULT_PATH;
		}
		// The trailing slash lets callers append file names straight away.
		if(!path.endsWith("/"))
			path += "/";
		return path;
	}

	public static File getFile(String filename) {
		// The name is resolved against the external storage root; the file is neither checked nor
		// created.
		File sdcard = Environment.getExternalStorageDirectory();
		return new File(sdcard, filename);
	}

	public static String getSdcardPath() {
		/**
		 * Use the stored SD card path, otherwise a default path.
		 */
		String path = mSdcardPath;
		if (path == null || path.length() <= 0) {
			// When no path is stored, API 13 and later use DEFAULT_PATH_SDCARD and older releases
			// use a folder under /mnt/sdcard.
			if (Build.VERSION.SDK_INT >= 13/*HONEYCOMB*/)
				path = DEFAULT_PATH_SDCARD;
			else
				path = "/mnt/sdcard/SD_CARD/";
		}
		if (!path.endsWith("/"))
			path += "/";
		return path;
	}

	public static String getUsbdiskPath() {
		String path = mUsbdiskPath;
		if (path == null || path.length() <= 0) {
			path = DEFAULT_PATH_USBDISK;
		}
		if (!path.endsWith("/"))
			path += "/";
		return path;
	}
	
	/**
	 * 	Read file and return byte array
	 *
	 */
	public static byte[] readFileContent(File file){
		byte[] contentBytes = null;

		int counter = 0;
		BufferedReader fin = null;
		try {
			// The first pass only counts the comma-space separated values, to size the array. If
			// the file is missing, null is returned. Empty parts, as on an empty line, hold no
			// value and are skipped in both passes.
			fin =
					new BufferedReader(
							new FileReader(file));

			String line;

			while((line = fin.readLine())!= null){
				String[] lineContent = line.split(", ");
				for (int i = 0; i < lineContent.length; i ++) {
					if (lineContent[i].trim().isEmpty()) continue;
					counter ++;
				}
			}
			fin.close();
		} catch (FileNotFoundException e) {
			Log.w(TAG, "WARNING! File not found");
			return contentBytes;
		} catch (IOException e) {
			Log.w(TAG, "WARNING! Read file failed");
		} finally {
			closeQuietly(fin);
		}

		Log.d(TAG, "Byte size required: " + counter);

		// Sized from the first pass, so an existing empty file gives an empty array, not null.
		contentBytes = new byte[counter];
		counter = 0;

		try {

			fin =
					new BufferedReader(
							new FileReader(file));

			String line;

			while((line = fin.readLine())!= null){
				// The split is on comma followed by space exactly, so "1,2" stays one part, fails
				// to parse and ends the read.
				String[] lineContent = line.split(", ");
				for (int i = 0; i < lineContent.length; i ++) {
					if (lineContent[i].trim().isEmpty()) continue;
					// Values are cut to their low 8 bits: "255" is stored as -1 and "256" as 0.
					contentBytes[counter] = Integer.valueOf(Integer.parseInt(lineContent[i])).byteValue();
					counter ++;
				}
			}

			fin.close();
		} catch (IOException | NumberFormatException e) {
			// A part that is not a number ends the read; the values before it are kept and the
			// rest of the array stays 0.
			Log.w(TAG, "WARNING! Read file failed");
		} finally {
			closeQuietly(fin);
		}

		return contentBytes;
	}

	public static void writeDataToFile(String name, byte[] data){
		// Writes under the external storage root, replacing any existing file; failures are only
		// logged, and nothing is returned.
		File thefileDir = getFile(name);
		BufferedOutputStream bos = null;

		try
		{
			bos = new BufferedOutputStream(
					new FileOutputStream(thefileDir));
			bos.write(data);
			bos.flush();
			bos.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "Write bytes to file "+e.getLocalizedMessage());
		}
		finally
		{
			closeQuietly(bos);
		}

	}

	/**
	 * Null is ignored, and a failing close is logged instead of thrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			Log.w(TAG, "close failed");
		}
	}
	public static String getNameFromPath(String fullname) {
		if (fullname == null)
			return null;
		// The search starts before the last char, so a trailing slash is not taken as the
		// separator.
		int index = fullname.lastIndexOf("/", fullname.length()-2);
		String name = "";
		// Examples: "/a/b/" gives "b" and "/a/c.txt" gives "c.txt". A name with no slash before
		// its last char, such as "c.txt", gives "".
		if(index>=0){
			if(fullname.endsWith("/"))
				name = fullname.substring(index+1, fullname.length()-1);
			else
				name = fullname.substring(index+1);
		}
		return name;
	}
	
	
	/**
	 * Same as getNameFromPath, but for a path without a trailing slash the text from the last dot
	 * is dropped: "/a/song.live.mp3" gives "song.live". Folder names ending in '/' keep their
	 * dots.
	 */
	public static String getFriendlyNameFromPath(String fullname) {
		if (fullname == null)
			return null;
		String name = "";
		int index = fullname.lastIndexOf("/", fullname.length()-2);
		
		if(index>=0){
			if(fullname.endsWith("/"))
				name = fullname.substring(index+1, fullname.length()-1);
			else{
				name = fullname.substring(index+1);
				int indexOfDot = name.lastIndexOf('.');
				if(indexOfDot>=0){
					name = name.substring(0, indexOfDot);
				}
			}
		}
		return name;
	}
	public static String getFriendlyNameFromFilename(String fullname){
		if (fullname == null)
			return null;
		// Only the text from the last dot is removed: "a.b.txt" gives "a.b", ".hidden" gives "",
		// and a name with no dot is returned whole.
		int indexOfDot = fullname.lastIndexOf('.');
		if(indexOfDot>=0){
			return fullname.substring(0, indexOfDot);
		}
		return fullname;
	}
	public static String getCacheDirectory(){
		// The app's cache folder under the storage root, with a trailing slash; the folder is not
		// created here.
		String path = Environment.getExternalStorageDirectory()+"/Android/data/com.fennolor.apps.xficonnect"+"/cache/";
		return  path;
	}
	/**
	 * Counts the slashes in the storage root path, then cuts the uri before its next slash after
	 * that many, so both keep the same number of leading folders. With the root
	 * "/storage/emulated/0" (three slashes), the uri "/storage/ext/music/a.mp3" is cut before its
	 * fourth slash, at index 18, giving "/storage/ext/music" plus the cache folder. A uri with too
	 * few slashes returns null.
	 */
	public static String getLocalCacheDirectory(String uri){
		if(uri==null)
			return null;
		String rootsdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		int index = -1, count = 0;
		do{
			index++;
			index = rootsdcard.indexOf("/", index);
			if(index>=0){
				count++;
			}
		}while(index>=0);
		
		// keep as many folders of uri as the storage root has
		index=-1;
		for(int i=0; i<=count;i++){
			index++;
			index = uri.indexOf("/", index);
			if(index<0){
				return null; // not enough folder
			}
		}
		if(index<0)
			return null;
		String sdcard = uri.substring(0, index);
		String cache = sdcard+"/Android/data/com.fennolor.apps.xficonnect"+"/cache/";
		return  cache;
	}
	/**
	 * Adds up the per-character widths from the paint and stops once the sum passes desireWidth.
	 * Only a strictly greater width counts as too long, so text exactly as wide as desireWidth
	 * returns false.
	 */
	public static boolean isTextTooLong(String text, int desireWidth, Paint mPaint){
		float[] widths = new float[text.length()];
		int size = mPaint.getTextWidths(text, widths);
		boolean istoobig = false;
		float totalwidth = 0;
		//Get the width of the text
		for(int i=0;i<size;i++){
			totalwidth+=widths[i] ;  //the width of the character
			if(totalwidth > desireWidth){
				istoobig = true;
				break;
			}
		}
		if(istoobig || totalwidth > desireWidth){
			return true;
		}else{
			return false;
		}
	}
	
	public static ResolveInfo findAppForIntentByPackageName(Context context, Intent intent, String packageName) {
		// Returns the first activity for the intent whose package name matches exactly, or null
		// when there is none.
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
		Log.v(TAG, "ResolveInfo count: " + infos.size());
		for (ResolveInfo info : infos) {
			if (info.activityInfo.packageName.compareTo(packageName) == 0) {
				Log.v(TAG, "findAppForIntentByPackageName> Found Handler -> packageName: " + info.activityInfo.packageName);
				Log.v(TAG, "findAppForIntentByPackageName> Found Handler -> name: " + info.activityInfo.name);
				return info;
			}
		}
		return null;
	}
	
	public static boolean isSdcardMounted(Context context){
		// Returns true on every call; the context is not read.
		return true;
	}
	
	
	public static boolean isUsbdiskMounted(Context context){
		return true;
	}

	/**
	 * Scales by the larger of the two factors, so the result covers the box and one side may
	 * overflow. Example: 400x300 into 200x200 gives factors 0.5 and 0.667, so 266x200 after
	 * truncation.
	 */
	public static int[] getFillResolution(int inWidth, int inHeight, int outWidth, int outHeight) {
		int finalWidth, finalHeight;
		float aspect = (float) inWidth / (float) inHeight;
		float widthAspect = (float) outWidth / (float) inWidth;
		float heightAspect = (float) outHeight / (float) inHeight;
		if(widthAspect > heightAspect){//Fit to width
			finalWidth = outWidth;
			finalHeight = (int) (outWidth / aspect);
		}else{// width constraint
			finalWidth = (int) (outHeight * aspect);
			finalHeight = outHeight;
		}
		return new int[]{finalWidth, finalHeight};
	}
	
	/**
	 * Scales by the smaller factor, so the result fits inside the box. The same 400x300 into
	 * 200x200 gives 200x150. Sizes are truncated, not rounded.
	 */
	public static int[] getFitResolution(int inWidth, int inHeight, int outWidth, int outHeight) {
		int finalWidth, finalHeight;
		float aspect = (float) inWidth / (float) inHeight;
		float widthAspect = (float) outWidth / (float) inWidth;
		float heightAspect = (float) outHeight / (float) inHeight;
		if(widthAspect < heightAspect){//Fit to width
			finalWidth = outWidth;
			finalHeight = (int) (outWidth / aspect);
		}else{// width constraint
			finalWidth = (int) (outHeight * aspect);
			finalHeight = outHeight;
		}
		return new int[]{finalWidth, finalHeight};
	}
	
	/**
	 * Splits milliseconds into hours, minutes and seconds and uses the hour format only when there
	 * is at least one full hour; hours do not wrap at 24. Example: 3,725,000 ms gives 1 h, 2 min
	 * and 5 s.
	 */
	public static String formatTimeHMS(Context context, final long currentDuration){
		String hms = context.getResources().getString(R.string.time_value_hms);
		String ms = context.getResources().getString(R.string.time_value_ms);
		long sec = (currentDuration/1000) % 60;
		long min = (currentDuration/ (1000 * 60)) % 60;
		long hour = currentDuration/ (1000 * 60 * 60);
		if(hour == 0){
			return String.format(ms, min, sec);
		}else{
			return String.format(hms, hour, min, sec);
		}
	}
	
	public static String formatTimeHM(Context context, final long currentDuration){
		String hm = context.getResources().getString(R.string.time_value_hm);
		// Seconds are dropped by truncation: 5,400,000 ms gives 1 h and 30 min, and 5,459,000 ms
		// gives the same.
		long min = (currentDuration/ (1000 * 60)) % 60;
		long hour = currentDuration/ (1000 * 60 * 60);
		{
			return String.format(hm, hour, min);
		}
	}
	
	public static String formatSize(Context context, final long size){
		String byteString = context.getResources().getString(R.string.size_unit_byte);
		String bytesString = context.getResources().getString(R.string.size_unit_bytes);
		String kbString = context.getResources().getString(R.string.size_unit_kb);
		String mbString = context.getResources().getString(R.string.size_unit_mb);
		String gbString = context.getResources().getString(R.string.size_unit_gb);
		String sizeFormat = context.getResources().getString(R.string.size_value);
		// Zero and negative sizes give "0" with the plural unit, and 1 uses the singular unit.
		if(size<=0) return String.format(sizeFormat, "0", bytesString);
		else if(size==1) return String.format(sizeFormat, "1", byteString);
		final String[] units = new String[] { bytesString,
			kbString, mbString, gbString };
		// digitGroups is the whole part of the base-1024 logarithm, capped at the GB entry: 1536
		// gives 1 and "1.5" KB, and 1,572,864 gives 2 and "1.5" MB. Values are cut, not rounded,
		// to two decimals.
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		if(digitGroups>=units.length) digitGroups = units.length-1;
		DecimalFormat mFormat = new DecimalFormat("#,##0.##");
		mFormat.setRoundingMode(RoundingMode.DOWN);
		return String.format(sizeFormat, mFormat.format(size/Math.pow(1024, digitGroups)), units[digitGroups]);
	}
	public static String formatRecordingFileTimestamp(Context mContext, String filename) {
		if(mContext==null || filename==null)
			return null;
		// The name must start with eight date digits and six time digits, so at least 14
		// characters; the rest of the name is not read.
		if(filename.isEmpty() || filename.length()<14)
			return null;
	
		String date = filename.substring(0, 8);
		String time = filename.substring(8);
		
		Calendar calendar = parseDateTime(date, time);
		
		String dateTimeString = formatDateTime(mContext, calendar);
		
		return dateTimeString;
	}

	/**
	 * Starts from the current time, so the time of day stays as it is now. The month is made
	 * zero-based, and a non-numeric part stops the setting, leaving later fields at their current
	 * values.
	 */
	public static Calendar parseDate(String date) {
		if( date==null)
			return null;
		if(date.length()<8){
			Log.e(TAG, "parseDateTime> invalid date");
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		try{
			calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
			calendar.set(Calendar.DATE, Integer.parseInt(date.substring(6, 8)));
		}catch(NumberFormatException e){//Incorrect format
		}
		return calendar;
	}
	/**
	 * Like parseDate, but also sets hours, minutes and seconds from the first six characters of
	 * time. Fields set before a bad part keep their new values, and later ones keep the current
	 * time.
	 */
	public static Calendar parseDateTime(String date, String time) {
		if(date==null || time==null)
			return null;
		if(date.length()<8){
			Log.e(TAG, "parseDateTime> invalid date");
			return null;
		}
		if(time.length()<6){
			Log.e(TAG, "parseDateTime> invalid time");
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		try{
			calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
			calendar.set(Calendar.DATE, Integer.parseInt(date.substring(6, 8)));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
			calendar.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));
		}catch(NumberFormatException e){//Incorrect format
		}
		return calendar;
	}

	public static String formatDateTime(Context mContext, Calendar calendar) {
		if(mContext==null || calendar==null)
			return null;
		
		// Uses the default locale and style; the context is only checked for null.
		DateFormat ts = DateFormat.getDateTimeInstance();
		return ts.format(calendar.getTime());
	}
	
	public static String formatPlaybackFileInfo(String filename){
		// Drops the first five characters when the name is longer than that; shorter names are
		// returned as they are, and null throws.
		if(filename.length() > 5){
			return filename.substring(5);
		}
		return filename;
	}

	/**
	 * 	handling extra null , "ISO-8859-1" 
	 *
	 */

	public static String strAddNull (String str) {

		try {
			if(str != null) {
				return (str + "\0");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "\0";
	}

	/**
	 * Removes at most one trailing NUL; null gives "".
	 */
	public static String strRemoveNull (String str) {

		try {
			if(str != null) {
				if(!str.isEmpty()) {
					if(str.charAt(str.length() - 1) == '\0') {
						return str.substring(0, str.length() - 1);
					}
				}
				return str;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}

	public static byte[] str2bytes(String str) {
		try {
			if(str != null) {
				// ISO-8859-1 gives one byte per char; chars above 0xFF become '?'. Null gives an
				// empty array.
				return str.getBytes("ISO-8859-1");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return new byte[0];
	}


	/**
	 * Below an hour the result is "m:ss" with minutes not padded, for example 65,000 ms gives
	 * "1:05"; from an hour on it is "h:mm:ss", for example 3,661,000 ms gives "1:01:01".
	 */
	public static String showTime(int i) {
		int seconds = i / 1000;
		if(seconds >= 3600){
			 int hour = seconds / 3600;
			 int min = (seconds % 3600) / 60;
			 int sec = seconds % 60;

			 return String.format("%01d:%02d:%02d", hour, min, sec);
		}
		else
		{
			int min = seconds / 60;
			int sec = seconds % 60;

			return String.format("%01d:%02d", min, sec);
		}
	}
	
	public static void playDefaultNotificationSound(Context mContext){
		// Plays the system's default notification sound once.
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Ringtone r = RingtoneManager.getRingtone(mContext, soundUri);
		r.play();
	}
	public static void vibratorAlert(int milliSecond, Context mContext) {
		try {

			Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

			// Any exception, such as a missing permission, is printed and not passed on.
			v.vibrate(milliSecond);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void setSharedPreference(Context context, String mKey, String mValue) {
		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = mSharedPref.edit();
		mEditor.putString(mKey, mValue);
		// commit writes the change at once and returns only after it is saved.
		mEditor.commit();
	}
	
	public static String getSharedPreference(Context context, String mKey) {
		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is trimmed here but not when stored, so keys should be saved without surrounding
		// spaces. A missing key gives "".
		return mSharedPref.getString(mKey.trim(), "");
	}
	
	public static String getSimpleFormatDate(String format, Locale local, long time) {
		String mDate = null;
		try {
			// An invalid pattern is caught, and null is returned.
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format, local);
			mDate = mSimpleDateFormat.format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDate;
	}
	
	public static void alertUser(Context mContext) {
		// Plays the notification sound, then vibrates for 500 ms.
		playDefaultNotificationSound(mContext);
		vibratorAlert(500, mContext);
	}
	
	public static String unixToTime(long timestamp) {
		// Formats epoch milliseconds as 24-hour time in the default time zone; the date is
		// dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(timestamp).toString();
	}
	
	public static String getOriginalString(String string, Context mContext){
		 // Looks up a string resource by name at run time; an unknown name gives id 0, and
		 // getString then throws Resources.NotFoundException.
		 int stringResID = mContext.getResources().getIdentifier(string, "string", mContext.getPackageName());
		 return mContext.getString(stringResID);
	}
	
	public static int getDrawable(Context mContext, String string) {
		Assert.assertNotNull(mContext);
		Assert.assertNotNull(string);
		// Returns 0 when no drawable has that name; the asserts fail at once on null arguments.
		return mContext.getResources().getIdentifier(string, "drawable", mContext.getPackageName());
		
	}

	public static String getCountryNameBaseOnCountryCode(String cc) {
		
		String countryName = null;
		
		try {
			// The name is in the default locale; a null code makes Locale throw, which is caught,
			// and null is returned.
			Locale locale = new Locale("", cc);
			countryName = locale.getDisplayCountry();
			
		} catch (Exception mException) {
			mException.printStackTrace();
		}
		
		return countryName;

	}
	
	public static void hideKeyboard(Context mContext, View mView) {
		InputMethodManager mInputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
	}
	

	
	/**
	 * Values of status for getCountry: the list of names, the list of codes, or the list of
	 * CountryItem objects.
	 */
	public static final int COUNTRY_NAME = 0;
	public static final int COUNTRY_CODE = 1;
	public static final int COUNTRY_ITEM = 2;
	/**
	 * Builds three parallel lists over the ISO country codes, in the same order, with names in the
	 * default locale, and returns the one selected by status. Any other status returns null.
	 */
	public static ArrayList getCountry(int status) {
		
		try {
			ArrayList<String> COUNTRIES = new ArrayList<String>();
			ArrayList<String> COUNTRIES_CODE = new ArrayList<String>();
			ArrayList<CountryItem> COUNTRIES_ITEM = new ArrayList<CountryItem>();
			HashMap<String, String> storeCountry = new HashMap<String, String>();
			
			for (String countryCode : Locale.getISOCountries()) {
				
				CountryItem countryItem = new CountryItem();
				
			    Locale obj = new Locale("", countryCode);
			    storeCountry.put(obj.getDisplayCountry(), countryCode);
			    Log.d(TAG, "getDisplayCountry " + obj.getDisplayCountry() + " " + obj.getCountry());
			    COUNTRIES.add(obj.getDisplayCountry());
			    COUNTRIES_CODE.add(obj.getCountry());
			    
			    countryItem.countryCode = obj.getCountry();
			    countryItem.countryName = obj.getDisplayCountry();
			    
			    COUNTRIES_ITEM.add(countryItem);
			}
			
			if (status == COUNTRY_NAME) {
				return COUNTRIES;
			} else if (status == COUNTRY_CODE) {
				return COUNTRIES_CODE;
			} else if (status == COUNTRY_ITEM) {
				return COUNTRIES_ITEM;
			}
			
		} catch (Exception mException) {
			mException.printStackTrace();
		}
		
		return null;
	}
	
	public static String getUserCountryBasedOnSimCard(Context mContext) {
		try {
		TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(
		Context.TELEPHONY_SERVICE));
			// The SIM country comes first; the network country is used only when the phone is not
			// CDMA. A code counts only with exactly two letters and is returned in upper case;
			// otherwise, or on any exception, null is returned.
			String simCountry = telephonyManager.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toUpperCase(Locale.US);
			}
			else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountry = telephonyManager.getNetworkCountryIso();
			if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
				return networkCountry.toUpperCase(Locale.US);
			}
			}
			} catch (Exception e) { }
			return null;
	}
	
	public static int getRandom() {
		Random r = new Random();

		// nextInt gives 0 to 99,999,998, so the result runs from 99,999,999 to 199,999,997.
		int i = r.nextInt(99999999)+99999999;

		return i;
	}
	
	public static int roundDownInt(float f){
		// Adds 0.005 away from zero, then truncates, so only values within 0.005 below an integer
		// reach it: 2.996 gives 3, 2.99 gives 2, and -1.999 gives -2.
		return (int)(f<0 ? f-0.005f :f+0.005f);
	}
	public static int roundUpInt(float f){
		// Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and 2.4 gives 2.
		return (int)(f<0 ? f-0.5f :f+0.5f);
	}

	/**
	 * A calibration level in dB as the device takes it: one byte, two's complement (-6 dB goes
	 * out as 0xFA).
	 */
	public static int getSecondComplement(float level) {
		// Math.round rounds halves upward, so -2.5 becomes -2 and is sent as 0xFE.
		return Math.round(level) & 0xFF;
	}

	/** The reverse of getSecondComplement: the byte's low 8 bits read as a signed level in dB. */
	public static float getReverseSecondComplement(int value) {
		// Only the low byte counts: 250 and 0x1FA both give -6.0.
		return (float) (byte) value;
	}

	/** A Bluetooth address as the device reports it, six bytes, written "AA:BB:CC:DD:EE:FF". */
	public static String getBluetoothAddress(byte[] address) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < address.length; i++) {
			// Each byte is masked to unsigned, so a negative byte still prints as two digits:
			// (byte) -86 gives "AA". An empty array gives "".
			text.append(i == 0 ? "" : ":").append(String.format(Locale.ENGLISH, "%02X", address[i] & 0xFF));
		}
		return text.toString();
	}

	public static ArrayList<Integer> intArrayToArrayList(int[] values) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Boxes each value, keeping the array's order.
		for (int value : values) {
			list.add(value);
		}
		return list;
	}

	/** The subwoofer slider moves in whole dB: its position is the level in dB. */
	public static float getSubwooferVolumeDB(int dbValue) {
		return (float) dbValue;
	}

	/** The name of the file playing from the SD card: the reported path's last part, trimmed. */
	public static String formatSDCardPlaybackFileInfo(String fileInfo) {
		// NULs are removed anywhere, then the name is trimmed; with no slash the whole name is
		// returned, so "/music/a.mp3" followed by a NUL gives "a.mp3".
		String name = fileInfo.replace("\0", "").trim();
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Splits a recording's reported path: fileInfoData[0] gets the folder part, fileInfoData[1]
	 * the file name. A path without a folder leaves fileInfoData[0] as it was.
	 */
	public static void formatRecordingFileInfo(String fileInfo, String[] fileInfoData) {
		String path = fileInfo.replace("\0", "").trim();
		int slash = path.lastIndexOf('/');
		if (slash >= 0) {
			fileInfoData[0] = path.substring(0, slash);
		}
		// With no slash, the index is -1 and the whole path becomes the name: "/REC/a.wav" gives
		// "/REC" and "a.wav", and "a.wav" sets only the second slot. The array needs at least two
		// slots.
		fileInfoData[1] = path.substring(slash + 1);
	}

}
