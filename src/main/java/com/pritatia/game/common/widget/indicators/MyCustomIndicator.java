/*
 * Draws four filled circles in a row centred in the bounds, each scaled by its entry in
 * scaleFloats. onCreateAnimators builds four endlessly repeating animators that write those
 * entries and request a redraw, so the circles shrink and grow back one after another.
 */
package com.pritatia.game.common.widget.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.pritatia.game.common.widget.Indicator;

import java.util.ArrayList;

public class MyCustomIndicator extends Indicator {
    public static final float SCALE = 1.0f;
    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius follows the smaller side: 80 by 80 gives (80-8)/12 = 6.
        float radius = (Math.min(getWidth(), getHeight()) - 8.0f) / 12.0f;

        float x = getWidth()/2;
        // Centres the four circles, one and a half steps (step 2r+4) each side of the middle: with
        // width 80 and radius 6, x = 40-18-6 = 16, and circles sit at 16, 32, 48 and 64.
        x = x-radius*3-6;

        float y = getHeight() / 2;
        for (int i = 0; i < 4; i++) {
            // save and restore keep each circle's translate and scale from carrying into the next;
            // scaling after translating shrinks the circle about its own centre.
            canvas.save();
            float translateX = radius * 2 * i + x + 4 * i;
            canvas.translate(translateX, y);
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Start delays 120 ms apart make the circles pulse in turn from left to right.
        int[] delays = new int[]{120, 240, 360, 480};
        for (int i = 0; i < 4; i++) {
            final int index = i;
            // Each circle scales 1 → 0.3 → 1 over 750 ms, forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Writes the scale that draw reads, then postInvalidate requests a redraw,
                    // which may be called off the UI thread.
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
