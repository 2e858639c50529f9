/*
 * A ScrollView that intercepts touches only when its own logic wants to and the gesture detector
 * sees a mostly vertical scroll, leaving horizontal drags to child views. It also reports whether
 * it sits at the top or bottom and forwards each scroll change to an optional listener.
 */
package com.pritatia.game.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView
{
	private GestureDetector mGestureDetector;

	// 只在纵向滑动为主时拦截触摸事件
	private class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Ties count as vertical: distanceX 5 and distanceY 5 returns true.
			if (Math.abs(distanceY) >= Math.abs(distanceX))
			{
				return true;
			}
			return false;
		}
	}
	
	
	
	OnScrollListener onScrollListener;
	public OnScrollListener getOnScrollListener()
	{
		return onScrollListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener)
	{
		this.onScrollListener = onScrollListener;
	}



	public ScrollViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mGestureDetector  = new GestureDetector(new YScrollDetector()) ;
	}

	public ScrollViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mGestureDetector  = new GestureDetector(new YScrollDetector()) ;
		
		
	}

	public ScrollViewEx(Context context)
	{
		super(context);
		mGestureDetector  = new GestureDetector(new YScrollDetector()) ;
	}

	/**
	 * 是否已经到顶部了
	 */
	public boolean onTop()
	{
		if ((getScrollY()) == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * 是否已经到底部了
	 */
	public boolean onBottom()
	{
		// With a scroll range of 1000 and a height of 400, scrollY 600 gives 1000, so this counts
		// as the bottom.
		if ((getScrollY() + getHeight()) >= computeVerticalScrollRange())
		{
			return true;
		}
		return false;
	}

	
	 @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	  boolean result = super.onInterceptTouchEvent(ev);
	  // The non-short-circuit & always feeds the event to the detector, keeping its gesture state
	  // current, and intercepts only when both return true.
	  return result & mGestureDetector.onTouchEvent(ev);
	 }
	 
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener gets no coordinates; it can read getScrollY or call onTop and onBottom.
		if(onScrollListener != null)
			onScrollListener.onScrollChanged();
	}



	public interface OnScrollListener
	{
		public void onScrollChanged();
	}
}
