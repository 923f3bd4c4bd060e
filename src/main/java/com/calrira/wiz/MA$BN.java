package com.calrira.wiz;

/**
 * Later navigation tasks replace MainActivity.aPend, so a stale task compares unequal and does
 * nothing.
 */
public final class MA$BN implements Runnable {
    public static final /* synthetic */ int $stable = 0;

    public MA$BN() {
        super();
    }

    public void run() {
        // Only finish navigation if this task is still the pending one.
        if (this == MainActivity.aPend) {
            MainActivity.Companion.navEnd();
        }
    }
}
