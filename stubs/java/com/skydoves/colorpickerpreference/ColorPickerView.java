/*
 * Stand-in for com.skydoves:colorpickerpreference 1.x ColorPickerView (1.x is not served; 2.x no
 * longer has this class). Only what the app calls: a palette drawable with a selector point; the
 * colour under the point (sampled from the palette as drawn) goes to the listener when the user
 * touches it or the point is set.
 */
package com.skydoves.colorpickerpreference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mPalette;
    private ColorListener mListener;
    private final Point mSelected = new Point();
    private int mColor = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View here, while the library's view reads its palette and selector
     * drawables from layout attributes, so with this stub the palette has to be set in code and
     * the selector is always the stroked circle drawn in onDraw.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectorPaint.setStyle(Paint.Style.STROKE);
        mSelectorPaint.setStrokeWidth(4f);
    }

    public void setColorListener(ColorListener listener) {
        mListener = listener;
    }

    public void setPaletteDrawable(Drawable palette) {
        mPalette = palette;
        invalidate();
    }

    public Point getSelectedPoint() {
        return new Point(mSelected);
    }

    public void setSelectorPoint(int x, int y) {
        mSelected.set(x, y);
        select();
    }

    public int[] getColorRGB() {
        return new int[]{Color.red(mColor), Color.green(mColor), Color.blue(mColor)};
    }

    private void select() {
        if (mPalette != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mPalette.setBounds(0, 0, getWidth(), getHeight());
            mPalette.draw(new Canvas(bitmap));
            int x = Math.max(0, Math.min(getWidth() - 1, mSelected.x));
            int y = Math.max(0, Math.min(getHeight() - 1, mSelected.y));
            mColor = bitmap.getPixel(x, y);
            bitmap.recycle();
        }
        invalidate();
        if (mListener != null) {
            mListener.onColorSelected(new ColorEnvelope(mColor));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPalette != null) {
            mPalette.setBounds(0, 0, getWidth(), getHeight());
            mPalette.draw(canvas);
        }
        canvas.drawCircle(mSelected.x, mSelected.y, 12f, mSelectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            setSelectorPoint((int) event.getX(), (int) event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
