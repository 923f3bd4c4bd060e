/*
 * Like HandBarCall but carrying a Rect: each constructor fixes mode, and target, typed as Object
 * so one field serves both, holds a TaskSession for mode 0 or a Bar for mode 1.
 */
package com.calrira.wiz;

import android.graphics.Rect;

import kotlin.jvm.functions.Function0;

public final class HandBarRectCall implements Function0 {
    public final Object first;
    public final Object target;
    public final Object second;
    /**
     * Stored as the caller passed it, without a copy, and handed on the same way to whichever call
     * runs.
     */
    public final Rect bounds;
    public final int mode;

    public HandBarRectCall(Object first, HandBar.TaskSession target, Object second, Rect bounds) {
        // mode 0: HandBar.attachSession(first, session, second, bounds)
        this.first = first;
        this.target = target;
        this.second = second;
        this.bounds = bounds;
        this.mode = 0;
    }

    public HandBarRectCall(HandBar.Bar target, Object first, Object second, Rect bounds) {
        // mode 1: HandBar.onFrame2(bar, first, second, bounds)
        this.target = target;
        this.first = first;
        this.second = second;
        this.bounds = bounds;
        this.mode = 1;
    }

    @Override
    public final Object invoke() {
        if (mode == 0) {
            return HandBar.attachSession(first, (HandBar.TaskSession) target, second, bounds);
        }
        // Mode is 1 only when the Bar constructor ran, so target is a Bar here and the cast holds.
        return HandBar.onFrame2((HandBar.Bar) target, first, second, bounds);
    }
}
