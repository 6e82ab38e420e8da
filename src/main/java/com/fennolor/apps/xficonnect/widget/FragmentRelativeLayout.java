/*
 * Extends RelativeLayout with three features: a switch that turns touch off, a switch that stops
 * ancestors from intercepting gestures, and helpers that read and write the view's translation and
 * pivot in dp or as percentages of the view or screen size. The screen size is cached in
 * mScreenWidth and mScreenHeight by updateOrientation, which runs once from the constructor chain
 * and again on each configuration change. The screen-percentage accessors read that cache and
 * measure afresh only while a cached value is not positive. Percentages of the view's own size use
 * a fixed fallback size while the view has not been laid out.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.fennolor.apps.xficonnect.Log;

public class FragmentRelativeLayout extends RelativeLayout {
	private static final String TAG = "XFIConnect.FragmentRelativeLayout";
	
	protected static final int ORIENTATION_PORTRAIT = 1;
	protected static final int ORIENTATION_LANDSCAPE = 2;
	
	/**
	 * -1 matches no orientation value, so the first updateOrientation call is never logged as
	 * unchanged; afterwards it holds ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	protected int mOrientation = -1;
	/**
	 * Screen size in pixels as last stored by updateOrientation; these fields are public and
	 * writable, and a value of zero or below makes the screen-percentage methods measure the
	 * screen again.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	protected boolean mIsTouchEnabled = true;
	protected boolean mIsParentInterceptTouchEnabled = true;
	
	
	public FragmentRelativeLayout(Context context) {
	    this(context, null);
	}

	public FragmentRelativeLayout(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public FragmentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    updateOrientation();
	}

	/**
	 * With touch disabled, every event is reported as consumed without reaching RelativeLayout's
	 * own handling, so click and long-press listeners on this view do not fire.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!mIsTouchEnabled) {
			return true;
		}
		else {
			return super.onTouchEvent(event);
		}
	}
	/**
	 * Runs for events dispatched toward children. When parent interception is disabled, each call
	 * asks the ancestors not to intercept; repeating it per event matters because the platform
	 * clears the request when a new gesture begins. With touch disabled, returning true takes the
	 * stream from the children so it lands in onTouchEvent, which swallows it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(!mIsParentInterceptTouchEnabled) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	
	    if(!mIsTouchEnabled) {
			return true;
		}
		else {
			return super.onInterceptTouchEvent(event);
		}
	}
	
	public void setTouchEnabled(boolean enabled) {
		mIsTouchEnabled = enabled;
	}
	public void setParentInterceptTouchEnabled(boolean enabled) {
		mIsParentInterceptTouchEnabled = enabled;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.v(TAG, "[onConfigurationChanged]");
	    super.onConfigurationChanged(config);
	    
	    updateOrientation();
	}
	/**
	 * Even when the orientation matches mOrientation, the method only logs and then recomputes
	 * both sizes. Both branches store the display's pixel size as it is and differ only in the
	 * orientation flag.
	 */
	protected void updateOrientation() {
		Configuration config = getResources().getConfiguration();
		if(mOrientation == config.orientation) {
			Log.d(TAG, "[updateOrientation] unchanged.");
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int realWidth = dm.widthPixels;
		int realHeight = dm.heightPixels;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
			Log.v(TAG, "[updateOrientation] LANDSCAPE.");
	        mOrientation = ORIENTATION_LANDSCAPE;
	        mScreenWidth = realWidth;
	        mScreenHeight = realHeight;
	    }
	    else
		{
			Log.v(TAG, "[updateOrientation] PORTRAIT.");
			mOrientation = ORIENTATION_PORTRAIT;
			mScreenWidth = realWidth;
	        mScreenHeight = realHeight;
	    }
	    // From API 13, the configuration's dp size replaces the pixel size when both dp values are
	    // positive: dp times density, rounded by adding 0.5 before truncating, e.g. 411dp at
	    // density 2.625 gives 1078.875, then 1079.375, stored as 1079.
	    if(Build.VERSION.SDK_INT>=13) {
			int realDpWidth = config.screenWidthDp;
			int realDpHeight = config.screenHeightDp;
			
			if(realDpWidth>0&&realDpHeight>0) {
				mScreenWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, dm)+0.5f);
				mScreenHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, dm)+0.5f);
				Log.d(TAG, "[updateOrientation] sw" + config.smallestScreenWidthDp+" "+config.screenWidthDp+"x"+config.screenHeightDp);
			}
		}
	    
	}
	/**
	 * Measures on every call instead of reading the cache: the pixel width, or the dp width
	 * converted and rounded as in updateOrientation when API 13+ reports both dp sizes as
	 * positive; the height is computed too, but only the width is returned.
	 */
	public int getScreenWidth() {
		Configuration dpConfig = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int realWidth = dm.widthPixels;
		int realHeight = dm.heightPixels;
		if(Build.VERSION.SDK_INT>=13) {
			int realDpWidth = dpConfig.screenWidthDp;
			int realDpHeight = dpConfig.screenHeightDp;
			
			if(realDpWidth>0&&realDpHeight>0) {
				realWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpConfig.screenWidthDp, dm)+0.5f);
				realHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpConfig.screenHeightDp, dm)+0.5f);
			}
		}
		return realWidth;
	}
	/**
	 * Same measurement as getScreenWidth, returning the height.
	 */
	public int getScreenHeight() {
		Configuration dpConfig = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int realWidth = dm.widthPixels;
		int realHeight = dm.heightPixels;
		if(Build.VERSION.SDK_INT>=13) { 
			int realDpWidth = dpConfig.screenWidthDp;
			int realDpHeight = dpConfig.screenHeightDp;
			
			if(realDpWidth>0&&realDpHeight>0) {
				realWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpConfig.screenWidthDp, dm)+0.5f);
				realHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpConfig.screenHeightDp, dm)+0.5f);
			}
		}
		return realHeight;
	}
	/**
	 * Translation in dp is the pixel value divided by density, so at density 2 a 30px translation
	 * reads as 15.
	 */
	public float getDipX() {
		float density = getResources().getDisplayMetrics().density;
		return getTranslationX()/density;
	}
	/**
	 * Inverse of getDipX: setDipX(15) at density 2 moves the view 30px.
	 */
	public void setDipX(float x) {
		float density = getResources().getDisplayMetrics().density;
		setTranslationX(x*density);
	}
	public float getDipY() {
		float density = getResources().getDisplayMetrics().density;
		return getTranslationY()/density;
	}
	public void setDipY(float y) {
		float density = getResources().getDisplayMetrics().density;
		setTranslationY(y*density);
	}
	
	/**
	 * Before layout the width is 0, and 1280 (720*1920/1080 in integer math) is used instead, so a
	 * 320px translation then reads as 25.
	 */
	public float getPercentageX() {
		int width = getWidth();
		if(width<=0) {
			// use default width
			width = 720*1920/1080;
		}
		return 100f*getTranslationX()/width;
	}
	/**
	 * setPercentageX(25) on a 640px-wide view translates it by 160px.
	 */
	public void setPercentageX(float x) {
		int width = getWidth();
		if(width<=0) {
			// use default width
			width = 720*1920/1080;
		}
		setTranslationX(width*x/100);
	}
	/**
	 * Same as getPercentageX for Y, with 720 standing in for the height before layout.
	 */
	public float getPercentageY() {
		int height = getHeight();
		if(height<=0) {
			// use default height
			height = 720;
		}
		return 100f*getTranslationY()/height;
	}
	public void setPercentageY(float y) {
		int height = getHeight();
		if(height<=0) {
			// use default height
			height = 720;
		}
		setTranslationY(height*y/100);
	}
	
	/**
	 * Percentage of the cached screen width, e.g. 270px on a 1080px screen gives 25; a
	 * non-positive cache is replaced by a fresh measurement for this call only, and the field is
	 * not updated.
	 */
	public float getScreenPercentageX() {
		int width = mScreenWidth;
		if(width<=0) {
			width = getScreenWidth();
		}
		return 100f*getTranslationX()/width;
	}
	public void setScreenPercentageX(float x) {
		int width = mScreenWidth;
		if(width<=0) {
			width = getScreenWidth();
		}
		setTranslationX(width*x/100);
	}
	public float getScreenPercentageY() {
		int height = mScreenHeight;
		if(height<=0) {
			height = getScreenHeight();
		}
		return 100f*getTranslationY()/height;
	}
	public void setScreenPercentageY(float y) {
		int height = mScreenHeight;
		if(height<=0) {
			height = getScreenHeight();
		}
		setTranslationY(height*y/100);
	}
	
	/**
	 * Pivot as a percentage of the view width, with the same 1280 fallback before layout; setting
	 * 50 puts the pivot at the horizontal centre.
	 */
	public float getPivotPercentageX() {
		int width = getWidth();
		if(width<=0) {
			width = 720*1920/1080;
		}
		return 100f*getPivotX()/width;
	}
	public void setPivotPercentageX(float x) {
		int width = getWidth();
		if(width<=0) {
			// use default width
			width = 720*1920/1080;
		}
		setPivotX(width*x/100);
	}
	public float getPivotPercentageY() {
		int height = getHeight();
		if(height<=0) {
			// use default height
			height = 720;
		}
		return 100f*getPivotY()/height;
	}
	/**
	 * Works like setPivotPercentageX against the height, falling back to 720.
	 */
	public void setPivotPercentageY(float y) {
		int height = getHeight();
		if(height<=0) {
			// use default height
			height = 720;
		}
		setPivotY(height*y/100);
	}
}
