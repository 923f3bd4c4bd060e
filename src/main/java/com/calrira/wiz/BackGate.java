package com.calrira.wiz;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.ArraysKt;

/**
 * 拦截 SystemUI 的返回手势：按下点落在悬浮角区域时，吞掉整段手势
 *
 * 游戏拦截或输入法显示时不拦截
 */
public final class BackGate {
    public static final int $stable = 0;
    public static final BackGate INSTANCE;
    private static final String[] TARGETS;
    private static final String RECEIVER;
    /**
     * Set by install and may stay null; inCorner then falls back to Cfg.sysContext() on every
     * call.
     */
    private static volatile Context ctx;
    /**
     * One flag is shared by every hooked method. It is set on ACTION_DOWN and cleared on UP or
     * CANCEL, so all events of one gesture get the same decision.
     */
    private static volatile boolean suppressing;
    private BackGate() {
    }
    /**
     * Returns false whenever the game block is on, the IME is shown, no context is available or
     * anything throws. A fault therefore lets the gesture through instead of swallowing it.
     */
    private final boolean inCorner(MotionEvent e) {
        try {
            Hooks.Companion companion = Hooks.Companion;
            if (companion.gameBlock() || companion.imeShown$app()) {
                return false;
            }
            Context c = ctx;
            if (c == null) {
                c = Cfg.sysContext();
                if (c == null) return false;
            }
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            FlyS.Companion fly = FlyS.Companion;
            // Uses the full display size from the context's metrics and raw screen coordinates.
            // Any nonzero side counts as a corner hit.
            int side = FlyGeom.side(e.getRawX(), e.getRawY(), (float) dm.widthPixels, (float) dm.heightPixels, fly.radiusNow(), fly.lrNow());
            return side != 0;
        } catch (Throwable e1) {
            return false;
        }
    }
    /**
     * Returns how many hooks were placed, from 0 to 3: two TARGETS plus RECEIVER. A missing class
     * or method is only logged and skipped, so the rest still install.
     */
    public static final int install(ClassLoader cl) {
        Object objCurrentApplication;
        try {
            // Any exception or non-Context result leaves null here, and ctx then falls back to
            // Cfg.sysContext().
            Object objInvoke = Class.forName("android.app.ActivityThread").getMethod("currentApplication", null).invoke(null, null);
            objCurrentApplication = objInvoke instanceof Context ? objInvoke : null;
        } catch (Throwable th) {
            objCurrentApplication = ResultKt.createFailure(th);
        }
        Context applicationContext = (Context) (objCurrentApplication instanceof Result.Failure ? null : objCurrentApplication);
        ctx = applicationContext != null ? applicationContext : Cfg.sysContext();
        int usHose = 0;
        for (String cn : TARGETS) {
            String fcn = cn;
            Object objClassForName;
            try {
                objClassForName = Rt.cls(cl, fcn);
            } catch (Throwable th) {
                objClassForName = ResultKt.createFailure(th);
            }
            if (objClassForName instanceof Result.Failure) {
                objClassForName = null;
            }
            Class clazz = (Class) objClassForName;
            if (clazz != null) {
                Object objFind;
                try {
                    // Only declared methods are scanned, so an inherited onMotionEvent is not
                    // found. The first method with the name and a single MotionEvent parameter
                    // wins.
                    Method[] it = clazz.getDeclaredMethods();
                    int i = 0;
                    int length = it.length;
                    while (true) {
                        if (i >= length) {
                            objFind = null;
                            break;
                        }
                        Method m = it[i];
                        objFind = m;
                        if (Intrinsics.areEqual(m.getName(), "onMotionEvent") && m.getParameterCount() == 1 && Intrinsics.areEqual(m.getParameterTypes()[0], MotionEvent.class)) {
                            break;
                        }
                        i++;
                    }
                } catch (Throwable th2) {
                    objFind = ResultKt.createFailure(th2);
                }
                Method m2 = (Method) (objFind instanceof Result.Failure ? null : objFind);
                if (m2 == null) {
                    SLog.i("BackGate: " + StringsKt.substringAfterLast(fcn, '.', fcn) + " 没有 onMotionEvent(MotionEvent)");
                } else {
                    // Declared methods may be non-public.
                    m2.setAccessible(true);
                    // A null return from hookMethod counts as a failed hook and is not added to
                    // the count.
                    if (XBridge.hookMethod(m2, new CB()) != null) {
                        usHose++;
                        SLog.i("BackGate: 已挂 " + StringsKt.substringAfterLast(fcn, '.', fcn) + ".onMotionEvent");
                    } else {
                        SLog.i("BackGate: 挂钩失败 " + StringsKt.substringAfterLast(fcn, '.', fcn) + ".onMotionEvent");
                    }
                }
            } else {
                SLog.i("BackGate: 未找到类 " + StringsKt.substringAfterLast(fcn, '.', fcn));
            }
        }
        String str = RECEIVER;
        Object objClassForName2;
        try {
            objClassForName2 = Rt.cls(cl, str);
        } catch (Throwable th) {
            objClassForName2 = ResultKt.createFailure(th);
        }
        Class clazz2 = (Class) (objClassForName2 instanceof Result.Failure ? null : objClassForName2);
        if (clazz2 != null) {
            Object objFind2;
            try {
                Method[] it2 = clazz2.getDeclaredMethods();
                int i2 = 0;
                int length2 = it2.length;
                while (true) {
                    if (i2 >= length2) {
                        objFind2 = null;
                        break;
                    }
                    Method it3 = it2[i2];
                    objFind2 = it3;
                    // The receiver's method takes InputEvent. CB acts only when the actual
                    // argument is a MotionEvent, so key events pass through.
                    if (Intrinsics.areEqual(it3.getName(), "onInputEvent") && it3.getParameterCount() == 1 && Intrinsics.areEqual(it3.getParameterTypes()[0], InputEvent.class)) {
                        break;
                    }
                    i2++;
                }
            } catch (Throwable th3) {
                objFind2 = ResultKt.createFailure(th3);
            }
            Method m3 = (Method) (objFind2 instanceof Result.Failure ? null : objFind2);
            if (m3 == null) {
                SLog.i("BackGate: inputEventReceiver 没有 onInputEvent(InputEvent)");
            } else {
                m3.setAccessible(true);
                if (XBridge.hookMethod(m3, new CB()) != null) {
                    usHose++;
                    SLog.i("BackGate: 已挂 inputEventReceiver.onInputEvent");
                } else {
                    SLog.i("BackGate: 挂钩失败 inputEventReceiver.onInputEvent");
                }
            }
        } else {
            SLog.i("BackGate: 未找到 inputEventReceiver");
        }
        return usHose;
    }
    static {
        BackGate backGate = new BackGate();
        INSTANCE = backGate;
        // Each name is tried on its own, and any of them that loads and has the method gets
        // hooked.
        TARGETS = new String[]{"com.android.systemui.navigationbar.gestural.DisplayBackGestureHandlerImpl", "com.android.systemui.navigationbar.gestural.EdgeBackGestureHandler"};
        RECEIVER = "com.android.systemui.navigationbar.gestural.DisplayBackGestureHandlerImpl$inputEventReceiver$1";
    }
    /**
     * 按下时判断是否落在角区；是则一直吞掉到抬起或取消
     */
    public static final class CB extends XMH {
        public static final int $stable = XMH.$stable;
        public CB() {
            super();
        }
        @Override
        public void beforeHookedMethod(XMP p) {
            try {
                // A missing first argument or a non-MotionEvent argument leaves the call
                // untouched.
                Object arg0 = ArraysKt.getOrNull(p.args, 0);
                MotionEvent e2 = arg0 instanceof MotionEvent ? (MotionEvent) arg0 : null;
                if (e2 == null) {
                    return;
                }
                switch (e2.getActionMasked()) {
                    case 0:
                        // The decision is made only at DOWN. A gesture that starts outside the
                        // corner is never swallowed later, even if it moves into the corner.
                        BackGate.suppressing = BackGate.INSTANCE.inCorner(e2);
                        int x = (int) e2.getRawX();
                        int y = (int) e2.getRawY();
                        boolean zSuppressing = BackGate.suppressing;
                        Hooks.Companion companion = Hooks.Companion;
                        int i2 = companion.gameBlock() ? 1 : 0;
                        int i3 = companion.imeShown$app() ? 1 : 0;
                        SLog.r("BackGate", "DOWN " + x + "," + y + " corner=" + zSuppressing + " gb=" + i2 + " im=" + i3, 500L);
                        if (BackGate.suppressing) {
                            // Setting a result before the call skips the original method, so
                            // SystemUI never sees this event.
                            p.setResult(null);
                            return;
                        }
                        return;
                    case 1:
                    case 3:
                        // The end event is swallowed too, so SystemUI never receives an UP or
                        // CANCEL without the matching DOWN.
                        if (BackGate.suppressing) {
                            BackGate.suppressing = false;
                            p.setResult(null);
                            return;
                        }
                        return;
                    case 2:
                        if (BackGate.suppressing) {
                            p.setResult(null);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            } catch (Throwable th) {
            }
        }
    }
}
