/*
 * FlyBar.install attaches this to setCurrentMode. After each call, a View instance is passed to
 * FlyBar sync, which reads the new mode.
 */
package com.calrira.wiz;

import android.view.View;

public final class FlyBar$C11 extends XMH {
    public static final int $stable = XMH.$stable;
    
    @java.lang.Override()
    public void afterHookedMethod(@org.jetbrains.annotations.NotNull()
    XMP p) {
        Object thisObject = p.thisObject;
        if (thisObject instanceof View) {
            FlyBar.Companion.sync((View) thisObject);
        }
    }
}
