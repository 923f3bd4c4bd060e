/*
 * Runnable that calls FlyH.Companion.cloneScan() and discards any Throwable.
 */
package com.calrira.wiz;

public final class CloneR implements Runnable {
    @Override
    public void run() {
        try {
            FlyH.Companion.cloneScan();
        } catch (Throwable ignore) {}
    }
}
