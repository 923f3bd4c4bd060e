/*
 * Installs the side-panel hooks. It first runs SideDock.install in its own try, so a failure there
 * is logged and does not stop the rest. It then looks up the edge panel utility class and its
 * isAlreadyOpenedInTop(String, int, Bundle) method through Rt and hooks that method with Side$H. A
 * missing class or method is logged and ends the install early. The static install forwards to
 * Companion.
 */
package com.calrira.wiz;

import android.os.Bundle;

import java.lang.reflect.Method;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Side {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void install(ClassLoader loader) {
            Class cls;
            try {
                SLog.i("Side: install 进入");
                try {
                    SideDock.install(loader);
                } catch (Throwable th) {
                    SLog.e("Side: SideDock.install 异常", th);
                }
                // An exception here ends install, but one from SideDock.install has already been
                // caught above.
                cls = Rt.cls(loader, "com.coloros.edgepanel.utils.EdgePanelUtils");
            } catch (Throwable th2) {
                SLog.e("Side: install 异常", th2);
                return;
            }
            if (cls == null) {
                SLog.i("Side: 类未找到 EdgePanelUtils");
                return;
            }
            // The parameter types must match exactly; otherwise Rt.method finds nothing and
            // install stops.
            Method method = Rt.method(cls, "isAlreadyOpenedInTop", new Class[]{String.class, int.class, Bundle.class});
            if (method == null) {
                SLog.i("Side: 方法未找到 isAlreadyOpenedInTop");
                return;
            }
            // The log records whatever hookMethod returned, including null.
            SLog.i("Side: 已挂钩 isAlreadyOpenedInTop hook=" + XBridge.hookMethod(method, new Side$H()));
        }
    }

    public static final void install(ClassLoader loader) {
        Companion.install(loader);
    }
}
