/*
 * Wraps one HandBar.Bar and a mode code as a no-argument function, so one class can stand for four
 * bar actions; invoke() returns whatever the selected HandBar call returns.
 */
package com.calrira.wiz;

import kotlin.jvm.functions.Function0;

public final class BarSupplier implements Function0 {
    public final HandBar.Bar bar;
    public final int mode;

    public BarSupplier(HandBar.Bar bar, int mode) {
        this.bar = bar;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        // mode 0: HandBar.destroyBar; mode 1: HandBar.hideBar
        // mode 2: HandBar.Bar.rebuild2; 其它: HandBar.Bar.applyCompact2
        if (mode == 0) {
            return HandBar.destroyBar(bar);
        }
        if (mode == 1) {
            return HandBar.hideBar(bar);
        }
        if (mode == 2) {
            return HandBar.Bar.rebuild2(bar);
        }
        // Any mode outside 0 to 2, negatives included, falls through to applyCompact2.
        return HandBar.Bar.applyCompact2(bar);
    }
}
