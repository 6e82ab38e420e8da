/*
 * Draws a grid of filled circles into an offscreen bitmap and copies that bitmap to the screen,
 * one circle for each set bit of a per-column int pattern. The first onDraw that sees a non-zero
 * view size creates the bitmap and canvas at that size and calls drawDotMatrix. After that,
 * setDotMatrixValue and setColor redraw the bitmap and invalidate. drawDotMatrix does nothing
 * until the bitmap exists, so values set earlier only appear on that first onDraw. SavedState
 * carries the resolution, pattern and colour through instance-state save and restore.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.apps.xficonnect.Utils;

public class DotMatrixView extends View {
	private static final String TAG = "XFIConnect.DotMatrixView";

	/**
	 * Bitmap size in pixels. onDraw overwrites it with getWidth/getHeight only when it creates the
	 * bitmap, so it keeps the first laid-out size.
	 */
	private int mWidth = 320;
	private int mHeight = 320;

	private float mPadding = 10f;

	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private Paint mBitmapPaint = null;
	private Paint mPaint = null;
	
	private int mStrokeThickWidth = 6;
	private int mStrokeThinWidth = 3;
    private float mSpacing = 2f;
    
	/**
	 * Columns and rows of the grid. mResY also sets how many low bits of each column int are read.
	 */
	private int mResX = 5;
	private int mResY = 7;
	// one int per column; the highest of the mResY bits is the top row
	private int[] mMatrixValue = { 0x1c, 0x22, 0x3a, 0x2a, 0x1c }; 

	private int mColor = 0xFFF9720C;
	
    /**
     * The parcel layout depends on order: writeToParcel writes resX, resY, matrixValue and color,
     * and the Parcel constructor must read them back in exactly that order.
     */
    static class SavedState extends BaseSavedState {
		int resX;
		int resY;
		int[] matrixValue;
		int color;

		SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            resX = in.readInt();
            resY = in.readInt();
            matrixValue = in.createIntArray();
            color = in.readInt();
        }

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
            out.writeInt(resX);
            out.writeInt(resY);
            out.writeIntArray(matrixValue);
            out.writeInt(color);
		}

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<DotMatrixView.SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
	}

    public DotMatrixView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Utils.mMetrics is a shared static. It is filled here only if still null, before the
        // Utils.DIP calls below.
        if (Utils.mMetrics == null)
        	Utils.mMetrics = getResources().getDisplayMetrics();
		mPadding = Utils.DIP(mPadding);
		mStrokeThickWidth = (int)Utils.DIP(mStrokeThickWidth);
		mStrokeThinWidth = (int)Utils.DIP(mStrokeThinWidth);
		mSpacing = Utils.DIP(mSpacing);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // drawDotMatrix sets these paint values again (colour, cap, style) before each draw.
        mPaint.setColor(0xff00ff00);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeThinWidth);
    }
    
    public DotMatrixView(Context context) {
    	this(context, null);
    }
    
    public DotMatrixView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    protected void drawDotMatrix() {
    	// Until onDraw has created the bitmap and canvas, calls are no-ops.
    	if (mCanvas != null && mBitmap != null) {
	        // Clears the whole bitmap to transparent, so dots switched off since the last draw
	        // disappear.
	        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	        mPaint.setAntiAlias(true);
	        mPaint.setColor(mColor);
	        mPaint.setStyle(Paint.Style.STROKE);
	        mPaint.setStrokeJoin(Paint.Join.ROUND);
	        mPaint.setStrokeCap(Paint.Cap.BUTT);
	        mPaint.setStrokeWidth(mStrokeThinWidth);

	        int paddingLeft = getPaddingLeft();
	        int paddingRight = getPaddingRight();
	        int paddingTop = getPaddingTop();
	        int paddingBottom = getPaddingBottom();
	        
	        float availWidth = (float)(mWidth - paddingLeft - paddingRight);
	        float availHeight = (float)(mHeight - paddingTop - paddingBottom);  
	        
	        mPaint.setAntiAlias(true);
	        // The dots are filled, so the stroke settings above do not change their size.
	        mPaint.setStyle(Paint.Style.FILL);
	        
	        // Cell size is truncated to whole pixels. Example: a 320x320 view with no padding and
	        // a 5x7 grid gives stepX 64 (radiusX 32) and stepY 45 (radiusY 22), so radius is 22.
	        int stepX = (int)(availWidth / mResX);
	        int stepY = (int)(availHeight / mResY);
	        int radiusX = stepX / 2;
	        int radiusY = stepY / 2;
	        // Taking the smaller half-step keeps each circle inside its cell when cells are not
	        // square.
	        float radius = Math.min(radiusX, radiusY);
	        int i = 0;
			// Each column advances i, the index into mMatrixValue. In the 320-pixel example x runs
			// 32, 96, 160, 224, 288, because 288+32 equals 320 and still passes the bound.
			for (int x = paddingLeft + radiusX; x + radiusX + paddingRight <= mWidth; x += stepX, i++) {
				int j = 0;
				for (int y = paddingTop + radiusY; y + radiusY + paddingBottom <= mHeight; y += stepY, j++) {
					// If the pattern array has fewer entries than drawn columns, or is null, the
					// access throws. The exception is caught per dot, so the remaining dots are
					// still drawn.
					try {
		        		// Row j reads bit mResY-1-j, so j=0 (top) uses the highest bit. Example:
		        		// column value 0x1c with mResY 7 sets bits 4, 3 and 2, which lights rows
		        		// j=2, 3 and 4.
		        		if (((mMatrixValue[i] >> (mResY - 1 - j)) & 1) > 0) {
		        			// Shrinks each dot by half the spacing to leave a gap. If the radius
		        			// is too small for the gap, the full radius is used instead.
		        			if (radius > mSpacing)
		        				mCanvas.drawCircle(x, y, (radius - mSpacing / 2f), mPaint);
		        			else
		        				mCanvas.drawCircle(x, y, radius, mPaint);
		        		}
	        		} catch (Exception e2) {
	        			e2.printStackTrace();
	        		}
				}
			}
    	}
    }
    
    public void setDotMatrixValue(int resX, int resY, int[] matrixValue) {
    	// A non-positive resolution leaves the previous value in place.
    	if (resX > 0)
    		mResX = resX;
    	if (resY > 0)
    		mResY = resY;
    	// The caller's array itself is stored. Changes the caller makes to it appear on the next
    	// redraw.
    	mMatrixValue = matrixValue;
    	drawDotMatrix();
        invalidate();
    }

    public void setColor(int color) {
    	mColor = color;
        drawDotMatrix();
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
        	mWidth = getWidth();
        	mHeight = getHeight();
			// Before layout the size is zero. The method returns without creating the bitmap, and
			// a later onDraw tries again.
			if (mWidth <= 0 || mHeight <= 0)
				return;
            mBitmap = Bitmap.createBitmap(mWidth, mHeight,
            		Bitmap.Config.ARGB_8888);
            if (mBitmap != null)
            	mCanvas = new Canvas(mBitmap);
    		drawDotMatrix();
        }
        
        if (mBitmap != null) {
        	canvas.save();
        	canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        	canvas.restore();
        }
    }
    
    /**
     * After clearing, onDraw keeps showing the empty bitmap, because it only redraws when creating
     * the bitmap. A setter call draws the dots again.
     */
    public void clearScreen() {
        if (mCanvas != null)
        	mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.resX = mResX;
        ss.resY = mResY;
        ss.matrixValue = mMatrixValue;
        ss.color = mColor;
        return ss;
    }
    
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast requires the state to come from onSaveInstanceState. The restored values are
		// not drawn here. The next drawDotMatrix uses them, for example when onDraw first creates
		// the bitmap.
		SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        mResX = ss.resX;
        mResY = ss.resY;
        mMatrixValue = ss.matrixValue;
        mColor = ss.color;
	}
}
