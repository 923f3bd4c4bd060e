/*
 * Reopens the position editor. It first shows the page saved in posPage when that value is
 * non-negative and not the current page, so a negative posPage opens the editor on the current
 * page.
 */
package com.calrira.wiz;

public final class MainActivity$onCreate$5 implements Runnable {
    public MainActivity$onCreate$5() {
        super();
    }

    public void run() {
        try {
            int p = MainActivity.posPage;
            if (p >= 0) {
                if (p != MainActivity.cur) {
                    MainActivity.Companion.show(p);
                }
            }
            MainActivity.Companion.openPosEditor();
        } catch (Throwable ignored) {
        }
    }
}
