package com.daltano.app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page on its own every interval once startAutoScroll is called,
 * going back to the first page after the last. A touch pauses it until the finger is lifted, and
 * it does not run while detached from the window.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            showNextPage();
            scheduleNext();
        }
    };
    private int intervalMs;
    private boolean autoScroll;
    private boolean touching;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the page every intervalMs milliseconds from now on. A value below 1 stops turning.
     */
    public void startAutoScroll(int intervalMs) {
        this.intervalMs = intervalMs;
        this.autoScroll = intervalMs > 0;
        scheduleNext();
    }

    /**
     * The page after the current one, or the first page after the last; nothing without pages.
     */
    void showNextPage() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    private void scheduleNext() {
        handler.removeCallbacks(scrollTask);
        if (autoScroll && !touching && isAttachedToWindow()) {
            handler.postDelayed(scrollTask, intervalMs);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            handler.removeCallbacks(scrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            scheduleNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
