/*
 * A LinearLayout that can swallow touches, can stop its parent from intercepting, and keeps the
 * screen size in pixels. It also offers helpers that set translation and pivot in dp, in percent
 * of its own size, or in percent of the screen. The constructor and onConfigurationChanged call
 * updateOrientation to fill mOrientation, mScreenWidth and mScreenHeight. The screen-percentage
 * helpers read those fields and fall back to getScreenWidth/getScreenHeight, which compute the
 * size on each call. The own-size percentage helpers use 1280x720 until the view has been laid
 * out.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.fennolor.apps.xficonnect.Log;

public class FragmentLinearLayout extends LinearLayout {
	private static final String TAG = "XFIConnect.FragmentLinearLayout";
	
	protected static final int ORIENTATION_PORTRAIT = 1;
	protected static final int ORIENTATION_LANDSCAPE = 2;
	/**
	 * Holds ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE after updateOrientation, and -1 before
	 * it first runs.
	 */
	protected int mOrientation = -1;
	
	protected boolean mIsTouchEnabled = true;
	protected boolean mIsParentInterceptTouchEnabled = true;
	
	/**
	 * Screen size in pixels, written only by updateOrientation and read by the screen-percentage
	 * helpers.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	
	public FragmentLinearLayout(Context context) {
		this(context, null);
	}
	
	public FragmentLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FragmentLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs at construction so the screen fields are set before any helper reads them.
		updateOrientation();
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		// With touch disabled, returning true consumes the event and skips the LinearLayout
		// handling.
		if (mIsTouchEnabled)
    		return super.onTouchEvent(ev);
		return true;
    }

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Repeated on every intercept call while the flag is false, so the parent does not take
		// over gestures that start inside this view.
		if (!mIsParentInterceptTouchEnabled)
			getParent().requestDisallowInterceptTouchEvent(true);
		// With touch disabled, every event is intercepted, so the children receive none and
		// onTouchEvent consumes them.
		if (mIsTouchEnabled)
			return super.onInterceptTouchEvent(ev);
		return true;
	}

	public void setTouchEnabled(boolean enabled) {
		mIsTouchEnabled = enabled;
	}

	public void setParentInterceptTouchEnabled(boolean enabled) {
		mIsParentInterceptTouchEnabled = enabled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "[onConfigurationChanged]");
		super.onConfigurationChanged(newConfig);
		updateOrientation();
	}

	protected void updateOrientation() {
        Configuration configuration = getResources().getConfiguration();
        // The unchanged case is only logged; the fields below are still rewritten.
        if (mOrientation == configuration.orientation)
        	Log.d(TAG, "[updateOrientation] unchanged.");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Both branches store identical raw pixel sizes, so the orientation only affects
        // mOrientation.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	Log.v(TAG, "[updateOrientation] LANDSCAPE.");
        	mOrientation = ORIENTATION_LANDSCAPE;
        	mScreenWidth = screenWidth;
        	mScreenHeight = screenHeight;
        } else {
        	Log.v(TAG, "[updateOrientation] PORTRAIT.");
        	mOrientation = ORIENTATION_PORTRAIT;
        	mScreenWidth = screenWidth;
        	mScreenHeight = screenHeight;
        }
        // On API 13 and later, positive dp sizes from the configuration take over, converted with
        // density and rounded by +0.5. Example: 360 dp at density 3 is 1080, plus 0.5 is 1080.5,
        // stored as 1080.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        if (configuration.screenWidthDp > 0 && configuration.screenHeightDp > 0) {
	        	mScreenWidth =
	        		(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, metrics)+0.5f);
	        	mScreenHeight =
	        		(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenHeightDp, metrics)+0.5f);
	        	Log.d(TAG, "[updateOrientation] sw" + configuration.smallestScreenWidthDp
	        			+ " " + configuration.screenWidthDp + "x"
	        			+ configuration.screenHeightDp);
	        }
        }
}

	/**
	 * Computes the size fresh on each call, the same way as updateOrientation, and leaves the
	 * cached fields unchanged. Only the width is returned.
	 */
	public int getScreenWidth() {
        Configuration configuration = getResources().getConfiguration();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        if (configuration.screenWidthDp > 0 && configuration.screenHeightDp > 0) {
	        	screenWidth =
	        		(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, metrics)+0.5f);
	        	screenHeight =
	        		(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenHeightDp, metrics)+0.5f);
	        }
        }
        return screenWidth;
	}

	/**
	 * Same computation as getScreenWidth, but only the height is returned.
	 */
	public int getScreenHeight() {
        Configuration configuration = getResources().getConfiguration();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        if (configuration.screenWidthDp > 0 && configuration.screenHeightDp > 0) {
	        	screenWidth =
	        		(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, metrics)+0.5f);
	        	screenHeight =
	        		(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenHeightDp, metrics)+0.5f);
	        }
        }
        return screenHeight;
	}
	
	/**
	 * Converts translation pixels to dp by dividing by density. Example: 90 px at density 1.5
	 * gives 60.
	 */
	public float getDipX() {
    	return ((float)getTranslationX()) / getResources().getDisplayMetrics().density;
    }
    
    /**
     * Multiplies by density to turn dp back into pixels. Example: 60 dp at density 1.5 translates
     * by 90 px.
     */
    public void setDipX(float value) {
    	setTranslationX(value * getResources().getDisplayMetrics().density);
    }

    public float getDipY() {
    	return ((float)getTranslationY()) / getResources().getDisplayMetrics().density;
    }
    
    public void setDipY(float value) {
    	setTranslationY(value * getResources().getDisplayMetrics().density);
    }
    
    /**
     * An unlaid view has width 0, so 1280 stands in. Example: a translation of 320 px reads as 25
     * percent.
     */
    public float getPercentageX() {
    	int width = getWidth();
    	if (width <= 0)
    		width = 1280;
    	return ((float)getTranslationX()) / width * 100f;
	}

    public void setPercentageX(float value) {
    	int width = getWidth();
    	if (width <= 0)
    		width = 1280;
    	setTranslationX((float)width * value / 100f);
	}

    /**
     * An unlaid view has height 0, so 720 stands in for both the getter and the setter.
     */
    public float getPercentageY() {
    	int height = getHeight();
    	if (height <= 0)
    		height = 720;
    	return ((float)getTranslationY()) / height * 100f;
	}

    public void setPercentageY(float value) {
    	int height = getHeight();
    	if (height <= 0)
    		height = 720;
    	setTranslationY((float)height * value / 100f);
	}

    /**
     * Prefers the cached screen width, and computes it afresh only when the cache is not positive.
     */
    public float getScreenPercentageX() {
    	int width = mScreenWidth;
    	if (width <= 0)
    		width = getScreenWidth();
    	return ((float)getTranslationX()) / width * 100f;
	}

    public void setScreenPercentageX(float value) {
    	int width = mScreenWidth;
    	if (width <= 0)
    		width = getScreenWidth();
    	setTranslationX((float)width * value / 100f);
	}

    /**
     * Same cache-then-compute rule as the X version, for the screen height.
     */
    public float getScreenPercentageY() {
    	int height = mScreenHeight;
    	if (height <= 0)
    		height = getScreenHeight();
    	return ((float)getTranslationY()) / height * 100f;
	}

    public void setScreenPercentageY(float value) {
    	int height = mScreenHeight;
    	if (height <= 0)
    		height = getScreenHeight();
    	setTranslationY((float)height * value / 100f);
	}

    /**
     * Pivot as a percent of the view's own width, with 1280 used before layout.
     */
    public float getPivotPercentageX() {
    	int width = getWidth();
    	if (width <= 0)
    		width = 1280;
    	return ((float)getPivotX()) / width * 100f;
	}

    public void setPivotPercentageX(float value) {
    	int width = getWidth();
    	if (width <= 0)
    		width = 1280;
    	setPivotX((float)width * value / 100f);
	}

    /**
     * Pivot as a percent of the view's own height, with 720 used before layout.
     */
    public float getPivotPercentageY() {
    	int height = getHeight();
    	if (height <= 0)
    		height = 720;
    	return ((float)getPivotY()) / height * 100f;
	}

    public void setPivotPercentageY(float value) {
    	int height = getHeight();
    	if (height <= 0)
    		height = 720;
    	setPivotY((float)height * value / 100f);
	}
}
