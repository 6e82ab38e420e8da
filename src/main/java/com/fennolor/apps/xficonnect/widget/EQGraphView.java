/*
 * Draws a gain curve through one point a band, the bands evenly spaced in columns, with +MAX_GAIN
 * at the top and -MAX_GAIN at the bottom. A press picks the band whose column was touched, and
 * moving sets that band's gain from the finger's height, reporting each change with a copy of all
 * gains. Bass and treble sliders drive the curve from outside: setBassTrebleRef copies the gains
 * when a drag starts, and setBassSyncGain or setTrebleSyncGain rewrites the weighted bands from
 * that copy. The second-to-last band is the treble band throughout.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.logic.sbxapplogic.SoundExperience.BassTrebleMegatron;

/**
 * Graph of the EQ gains, one control point a band. Dragging a point changes that band's gain.
 * While the bass or treble slider is dragged (sync on), the curve follows it from the reference
 * taken at the start of the drag, moving the neighbouring bands as the model's shelf says.
 */
public class EQGraphView extends View {

    public interface ValueChangedListener {
        void onEQValueChanged(View view, float[] bands, float[] gains, boolean isBassCtrl, boolean isTrebleCtrl);

        void onTouchDown(View view);

        void onTouchUp(View view);

        void onStartTrackingTouch(View view);

        void onStopTrackingTouch(View view);
    }

    private final Paint mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BassTrebleMegatron mModel = new BassTrebleMegatron();
    private float[] mGains = new float[BassTrebleMegatron.NUM_OF_BANDS];
    private float[] mRefGains = new float[BassTrebleMegatron.NUM_OF_BANDS];
    private boolean mShadow = true;
    private boolean mBassSync = false;
    private boolean mTrebleSync = false;
    private boolean mBassTooltip = false;
    private boolean mTrebleTooltip = false;
    /**
     * -1 while no touch is down; moves then change nothing.
     */
    private int mDragBand = -1;
    private ValueChangedListener mListener;

    public EQGraphView(Context context) {
        this(context, null);
    }

    public EQGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurvePaint.setStyle(Paint.Style.STROKE);
        mCurvePaint.setStrokeWidth(4f);
        mCurvePaint.setColor(Color.WHITE);
        mPointPaint.setColor(Color.WHITE);
        mShadowPaint.setColor(0x40FFFFFF);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(28f);
    }

    /**
     * Replaces the model and restarts both gain arrays at zero, sized by the constant band count.
     */
    public void setup(BassTrebleMegatron model) {
        mModel = model;
        mGains = new float[BassTrebleMegatron.NUM_OF_BANDS];
        mRefGains = new float[BassTrebleMegatron.NUM_OF_BANDS];
        invalidate();
    }

    public void setValueChangedListener(ValueChangedListener listener) {
        mListener = listener;
    }

    public void setEQGains(float[] gains, boolean redraw) {
        // A copy is kept, so later changes to the caller's array do not move the curve; its length
        // becomes the band count drawn and touched.
        mGains = gains.clone();
        if (redraw) {
            invalidate();
        }
    }

    public float[] getEQGains() {
        return mGains.clone();
    }

    /** The curve bass/treble drags start from. */
    public void setBassTrebleRef() {
        mRefGains = mGains.clone();
    }

    public void setShadow(boolean shadow, boolean redraw) {
        mShadow = shadow;
        if (redraw) {
            invalidate();
        }
    }

    public void setBassSync(boolean sync, boolean redraw) {
        mBassSync = sync;
        if (redraw) {
            invalidate();
        }
    }

    public void setTrebleSync(boolean sync, boolean redraw) {
        mTrebleSync = sync;
        if (redraw) {
            invalidate();
        }
    }

    public void setShowTooltip(boolean show, boolean isBass) {
        if (isBass) {
            mBassTooltip = show;
        } else {
            mTrebleTooltip = show;
        }
        invalidate();
    }

    public void setBassSyncGain(float gain, boolean redraw) {
        // The shift is measured from the reference, not from the current curve, so repeated calls
        // during one drag do not add up.
        moveShelf(gain - mRefGains[BassTrebleMegatron.BASS_INDEX], true);
        if (redraw) {
            invalidate();
        }
    }

    public void setTrebleSyncGain(float gain, boolean redraw) {
        moveShelf(gain - mRefGains[mRefGains.length - 2], false);
        if (redraw) {
            invalidate();
        }
    }

    private void moveShelf(float delta, boolean bass) {
        for (int i = 0; i < mGains.length && i < mRefGains.length; i++) {
            float weight = bass ? mModel.bassWeight(i) : mModel.trebleWeight(i);
            // Bands with a weight of 0 or less keep their current gain. E.g. reference bass 2
            // moved to 5 gives a shift of 3, and a band with weight 0.5 and reference 1 becomes
            // clamp(1 + 1.5) = 2.5.
            if (weight > 0f) {
                mGains[i] = mModel.clamp(mRefGains[i] + delta * weight);
            }
        }
    }

    private float xOf(int band) {
        // Band i sits in the middle of the i-th equal column; e.g. 10 bands over 1000 px with no
        // padding put band 0 at 50 and band 9 at 950.
        return getPaddingLeft() + (band + 0.5f) * (getWidth() - getPaddingLeft() - getPaddingRight()) / mGains.length;
    }

    private float yOf(float gain) {
        float top = getPaddingTop() + 20f;
        float height = getHeight() - getPaddingBottom() - 20f - top;
        // Leaves a 20 px margin above and below; MAX_GAIN maps to the top, 0 to the middle and
        // -MAX_GAIN to the bottom.
        return top + (BassTrebleMegatron.MAX_GAIN - gain) / (2f * BassTrebleMegatron.MAX_GAIN) * height;
    }

    private float gainOf(float y) {
        float top = getPaddingTop() + 20f;
        // Inverse of yOf, with the height held at least 1 so a view with no drawing height does
        // not divide by zero; the result is held in the model's range.
        float height = Math.max(1f, getHeight() - getPaddingBottom() - 20f - top);
        return mModel.clamp(BassTrebleMegatron.MAX_GAIN - (y - top) / height * 2f * BassTrebleMegatron.MAX_GAIN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw when setEQGains gave an empty array.
        if (mGains.length == 0) {
            return;
        }
        Path curve = new Path();
        for (int i = 0; i < mGains.length; i++) {
            if (i == 0) {
                curve.moveTo(xOf(i), yOf(mGains[i]));
            } else {
                curve.lineTo(xOf(i), yOf(mGains[i]));
            }
        }
        if (mShadow) {
            // The shadow closes the curve down to the -MAX_GAIN line, filling the area under it.
            Path fill = new Path(curve);
            fill.lineTo(xOf(mGains.length - 1), yOf(-BassTrebleMegatron.MAX_GAIN));
            fill.lineTo(xOf(0), yOf(-BassTrebleMegatron.MAX_GAIN));
            fill.close();
            canvas.drawPath(fill, mShadowPaint);
        }
        canvas.drawPath(curve, mCurvePaint);
        int treble = mGains.length - 2;
        for (int i = 0; i < mGains.length; i++) {
            boolean synced = (mBassSync && i == BassTrebleMegatron.BASS_INDEX) || (mTrebleSync && i == treble);
            // A point that a bass or treble slider is driving is drawn larger.
            canvas.drawCircle(xOf(i), yOf(mGains[i]), synced ? 14f : 8f, mPointPaint);
        }
        if (mBassTooltip) {
            drawTooltip(canvas, BassTrebleMegatron.BASS_INDEX);
        }
        if (mTrebleTooltip) {
            drawTooltip(canvas, treble);
        }
    }

    private void drawTooltip(Canvas canvas, int band) {
        // The rounded gain is written 20 px above the band's point.
        canvas.drawText(String.valueOf(Math.round(mGains[band])), xOf(band) - 10f, yOf(mGains[band]) - 20f, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float width = Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight());
                // Takes the column under the finger, held within 0..bands-1; e.g. x 430 in a 1000
                // px width with 10 bands picks band 4. The press itself changes no gain.
                mDragBand = Math.max(0, Math.min(mGains.length - 1,
                        (int) ((event.getX() - getPaddingLeft()) / width * mGains.length)));
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onTouchDown(this);
                    mListener.onStartTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragBand < 0) {
                    return true;
                }
                mGains[mDragBand] = gainOf(event.getY());
                invalidate();
                if (mListener != null) {
                    // The model's bands go with a copy of the gains, flagged when the moved band
                    // is the bass or the treble band.
                    mListener.onEQValueChanged(this, mModel.getBands(), getEQGains(),
                            mDragBand == BassTrebleMegatron.BASS_INDEX, mDragBand == mGains.length - 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so later move events change nothing until the next press.
                mDragBand = -1;
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                    mListener.onTouchUp(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
