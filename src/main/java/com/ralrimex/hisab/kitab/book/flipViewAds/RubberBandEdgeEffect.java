/*
 * Shows overscroll by shifting the returned position instead of drawing. Pulls accumulate in
 * offset, and stretch damps it as |offset|^0.85 capped at ±70, so an offset of 100 yields a
 * stretch of about 50.
 */
package com.ralrimex.hisab.kitab.book.flipViewAds;

import android.graphics.Canvas;

public class RubberBandEdgeEffect implements EdgeEffect {
    private float offset;
    private float stretch;

    @Override
    public float onPull(float pullScaleFactor, float currentPos, float spread) {
        offset += pullScaleFactor < currentPos ? pullScaleFactor - currentPos - stretch : pullScaleFactor - spread - stretch;

        stretch = Math.signum(offset) * (float) Math.pow(Math.abs(offset), .85f);
        if (stretch < 0) {
            stretch = Math.max(-70f, stretch);
        } else {
            stretch = Math.min(70f, stretch);
        }
        return (stretch < 0 ? currentPos : spread) + stretch;
    }

    @Override
    public void release() {
        offset = 0;
        stretch = 0;
    }

    @Override
    public boolean draw(Canvas canvas) {
        // Nothing is painted; the effect lives only in onPull's result.
        return false;
    }

    @Override
    public float getDistance() {
        return offset;
    }
}
