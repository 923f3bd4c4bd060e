/*
 * Puts one of two unrelated calls behind a Runnable, keeping both arguments as plain Objects and
 * casting them only in run() to the types the chosen call needs.
 */
package com.calrira.wiz;

import android.content.Context;

import java.util.List;

public final class DeferredRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int mode;

    public DeferredRunnable(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    // mode 0: ContactBar.Strip.fireToolBody((Context) first, (String) second); 其它: MonitorSink.forwardStack
    @Override
    public final void run() {
        if (mode == 0) {
            ContactBar.Strip.fireToolBody((Context) first, (String) second);
        } else {
            // Because the casts happen here and not in the constructor, wrongly typed arguments
            // throw ClassCastException when the task runs.
            FlyGate.MonitorSink.forwardStack((FlyGate.MonitorSink) first, (List) second);
        }
    }
}
