/*
 * Overscroll feedback: onPull returns the shown position, draw renders it and release resets it.
 */
package com.ralrimex.hisab.kitab.book.flipViewAds;

import android.graphics.Canvas;

public interface EdgeEffect {
    float onPull(float pullScaleFactor, float currentPos, float spread);

    void release();

    boolean draw(Canvas canvas);

    float getDistance();
}
