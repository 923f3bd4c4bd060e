/*
 * Watches how far the system UI notification panel is expanded and stores whether it counts as
 * open or closed. install loads the panel controller class by name and hooks its
 * setExpandedFraction(float) method with H. After each call to that method, H passes the
 * controller instance and the fraction to put. put finds a Context, using ctxOf's chain of
 * fallbacks when needed, and writes "1" or "0" under KEY only when the state flips. lastVal and
 * done are static, so one state and one install flag are shared by every panel instance in the
 * process.
 */
package com.calrira.wiz;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;

public final class ShadeWatch {
    public static final int $stable = 0;
    private static final String KEY = "calrira_shade_open";
    /**
     * A fraction of 0.12 or more counts as open. For example, 0.12 gives 1 and 0.11 gives 0.
     */
    private static final float OPEN_AT = 0.12f;
    private static final String PANEL = "com.android.systemui.shade.NotificationPanelViewController";
    private static final String TAG = "CalriraShade";
    public static final ShadeWatch INSTANCE = new ShadeWatch();
    /**
     * Holds the last state written: -1 before any write, then 0 or 1. Starting at -1 makes the
     * first reported fraction always write.
     */
    private static volatile int lastVal = -1;
    /**
     * Set only after a hook really attached, so a failed install can be retried by a later call.
     */
    private static volatile boolean done;

    private ShadeWatch() {
    }

    /**
     * Tries each source in turn: obj itself, a View's context, the "mView" field when it holds a
     * View, Ctx.get(), then Cfg.sysContext(). A thrown error in any step becomes null and moves on
     * to the next, so the result can still be null.
     */
    private final Context ctxOf(Object obj) {
        if (obj instanceof Context) {
            return (Context) obj;
        }
        if (obj instanceof View) {
            return ((View) obj).getContext();
        }
        Object b;
        try {
            b = Rt.get(obj, "mView");
        } catch (Throwable th) {
            b = ResultKt.createFailure(th);
        }
        // A Result.Failure marks a step that threw and is treated as "no value".
        Object obj2 = b instanceof Result.Failure ? null : b;
        if (obj2 instanceof View) {
            return ((View) obj2).getContext();
        }
        try {
            b = Ctx.get();
        } catch (Throwable th2) {
            b = ResultKt.createFailure(th2);
        }
        Context context = (Context) (b instanceof Result.Failure ? null : b);
        if (context == null) {
            // Fall back to the system context
            try {
                b = Cfg.sysContext();
            } catch (Throwable th3) {
                b = ResultKt.createFailure(th3);
            }
            context = (Context) (b instanceof Result.Failure ? null : b);
        }
        return context;
    }

    /**
     * Returns 1 when the hook attached and 0 otherwise. Once done is set, later calls return 0 at
     * once and do not hook twice.
     */
    public static final int install(ClassLoader classLoader) {
        if (done) {
            return 0;
        }
        if (classLoader == null) {
            Object loader;
            try {
                loader = ShadeWatch.class.getClassLoader();
            } catch (Throwable th) {
                loader = ResultKt.createFailure(th);
            }
            // A null loader falls back to the loader of this class.
            classLoader = (ClassLoader) (loader instanceof Result.Failure ? null : loader);
        }
        Object found;
        try {
            // Passing false loads the class without running its static initializers.
            found = Class.forName(PANEL, false, classLoader);
        } catch (Throwable th2) {
            found = ResultKt.createFailure(th2);
        }
        Class<?> cls = (Class<?>) (found instanceof Result.Failure ? null : found);
        if (cls == null) {
            SLog.i("CalriraShade: 找不到 com.android.systemui.shade.NotificationPanelViewController，跳过");
            return 0;
        }
        int hooked = 0;
        Object result;
        try {
            Method declaredMethod = cls.getDeclaredMethod("setExpandedFraction", Float.TYPE);
            try {
                // A failed setAccessible is ignored, and hooking is still attempted.
                declaredMethod.setAccessible(true);
            } catch (Throwable unused) {
            }
            // hooked becomes 1 only when hookMethod returns non-null.
            hooked = XBridge.hookMethod(declaredMethod, new H()) != null ? 1 : 0;
            result = Unit.INSTANCE;
        } catch (Throwable th3) {
            result = ResultKt.createFailure(th3);
        }
        Throwable e = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (e != null) {
            SLog.e("CalriraShade: hook setExpandedFraction 失败", e);
        }
        done = hooked > 0;
        SLog.i("CalriraShade: 面板展开监听 挂上=" + hooked);
        return hooked;
    }

    /**
     * Uses obj directly when it is a Context; otherwise resolves one with ctxOf.
     */
    private final void put(Object obj, float f) {
        put(obj instanceof Context ? (Context) obj : ctxOf(obj), f);
    }

    // Stores the open/closed state only when it changes
    private final void put(Context context, float f) {
        if (context == null) {
            return;
        }
        int i = f >= OPEN_AT ? 1 : 0;
        // Only transitions are written. Fractions 0.3, 0.5, 0.05 write "1" once, skip the repeat,
        // then write "0".
        if (i != lastVal) {
            lastVal = i;
            Cfg.gsetC(context, KEY, i == 1 ? "1" : "0");
            SLog.i("CalriraShade: 面板 " + (i == 1 ? "已打开" : "已收起") + " frac=" + f);
        }
    }

    public static final class H extends XMH {
        @Override
        public void afterHookedMethod(XMP xmp) {
            try {
                // getOrNull yields null for an empty args array, and a non-Float argument is
                // ignored too.
                Object arg = ArraysKt.getOrNull(xmp.args, 0);
                Float f = arg instanceof Float ? (Float) arg : null;
                if (f != null) {
                    float floatValue = f.floatValue();
                    ShadeWatch.INSTANCE.put(xmp.thisObject, floatValue);
                }
            } catch (Throwable unused) {
            }
        }
    }
}
