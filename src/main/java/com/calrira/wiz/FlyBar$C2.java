/*
 * FlyBar.install attaches this to animateToExpand. When Cfg.flyUi() and Cfg.flyUiBar() are both
 * true, it makes the instance VISIBLE and, if it has a ViewGroup parent, calls FlyBar sync so bar
 * mode is worked out again. Any Throwable is logged.
 */
package com.calrira.wiz;

import android.view.View;
import android.view.ViewGroup;

public final class FlyBar$C2 extends XMH {
    public static final int $stable = XMH.$stable;
    
    @java.lang.Override()
    public void afterHookedMethod(@org.jetbrains.annotations.NotNull()
    XMP p) {
        try {
            if (Cfg.flyUi() && Cfg.flyUiBar()) {
                Object thisObject = p.thisObject;
                if (thisObject instanceof View) {
                    View view = (View) thisObject;
                    view.setVisibility(View.VISIBLE);
                    if (view.getParent() instanceof ViewGroup) {
                        FlyBar.Companion.sync(view);
                        SLog.i("EXPAND-AFTER");
                    }
                }
            }
        } catch (Throwable e) {
            SLog.e("EXPAND-EX", e);
        }
    }
}
