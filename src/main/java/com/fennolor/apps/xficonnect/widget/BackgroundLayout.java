/*
 * A FrameLayout that can stretch itself to a fixed multiple of its parent's size, and can move or
 * pivot itself in dip, in percent of its own size, or in percent of the screen. When dynamic mode
 * is on, onSizeChanged, onLayout and onConfigurationChanged each compute the same target size from
 * the parent. They replace the layout params only when the current size differs. updateOrientation
 * runs from the constructor and on each configuration change, and caches the orientation and
 * screen size in fields. The screen-percentage methods read those fields, falling back to a fresh
 * getScreenWidth or getScreenHeight when the cached value is not positive.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fennolor.apps.xficonnect.Log;

public class BackgroundLayout extends FrameLayout {
    /**
     * These values equal Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, which lets
     * updateOrientation compare mOrientation with config.orientation directly.
     */
    protected static final int ORIENTATION_PORTRAIT  = 1;
    protected static final int ORIENTATION_LANDSCAPE = 2;

    private static final String TAG = "XFIConnect.BackgroundLayout";

    /**
     * Off by default; while false, the three resize hooks leave the layout params untouched.
     */
    private boolean mIsDynamicBackground = false;

    /**
     * Holds -1 until the constructor's updateOrientation call, and one of the two constants above
     * after it.
     */
    protected int mOrientation = -1;

    /**
     * Screen size in pixels, cached by updateOrientation; a value of 0 or less makes the
     * screen-percentage methods query the size live instead.
     */
    public int  mScreenWidth  = 0;
    public int  mScreenHeight = 0;

    public BackgroundLayout(Context context) {
        this(context, null);
    }

    public BackgroundLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        updateOrientation();
    }

    /**
     * Takes effect at the next size change, layout pass or configuration change; setting it does
     * not resize the view by itself.
     */
    public void setDynamicBackground(boolean isDynamic) {
        mIsDynamicBackground = isDynamic;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The target is 1.3 times the parent's width and exactly its height, anchored top-left, so
        // a 1000x600 parent gives 1300x600. A parent of width 0 has not been laid out yet and is
        // skipped.
        if (mIsDynamicBackground) {
            try {
                View parent = (View) this.getParent();
                if (parent != null && parent instanceof View &&
                        ((View) parent).getWidth() > 0) {
                    int parentWidth  = ((View) parent).getWidth();
                    int parentHeight = ((View) parent).getHeight();
                    Log.d(TAG, "[onSizeChanged] parentWidth " + parentWidth);
                    int newWidth = (int) (parentWidth * 1.3f);
                    // setLayoutParams requests a new layout, which calls back into onSizeChanged
                    // and onLayout; comparing first stops that cycle once the size already
                    // matches.
                    if (this.getWidth() != newWidth ||
                            this.getHeight() != parentHeight) {
                        FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(newWidth, parentHeight);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        this.setLayoutParams(params);
                        Log.d(TAG, "[onSizeChanged] newWidth " + newWidth);
                    }
                }
            } catch (Exception ex) {
                // Any exception, including a failed cast of the parent to View, is only printed,
                // and the view keeps its current size.
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Same computation as onSizeChanged, repeated on every layout pass so the size also
        // catches up when the parent resizes but this view's size has not changed.
        if (mIsDynamicBackground) {
            try {
                View parent = (View) this.getParent();
                if (parent != null && parent instanceof View &&
                        ((View) parent).getWidth() > 0) {
                    int parentWidth  = ((View) parent).getWidth();
                    int parentHeight = ((View) parent).getHeight();
                    Log.d(TAG, "[onLayout] parentWidth " + parentWidth);
                    int newWidth = (int) (parentWidth * 1.3f);
                    if (this.getWidth() != newWidth ||
                            this.getHeight() != parentHeight) {
                        FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(newWidth, parentHeight);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        this.setLayoutParams(params);
                        Log.d(TAG, "[onLayout] newWidth " + newWidth);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.v(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(config);
        // Refreshes the cached orientation and screen size before resizing, so the
        // screen-percentage methods use the new dimensions after a rotation.
        updateOrientation();
        if (mIsDynamicBackground) {
            try {
                View parent = (View) this.getParent();
                if (parent != null && parent instanceof View &&
                        ((View) parent).getWidth() > 0) {
                    int parentWidth  = ((View) parent).getWidth();
                    int parentHeight = ((View) parent).getHeight();
                    Log.d(TAG, "[onConfigurationChanged] parentWidth " + parentWidth);
                    int newWidth = (int) (parentWidth * 1.3f);
                    if (this.getWidth() != newWidth ||
                            this.getHeight() != parentHeight) {
                        FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(newWidth, parentHeight);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        this.setLayoutParams(params);
                        Log.d(TAG, "[onConfigurationChanged] newWidth " + newWidth);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void updateOrientation() {
        Configuration config = this.getResources().getConfiguration();
        // This check only logs; the code below still runs and rewrites the orientation and both
        // size fields.
        if (mOrientation == config.orientation) {
            Log.d(TAG, "[updateOrientation] unchanged.");
        }

        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int pixelWidth  = metrics.widthPixels;
        int pixelHeight = metrics.heightPixels;
        // Any orientation other than landscape, including undefined, is stored as portrait; both
        // branches take the same raw pixel size.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG, "[updateOrientation] LANDSCAPE.");
            mOrientation = ORIENTATION_LANDSCAPE;
            mScreenWidth  = pixelWidth;
            mScreenHeight = pixelHeight;
        } else {
            Log.v(TAG, "[updateOrientation] PORTRAIT.");
            mOrientation = ORIENTATION_PORTRAIT;
            mScreenWidth  = pixelWidth;
            mScreenHeight = pixelHeight;
        }

        // On API 13 and above, when both dp values are known, the configuration's dp screen size
        // replaces the display metrics. It is converted to pixels and rounded by adding 0.5 before
        // truncating: 360dp at density 3.0 gives 1080.5, stored as 1080.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (config.screenWidthDp > 0 && config.screenHeightDp > 0) {
                mScreenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        config.screenWidthDp,
                        metrics) + 0.5f);

                mScreenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        config.screenHeightDp,
                        metrics) + 0.5f);

                Log.d(TAG, "[updateOrientation] sw" + config.smallestScreenWidthDp +
                        " " + config.screenWidthDp + "x" + config.screenHeightDp);
            }
        }
    }

    /**
     * Recomputed on every call with the same rules as updateOrientation and never cached, so it
     * reflects the current configuration even when mScreenWidth is stale.
     */
    public int getScreenWidth() {
        Configuration config = this.getResources().getConfiguration();
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int pixelWidth  = metrics.widthPixels;
        int pixelHeight = metrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (config.screenWidthDp > 0 && config.screenHeightDp > 0) {
                pixelWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        config.screenWidthDp,
                        metrics) + 0.5f);

                pixelHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        config.screenHeightDp,
                        metrics) + 0.5f);
            }
        }
        return pixelWidth;
    }

    /**
     * Same rules as getScreenWidth, returning the height instead.
     */
    public int getScreenHeight() {
        Configuration config = this.getResources().getConfiguration();
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int pixelWidth  = metrics.widthPixels;
        int pixelHeight = metrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (config.screenWidthDp > 0 && config.screenHeightDp > 0) {
                pixelWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        config.screenWidthDp,
                        metrics) + 0.5f);

                pixelHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        config.screenHeightDp,
                        metrics) + 0.5f);
            }
        }
        return pixelHeight;
    }

    /**
     * Divides the pixel translation by density: a translationX of 150 at density 1.5 reads as 100
     * dip.
     */
    public float getDipX() {
        float dipX = this.getTranslationX() /
                this.getResources().getDisplayMetrics().density;
        return dipX;
    }

    /**
     * Inverse of getDipX: 100 dip at density 1.5 becomes a translationX of 150 pixels.
     */
    public void setDipX(float dipX) {
        float x = dipX * this.getResources().getDisplayMetrics().density;
        setTranslationX(x);
    }

    /**
     * Vertical counterpart of getDipX.
     */
    public float getDipY() {
        float dipY = this.getTranslationY() /
                this.getResources().getDisplayMetrics().density;
        return dipY;
    }

    /**
     * Vertical counterpart of setDipX.
     */
    public void setDipY(float dipY) {
        float y = dipY * this.getResources().getDisplayMetrics().density;
        setTranslationY(y);
    }

    /**
     * Returns the translation as a percentage of this view's own width. Before the view is
     * measured the width is taken as 1280, so the result depends on whether layout has happened.
     */
    public float getPercentageX() {
        float x = 0.0f;
        int referenceX = this.getWidth();
        if (referenceX <= 0) {
            referenceX = 1280;
        }
        x = this.getTranslationX() / (float) referenceX * 100f;
        return x;
    }

    /**
     * With a width of 640, an input of 25 gives translationX 160; the same call before measurement
     * uses 1280 and gives 320.
     */
    public void setPercentageX(float x) {
        int referenceX = this.getWidth();
        if (referenceX <= 0) {
            referenceX = 1280;
        }
        setTranslationX((float) referenceX * x / 100f);
    }

    /**
     * Same as getPercentageX, measured against the height, with 720 as the fallback when the view
     * is unmeasured.
     */
    public float getPercentageY() {
        float y = 0.0f;
        int referenceY = this.getHeight();
        if (referenceY <= 0) {
            referenceY = 720;
        }
        y = this.getTranslationY() / (float) referenceY * 100f;
        return y;
    }

    /**
     * With a height of 400, an input of 50 gives translationY 200.
     */
    public void setPercentageY(float y) {
        int referenceY = this.getHeight();
        if (referenceY <= 0) {
            referenceY = 720;
        }
        setTranslationY((float) referenceY * y / 100f);
    }

    /**
     * Measures against the screen width cached by updateOrientation, not this view: translationX
     * 270 on a 1080-pixel screen reads as 25.
     */
    public float getScreenPercentageX() {
        float x = 0.0f;
        int referenceX = mScreenWidth;
        if (referenceX <= 0) {
            referenceX = this.getScreenWidth();
        }
        x = this.getTranslationX() / (float) referenceX * 100f;
        return x;
    }

    /**
     * Uses the cached width, which follows a new screen size only because onConfigurationChanged
     * refreshes the cache before anything else.
     */
    public void setScreenPercentageX(float x) {
        int referenceX = mScreenWidth;
        if (referenceX <= 0) {
            referenceX = this.getScreenWidth();
        }
        setTranslationX((float) referenceX * x / 100f);
    }

    /**
     * Vertical counterpart of getScreenPercentageX, using the cached screen height.
     */
    public float getScreenPercentageY() {
        float y = 0.0f;
        int referenceY = mScreenHeight;
        if (referenceY <= 0) {
            referenceY = this.getScreenHeight();
        }
        y = this.getTranslationY() / (float) referenceY * 100f;
        return y;
    }

    /**
     * A cached height of 1920 and an input of 10 give translationY 192.
     */
    public void setScreenPercentageY(float y) {
        int referenceY = mScreenHeight;
        if (referenceY <= 0) {
            referenceY = this.getScreenHeight();
        }
        setTranslationY((float) referenceY * y / 100f);
    }

    /**
     * Returns the pivot as a percentage of this view's width, with the same 1280 fallback as the
     * translation methods; 50 means the horizontal centre once the view is measured.
     */
    public float getPivotPercentageX() {
        float x = 0.0f;
        int referenceX = this.getWidth();
        if (referenceX <= 0) {
            referenceX = 1280;
        }
        x = this.getPivotX() / (float) referenceX * 100f;
        return x;
    }

    /**
     * An input of 50 on a 400-pixel-wide view sets pivotX to 200; the pivot stays at that pixel
     * value if the view later resizes.
     */
    public void setPivotPercentageX(float x) {
        int referenceX = this.getWidth();
        if (referenceX <= 0) {
            referenceX = 1280;
        }
        setPivotX((float) referenceX * x / 100f);
    }

    /**
     * Vertical pivot percentage, with the 720 fallback height.
     */
    public float getPivotPercentageY() {
        float y = 0.0f;
        int referenceY = this.getHeight();
        if (referenceY <= 0) {
            referenceY = 720;
        }
        y = this.getPivotY() / (float) referenceY * 100f;
        return y;
    }

    /**
     * Sets pivotY in pixels from a percentage of the current height, or of 720 before measurement.
     */
    public void setPivotPercentageY(float y) {
        int referenceY = this.getHeight();
        if (referenceY <= 0) {
            referenceY = 720;
        }
        setPivotY((float) referenceY * y / 100f);
    }
}
