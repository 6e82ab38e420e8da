/*
 * Draws a colour wheel built in onSizeChanged, a black disc over it whose opacity follows
 * setAlphaValue, and a ring at the selected hue and saturation. A touch turns the finger's offset
 * from the centre into an angle (hue) and a distance ratio (saturation), stores them in mHSV,
 * redraws and reports a copy. setColor and setCenter move the ring from code. onSizeChanged must
 * run before drawing or touching, since it sets the centre, radius and shader.
 */
package com.fennolor.apps.xficonnect.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue/saturation wheel: the angle is the hue, the distance from the centre the saturation. A touch
 * moves the selector and reports its position and {hue 0-360, saturation 0-1, value 1}. The wheel
 * is shaded by the brightness (0-100) set with setAlphaValue.
 */
public class ColorPicker extends View {

    public interface ColorPickerListener {
        void onTouched(int x, int y, float[] hsv);
    }

    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPickerListener mListener;
    /**
     * Value stays 1, since only hue and saturation are ever written.
     */
    private final float[] mHSV = {0f, 0f, 1f};
    private int mAlphaValue = 100;
    private float mCenterX, mCenterY, mRadius;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectorPaint.setStyle(Paint.Style.STROKE);
        mSelectorPaint.setStrokeWidth(4f);
        mSelectorPaint.setColor(Color.BLACK);
        mShadePaint.setColor(Color.BLACK);
    }

    public void setListener(ColorPickerListener listener) {
        mListener = listener;
    }

    /**
     * Puts the selector in the centre (no saturation).
     */
    public void setCenter() {
        mHSV[1] = 0f;
        invalidate();
    }

    /**
     * Takes the hue and saturation of color and ignores its brightness.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHSV[0] = hsv[0];
        mHSV[1] = hsv[1];
        invalidate();
    }

    public void setAlphaValue(int alpha) {
        mAlphaValue = Math.max(0, Math.min(100, alpha));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        // Inset 4 pixels from the smaller side, with a floor of 1, so the saturation division in
        // onTouchEvent never divides by 0.
        mRadius = Math.max(1f, Math.min(w, h) / 2f - 4f);
        // Thirteen stops at 30-degree steps. The last, at 360 % 360 = 0, repeats the first, so the
        // sweep closes without a seam.
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1f, 1f});
        }
        Shader sweep = new SweepGradient(mCenterX, mCenterY, hues, null);
        // White at the centre fading to transparent at the rim, drawn over the hues, so saturation
        // grows outward.
        Shader radial = new RadialGradient(mCenterX, mCenterY, mRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mWheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mWheelPaint);
        // Brightness 100 gives a transparent shade, 0 gives opaque black, and 40 gives alpha 153.
        mShadePaint.setAlpha(Math.round((100 - mAlphaValue) * 255 / 100f));
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mShadePaint);
        double angle = Math.toRadians(mHSV[0]);
        float x = mCenterX + (float) (Math.cos(angle) * mHSV[1] * mRadius);
        // Screen y grows downward, so hue 90 places the ring below the centre.
        float y = mCenterY + (float) (Math.sin(angle) * mHSV[1] * mRadius);
        canvas.drawCircle(x, y, 10f, mSelectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mCenterX;
                float dy = event.getY() - mCenterY;
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                // atan2 returns -180 to 180 degrees; negative values are shifted into 0 to 360.
                mHSV[0] = hue < 0 ? hue + 360f : hue;
                // Touches outside the wheel clamp saturation to 1, but the listener still gets the
                // raw touch coordinates.
                mHSV[1] = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / mRadius);
                invalidate();
                if (mListener != null) {
                    mListener.onTouched((int) event.getX(), (int) event.getY(), mHSV.clone());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
