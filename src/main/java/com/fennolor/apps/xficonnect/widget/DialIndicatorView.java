/*
 * Draws a value as an arc on a ring track, rendering into an offscreen bitmap that onDraw copies
 * to the screen. setDialValue stores the degree, colour and sign mode, then redraws the bitmap
 * through drawDial. Until the first onDraw with a positive size creates the bitmap, drawDial
 * returns early, and the stored values are drawn at that point. The degree, colour and sign mode
 * are kept through instance-state saving by SavedState.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.apps.xficonnect.Utils;

public class DialIndicatorView extends View {

    private static final String TAG = "XFIConnect.DialIndicatorView";

    /**
     * When true, the non-negative dial is a 300-degree arc open at the bottom; when false, it is a
     * full circle starting at the bottom.
     */
    private static boolean USE_ARC_DIAL = true;

    /**
     * Bitmap size; replaced by the view's size when the bitmap is created, and fixed after that.
     */
    private int mWidth = 320;
    private int mHeight = 320;

    private float mPadding = 0.0f;

    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;
    private Paint mBitmapPaint = null;

    private Paint  mPaint = null;

    private float  mStrokeThickWidth = 3.0f;
    private float  mStrokeThinWidth  = 2.0f;

    private int    mDegree = 0;
    private int    mColor = 0xFFFFFFFF;

    private boolean mIsSupportNegative = false;

    public DialIndicatorView(Context context) {
        this(context, null);
    }

    public DialIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Utils.mMetrics is shared static state, filled here only if nothing has set it yet,
        // before the Utils.DIP calls below.
        if (Utils.mMetrics == null) {
            Utils.mMetrics = this.getResources().getDisplayMetrics();
        }

        mPadding = Utils.DIP(mPadding);
        mStrokeThickWidth  = Utils.DIP(mStrokeThickWidth);
        mStrokeThinWidth   = Utils.DIP(mStrokeThinWidth);

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeThinWidth);
    }

    protected void drawDial() {
        if (this.mCanvas == null || this.mBitmap == null) {
            return;
        }

        // Clears the whole bitmap, so each call redraws from scratch instead of painting over the
        // previous value.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mPaint.setAntiAlias(true);
        mPaint.setColor(0x33787979);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStrokeWidth(mStrokeThinWidth);

        // Insets the oval by half the stroke width, so the stroke stays inside the bitmap.
        float margin = mPadding + mStrokeThinWidth / 2.0f;
        RectF rectf = new RectF(margin, margin, mWidth - margin, mHeight - margin);
        // drawArc angles run clockwise from three o'clock: a start of 120 with a sweep of 300 ends
        // at 420, leaving a 60-degree gap centred at the bottom.
        if (mIsSupportNegative) {
            mCanvas.drawArc(rectf, 120.0f, 300.0f, false, mPaint);
        } else {
            if (USE_ARC_DIAL) {
                mCanvas.drawArc(rectf, 120.0f, 300.0f, false, mPaint);
            } else {
                mCanvas.drawArc(rectf, 90.0f, 360.0f, false, mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);

        // Signed mode measures from twelve o'clock (-90), and a negative degree sweeps
        // counter-clockwise. The last 10 degrees are drawn as a separate tip, 5 degrees past the
        // main arc. For -40, the main arc sweeps -25 to -115 and the tip runs from -120 to -130.
        if (mIsSupportNegative) {
            if (mDegree < 0) {
                if (mDegree <= -15) {
                    mCanvas.drawArc(rectf, -90, mDegree + 15, false, mPaint);
                    mPaint.setColor(0xFFF7902C);
                    mCanvas.drawArc(rectf, mDegree + 10 - 90, -10f, false, mPaint);
                } else {
                    // Within 15 degrees of zero, only the tip colour is drawn, sweeping the whole
                    // degree.
                    mPaint.setColor(0xFFF7902C);
                    mCanvas.drawArc(rectf, -90, mDegree, false, mPaint);
                }
            } else {
                if (mDegree >= 15) {
                    mCanvas.drawArc(rectf, -90, mDegree - 15, false, mPaint);
                    mPaint.setColor(0xFFF7902C);
                    mCanvas.drawArc(rectf, mDegree - 10 - 90, 10f, false, mPaint);
                } else {
                    mPaint.setColor(0xFFF7902C);
                    mCanvas.drawArc(rectf, -90, mDegree, false, mPaint);
                }
            }
        } else {
            // Arc mode treats the degree as a position along the track offset by 30, so a degree
            // of 30 or less shows only the empty track.
            if (USE_ARC_DIAL) {
                if (mDegree <= 30) {
                    return;
                } else if (mDegree >= 330) {
                    // At 330 and above, the value is pinned to the track's end: a 285-degree arc
                    // to 405, then a tip from 410 to 420.
                    mCanvas.drawArc(rectf, 120, 285, false, mPaint);
                    mPaint.setColor(0xFFF7902C);
                    mCanvas.drawArc(rectf, 410, 10f, false, mPaint);
                } else {
                    // A degree of 100 draws the main arc from 120, sweeping 55 to 175, and the tip
                    // from 180 to 190, which is 120 plus 100 minus 30.
                    if (mDegree >= 45) {
                        mCanvas.drawArc(rectf, 120, mDegree - 30 - 15, false, mPaint);
                        mPaint.setColor(0xFFF7902C);
                        mCanvas.drawArc(rectf, 120 + (mDegree - 30 - 10) , 10f, false, mPaint);
                    } else {
                        // Between 31 and 44, the whole arc is drawn in the tip colour, sweeping
                        // the degree minus 30.
                        mPaint.setColor(0xFFF7902C);
                        mCanvas.drawArc(rectf, 120, mDegree - 30, false, mPaint);
                    }
                }
            } else {
                // Full-circle mode starts at the bottom (90) and uses the same 15-degree split
                // between main arc and tip.
                if (mDegree >= 15) {
                    mCanvas.drawArc(rectf, 90, mDegree - 15, false, mPaint);
                    mPaint.setColor(0xFFF7902C);
                    mCanvas.drawArc(rectf, mDegree - 10 + 90, 10f, false, mPaint);
                } else {
                    mPaint.setColor(0xFFF7902C);
                    mCanvas.drawArc(rectf, 90, mDegree, false, mPaint);
                }
            }
        }
    }

    /**
     * Passing colour 0 keeps the current colour.
     */
    public void setDialValue(int degree, boolean isSupportNegative) {
        setDialValue(degree, 0, isSupportNegative);
    }

    public void setDialValue(int degree, int color, boolean isSupportNegative) {
        // 0 means keep the previous colour, so a fully transparent colour cannot be set through
        // this method.
        if (color != 0) {
            mColor = color;
        }
        mDegree = degree;
        mIsSupportNegative = isSupportNegative;

        // Renders into the bitmap now; invalidate then schedules onDraw to copy it to the screen.
        drawDial();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is created lazily on the first draw with a positive size and kept afterwards,
        // so later size changes still draw at that first size.
        if (this.mBitmap == null) {
            mWidth = this.getWidth();
            mHeight = this.getHeight();
            if (mWidth <= 0) {
                return;
            }
            if (mHeight <= 0) {
                return;
            }

            this.mBitmap = Bitmap.createBitmap(mWidth , mHeight , Bitmap.Config.ARGB_8888);
            if (this.mBitmap != null) {
                this.mCanvas = new Canvas(this.mBitmap);
            }

            this.drawDial();
        }

        if (this.mBitmap != null) {
            canvas.save();
            canvas.drawBitmap(this.mBitmap, 0, 0, this.mBitmapPaint);
            canvas.restore();
        }
    }

    /**
     * Clears the bitmap without calling invalidate, so the screen updates only on a later redraw.
     */
    public void clearScreen() {
        if (this.mCanvas != null) {
            this.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Carries the degree, colour and sign mode across instance-state saves; the sign flag travels
     * as a one-element boolean array.
     */
    static class SavedState extends BaseSavedState {
        int degree;
        int color;
        boolean[] isSupportNegative;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other breaks restored state.
         */
        private SavedState(Parcel in) {
            super(in);
            degree = in.readInt();
            color = in.readInt();
            isSupportNegative = in.createBooleanArray();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(degree);
            out.writeInt(color);
            out.writeBooleanArray(isSupportNegative);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.degree = mDegree;
        ss.color = mColor;
        ss.isSupportNegative = new boolean[]{mIsSupportNegative};

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Restores the values without redrawing; they appear on the next setDialValue, or when the
        // bitmap is first created if it does not exist yet.
        mDegree = ss.degree;
        mColor = ss.color;
        mIsSupportNegative = ss.isSupportNegative[0];
    }

}
