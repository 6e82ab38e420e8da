/*
 * A horizontal slider that paints its track, filled portion, thin lower stripe, start marker and a
 * control-point bitmap into an offscreen bitmap, then copies that bitmap to the screen in onDraw.
 * onDraw creates the bitmap lazily at the view's current size, and onSizeChanged drops it, so
 * drawSeekBar does nothing until the first draw. Each setter redraws the buffer and invalidates.
 * Touches become values in trackTouchEvent, which clamps through setProgress and then notifies the
 * listener. When the minimum is negative the bar fills outward from its centre instead of from its
 * left edge.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

public class SlideSeekBarView extends View
{
    private static final String TAG = "XFIConnect.SlideSeekBarView";
    /**
     * Delay in milliseconds before a touch-down is accepted when the view sits in a scrolling
     * container, which lets the parent claim the gesture as a scroll first.
     */
    private static int TAP_TIMEOUT = 60;

    /**
     * -1 means no touch-down is recorded; only the X value is read, for the drag-slop test in
     * ACTION_MOVE.
     */
    protected float mTouchDownX = -1;
    protected float mTouchDownY = -1;
    /**
     * mIsTouchDown is true while a press is accepted and makes drawSeekBar draw the highlight;
     * mIsDragging is true between onStartTrackingTouch and onStopTrackingTouch, and then every
     * move updates the value.
     */
    protected boolean mIsTouchDown = false;
    protected boolean mIsDragging = false;

    /**
     * These are refreshed only when onDraw rebuilds the buffer, so geometry always matches the
     * bitmap; hit tests before the first draw use these defaults.
     */
    private int mWidth = 320;
    private int mHeight = 320;
    /**
     * The constructor converts these three through Utils.DIP, so after construction they hold
     * pixels.
     */
    private float mPadding = 4.0f;       // value in DIP
    private float mStrokeWidth = 12.0f;   // value in DIP
    private float mLineWidth = 2.0f;  // value in DIP

    /**
     * mCanvas draws into mBitmap; a null mBitmap means the buffer must be rebuilt on the next
     * onDraw.
     */
    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;
    private Paint mBitmapPaint = null;
    private Paint mPaint = null;
    private NinePatch mBarBg9 = null;
    private Bitmap mCtrlPoint = null;

    /**
     * setProgress keeps this within mMinValue..mMaxValue; mColor fills the value part of the track
     * and mSecondaryColor the stripe under it.
     */
    private int mValue = 0;
    private int mMinValue = 0;
    private int mMaxValue = 100;
    private int mColor = 0xFF00DD00;
    private int mColorBase = 0x55888888;
    private int mSecondaryColor = 0xFF00DD00;

    /**
     * Horizontal movement beyond this many pixels turns a press into a drag.
     */
    protected int mScaledTouchSlop;
    private OnSeekBarChangeListener mOnSeekBarChangeListener = null;

    public SlideSeekBarView(Context context)
    {
        this(context, null);
    }

    public SlideSeekBarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlideSeekBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Fills the shared metrics in Utils when unset, ahead of the Utils.DIP conversions below.
        if (Utils.mMetrics == null)
            Utils.mMetrics = getResources().getDisplayMetrics();

        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mPadding = Utils.DIP(mPadding);
        mStrokeWidth = Utils.DIP(mStrokeWidth);
        mLineWidth = Utils.DIP(mLineWidth);

        // styleable indices: 0 = base colour, 1 = stroke width
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideSeekBarView);
        // An attribute replaces a default only when it is present; the stroke width is returned in
        // whole pixels, so the DIP default is truncated to int first.
        mStrokeWidth = a.getDimensionPixelSize(1, (int)mStrokeWidth);
        mColorBase = a.getColor(0, mColorBase);
        // The TypedArray must be recycled once its values are read.
        a.recycle();

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        // One Paint is reused for every shape, which is why drawSeekBar resets style, cap, colour
        // and width before each use.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // ARGB_8888 keeps the bitmap's alpha; if decoding throws, mCtrlPoint stays null and no
        // knob is drawn.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inDither = false;
        try
        {
            mCtrlPoint = BitmapFactory.decodeResource(this.getResources(), R.drawable.zii_sbxc_adjustment_bar_control_point, opt);
        }
        catch( OutOfMemoryError e )
        {
            Log.e("XFIConnect.SlideSeekBarView", "[decodeResource] OutOfMemoryError.");
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the knob bitmap and repaints; if decoding throws, the previous bitmap is kept.
     */
    public void setCtrlPointResource(int resId)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inDither = false;
        try
        {
            mCtrlPoint = BitmapFactory.decodeResource(this.getResources(), resId, opt);
        }
        catch( OutOfMemoryError e )
        {
            Log.e("XFIConnect.SlideSeekBarView", "[decodeResource] OutOfMemoryError.");
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        drawSeekBar();
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
    {
        mOnSeekBarChangeListener = l;
    }

    /**
     * Dropping the buffer makes onDraw build a new one at the new size; until then drawSeekBar
     * returns early because mBitmap is null.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        Log.v(TAG, "[onSizeChanged] w = " + newWidth + ", h = " + newHeight);

        mBitmap = null;
        invalidate();
    }

    /**
     * Repaints the whole buffer in layers: clear, background, press highlight, fill, stripe, zero
     * marker and knob, each drawn over the ones before. It does nothing before onDraw has created
     * the buffer, so callers must still invalidate.
     */
    protected void drawSeekBar()
    {
        if (null == mCanvas || null == mBitmap)
            return;

        // Clearing removes the previous fill, which would otherwise remain when the value shrinks.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // BUTT caps end the fill exactly at the value position; round caps would reach half a
        // stroke width past it.
        mPaint.setStrokeCap(Paint.Cap.BUTT);

        //
        // Draw the slider bar background
        //
        int bw = mHeight - this.getPaddingTop() - this.getPaddingBottom();
        int l = this.getPaddingLeft();
        int t = this.getPaddingTop();
        int r = mWidth - this.getPaddingRight();
        int b = mHeight - this.getPaddingBottom();

        mPaint.setColor(mColorBase);
        mPaint.setStrokeWidth(bw);

        if (null != mBarBg9)
        {
            Rect rc = new Rect(l, t, r, b);
            mBarBg9.draw(mCanvas, rc);
        }
        else
        {
            // The track runs along y = paddingTop + stroke/2 + mPadding, inset by mPadding on both
            // sides; with top padding 0, a 24 px stroke and 8 px mPadding the line is at y = 20.
            int seekBarWidth = (int)mStrokeWidth;
            int seekBarLeft = this.getPaddingLeft() + (int)mPadding;
            int seekBarTop = this.getPaddingTop() + (seekBarWidth / 2) + (int)mPadding;
            int seekBarRight = mWidth - this.getPaddingRight() - (int)mPadding;

            mPaint.setColor(0x33787979);
            mPaint.setStrokeWidth(seekBarWidth);
            mCanvas.drawLine(seekBarLeft, seekBarTop, seekBarRight, seekBarTop, mPaint);
        }

        // While a press is held, a faint overlay is drawn across the full track.
        if (mIsTouchDown)
        {
            int seekBarWidth = (int)mStrokeWidth;
            int seekBarLeft = this.getPaddingLeft() + (int)mPadding;
            int seekBarTop = this.getPaddingTop() + (seekBarWidth / 2) + (int)mPadding;
            int seekBarRight = mWidth - this.getPaddingRight() - (int)mPadding;

            mPaint.setColor(0x11C0E9F8);
            mPaint.setStrokeWidth(seekBarWidth);
            mCanvas.drawLine(seekBarLeft, seekBarTop, seekBarRight, seekBarTop, mPaint);
        }

        if (mMinValue < 0)
        {
            int seekBarWidth = (int)mStrokeWidth;
            int seekBarLeft = this.getPaddingLeft() + (int)mPadding;
            int seekBarTop = this.getPaddingTop() + (seekBarWidth / 2) + (int)mPadding;
            int seekBarRight = mWidth - this.getPaddingRight() - (int)mPadding;

            // Integer division picks the centre; with left 10 and right 210, mid is 110.
            float mid = (seekBarRight - seekBarLeft) / 2 + seekBarLeft;
            // Value 0 sits at mid and ±max at the ends; with max 50 and value -25, pos = 110 +
            // (-0.5 × 100) = 60, so the fill runs leftward from 110 to 60. The clamp keeps the
            // fill on the track if the value is out of range.
            float pos = mid + ((float)mValue / (float)(mMaxValue - 0) * (float)(seekBarRight - mid));
            if (pos < seekBarLeft)
                pos = (float)seekBarLeft;
            else if (pos > seekBarRight)
                pos = (float)seekBarRight;

            mPaint.setColor(mColor);
            mPaint.setStrokeWidth(seekBarWidth);
            mCanvas.drawLine(mid, seekBarTop, (int)pos, seekBarTop, mPaint);

            // The stripe is a quarter of the stroke width, rounded, and lies along the track's
            // bottom edge; a 12 px stroke gives a 3 px stripe.
            int shadowWidth = (int)((mStrokeWidth / 4.0f) + 0.5f);
            int shadowTop = this.getPaddingTop() + (int)mStrokeWidth - shadowWidth + (int)mPadding;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mSecondaryColor);
            mPaint.setStrokeWidth(shadowWidth);
            mCanvas.drawRect(mid, shadowTop, (int)pos, shadowTop + shadowWidth, mPaint);

            int seekCtrlWidth = (int)mStrokeWidth;
            int seekCtrlY = this.getPaddingTop() + (seekCtrlWidth / 2) + (int)mPadding;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(seekCtrlWidth);
            // A white marker mLineWidth wide marks zero at the centre.
            mCanvas.drawLine(mid - mLineWidth / 2.0f, seekCtrlY, mid + mLineWidth / 2.0f, seekCtrlY, mPaint);

            if (null != mCtrlPoint)
            {
                // The knob is centred on pos horizontally, and its top edge sits at the bottom of
                // the content area, so it appears in the bottom padding.
                float ctrlX = pos - (mCtrlPoint.getWidth() / 2);
                int ctrlY = ((mHeight - this.getPaddingBottom()));
                mCanvas.drawBitmap(mCtrlPoint, ctrlX, ctrlY, null);
            }
        }
        else
        {
            int seekBarWidth = (int)mStrokeWidth;
            int seekBarLeft = this.getPaddingLeft() + (int)mPadding;
            int seekBarTop = this.getPaddingTop() + (seekBarWidth / 2) + (int)mPadding;
            int seekBarRight = mWidth - this.getPaddingRight() - (int)mPadding;

            // Value maps linearly across the track; with left 10, right 210 and range 0..100,
            // value 25 gives 10 + 0.25 × 200 = 60.
            float pos = (float)seekBarLeft + ((float)mValue / (float)(mMaxValue - mMinValue) * (float)(seekBarRight - seekBarLeft));
            if (pos < seekBarLeft)
                pos = (float)seekBarLeft;
            else if (pos > seekBarRight)
                pos = (float)seekBarRight;

            mPaint.setColor(mColor);
            mPaint.setStrokeWidth(seekBarWidth);
            mCanvas.drawLine(seekBarLeft, seekBarTop, (int)pos, seekBarTop, mPaint);

            int shadowWidth = (int)((mStrokeWidth / 4.0f) + 0.5f);
            int shadowTop = this.getPaddingTop() + (int)mStrokeWidth - shadowWidth + (int)mPadding;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mSecondaryColor);
            mPaint.setStrokeWidth(shadowWidth);
            mCanvas.drawRect(seekBarLeft, shadowTop, (int)pos, shadowTop + shadowWidth, mPaint);

            int seekCtrlWidth = (int)mStrokeWidth;
            int seekCtrlY = this.getPaddingTop() + (seekCtrlWidth / 2) + (int)mPadding;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(seekCtrlWidth);
            // In this mode the zero marker sits at the left end of the track.
            mCanvas.drawLine(seekBarLeft - mLineWidth / 2.0f, seekCtrlY, seekBarLeft + mLineWidth / 2.0f, seekCtrlY, mPaint);

            if (null != mCtrlPoint)
            {
                float ctrlX = pos - (mCtrlPoint.getWidth() / 2);
                int ctrlY = ((mHeight - this.getPaddingBottom()));
                mCanvas.drawBitmap(mCtrlPoint, ctrlX, ctrlY, null);
            }
        }
    }

    /**
     * Clamps to the current bounds and repaints; it does not call the listener, so only touch
     * input reports changes.
     */
    public void setProgress(int value)
    {
        mValue = value;

        if (mValue < mMinValue)
            mValue = mMinValue;
        else if (mValue > mMaxValue)
            mValue = mMaxValue;

        drawSeekBar();
        invalidate();
    }

    public void setColor(int color)
    {
        mColor = color;
        drawSeekBar();
        invalidate();
    }

    public void setSecondaryColor(int color)
    {
        mSecondaryColor = color;
        drawSeekBar();
        invalidate();
    }

    /**
     * With positive true the range becomes -max..max and drawing switches to centred mode;
     * otherwise it is 0..max. mValue is left as it is, because only setProgress clamps it.
     */
    public void setMaxValue(int maxValue, boolean positive)
    {
        mMaxValue = maxValue;
        mMinValue = positive ? -mMaxValue : 0;
        drawSeekBar();
        invalidate();
    }

    protected boolean isTouchingSeekBar(float x, float y)
    {
        // Tests against the whole view, padding included, using the size cached at the last buffer
        // rebuild.
        return (x >= 0.0f && x <= mWidth && y >= 0.0f && y <= mHeight);
    }

    /**
     * Maps the touch X to a value, applies it through setProgress and reports the clamped result
     * to the listener with fromUser true. It does nothing while the cached width is zero or less.
     */
    protected void trackTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        int value = 0;
        if (mWidth > 0)
        {
            int seekBarLeft = this.getPaddingLeft() + (int)mPadding;
            int seekBarRight = mWidth - this.getPaddingRight() - (int)mPadding;
            int seekBarWidth = seekBarRight - seekBarLeft;

            if (mMinValue < 0)
            {
                int seekBarMid = seekBarWidth / 2 + seekBarLeft;
                int range = seekBarRight - seekBarMid;
                // With left 10 and right 210 the centre is 110 and the range 100; with max 50, x =
                // 160 gives 0.5 × 50 = 25. The int cast truncates toward zero.
                value = (int)(((x - seekBarMid) / range) * (mMaxValue - 0));
            }
            else
            {
                // With the track 10..210 and range 0..100, x = 60 gives 50 / 200 × 100 = 25;
                // positions off the track are clamped by setProgress.
                value = (int)((x - seekBarLeft) / (float)(seekBarWidth) * (mMaxValue - mMinValue));
            }

            setProgress(value);
            drawSeekBar();
            invalidate();

            if (mOnSeekBarChangeListener != null)
                mOnSeekBarChangeListener.onProgressChanged(this,  mValue, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (null == mBitmap)
        {
            // Size is read only when the buffer is rebuilt; at zero size nothing is created and
            // nothing is drawn.
            mWidth = this.getWidth();
            mHeight = this.getHeight();
            if (mWidth <= 0 || mHeight <= 0)
                return;

            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            if (null != mBitmap)
                mCanvas = new Canvas(mBitmap);

            drawSeekBar();
        }

        if (null != mBitmap)
        {
            canvas.save();
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mBitmapPaint);
            canvas.restore();
        }
    }

    /**
     * Always returns true, so this view receives the whole gesture once it gets the down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A new down cancels any pending delayed press and ends a press left from before,
            // sending onTouchUp so that each onTouchDown is paired with one onTouchUp.
            removeCallbacks(mTouchDownRunnable);
            if (mIsTouchDown)
            {
                mTouchDownX = -1;
                mTouchDownY = -1;
                mIsTouchDown = false;
                drawSeekBar();
                invalidate();

                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onTouchUp( SlideSeekBarView.this );
            }

            // In a scrolling container the press is posted after TAP_TIMEOUT; elsewhere it is
            // accepted at once.
            if( isTouchingSeekBar(x, y) )
            {
                // Inside a scrolling container the touch-down is delayed
                if (this.isInScrollingContainer())
                {
                    mTouchDownX = event.getX();
                    mTouchDownY = event.getY();
                    postDelayed(mTouchDownRunnable, TAP_TIMEOUT);
                }
                else
                {
                    mTouchDownX = event.getX();
                    mTouchDownY = event.getY();
                    mTouchDownRunnable.run();
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // A drag starts only after the press is accepted and X has moved more than the slop;
            // with a 16 px slop and a down at x = 100, it starts past 84 or 116. Moves made before
            // a delayed press fires are ignored.
            if (mIsDragging)
            {
                trackTouchEvent(event);
            }
            else if (mIsTouchDown)
            {
                final float dx = x - mTouchDownX;
                if (Math.abs(dx) > mScaledTouchSlop)
                {
                    // Lock the parents
                    setPressed(true);
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    // Stops ancestors from intercepting the rest of the gesture, so a scrolling
                    // parent cannot take over the drag.
                    attemptClaimDrag();
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            // Ending a drag applies the final position. A tap without a drag sets the value at the
            // tap point, marking the press first if the delayed press never fired, so the listener
            // sees onTouchDown before the change.
            if (mIsDragging)
            {
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
            }
            else if( isTouchingSeekBar(x, y) )
            {
                if (!mIsTouchDown)
                {
                    mIsTouchDown = true;

                    if (mOnSeekBarChangeListener != null)
                        mOnSeekBarChangeListener.onTouchDown( SlideSeekBarView.this );
                }

                onStartTrackingTouch();
                trackTouchEvent(event);
                onStopTrackingTouch();
            }

            removeCallbacks(mTouchDownRunnable);
            if (mIsTouchDown)
            {
                mTouchDownX = -1;
                mTouchDownY = -1;
                mIsTouchDown = false;
                drawSeekBar();
                invalidate();

                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onTouchUp( SlideSeekBarView.this );
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            // Cancel ends a drag without applying the last position.
            if (mIsDragging)
            {
                onStopTrackingTouch();
                setPressed(false);
            }

            removeCallbacks(mTouchDownRunnable);
            if (mIsTouchDown)
            {
                mTouchDownX = -1;
                mTouchDownY = -1;
                mIsTouchDown = false;
                drawSeekBar();
                invalidate();

                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onTouchUp( SlideSeekBarView.this );
            }

            break;
        }

        return true;
    }

    /**
     * Accepts the press: it sets the flag, claims the gesture from the parents, repaints with the
     * highlight and notifies the listener.
     */
    protected Runnable mTouchDownRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mIsTouchDown = true;

            attemptClaimDrag();
            drawSeekBar();
            invalidate();

            if (mOnSeekBarChangeListener != null)
                mOnSeekBarChangeListener.onTouchDown( SlideSeekBarView.this );
        }
    };

    @Override
    public boolean isInScrollingContainer()
    {
        // Returns true if any ancestor ViewGroup asks to delay its children's pressed state.
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup)
        {
            if (((ViewGroup) p).shouldDelayChildPressedState())
                return true;

            p = p.getParent();
        }

        return false;
    }

    private void attemptClaimDrag()
    {
        ViewParent p = this.getParent();
        if (p != null)
            p.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * The flag is set before the listener is called, so the callback sees the view already
     * dragging.
     */
    void onStartTrackingTouch()
    {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
    }

    void onStopTrackingTouch()
    {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
    }

    /**
     * Clears only the buffer without invalidating; the next drawSeekBar repaints everything.
     */
    public void clearScreen()
    {
        if (null != mCanvas)
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * The constructor reads the fields in the same order that writeToParcel writes them; the two
     * must stay matched.
     */
    static class SavedState extends BaseSavedState
    {
        int value;
        int minValue;
        int maxValue;
        int color;

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel in)
        {
            super(in);
            value = in.readInt();
            minValue = in.readInt();
            maxValue = in.readInt();
            color = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(value);
            out.writeInt(minValue);
            out.writeInt(maxValue);
            out.writeInt(color);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }

    /**
     * Saves the value, both bounds and the main colour; the secondary colour, base colour and knob
     * are not saved.
     */
    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.value = this.mValue;
        ss.minValue = this.mMinValue;
        ss.maxValue = this.mMaxValue;
        ss.color = this.mColor;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // The cast expects the object built by onSaveInstanceState; restored values are not
        // clamped and appear when the buffer is next painted.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.mValue = ss.value;
        this.mMinValue = ss.minValue;
        this.mMaxValue = ss.maxValue;
        this.mColor = ss.color;
    }

    /**
     * onTouchDown and onTouchUp bracket a press, and the tracking calls bracket a drag or a tap;
     * in this view onProgressChanged is called only from touch input.
     */
    public interface OnSeekBarChangeListener
    {
        /**
         * Notification that the progress level has changed.
         * 
         * @param seekBar The SeekBar whose progress has changed
         * @param progress The current progress level, between the minimum and maximum value.
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(View seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has touched.
         * 
         * @param seekBar The SeekBar in which the touch gesture begins
         */
        void onTouchDown(View seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         * 
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onTouchUp(View seekBar);

        /**
         * Notification that the user has started dragging.
         * 
         * @param seekBar The SeekBar in which the touch gesture begins
         */
        void onStartTrackingTouch(View seekBar);

        /**
         * Notification that the user has finished dragging.
         * 
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(View seekBar);
    }
}
