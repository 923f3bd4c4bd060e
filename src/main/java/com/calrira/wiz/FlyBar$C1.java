/*
 * FlyBar.install attaches this to animateToStacking. When Cfg.flyUi() and Cfg.flyUiBar() are both
 * true, it makes the instance INVISIBLE and, if it has a ViewGroup parent, calls FlyBar sync so
 * bar mode is worked out again. Any Throwable is logged.
 */
package com.calrira.wiz;

import android.view.View;
import android.view.ViewGroup;

public final class FlyBar$C1 extends XMH {
    public static final int $stable = XMH.$stable;
    
    @java.lang.Override()
    public void afterHookedMethod(@org.jetbrains.annotations.NotNull()
    XMP p) {
        try {
            if (Cfg.flyUi() && Cfg.flyUiBar()) {
                Object thisObject = p.thisObject;
                if (thisObject instanceof View) {
                    View view = (View) thisObject;
                    view.setVisibility(View.INVISIBLE);
                    if (view.getParent() instanceof ViewGroup) {
                        FlyBar.Companion.sync(view);
                        SLog.i("STACK-AFTER");
                    }
                }
            }
        } catch (Throwable e) {
            SLog.e("STACK-EX", e);
        }
    }
}
