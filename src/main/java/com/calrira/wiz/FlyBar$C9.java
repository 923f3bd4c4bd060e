/*
 * FlyBar.install attaches this to every method of the first handle class whose name contains
 * MultiIconExpand. It reduces mIsMultiIconExpand to 1 for Boolean true and 0 for anything else,
 * and acts only when that value differs from the one stored for the instance. On 1 it shows the
 * icon list and calls FlyBar exitBar on its parent. On 0 it hides the icon list and calls
 * enterBar. Everything is gated by Cfg.flyUi() and Cfg.flyUiBar(), and any Throwable is logged.
 */
package com.calrira.wiz;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class FlyBar$C9 extends XMH {
    /**
     * Last value acted on for each hooked instance: 1 when expanded and 0 when collapsed. A missing
     * entry counts as 0, so a first collapsed reading changes nothing.
     */
    private static final Map<Object, Integer> lasts = Collections.synchronizedMap(new WeakHashMap<Object, Integer>());
    public static final int $stable = XMH.$stable;
    @org.jetbrains.annotations.NotNull()
    public static final FlyBar$C9.Companion Companion = new Companion();
    
    @java.lang.Override()
    public void afterHookedMethod(@org.jetbrains.annotations.NotNull()
    XMP p) {
        try {
            if (Cfg.flyUi() && Cfg.flyUiBar()) {
                Object thisObject = p.thisObject;
                if (thisObject != null) {
                    Object expandValue = Rt.get(thisObject, "mIsMultiIconExpand");
                    // When Rt.get gives null, a View instance is passed to sync and lasts is left
                    // unchanged. A non-View instance returns with nothing done.
                    if (expandValue == null) {
                        if (thisObject instanceof View) {
                            FlyBar.Companion.sync((View) thisObject);
                            return;
                        }
                    } else {
                        int expanded;
                        if (expandValue instanceof Boolean && (Boolean) expandValue) {
                            expanded = 1;
                        } else {
                            expanded = 0;
                        }
                        Integer previous = lasts.get(thisObject);
                        // Example: a first reading of true gives 1, which differs from the default
                        // 0, so the icons are shown and 1 is stored. Further 1 readings do nothing
                        // until a 0 arrives.
                        if ((previous != null ? previous : 0) != expanded) {
                            Object iconList = Rt.get(thisObject, "mFloatIconListAnimationLayout");
                            if (iconList instanceof View) {
                                ViewParent parent = ((View) iconList).getParent();
                                if (parent instanceof ViewGroup) {
                                    // The value is stored only once the icon list has a ViewGroup
                                    // parent. A detached icon list stores nothing, so the next
                                    // call tries again.
                                    lasts.put(thisObject, expanded);
                                    if (expanded != 0) {
                                        ((View) iconList).setVisibility(View.VISIBLE);
                                        FlyBar.Companion.exitBar((ViewGroup) parent);
                                        SLog.i("FlyBar ICON");
                                        return;
                                    }
                                    ((View) iconList).setVisibility(View.INVISIBLE);
                                    FlyBar.Companion.enterBar((ViewGroup) parent);
                                    SLog.i("FlyBar BAR");
                                    return;
                                }
                            } else if (thisObject instanceof View) {
                                lasts.put(thisObject, expanded);
                                FlyBar.Companion.sync((View) thisObject);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            SLog.e("FlyBar PROBE-EX", e);
        }
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
