/*
 * Turns three different lookups or actions into one no-argument function: a window callback,
 * navigation to a feature's page, or the demo count of a tab.
 */
package com.calrira.wiz;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WinSupplier implements Function0 {
    public final int mode;
    public final Object target;

    public WinSupplier(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // mode 0: Bub.Win.winCallback(win)
        // mode 1: MainActivity.navTo(feature.page)
        // 其它: tab.demos.size
        switch (mode) {
            case 0:
                return Bub.Win.winCallback((Bub.Win) target);
            case 1:
                // navTo's result is not used, so Unit.INSTANCE is returned to give Function0 a
                // value.
                MainActivity.navTo(((Feature) target).getPage()); return Unit.INSTANCE;
            default:
                // The int size is autoboxed to an Integer for the Object return type.
                return ((WinTab) target).getDemos().size();
        }
    }
}
