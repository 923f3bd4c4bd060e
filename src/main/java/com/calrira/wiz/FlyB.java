/*
 * install uses the given loader to look up a window manager class by name. When the class is
 * found, it passes the getBorderColor method, looked up through Rt.methodByName with 2, to
 * XBridge.hookMethod together with a new FlyB$C1. A Throwable during the class lookup is logged
 * and ends install. A missing class is logged, and a missing method is skipped without logging.
 */
package com.calrira.wiz;

import java.lang.reflect.Method;

public final class FlyB {
    @org.jetbrains.annotations.NotNull()
    public static final FlyB.Companion Companion = new Companion();
    public static final int $stable = 0;
    
    public static final void install(@org.jetbrains.annotations.NotNull()
    ClassLoader loader) {
        Companion.install(loader);
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        public final void install(@org.jetbrains.annotations.NotNull()
        ClassLoader loader) {
            Class<?> managerClass;
            try {
                managerClass = Rt.cls(loader, "com.android.server.wm.FlexibleTaskIndicatorWindowManager");
            } catch (Throwable e) {
                SLog.e("FlyB: install fail", e);
                return;
            }
            if (managerClass != null) {
                // A null method means nothing is handed to XBridge, but install still returns
                // without logging.
                Method method = Rt.methodByName(managerClass, "getBorderColor", 2);
                if (method != null) {
                    XBridge.hookMethod(method, new FlyB$C1());
                    SLog.i("FlyB: border color hooked");
                }
                return;
            }
            SLog.i("FlyB: no FlexibleTaskIndicatorWindowManager");
        }
    }
}
