/*
 * A ViewPager for use inside another scrolling parent: while child mode is on, the default, each
 * intercept check asks the parent not to intercept, so swipes stay with this pager.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerChild extends ViewPager 
{
    private boolean mIsChildMode = true;
    
	public ViewPagerChild(Context context) 
	{
		super(context);
	}
	
	public ViewPagerChild(Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
	    if( mIsChildMode )
	        this.getParent().requestDisallowInterceptTouchEvent(true);
		
	    return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Turning child mode off stops the parent request.
	 */
	public void setChildMode( boolean mode )
	{
	    mIsChildMode = mode;
	}
}
