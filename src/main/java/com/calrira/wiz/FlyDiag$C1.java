/*
 * An after-hook on a method with an Integer result. When both mini options are on and no IME is
 * shown, it turns a result of -1 or 6 into 0 if the gesture is mostly upward and past
 * Cfg.miniSwipe(). It then hands the parameter on to Hooks.onGestureMode$app.
 */
package com.calrira.wiz;

/**
 * 导航模式钩子: 迷你窗易触模式下, 底部上滑 (纵向为主且超过阈值) 时把结果改为 0 → 转迷你窗,
 * 之后交给 Hooks 的手势模式处理。
 */
public final class FlyDiag$C1 extends XMH {
    public static final Companion Companion = new Companion();
    public static final int $stable = XMH.$stable;
    public static int TH = 150;

    @Override public void afterHookedMethod(XMP p) {
        try {
            if (Cfg.flyMini() && Cfg.flyMiniEasy() && !Hooks.Companion.imeShown$app()) {
                Object rr = p.result;
                if (rr instanceof Integer) {
                    float dy = Hooks.sMoveDy;   // 当前手势垂直位移
                    float dx = Hooks.sMoveDx;   // 当前手势水平位移
                    int v = Cfg.miniSwipe();    // 上滑阈值, 可配
                    // Example: dy=-300, dx=100, threshold 150 gives 300 > 120 and 300 > 150, so
                    // the swipe counts; dy=-100 would not.
                    boolean vertical = dy < 0 && Math.abs(dy) > Math.abs(dx) * 1.2f && Math.abs(dy) > v;
                    if ((rr.equals(-1) || rr.equals(6)) && vertical) {
                        p.result = 0;
                        SLog.i("FlyMini: 上滑(dy=" + (int)dy + " dx=" + (int)dx + " thr=" + v + ") → 转迷你窗");
                    }
                }
            }
        } catch (Throwable ignored) { return; }
        // Reached only when nothing above threw; a failure returns without this call.
        Hooks.Companion.onGestureMode$app(p);
    }

    public static final class Companion {
        private Companion() {}
    }
}
