/*
 * Runnable that carries a saved scroll position to restoreScroll, so the restore can be posted for
 * later. Errors are ignored.
 */
package com.calrira.wiz;

public final class MA$RS implements Runnable {
    public static final int $stable = 0;
    private final int pos;

    public MA$RS(int pos) {
        this.pos = pos;
    }

    @Override
    public void run() {
        try {
            MainActivity.Companion.restoreScroll(pos);
        } catch (Throwable ignored) {
        }
    }
}
