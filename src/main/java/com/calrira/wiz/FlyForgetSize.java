/*
 * Installs before-hooks on two methods of the window manager's FlexibleTaskLayoutController, found
 * by name through Rt. Each hook makes the original method return early while the system
 * configuration is landscape and Cfg.zoomForgetSize() is on; otherwise it does nothing. install
 * hooks each method in its own try, so one failure doesn't block the other. It logs how many hooks
 * went in and reports errors in the Kotlin Result style.
 */
package com.calrira.wiz;

import android.content.res.Resources;

import java.lang.reflect.Method;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

/*
 * 横屏时不用旧缓存: 钩 FlexibleTaskLayoutController 的
 *   `updateLayoutInfo`(跳过写布局记忆), `changeFlexibleTaskInfo`(跳过旧几何覆盖)。
 *
 * 仅 land() && Cfg.zoomForgetSize() 时触发, = XMH before-Hook 跳方法体。
 */
public final class FlyForgetSize {
    public static final FlyForgetSize INSTANCE = new FlyForgetSize();

    private FlyForgetSize() {}

    private static Unit ignoreOldGeometry(FlyForgetSize self, XMP xmp) {
        // Checked on every call, so rotation or a settings change takes effect without
        // reinstalling.
        if (self.active()) {
            xmp.returnEarly = true;      // 横屏跳方法体, 不用旧几何覆盖
            SLog.r("FlyForgetSize", "横屏不用旧几何覆盖", 2000L);
        }
        return Unit.INSTANCE;
    }

    private final boolean active() {
        return land() && Cfg.zoomForgetSize();
    }

    private static Unit skipLayoutMemory(FlyForgetSize self, XMP xmp) {
        if (self.active()) {
            xmp.returnEarly = true;      // 横屏跳方法体, 不写布局记忆
            SLog.r("FlyForgetSize", "横屏不写布局记忆", 2000L);
        }
        return Unit.INSTANCE;
    }

    /** 挂 updateLayoutInfo + changeFlexibleTaskInfo 各 before-Hook。 */
    public static final void install(ClassLoader classLoader) {
        Object installResult = Unit.INSTANCE;
        FlyForgetSize self = INSTANCE;
        try {
            // If the class isn't found through this class loader, nothing is hooked and install
            // returns after logging.
            Class task = Rt.cls(classLoader, "com.android.server.wm.FlexibleTaskLayoutController");
            if (task == null) {
                SLog.i("FlyForgetSize: 未找到 FlexibleTaskLayoutController");
                return;
            }
            // Counts the hooks actually installed (0, 1 or 2); a method that isn't found is
            // skipped without an error log.
            int hooked = 0;
            Object createFailure;
            try {
                Method method = Rt.methodByName(task, "updateLayoutInfo", 1);
                if (method != null) {
                    XBridge.hookMethod(method, XMH.Companion.before(xmp -> skipLayoutMemory(self, xmp)));
                    hooked++;
                }
                createFailure = Unit.INSTANCE;
            } catch (Throwable th) { createFailure = ResultKt.createFailure(th); }
            // A Result.Failure carries the exception thrown in the block; success leaves Unit, so
            // th2 stays null.
            Throwable th2 = createFailure instanceof Result.Failure ? ((Result.Failure) createFailure).exception : null;
            if (th2 != null) SLog.e("FlyForgetSize: 挂 updateLayoutInfo 失败", th2);
            Object createFailure2;
            try {
                Method method2 = Rt.methodByName(task, "changeFlexibleTaskInfo", 3);
                if (method2 != null) {
                    XBridge.hookMethod(method2, XMH.Companion.before(xmp -> ignoreOldGeometry(self, xmp)));
                    hooked++;
                }
                createFailure2 = Unit.INSTANCE;
            } catch (Throwable th3) { createFailure2 = ResultKt.createFailure(th3); }
            Throwable th4 = createFailure2 instanceof Result.Failure ? ((Result.Failure) createFailure2).exception : null;
            if (th4 != null) SLog.e("FlyForgetSize: 挂 changeFlexibleTaskInfo 失败", th4);
            SLog.i("FlyForgetSize: 已挂钩数=" + hooked);
        } catch (Throwable throwable) {
            installResult = ResultKt.createFailure(throwable);
        }
        Throwable th5 = installResult instanceof Result.Failure ? ((Result.Failure) installResult).exception : null;
        if (th5 != null) SLog.e("FlyForgetSize: 安装失败", th5);
    }

    private final boolean land() {
        Object result;
        try {
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, read from the system
            // resources.
            boolean landscape = Resources.getSystem().getConfiguration().orientation == 2;
            result = landscape;
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }
        // Any failure reading the configuration counts as not landscape, so the hooks let the
        // original methods run.
        if (result instanceof Result.Failure) result = Boolean.FALSE;
        return ((Boolean)result).booleanValue();
    }
}
