/*
 * Runnable wrapper, so animClean can be posted or scheduled as a task.
 */
package com.calrira.wiz;

public final class MA$BC implements Runnable {
    public static final /* synthetic */ int $stable = 0;

    public MA$BC() {
        super();
    }

    public void run() {
        MainActivity.Companion.animClean();
    }
}
