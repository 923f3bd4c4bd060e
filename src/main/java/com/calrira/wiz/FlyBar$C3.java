/*
 * FlyBar.install attaches this to refreshFloatHandleView of the first handle class. After the
 * refresh is logged, and when Cfg.flyUi() and Cfg.flyUiBar() are both true, it hides the
 * instance's mFloatIconListAnimationLayout view. If that view has a ViewGroup parent, it also
 * calls FlyBar sync on it. The try covers only the log call, so a Throwable from the later steps
 * reaches the caller.
 */
package com.calrira.wiz;

import android.view.View;
import android.view.ViewGroup;

public final class FlyBar$C3 extends XMH {
    public static final int $stable = XMH.$stable;
    
    @java.lang.Override()
    public void afterHookedMethod(@org.jetbrains.annotations.NotNull()
    XMP p) {
        try {
            SLog.i("FlyBar REFRESH");
        } catch (Throwable e) {
            SLog.e("REFRESH-EX", e);
            return;
        }
        if (Cfg.flyUi() && Cfg.flyUiBar()) {
            Object thisObject = p.thisObject;
            if (thisObject != null) {
                Object iconList = Rt.get(thisObject, "mFloatIconListAnimationLayout");
                if (iconList instanceof View) {
                    View view = (View) iconList;
                    view.setVisibility(View.INVISIBLE);
                    if (view.getParent() instanceof ViewGroup) {
                        FlyBar.Companion.sync(view);
                    }
                }
            }
        }
    }
}
