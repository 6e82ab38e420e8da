/*
 * Keeps one gain per band, draws it as a polyline, and lets it be edited by vertical drags on a
 * band or by the bass/treble sync setters. On ACTION_DOWN a drag picks the band under the finger.
 * Each later move maps the finger's height to a clamped, rounded gain and reports the old and new
 * gain arrays to the ValueChangedListener. The sync setters rebuild the end bands from mRefGains,
 * so setBassTrebleRef must run before a bass/treble change starts, or the change is measured from
 * whatever reference was taken last. EQImage.curve builds the path for both the view and the
 * static bitmap helper.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

/**
 * The graphic EQ: one gain (-MAXGAIN..MAXGAIN) per band, drawn as a curve through the bands'
 * points; dragging a point changes that band. Bass and treble move the lowest and highest bands
 * together ("sync"): the band at BASS_INDEX/TREBLE_INDEX takes the gain and its neighbours follow
 * with less of the change, measured from the gains of the last setBassTrebleRef.
 */
public class EQView extends View {

    public interface ValueChangedListener {
        void onEQValueChanged(View v, float[] oldGains, float[] gains, boolean isMid, boolean isLinked);

        void onTouchDown(View v);

        void onTouchUp(View v);

        void onStartTrackingTouch(View v);

        void onStopTrackingTouch(View v);
    }

    public static final float MAXGAIN = 10.0f;
    /** Bass and treble sliders move in half steps of gain. */
    public static final boolean USE_HALF_STEP = true;
    public static final int BASS_INDEX = 0;
    /**
     * The last band. The bass and treble sync loops each walk inward over SYNC_WEIGHTS.length
     * bands from BASS_INDEX and TREBLE_INDEX, so at least that many bands must exist.
     */
    public static final int TREBLE_INDEX = SoundProfileEffectData.NUM_OF_BANDS - 1;
    /** How much of a bass/treble change reaches the 1st, 2nd, 3rd band from its end. */
    private static final float[] SYNC_WEIGHTS = {1.0f, 0.75f, 0.5f, 0.25f};

    /** The bands' horizontal places, from 0 (left) to 1 (right). */
    public static final float[] STEP_X = new float[SoundProfileEffectData.NUM_OF_BANDS];

    static {
        // Puts each band at the centre of one of N equal columns: band 0 at 0.5/N, the last at
        // (N-0.5)/N. ACTION_DOWN picks a band by the same columns, so a touch anywhere in a column
        // grabs the point drawn in it.
        for (int i = 0; i < STEP_X.length; i++) {
            STEP_X[i] = (i + 0.5f) / STEP_X.length;
        }
    }

    /**
     * Current gains. setEQGains replaces the array as a whole, while drags and the sync setters
     * change it in place; callers only ever get clones of it.
     */
    private float[] mGains = new float[SoundProfileEffectData.NUM_OF_BANDS];
    /**
     * Gains captured by setBassTrebleRef and also drawn as the shadow curve. The sync setters read
     * it but never write it, so repeated calls with the same gain give the same result.
     */
    private float[] mRefGains = new float[SoundProfileEffectData.NUM_OF_BANDS];
    private boolean mShowShadow = false;
    private boolean mBassSync = false;
    private boolean mTrebleSync = false;
    private float mOverlayAlpha = 0.0f;
    /**
     * Band being dragged, or -1 when no touch is in progress; moveBand does nothing at -1.
     */
    private int mTouchedBand = -1;
    private ValueChangedListener mListener;
    private final Paint mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOverlayPaint = new Paint();

    public EQView(Context context) {
        this(context, null);
    }

    public EQView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurvePaint.setStyle(Paint.Style.STROKE);
        mCurvePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mCurvePaint.setColor(0xFFF7920C);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeWidth(mCurvePaint.getStrokeWidth());
        mShadowPaint.setColor(0x55FFFFFF);
        mOverlayPaint.setColor(0xFF000000);
    }

    public void setValueChangedListener(ValueChangedListener listener) {
        mListener = listener;
    }

    public float[] getEQGains() {
        return mGains.clone();
    }

    /**
     * Copies the caller's array instead of keeping it. A shorter array leaves the remaining bands
     * at 0, and extra entries are dropped. Values are not clamped here, only when drawn.
     */
    public void setEQGains(float[] gains, boolean redraw) {
        float[] copy = new float[mGains.length];
        System.arraycopy(gains, 0, copy, 0, Math.min(gains.length, copy.length));
        mGains = copy;
        if (redraw) {
            invalidate();
        }
    }

    /** Takes the current gains as the reference that bass/treble changes are measured from. */
    public void setBassTrebleRef() {
        mRefGains = mGains.clone();
    }

    /** Shows the reference curve behind the current one. */
    public void setShadow(boolean show, boolean redraw) {
        mShowShadow = show;
        if (redraw) {
            invalidate();
        }
    }

    public void setBassSync(boolean on, boolean redraw) {
        mBassSync = on;
        if (redraw) {
            invalidate();
        }
    }

    public void setTrebleSync(boolean on, boolean redraw) {
        mTrebleSync = on;
        if (redraw) {
            invalidate();
        }
    }

    public float getBassSyncGain() {
        return mGains[BASS_INDEX];
    }

    public float getTrebleSyncGain() {
        return mGains[TREBLE_INDEX];
    }

    /**
     * Sets the bass band to gain and shifts each neighbour by a weighted share of the change from
     * the reference, clamping every result. For example, reference gains 2, 1, 0, 0 with gain 6
     * give delta 4 and new gains 6, 4, 2, 1.
     */
    public void setBassSyncGain(float gain, boolean redraw) {
        float delta = gain - mRefGains[BASS_INDEX];
        for (int i = 0; i < SYNC_WEIGHTS.length; i++) {
            mGains[BASS_INDEX + i] = clamp(mRefGains[BASS_INDEX + i] + delta * SYNC_WEIGHTS[i]);
        }
        if (redraw) {
            invalidate();
        }
    }

    /**
     * Mirror of setBassSyncGain, walking down from the top band. For example, a reference treble
     * of -8 with gain -12 gives delta -4, and the top band clamps to -10.
     */
    public void setTrebleSyncGain(float gain, boolean redraw) {
        float delta = gain - mRefGains[TREBLE_INDEX];
        for (int i = 0; i < SYNC_WEIGHTS.length; i++) {
            mGains[TREBLE_INDEX - i] = clamp(mRefGains[TREBLE_INDEX - i] + delta * SYNC_WEIGHTS[i]);
        }
        if (redraw) {
            invalidate();
        }
    }

    /** Darkens the graph by alpha (0 none, 1 fully). */
    public void setOverlayAlpha(float alpha) {
        mOverlayAlpha = alpha;
        invalidate();
    }

    private static float clamp(float gain) {
        return Math.max(-MAXGAIN, Math.min(MAXGAIN, gain));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn first so the current curve lies on top, and only while the shadow and at least one
        // sync mode are on.
        if (mShowShadow && (mBassSync || mTrebleSync)) {
            canvas.drawPath(EQImage.curve(getWidth(), getHeight(), STEP_X, mRefGains), mShadowPaint);
        }
        canvas.drawPath(EQImage.curve(getWidth(), getHeight(), STEP_X, mGains), mCurvePaint);
        if (mOverlayAlpha > 0f) {
            // Alpha 1 maps to paint alpha 128 of 255, and 0.5 maps to 64; the black rectangle
            // covers the whole view.
            mOverlayPaint.setAlpha((int) (mOverlayAlpha * 0x80));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mOverlayPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Rejects touches while disabled or before layout, which also keeps the divisions by width
        // and height below from using zero.
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Maps x to a column index and clamps it, so touches at or past either edge still
                // choose the first or last band. For example, with 10 bands and a width of 500, x
                // 260 gives 5.2, which truncates to band 5.
                mTouchedBand = Math.min(mGains.length - 1, Math.max(0, (int) (event.getX() / getWidth() * mGains.length)));
                if (mListener != null) {
                    mListener.onTouchDown(this);
                    mListener.onStartTrackingTouch(this);
                }
                // Stops scrolling parents from taking over the drag once a band is grabbed.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Applies the down position at once, so a tap alone sets a gain.
                moveBand(event.getY());
                // Returning true on down is what routes the following move and up events to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBand(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag. The listener gets stop-tracking before touch-up, the reverse of
                // the down order.
                mTouchedBand = -1;
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                    mListener.onTouchUp(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBand(float y) {
        if (mTouchedBand < 0) {
            return;
        }
        // The top edge maps to +MAXGAIN, the bottom to -MAXGAIN and the middle to 0; points beyond
        // the view are clamped.
        float gain = clamp(MAXGAIN - 2 * MAXGAIN * y / getHeight());
        if (USE_HALF_STEP) {
            // Rounds to the nearest 0.5: for example, 3.3 becomes round(6.6) = 7, then 3.5.
            gain = Math.round(gain * 2) / 2.0f;
        } else {
            gain = Math.round(gain);
        }
        // While the rounded gain is unchanged there is no redraw and no event, so small moves
        // within one step stay silent.
        if (gain == mGains[mTouchedBand]) {
            return;
        }
        // Snapshot taken before the write so the listener can compare the old and new arrays; both
        // arrays it receives are copies.
        float[] old = mGains.clone();
        mGains[mTouchedBand] = gain;
        invalidate();
        if (mListener != null) {
            // isMid is false only for the two end bands, and a drag always reports isLinked as
            // false.
            boolean isMid = mTouchedBand != BASS_INDEX && mTouchedBand != TREBLE_INDEX;
            mListener.onEQValueChanged(this, old, mGains.clone(), isMid, false);
        }
    }

    /** Draws an EQ curve into a picture, for cards that show a profile's EQ. */
    public static class EQImage {
        public static Bitmap getBitmap(int width, int height, float[] stepX, float[] gains) {
            // Bitmap.createBitmap rejects sizes below 1, so a zero-sized request yields a 1x1
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            // Line thickness scales with the picture's height, with a minimum of 1 pixel.
            paint.setStrokeWidth(Math.max(1f, height / 24f));
            paint.setColor(0xFFFFFFFF);
            new Canvas(bitmap).drawPath(curve(width, height, stepX, gains), paint);
            return bitmap;
        }

        static Path curve(int width, int height, float[] stepX, float[] gains) {
            Path path = new Path();
            // Uses only as many points as both arrays have; with none, the path stays empty.
            int n = Math.min(stepX.length, gains.length);
            for (int i = 0; i < n; i++) {
                float x = stepX[i] * width;
                // A gain of +MAXGAIN lands at y 0, -MAXGAIN at the full height and 0 at half the
                // height; out-of-range gains are drawn at the edge.
                float y = (MAXGAIN - clamp(gains[i])) / (2 * MAXGAIN) * height;
                if (i == 0) {
                    // Starts at the left edge at the first band's height, so the line spans the
                    // full width before the first point.
                    path.moveTo(0, y);
                    path.lineTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (i == n - 1) {
                    // Extends the last band's height flat to the right edge.
                    path.lineTo(width, y);
                }
            }
            return path;
        }
    }
}
