/*
 * Runs after the hooked call. When Cfg.flyUi() and Cfg.flyBordOff() are both true and p.result
 * holds an Integer, it replaces that value with 0. Any Throwable is swallowed.
 */
package com.calrira.wiz;

public final class FlyB$C1 extends XMH {
    public static final int $stable = XMH.$stable;
    
    @java.lang.Override()
    public void afterHookedMethod(@org.jetbrains.annotations.NotNull()
    XMP p) {
        try {
            // Replace the border color with a transparent one
            if (Cfg.flyUi() && Cfg.flyBordOff() && p.result instanceof Integer) {
                p.result = 0;
            }
        } catch (Throwable ignored) {
        }
    }
}
