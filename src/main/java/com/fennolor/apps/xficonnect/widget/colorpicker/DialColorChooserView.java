/*
 * Draws a ring split into equal arcs, each coloured from preferences, and turns a lifted touch
 * into the index of the arc under it by its angle from the centre. setNumberOfSegments fixes the
 * count and reloads the colours through refreshDialChooser, and onSizeChanged sizes the ring and
 * sets the static flag that onTouchEvent checks before reporting. onDraw and onTouchEvent both
 * divide 360 degrees by the length of mColors, so the hit test matches the drawn arcs. The flag is
 * static, so all instances share it.
 */
package com.fennolor.apps.xficonnect.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.apps.xficonnect.PreferencesUtils;

/**
 * A ring of segments, each drawn in the colour stored for it (PreferencesUtils segment key
 * index + 100). A tap on a segment reports its index.
 */
public class DialColorChooserView extends View {

    /** True once the segments have been laid out, so a tap can be matched to one. */
    public static boolean IS_PATH_FOUND = false;

    public interface setOnClickListener {
        void onClick(View v, int index);
    }

    private final Paint mSegmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mNumberOfSegments = 1;
    private int[] mColors = new int[1];
    private setOnClickListener mListener;

    public DialColorChooserView(Context context) {
        this(context, null);
    }

    public DialColorChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSegmentPaint.setStyle(Paint.Style.STROKE);
    }

    public void setNumberOfSegments(int number) {
        // Clamping to at least 1 keeps mColors non-empty, so the 360 / length divisions in onDraw
        // and onTouchEvent never divide by zero.
        mNumberOfSegments = Math.max(1, number);
        refreshDialChooser();
    }

    public void setOnClickListener(setOnClickListener listener) {
        mListener = listener;
    }

    /**
     * Reads the segment colours again and redraws.
     */
    public void refreshDialChooser() {
        mColors = new int[mNumberOfSegments];
        for (int i = 0; i < mNumberOfSegments; i++) {
            mColors[i] = PreferencesUtils.getSegmentColor(getContext(), i + 100);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is a sixth of the shorter side, and the radius is pulled in by half the
        // stroke so the thick arc stays inside the view: for 300x300, the stroke is 50, the radius
        // 125 and the outer edge 150.
        float stroke = Math.min(w, h) / 6f;
        float radius = Math.min(w, h) / 2f - stroke / 2f;
        mSegmentPaint.setStrokeWidth(stroke);
        mOval.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
        // This is true only when the view has a size large enough to give a positive radius.
        IS_PATH_FOUND = radius > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sweep = 360f / mColors.length;
        for (int i = 0; i < mColors.length; i++) {
            mSegmentPaint.setColor(mColors[i]);
            // Arcs start at -90 degrees, the top, and each is 2 degrees shorter than its share,
            // leaving a gap: with 4 segments each arc spans 88 of its 90 degrees.
            canvas.drawArc(mOval, -90f + i * sweep, sweep - 2f, false, mSegmentPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming the down event is what makes the view receive the following up event.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && IS_PATH_FOUND && mListener != null) {
            // Screen y grows downward, so atan2 measures clockwise from the right. Adding 90 moves
            // zero to the top, where the first arc is drawn. The result lies in -90..270, and
            // wrapping brings it into 0..360.
            double angle = Math.toDegrees(Math.atan2(event.getY() - mOval.centerY(), event.getX() - mOval.centerX())) + 90d;
            if (angle < 0) {
                angle += 360d;
            }
            // A tap left of the centre gives 180 + 90 = 270, so with 4 segments it is index 270 /
            // 90 = 3, the arc drawn from 180 degrees. The modulo keeps the index below the segment
            // count.
            int index = (int) (angle / (360d / mColors.length)) % mColors.length;
            mListener.onClick(this, index);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
