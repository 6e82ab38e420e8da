/*
 * Draws a value as a clockwise arc on a 270 degree track and turns touches into values by their
 * angle around the view's centre. setProgress changes the value from code and touches change it
 * through changeByUser; both redraw and tell the one OnSeekBarChangeListener. A touch reports
 * onTouchDown and onStartTrackingTouch on down, a value jump on down, drags on move, and
 * onStopTrackingTouch and onTouchUp on up or cancel. The secondary value is only drawn and is
 * never set by touch.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: the value (0..max) is drawn as an arc of a 270 degree dial that opens at
 * the bottom, in the dial's colour, with a control point at the value and a start line at 0.
 * Touching the dial sets the value of the angle touched.
 */
public class DialSeekBarView extends View {

    public interface OnSeekBarChangeListener {
        /**
         * @param fromUser the change comes from a touch
         * @param alt      the value was dragged to (false for the jump to where a touch went down,
         *                 and for a change set in code)
         */
        void onProgressChanged(View v, int progress, boolean fromUser, boolean alt);

        void onStartTrackingTouch(View v);

        void onStopTrackingTouch(View v);

        void onTouchDown(View v);

        void onTouchUp(View v);
    }

    /**
     * Canvas angles run clockwise from the positive x axis, so the track starts at 135 degrees
     * (lower left), ends at 45 (lower right) and leaves a 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSecondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private OnSeekBarChangeListener mListener;
    private Drawable mCtrlPoint;
    private Drawable mStartLine;
    private int mMax = 100;
    private int mProgress = 0;
    private int mSecondaryProgress = 0;

    public DialSeekBarView(Context context) {
        this(context, null);
    }

    public DialSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width of 6 dp converted to pixels.
        float width = 6 * getResources().getDisplayMetrics().density;
        for (Paint p : new Paint[]{mTrackPaint, mProgressPaint, mSecondaryPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(width);
        }
        mTrackPaint.setColor(0x33FFFFFF);
        mProgressPaint.setColor(0xFFF7920C);
        mSecondaryPaint.setColor(0x66F7920C);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        mProgressPaint.setColor(color);
        // Keeps the colour's RGB and replaces its alpha with 0x66, so the secondary arc is a
        // fainter shade of the same colour.
        mSecondaryPaint.setColor((color & 0x00FFFFFF) | 0x66000000);
        invalidate();
    }

    public void setCtrlPointResource(int resId) {
        mCtrlPoint = getResources().getDrawable(resId);
        invalidate();
    }

    public void setStartLineResource(int resId) {
        mStartLine = getResources().getDrawable(resId);
        invalidate();
    }

    public void setMaxValue(int max) {
        mMax = max;
        invalidate();
    }

    /** Sets the value and the secondary value; notify tells the listener, as a change in code. */
    public void setProgress(int progress, int secondaryProgress, boolean notify) {
        // Both values are held within 0..mMax; a value past either end is set to that end.
        mProgress = clamp(progress);
        mSecondaryProgress = clamp(secondaryProgress);
        invalidate();
        if (notify && mListener != null) {
            mListener.onProgressChanged(this, mProgress, false, false);
        }
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(mMax, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = mTrackPaint.getStrokeWidth();
        // The stroke width is taken off each side so the thick stroke is not cut at the view's
        // edge, and the square is centred in the view.
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mArc.set(left, top, left + size, top + size);
        canvas.drawArc(mArc, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        // A max of 0 would divide by zero, so only the track is drawn and the control point sits
        // at the start.
        if (mMax > 0) {
            // The secondary arc is drawn first, so the value's arc lies over it.
            canvas.drawArc(mArc, START_ANGLE, SWEEP_ANGLE * mSecondaryProgress / mMax, false, mSecondaryPaint);
            canvas.drawArc(mArc, START_ANGLE, SWEEP_ANGLE * mProgress / mMax, false, mProgressPaint);
        }
        drawAt(canvas, mStartLine, START_ANGLE);
        drawAt(canvas, mCtrlPoint, START_ANGLE + (mMax > 0 ? SWEEP_ANGLE * mProgress / mMax : 0));
    }

    private void drawAt(Canvas canvas, Drawable drawable, float angle) {
        if (drawable == null) {
            return;
        }
        double rad = Math.toRadians(angle);
        float x = mArc.centerX() + (float) (Math.cos(rad) * mArc.width() / 2);
        float y = mArc.centerY() + (float) (Math.sin(rad) * mArc.height() / 2);
        // A drawable with no intrinsic size is drawn in a 16 by 16 box centred on the point.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() / 2 : 8;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() / 2 : 8;
        drawable.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
        drawable.draw(canvas);
    }

    /** The value of the point touched, or -1 in the dial's opening at the bottom. */
    private int valueAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // atan2 gives -180..180 in the same clockwise sense; adding 360 before the modulo keeps
        // the angle from the start in 0..360. E.g. a touch straight above the centre gives angle
        // -90 and fromStart 135, so the value is 135/270*100 = 50 for mMax 100. A touch straight
        // below gives angle 90 and fromStart 315, which is past 270, so -1.
        double fromStart = (angle - START_ANGLE + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            return -1;
        }
        return (int) Math.round(fromStart / SWEEP_ANGLE * mMax);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled dial consumes nothing, so the touch goes to the views behind it.
            return false;
        }
        int value = valueAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onTouchDown(this);
                    mListener.onStartTrackingTouch(this);
                }
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                changeByUser(value, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                changeByUser(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                    mListener.onTouchUp(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void changeByUser(int value, boolean dragged) {
        // Touches in the opening and unchanged values are dropped, so the listener hears only real
        // changes.
        if (value < 0 || value == mProgress) {
            return;
        }
        mProgress = value;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, true, dragged);
        }
    }
}
