package com.fennolor.apps.xficonnect.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.apps.xficonnect.widget.colorpicker.ColorPickerView;

/**
 * Horizontal bar from the colour's low end to its high end; a touch sets the value (0-1 of the
 * bar), hands it to the colour picker and to the listener.
 */
abstract class AbsSlider extends View {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ColorPickerView mColorPicker;
    private OnValueChangedListener mListener;
    protected int mColor = Color.WHITE;
    private float mPosition = 1f;

    AbsSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandlePaint.setStyle(Paint.Style.STROKE);
        mHandlePaint.setStrokeWidth(4f);
        mHandlePaint.setColor(Color.BLACK);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        mColorPicker = colorPicker;
    }

    public void setColor(int color) {
        mColor = color;
        mPosition = positionOf(color);
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    /** Colours at the two ends of the bar for the current colour. */
    protected abstract int[] endColors();

    /** Where the colour stands on the bar (0-1). */
    protected abstract float positionOf(int color);

    /** The value the position stands for, handed to the picker; returns it for the listener. */
    protected abstract float apply(float position);

    @Override
    protected void onDraw(Canvas canvas) {
        int[] ends = endColors();
        mBarPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, ends[0], ends[1], Shader.TileMode.CLAMP));
        canvas.drawRect(0, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, mBarPaint);
        float x = mPosition * getWidth();
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3f, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            mPosition = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
            invalidate();
            float value = apply(mPosition);
            if (mListener != null) {
                mListener.onValueChanged(value);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
