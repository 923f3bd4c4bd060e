/*
 * A back-event callback that calls FlyH.Companion.close() and swallows any Throwable it raises.
 */
package com.calrira.wiz;

import android.window.OnBackInvokedCallback;

public final class FlyBk implements OnBackInvokedCallback {
    public static final int $stable = 0;
    
    public FlyBk() {
        super();
    }
    
    @java.lang.Override()
    public void onBackInvoked() {
        try {
            FlyH.Companion.close();
        } catch (Throwable ignored) {
        }
    }
}
