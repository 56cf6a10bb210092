/*
 * Scroller whose startScroll multiplies the requested duration by a settable factor, e.g. 250 ms
 * at factor 2.0 runs 500 ms; the product is truncated to int.
 */
package com.daltano.app.senior.custom;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class ScaledScroller extends Scroller {
    private double scaleFactor = 1.0D;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public final void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * this.scaleFactor));
    }
}
