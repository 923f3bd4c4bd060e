/*
 * Installs the startZoomWindow hook: it looks up the window manager service class through the
 * given loader, finds the four-argument method by name, attaches Zoom$H and records the result in
 * Diag; a missing class or method leaves everything unhooked.
 */
package com.calrira.wiz;

import java.lang.reflect.Method;

/** 挂钩 OplusZoomWindowManagerService.startZoomWindow。 */
public final class Zoom {

    public static final Companion Companion = new Companion();

    /**
     * Static shortcut to the companion, so callers need not go through Companion.
     */
    public static final void install(ClassLoader loader) {
        Companion.install(loader);
    }

    public static final class Companion {
        private Companion() {}

        public final void install(ClassLoader cl) {
            Class<?> cls;
            try {
                cls = Rt.cls(cl, "com.android.server.wm.OplusZoomWindowManagerService");
                // A null class or a thrown lookup ends install quietly, with nothing hooked and
                // nothing recorded.
                if (cls == null) return;
            } catch (Throwable t) {
                return;
            }
            // Four parameters matches the argument count Zoom$H requires before it reads args[2]
            // and args[3].
            Method m = Rt.methodByName(cls, "startZoomWindow", 4);
            if (m != null) {
                XBridge.hookMethod(m, new Zoom$H());
                // Recorded only after hookMethod returns, so Diag shows "1" only when a hook was
                // attempted on a found method.
                Diag.Companion.put("Zoom", "1");
                SLog.i("Zoom: 已挂钩 startZoomWindow");
            }
        }
    }
}
