/*
 * Vetoes one case of ExitFlexibleTaskToFloatStrategy.handleEvent. install resolves the class and
 * method through the given class loader, logs and stops if either is missing, then registers a
 * before-callback. The callback reads the zoomMaxSingle switch on every call, not once at install,
 * so toggling it takes effect without reinstalling. Any error inside the callback is logged and
 * the original method still runs.
 */
package com.calrira.wiz;

import android.graphics.Rect;

import java.lang.reflect.Method;

/**
 * 拦截 ExitFlexibleTaskToFloatStrategy.handleEvent：zoomMaxSingle 开关打开、sourceFrom==8 且 mStartBounds 为空时，
 * 直接返回 false，中止自动贴边。
 */
public final class NoDock {

    public static final NoDock INSTANCE = new NoDock();

    private NoDock() {}

    /**
     * The getSourceFrom value that the veto applies to.
     */
    private static final int SRC_REPLACE_TO_FLOAT = 8;

    public static void install(ClassLoader cl) {
        Class<?> strat = Rt.cls(cl, "com.android.server.wm.ExitFlexibleTaskToFloatStrategy");
        if (strat == null) { SLog.i("NoDock: 未找到 ExitFlexibleTaskToFloatStrategy"); return; }

        Method handleEvent = Rt.methodByName(strat, "handleEvent", 0);
        if (handleEvent == null) { SLog.i("NoDock: 未找到 handleEvent"); return; }

        Object hooked = XBridge.hookMethod(handleEvent, new XMH() {
            @Override public void beforeHookedMethod(XMP xmp) {
                try {
                    if (!Cfg.zoomMaxSingle()) return;
                    Object src = Rt.callNoArg(xmp.thisObject, "getSourceFrom");
                    Number sn = src instanceof Number ? (Number) src : null;
                    // A null or non-Number result becomes -1, which never equals 8, so the
                    // original method runs.
                    int sourceFrom = sn != null ? sn.intValue() : -1;
                    Object start = Rt.get(xmp.thisObject, "mStartBounds");
                    // A null value, a value that is not a Rect, or an empty Rect (zero width or
                    // height) all count as not windowed.
                    boolean stillWindowed = start instanceof Rect && !((Rect) start).isEmpty();
                    if (sourceFrom == SRC_REPLACE_TO_FLOAT && !stillWindowed) {
                        xmp.result = Boolean.FALSE;                 // 跳过原方法，直接返回 false
                        xmp.returnEarly = true;
                        // The task is only read here for the log line and does not affect the
                        // decision.
                        Win.Companion w = Win.Companion;
                        SLog.i("NoDock: 中止自动贴边 tid="
                                + w.taskId(Rt.get(xmp.thisObject, "mTask"))
                                + " pkg=" + w.taskPkg(Rt.get(xmp.thisObject, "mTask")));
                    }
                } catch (Throwable t) { SLog.e("NoDock: 拦截异常", t); }
            }
        });
        // A null return from hookMethod is treated as failure.
        if (hooked != null) SLog.i("NoDock: 已挂「禁止自动贴边」");
        else SLog.i("NoDock: handleEvent 挂钩失败");
    }
}
