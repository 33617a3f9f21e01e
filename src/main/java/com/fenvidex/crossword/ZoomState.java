/*
 * Holds the grid's bounds, drawing offset, last touch point, pan, pinch flags and scale as plain
 * mutable fields that callers read and write directly.
 */
package com.fenvidex.crossword;

import android.graphics.Rect;

/** The grid's touch and zoom state: bounds, touch point, pan, pinch and scale. */
class ZoomState {
    Rect bounds;
    int left;
    int top;
    float touchX;
    float touchY;
    float panX;
    float panY;
    boolean pinching;
    boolean pinchReleased;
    float pinchDistance;
    float scale;

    /**
     * Sets every field except pinchReleased and pinchDistance, which start as false and 0.
     */
    ZoomState(final Rect bounds, final int left, final int top, final float touchX, final float touchY,
            final float panX, final float panY, final boolean pinching, final float scale) {
        this.bounds = bounds;
        this.left = left;
        this.top = top;
        this.touchX = touchX;
        this.touchY = touchY;
        this.panX = panX;
        this.panY = panY;
        this.pinching = pinching;
        this.scale = scale;
    }
}
