/*
 * Replaces the platform edge glow of a grid with a damped, rubber-band overscroll. Each
 * constructor calls initOverscrollGridView, which converts the dp limits to pixels, then uses
 * reflection to blank the top and bottom edge-effect objects and to write the overscroll and
 * overfling distances, then forces OVER_SCROLL_ALWAYS. ENABLE_OVERSCROLL is static and shared by
 * every instance. Any reflection failure clears it, which skips the remaining setup steps and
 * makes overScrollBy pass its arguments through unchanged, both for this grid and for every grid
 * created later.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

import com.fennolor.apps.xficonnect.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OverscrollGridView extends GridView {
	private static final String TAG = "XFIConnect.OverscrollGridView";
	/**
	 * The class only ever sets this to false, so one failure in any instance turns the effect off
	 * for the rest of the process.
	 */
	protected static boolean ENABLE_OVERSCROLL = true;
	/**
	 * Limits in dp, converted to pixels per instance; e.g. 200 at density 3 becomes 600px, and
	 * fractions are dropped by the int cast.
	 */
	protected static int MAX_OVERSCROLL_DISTANCE = 200;
	protected static int MAX_OVERFLING_DISTANCE = 50;
	
	protected int mMaxOverscrollDistance;
	protected int mMaxOverflingDistance;
	
	public OverscrollGridView(Context context) {
		super(context);
		initOverscrollGridView();
	}

	public OverscrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOverscrollGridView();
	}
	
	public OverscrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOverscrollGridView();
	}
	
	/**
	 * Each step checks the flag again, so if removeEdgeEffect clears it, addOverscroll and the
	 * mode change are skipped too.
	 */
	protected void initOverscrollGridView() {
		mMaxOverscrollDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_OVERSCROLL_DISTANCE, getResources().getDisplayMetrics());
		mMaxOverflingDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_OVERFLING_DISTANCE, getResources().getDisplayMetrics());
		if(ENABLE_OVERSCROLL) {
			removeEdgeEffect();
		}
		if(ENABLE_OVERSCROLL) {
			addOverscroll();
		}
		if(ENABLE_OVERSCROLL) {
			setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}
	/**
	 * Calling getSuperclass twice climbs from the runtime class to the class expected to declare
	 * the glow fields; the lookup assumes the instance is exactly OverscrollGridView, since a
	 * subclass shifts the starting point one level down.
	 */
	protected void removeEdgeEffect() {
		try {
			// From API 21, each edge effect gets colour 0, which is fully transparent, and its
			// Paint is reset with a DST transfer mode that keeps the existing pixels, so nothing
			// is drawn.
			if (Build.VERSION.SDK_INT >= 21) {
				Class<?> listviewClass = getClass().getSuperclass()
						.getSuperclass();
				Field fieldEdgeGlowTop = listviewClass.getDeclaredField("mEdgeGlowTop");
				fieldEdgeGlowTop.setAccessible(true);
				// A null glow object leaves nothing to hide, and both blocks for that edge skip
				// it.
				Object object = fieldEdgeGlowTop.get(this);

				{
					if (object != null) {
						Class<?> class_EdgeEffect = object.getClass();
						Method methodSetColor = class_EdgeEffect.getMethod("setColor",
								new Class<?>[] { int.class });
						methodSetColor.invoke(object, 0);
					}
				}
				{
					if (object != null) {
						Class<?> class_EdgeEffect = object.getClass();
						Field fieldPain = class_EdgeEffect.getDeclaredField("mPaint");
						fieldPain.setAccessible(true);
						Object objectPaint = fieldPain.get(object);
						if (objectPaint != null
								&& objectPaint instanceof Paint) {
							Paint paint = (Paint) objectPaint;
							paint.reset();
							paint.setColor(0);
							paint.setXfermode(new PorterDuffXfermode(
									PorterDuff.Mode.DST));
						}
					}
				}

				Field fieldEdgeGlowBottom = listviewClass.getDeclaredField("mEdgeGlowBottom");
				fieldEdgeGlowBottom.setAccessible(true);
				Object object2 = fieldEdgeGlowBottom.get(this);

				{
					if (object2 != null) {
						Class<?> class_EdgeEffectBottom = object2.getClass();
						Method methodSetColorBottom = class_EdgeEffectBottom
								.getMethod("setColor", new Class<?>[] { int.class });
						methodSetColorBottom.invoke(object2, 0);
					}
				}
				{
					if (object2 != null) {
						Class<?> class_EdgeEffectBottom = object2.getClass();
						Field fieldPaintBottom = class_EdgeEffectBottom
								.getDeclaredField("mPaint");
						fieldPaintBottom.setAccessible(true);
						Object objectPaintBottom = fieldPaintBottom
								.get(object2);
						if (objectPaintBottom != null
								&& objectPaintBottom instanceof Paint) {
							Paint paintBottom = (Paint) objectPaintBottom;
							paintBottom.reset();
							paintBottom.setColor(0);
							paintBottom.setXfermode(new PorterDuffXfermode(
									PorterDuff.Mode.DST));
						}
					}
				}
			} else if (Build.VERSION.SDK_INT >= 11) {
				// On API 11 to 20, the edge and glow drawables are swapped for transparent
				// ColorDrawables; below API 11 nothing is changed.
				Class<?> listviewClass = getClass().getSuperclass()
						.getSuperclass();
				Field fieldEdgeGlowTop = listviewClass.getDeclaredField("mEdgeGlowTop");
				fieldEdgeGlowTop.setAccessible(true);
				Object object = fieldEdgeGlowTop.get(this);
				{
					if (object != null) {
						Class<?> class_EdgeEffect = object.getClass();
						Field mEdge = class_EdgeEffect.getDeclaredField("mEdge");
						mEdge.setAccessible(true);
						mEdge.set(object, new ColorDrawable(0));

						Field mGlow = class_EdgeEffect.getDeclaredField("mGlow");
						mGlow.setAccessible(true);
						mGlow.set(object, new ColorDrawable(0));

						// Writes the same object back into the field; the drawable swap above has
						// already taken effect on it.
						fieldEdgeGlowTop.set(this, object);
					}
				}

				Field mEdgeGlowBottom = listviewClass.getDeclaredField("mEdgeGlowBottom");
				mEdgeGlowBottom.setAccessible(true);
				Object objectBottom = mEdgeGlowBottom.get(this);
				{
					if (objectBottom != null) {
						Class<?> class_EdgeEffectBottom = objectBottom
								.getClass();
						Field mEdge = class_EdgeEffectBottom
								.getDeclaredField("mEdge");
						mEdge.setAccessible(true);
						mEdge.set(objectBottom, new ColorDrawable(0));

						Field mGlow = class_EdgeEffectBottom
								.getDeclaredField("mGlow");
						mGlow.setAccessible(true);
						mGlow.set(objectBottom, new ColorDrawable(0));

						mEdgeGlowBottom.set(this, objectBottom);
					}
				}
			}
		} catch (Throwable e) {
			// Any failure, such as a missing field or method, turns the effect off for the whole
			// class; setup done before the failure, such as an already blanked top glow, stays in
			// place.
			ENABLE_OVERSCROLL = false;
			Log.e(TAG, "[removeEdgeEffect] exception.");
		}
	}
	/**
	 * Writes the pixel limits into the superclass's distance fields, which bound how far a drag or
	 * a fling may go past the ends.
	 */
	protected void addOverscroll() {
		try {
			Class<?> absListViewClass = getClass().getSuperclass().getSuperclass();
			Field overscrollDistance = absListViewClass.getDeclaredField("mOverscrollDistance");
			overscrollDistance.setAccessible(true);
			overscrollDistance.set(this, mMaxOverscrollDistance);
			Field overflingDistance = absListViewClass.getDeclaredField("mOverflingDistance");
			overflingDistance.setAccessible(true);
			overflingDistance.set(this, mMaxOverflingDistance);
		} catch (Throwable e) {
			ENABLE_OVERSCROLL = false;
			Log.e(TAG, "[addOverscroll] exception.");
		}
	}
	/**
	 * With the effect on, a drag moves the content a quarter of the finger's travel in Y (a 40px
	 * move gives 10, by integer division) and may go up to mMaxOverscrollDistance past the edge.
	 * Otherwise the limit is three quarters of how far the content already is past the edge, e.g.
	 * scrollY -80 allows 60. When that figure is 0, which includes an absolute scrollY of 1, the
	 * caller's limit is used.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if(ENABLE_OVERSCROLL) {
			if(isTouchEvent) {
				return super.overScrollBy(deltaX, deltaY/4, scrollX, scrollY, scrollRangeX, scrollRangeY,
						maxOverScrollX, mMaxOverscrollDistance, isTouchEvent);
			}
			else {
				int tmpOverScrollY = 3*Math.abs(scrollY)/4;
				if(tmpOverScrollY <= 0) {
					return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
							maxOverScrollX, maxOverScrollY, isTouchEvent);
				}
				else {
					return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
							maxOverScrollX, tmpOverScrollY, isTouchEvent);
				}
			}
		}
		else {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
		}
	}
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// Delegates without change, so the position chosen by overScrollBy is applied by the
		// platform as usual.
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
}
