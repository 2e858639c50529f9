/*
 * A Drawable that hands each draw to the subclass with one shared Paint (white, filled,
 * anti-aliased) and runs the subclass's ValueAnimators through Animatable. Subclasses change their
 * frame state in update listeners and call postInvalidate to redraw. setAlpha and setColorFilter
 * change that shared Paint, so they affect every frame.
 */
package com.pritatia.game.common.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An animated loading drawable: subclasses draw one frame and create the animators that drive it.
 */
public abstract class Indicator extends Drawable implements Animatable {
	private final Paint mPaint = new Paint();
	private ArrayList<ValueAnimator> mAnimators;

	public Indicator() {
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		draw(canvas, mPaint);
	}

	public abstract void draw(Canvas canvas, Paint paint);

	public abstract ArrayList<ValueAnimator> onCreateAnimators();

	public int getWidth() {
		return getBounds().width();
	}

	public int getHeight() {
		return getBounds().height();
	}

	public void postInvalidate() {
		invalidateSelf();
	}

	public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
		animator.addUpdateListener(listener);
	}

	@Override
	public void start() {
		// The animators are created on the first start only and then kept. An animator that has
		// already started is skipped, not restarted.
		if (mAnimators == null) {
			mAnimators = onCreateAnimators();
		}
		for (ValueAnimator animator : mAnimators) {
			if (!animator.isStarted()) {
				animator.start();
			}
		}
	}

	@Override
	public void stop() {
		if (mAnimators == null) {
			return;
		}
		for (ValueAnimator animator : mAnimators) {
			// end jumps each animator to its final value instead of leaving it mid-way. The list
			// is kept for the next start.
			animator.end();
		}
	}

	@Override
	public boolean isRunning() {
		if (mAnimators == null) {
			return false;
		}
		// Running means at least one animator has started. Before the first start the list is
		// null, so the answer is false.
		for (ValueAnimator animator : mAnimators) {
			if (animator.isStarted()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
