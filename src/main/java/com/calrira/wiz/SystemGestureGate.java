/*
 * Hooks system_server's system-gesture pointer listener so that a touch starting in a screen
 * corner is hidden from it for the whole gesture. A DOWN asks inCorner whether to suppress. While
 * suppressing, MOVE, UP and CANCEL are also swallowed by setting a null result, which skips the
 * original method. The decision lives in the static suppressing flag, so one gesture is tracked at
 * a time. The flag is reset on UP or CANCEL.
 */
package com.calrira.wiz;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

public final class SystemGestureGate {
    private static final String TARGET = "com.android.server.wm.SystemGesturesPointerEventListener";

    // DOWN 判角落后吞整手事件流，不交给系统手势监听。
    private static volatile boolean suppressing = false;

    public static final SystemGestureGate INSTANCE = new SystemGestureGate();

    private SystemGestureGate() {}

    public static void install(ClassLoader in) {
        try {
            Class<?> c = Rt.cls(in, TARGET);
            if (c == null) { SLog.i("SysGesture: 未找到 " + TARGET); return; }
            Method m1 = null;
            // Takes the first declared one-argument onPointerEvent by name without checking its
            // parameter type; the hook checks the argument on each call instead.
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("onPointerEvent") && m.getParameterCount() == 1) { m1 = m; break; }
            }
            if (m1 == null) { SLog.i("SysGesture: 未找到 onPointerEvent(1)"); return; }
            m1.setAccessible(true);
            boolean ok = XBridge.hookMethod(m1, new XMH() {
                @Override public void beforeHookedMethod(XMP xmp) {
                    try {
                        Object a0 = ArraysKt.getOrNull(xmp.args, 0);
                        if (!(a0 instanceof MotionEvent)) return;
                        MotionEvent e = (MotionEvent) a0;
                        // pin runs on every event whatever the action, and its failures are
                        // ignored so they cannot change the gesture decision.
                        try { MiniUI.Companion.pin(); } catch (Throwable ignore) {}
                        // 只管角落，游戏/键盘误杀灾难都在 inCorner 挡掉
                        switch (e.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                // rawX/Y 用屏幕绝对坐标
                                suppressing = SystemGestureGate.INSTANCE.inCorner(e.getRawX(), e.getRawY());
                                if (suppressing) {
                                    xmp.setResult(null);
                                    SLog.r("SysGesture", "角落 DOWN 吞掉系统手势", 1000L);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // The ending event of a corner gesture is swallowed too, and
                                // clearing the flag first lets the next DOWN start fresh.
                                if (suppressing) { suppressing = false; xmp.setResult(null); }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (suppressing) xmp.setResult(null);
                                break;
                            // Other actions, such as a second pointer going down or up, reach the
                            // listener even while suppressing.
                            default: break;
                        }
                    } catch (Throwable ignore) {}
                }
            }) != null;
            SLog.i(ok ? "SysGesture: 已挂 onPointerEvent" : "SysGesture: 挂钩失败");
        } catch (Throwable t) {
            SLog.e("SysGesture: 安装异常", t);
        }
    }

    // 角落判定：纯几何
    private boolean inCorner(float x, float y) {
        try {
            // Every check that cannot be made, including any exception, returns false, so the
            // default is to let the system gesture through.
            if (Hooks.Companion.gameBlock()) return false;  // 焦点在游戏时不吞
            if (Hooks.Companion.imeShown$app()) return false;  // 输入法弹着时不吞
            Context ctx = Cfg.sysContext();
            if (ctx == null) return false;
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // Any non-zero side is treated as a corner hit. The screen size comes from the system
            // context's display metrics, and the radius and lrNow values are read fresh on each
            // DOWN.
            return FlyGeom.side(x, y, dm.widthPixels, dm.heightPixels,
                    FlyS.Companion.radiusNow(), FlyS.Companion.lrNow()) != 0;
        } catch (Throwable t) { return false; }
    }
}
