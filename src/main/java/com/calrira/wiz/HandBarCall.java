/*
 * Two constructors fix mode instead of taking it, so the overload chosen decides which HandBar
 * call invoke() makes; the field second holds a Bar when mode is 0 and a TaskSession when mode is
 * 1, and invoke() casts it back to match.
 */
package com.calrira.wiz;

import kotlin.jvm.functions.Function0;

public final class HandBarCall implements Function0 {
    public final int index;
    public final HandBar.TaskSession session;
    public final Object first;
    public final Object second;
    /**
     * Only ever 0 or 1, set by the constructor that ran; nothing else writes it.
     */
    public final int mode;

    public HandBarCall(int index, HandBar.TaskSession session, Object first, HandBar.Bar second) {
        // mode 0: HandBar.runOnDestroyed(index, session, first, bar)
        this.index = index;
        this.session = session;
        this.first = first;
        this.second = second;
        this.mode = 0;
    }

    public HandBarCall(int index, HandBar.TaskSession session, HandBar.TaskSession second, Object first) {
        // mode 1: HandBar.newSession2(index, session, second, first)
        this.index = index;
        this.session = session;
        this.second = second;
        this.first = first;
        this.mode = 1;
    }

    @Override
    public final Object invoke() {
        if (mode == 0) {
            return HandBar.runOnDestroyed(index, session, first, (HandBar.Bar) second);
        }
        // Any mode other than 0 means the second constructor ran, so second is a TaskSession and
        // the cast succeeds.
        return HandBar.newSession2(index, session, (HandBar.TaskSession) second, first);
    }
}
