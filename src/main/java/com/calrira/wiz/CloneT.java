/*
 * Runnable that calls FlyH.Companion.cloneTick() and discards any Throwable.
 */
package com.calrira.wiz;

public final class CloneT implements Runnable {
    @Override
    public void run() {
        try {
            FlyH.Companion.cloneTick();
        } catch (Throwable ignore) {}
    }
}
