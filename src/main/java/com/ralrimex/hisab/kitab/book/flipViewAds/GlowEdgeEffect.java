/*
 * Shows overscroll as two platform glow edges. onPull turns each pull into a signed delta and
 * feeds it to the right glow if positive or the left glow if negative, as a fraction of the flip
 * axis length. It then returns a pinned position. draw paints each unfinished glow rotated onto
 * its side, and release ends both glows and zeroes the total.
 */
package com.ralrimex.hisab.kitab.book.flipViewAds;

import android.graphics.Canvas;
import android.support.v4.widget.EdgeEffectCompat;

public class GlowEdgeEffect implements EdgeEffect {

    private FlipView flipView;
    private float pullDistance;
    private EdgeEffectCompat leftEdge;
    private EdgeEffectCompat rightEdge;

    public GlowEdgeEffect(FlipView flipView) {
        this.flipView = flipView;
        this.leftEdge = new EdgeEffectCompat(flipView.getContext());
        this.rightEdge = new EdgeEffectCompat(flipView.getContext());
    }

    @Override
    public float onPull(float pullScaleFactor, float currentPos, float spread) {
        // Example: pullScaleFactor -30 with currentPos 0 gives prevPos 0 and delta -30. On a 600
        // px wide view the left glow then pulls by 30/600 = 0.05, and 0 is returned.
        float prevPos = pullScaleFactor < 0 ? currentPos : spread;
        float delta = pullScaleFactor - prevPos;
        pullDistance += delta;
        if (delta > 0) {
            rightEdge.onPull(delta / (flipView.isFlippingVertically() ? flipView.getHeight() : flipView.getWidth()));
        } else if (delta < 0) {
            leftEdge.onPull(-delta / (flipView.isFlippingVertically() ? flipView.getHeight() : flipView.getWidth()));
        }
        return pullScaleFactor < 0 ? currentPos : spread;
    }

    @Override
    public void release() {
        leftEdge.onRelease();
        rightEdge.onRelease();
        pullDistance = 0;
    }

    @Override
    public boolean draw(Canvas canvas) {
        // The bitwise | evaluates both sides, so both edges draw even when the first already asks
        // for more frames.
        return drawLeftEdge(canvas) | drawRightEdge(canvas);
    }

    private boolean drawLeftEdge(Canvas canvas) {
        boolean done = false;

        if (!leftEdge.isFinished()) {
            canvas.save();
            if (flipView.isFlippingVertically()) {
                leftEdge.setSize(flipView.getWidth(), flipView.getHeight());
                canvas.rotate(0);
            } else {
                // Width and height swap because the glow is laid out along its own top edge. The
                // 270 degree turn and the shift move that edge onto the view's left side.
                leftEdge.setSize(flipView.getHeight(), flipView.getWidth());
                canvas.rotate(270);
                canvas.translate(-flipView.getHeight(), 0);
            }
            done = leftEdge.draw(canvas);
            canvas.restore();
        }
        return done;
    }

    private boolean drawRightEdge(Canvas canvas) {
        boolean done = false;

        if (!rightEdge.isFinished()) {
            canvas.save();
            if (flipView.isFlippingVertically()) {
                rightEdge.setSize(flipView.getWidth(), flipView.getHeight());
                canvas.rotate(180);
                canvas.translate(-flipView.getWidth(), -flipView.getHeight());
            } else {
                rightEdge.setSize(flipView.getHeight(), flipView.getWidth());
                canvas.rotate(90);
                canvas.translate(0, -flipView.getWidth());
            }

            done = rightEdge.draw(canvas);
            canvas.restore();
        }
        return done;
    }

    @Override
    public float getDistance() {
        return pullDistance;
    }
}
