/*
 * Holds two untyped arguments and a mode so either a bubble-window view callback or a HandBar
 * detach can be passed around as a no-argument function and run later.
 */
package com.calrira.wiz;

import kotlin.jvm.functions.Function0;

public final class DispatchSupplier implements Function0 {
    public final Object first;
    public final Object second;
    public final int mode;

    public DispatchSupplier(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    // mode 0: Bub.Win.viewCallback(win, view); 其它: HandBar.detach2(bar, second)
    @Override
    public final Object invoke() {
        if (mode == 0) {
            return Bub.Win.viewCallback((Bub.Win) first, (Bub.Win.BubView) second);
        }
        // Only first is cast here; second reaches detach2 as a plain Object.
        return HandBar.detach2((HandBar.Bar) first, second);
    }
}
