/*
 * Captures a bar, a view, a touch event and a time value so the touch can be forwarded later:
 * run() passes all four, unchanged, to HandBar.Bar.dispatchForward.
 */
package com.calrira.wiz;

import android.view.MotionEvent;
import android.view.View;

public final class BarTouchRunnable implements Runnable {
    public final long time;
    public final HandBar.Bar bar;
    public final View view;
    public final MotionEvent event;

    public BarTouchRunnable(long time, HandBar.Bar bar, View view, MotionEvent event) {
        this.time = time;
        this.bar = bar;
        this.view = view;
        this.event = event;
    }

    @Override
    public final void run() {
        HandBar.Bar.dispatchForward(time, bar, view, event);
    }
}
