/*
 * Forwards each hooked call to Hooks.Companion.onPeek before it runs, ignoring any error.
 */
package com.calrira.wiz;

public final class Hooks$P extends XMH {
    @Override
    public void beforeHookedMethod(XMP param) {
        try {
            Hooks.Companion.onPeek(param);
        } catch (Throwable th) {
        }
    }
}
