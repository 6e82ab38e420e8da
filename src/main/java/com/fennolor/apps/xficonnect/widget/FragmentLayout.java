/*
 * A FrameLayout that can swallow touches, can stop its parent from intercepting, and keeps the
 * screen size in pixels. It also offers helpers that set translation and pivot in dp, in percent
 * of its own size, or in percent of the screen. The constructor and onConfigurationChanged call
 * updateOrientation, which fills mOrientation, mScreenWidth and mScreenHeight. The
 * screen-percentage helpers read those cached fields and fall back to
 * getScreenWidth/getScreenHeight, which compute the size afresh. The own-size percentage helpers
 * fall back to 1280x720 before layout.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fennolor.apps.xficonnect.Log;

public class FragmentLayout extends FrameLayout {
	private static final String TAG = "XFIConnect.FragmentLayout";
	
	protected static final int ORIENTATION_PORTRAIT = 1;
	protected static final int ORIENTATION_LANDSCAPE = 2;
	/**
	 * Holds ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE once updateOrientation has run, and -1
	 * before that.
	 */
	protected int mOrientation = -1;
	
	protected boolean mIsTouchEnabled = true;
	protected boolean mIsParentInterceptTouchEnabled = true;
	
	/**
	 * Cached screen size in pixels, written only by updateOrientation and read by the
	 * screen-percentage helpers.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	
	public FragmentLayout(Context context) {
		this(context, null);
	}
	
	public FragmentLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FragmentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fills the screen fields at construction, so the percentage helpers work before any
		// configuration change.
		updateOrientation();
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		// When touch is disabled, returning true consumes the event without passing it to the
		// FrameLayout handling.
		if (mIsTouchEnabled)
    		return super.onTouchEvent(ev);
		return true;
    }

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the flag is false, each intercept call asks the parent not to intercept, so the
		// parent cannot take the gesture from this view.
		if (!mIsParentInterceptTouchEnabled)
			getParent().requestDisallowInterceptTouchEvent(true);
		// When touch is disabled, intercepting every event keeps all touches from the children,
		// and onTouchEvent then swallows them.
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
        // An unchanged orientation is only logged; all fields are recomputed anyway.
        if (mOrientation == configuration.orientation)
        	Log.d(TAG, "[updateOrientation] unchanged.");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Both branches store the same raw display pixels, so only mOrientation depends on the
        // orientation.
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
        // From API 13, positive dp sizes from the configuration replace the raw pixels. The +0.5
        // rounds to nearest. Example: 411 dp at density 2.625 gives 1078.875, plus 0.5 is
        // 1079.375, stored as 1079.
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
	 * Recomputed on every call with the same rules as updateOrientation, without touching the
	 * cached fields. Only the width is returned.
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
	
	public float getDipX() {
    	// Translation pixels divided by density give dp. Example: 100 px at density 2 gives 50.
    	return ((float)getTranslationX()) / getResources().getDisplayMetrics().density;
    }
    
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
     * Before layout the width is 0, so 1280 is used. Example: setPercentageX(50) on an unlaid view
     * translates by 640 px.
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
     * Before layout the height is 0, so 720 is used for both the getter and setter.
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
     * Uses the width cached by updateOrientation, and computes it afresh only if the cached value
     * is not positive.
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
     * Same cache-then-compute rule as the X version, applied to the height.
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
     * Pivot as a percent of the view's own width, with the same 1280 fallback before layout.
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
     * Pivot as a percent of the view's own height, with the same 720 fallback before layout.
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
