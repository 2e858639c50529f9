/*
 * Checks ScrollViewEx, a scrolling container that reports being at its top or bottom, calls a
 * listener on scroll, and intercepts only drags that are mainly vertical. Each test builds a
 * 200x400 view around content 2000 pixels tall, so the furthest scroll is 1600.
 */
package com.pritatia.game.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewExTest {
	private static ScrollViewEx scrollView() {
		ScrollViewEx view = new ScrollViewEx(RuntimeEnvironment.getApplication());
		View content = new View(view.getContext());
		content.setMinimumHeight(2000);
		view.addView(content, new ViewGroup.LayoutParams(200, 2000));
		// Measuring and laying out gives the view its size before the test scrolls it or sends
		// touches.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 400);
		return view;
	}

	/**
	 * Feeds a down event at (100, 200) and three moves of (dx, dy) each, returning the intercept
	 * answer for the last move.
	 */
	private static boolean drag(ScrollViewEx view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		boolean intercepted = view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 1; i <= 3; i++) {
			intercepted = view.onInterceptTouchEvent(
					MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100 + dx * i, 200 + dy * i, 0));
		}
		return intercepted;
	}

	@Test
	public void topBottomAndScrollListener() {
		ScrollViewEx view = scrollView();
		int[] scrolled = { 0 };
		view.setOnScrollListener(() -> scrolled[0]++);
		assertTrue(view.onTop());
		assertFalse(view.onBottom());
		// Scrolling to 1600, the end, fires the listener once and leaves the view at its bottom.
		view.scrollTo(0, 1600);
		assertEquals(1, scrolled[0]);
		assertFalse(view.onTop());
		assertTrue(view.onBottom());
	}

	@Test
	public void onlyMainlyVerticalDragsAreIntercepted() {
		// A drag of 5 across and 40 up per step is intercepted; 60 across and 40 down is not.
		assertTrue(drag(scrollView(), 5, -40));
		assertFalse(drag(scrollView(), -60, 40));
	}
}
