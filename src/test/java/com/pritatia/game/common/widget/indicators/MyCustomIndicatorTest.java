/*
 * Checks MyCustomIndicator, an animated Drawable that draws four dots across its bounds. While
 * running, it asks to be redrawn through its callback as the main looper advances. The drawing
 * test keeps only the last translate before each circle, so it records each dot's offset and
 * radius.
 */
package com.pritatia.game.common.widget.indicators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCustomIndicatorTest {
	@Test
	public void drawsFourCirclesSpacedAcrossItsBounds() {
		MyCustomIndicator indicator = new MyCustomIndicator();
		// In an 80-pixel box the dots sit 16 apart, at each fifth of the width, with radius 6.
		indicator.setBounds(0, 0, 80, 80);
		final List<String> drawn = new ArrayList<String>();
		// A Canvas whose translate and drawCircle record their arguments instead of drawing.
		indicator.draw(new Canvas() {
			float x;

			@Override
			public void translate(float dx, float dy) {
				x = dx;
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn.add(x + "/" + radius);
			}
		});
		assertEquals("[16.0/6.0, 32.0/6.0, 48.0/6.0, 64.0/6.0]", drawn.toString());
	}

	@Test
	public void pulsesWhileRunning() {
		MyCustomIndicator indicator = new MyCustomIndicator();
		int[] invalidated = { 0 };
		// Counting invalidations shows the running animation asking for frames.
		indicator.setCallback(new Drawable.Callback() {
			@Override
			public void invalidateDrawable(Drawable who) {
				invalidated[0]++;
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
			}

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
			}
		});
		assertFalse(indicator.isRunning());
		indicator.start();
		assertTrue(indicator.isRunning());
		// Advances the main looper's clock by 600 ms so pending animation frames run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(invalidated[0] > 0);
		indicator.stop();
		assertFalse(indicator.isRunning());
	}
}
