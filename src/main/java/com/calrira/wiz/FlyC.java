/*
 * A Runnable that calls FlyS.Companion.syncMain() when run and ignores any Throwable.
 */
package com.calrira.wiz;

public final class FlyC implements java.lang.Runnable {
    public static final int $stable = 0;
    
    public FlyC() {
        super();
    }
    
    @java.lang.Override()
    public void run() {
        try {
            FlyS.Companion.syncMain();
        } catch (Throwable ignored) {
        }
    }
}
