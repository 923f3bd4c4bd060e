/*
 * Tracks one touch sequence at a time in static fields to open a fan menu from a screen corner.
 * post forwards actions 0 to 3 to the main Handler from Hooks. onEvent is synchronized on
 * INSTANCE; it stamps lastEventAt and dispatches DOWN, MOVE, UP and CANCEL. DOWN chooses
 * PHASE_BLOCKED, PHASE_TRACK when the touch lands in a corner hot zone, or PHASE_MENU when the fan
 * is already alive and not staying. MOVE in PHASE_TRACK shows the fan once a side drag or an
 * upward swipe passes a slop-based threshold, and MOVE in PHASE_MENU updates the selection. UP and
 * CANCEL end the gesture and call reset, which returns the phase to PHASE_IDLE.
 */
package com.calrira.wiz;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 角部手势：在屏幕角部落指，拖动或上滑越过阈值后呼出扇形菜单；
 * 松手时若有选中项则启动它，否则按设置收起或停留。
 */
public final class CornerGesture {
    public static final CornerGesture INSTANCE = new CornerGesture();
    private CornerGesture() {}

    /**
     * Used only by fingerStillDown. A finger counts as down for less than 3000 ms after the last
     * event.
     */
    private static final long STALE_MS = 3000L;
    private static final int PHASE_IDLE = 0, PHASE_TRACK = 1,
            PHASE_MENU = 2, PHASE_BLOCKED = 3;

    /**
     * phase, moved, downX, downY and lastSel are touched only by onEvent's callees, so they are
     * read and written under the INSTANCE lock.
     */
    private static int phase = PHASE_IDLE;
    /**
     * reset clears side. lastCornerSide keeps the last corner that DOWN found, so
     * getLastCornerSide still reports it after the gesture ends.
     */
    private static volatile int side = 0;
    private static volatile int lastCornerSide;
    private static boolean moved;
    private static float downX, downY;
    private static int lastSel = -1;
    // 手指是否仍按在屏上——DOWN/MOVE 置位，reset 清除
    private static boolean fingerDown;
    // 最近一次事件的时间戳；超过 STALE_MS 未更新则视为手指状态已过期
    private static long lastEventAt = 0L;
    /**
     * Example: a DOWN stamped at 10000 with no later event reads true at 12999 and false at 13000,
     * because 3000 is not below STALE_MS.
     */
    public static boolean fingerStillDown() {
        return fingerDown && SystemClock.uptimeMillis() - lastEventAt < STALE_MS;
    }

    public final int getLastCornerSide() { return lastCornerSide; }
    public final int getSide() { return side; }

    public final boolean blockedNow() { return blocked(); }

    // 输入法弹出、游戏拦截或锁屏时禁用手势；查询出错视为未拦截
    private boolean blocked() {
        // The checks run in the order IME, game, keyguard and return at the first one that blocks.
        // Each check has its own try, so a failure in one query does not skip the others.
        boolean imeShown;
        try {
            imeShown = Hooks.Companion.imeShown$app();
        } catch (Throwable t) {
            imeShown = false;
        }
        if (imeShown) return true;
        boolean gameBlock;
        try {
            gameBlock = Hooks.Companion.gameBlock();
        } catch (Throwable t) {
            gameBlock = false;
        }
        if (gameBlock) return true;
        boolean locked;
        try {
            locked = Guard.keyguardLocked();
        } catch (Throwable t) {
            locked = false;
        }
        return locked;
    }

    /** 收尾：有选中项则启动；否则按 flyStayOff 收起或停留。 */
    private void finish(float x, float y, String how) {
        try {
            boolean alive;
            try {
                alive = FlyFanH.Companion.alive();
            } catch (Throwable t) {
                alive = false;
            }
            if (alive) {
                // A NaN x skips the final hit test, so sel stays as the last MOVE left it.
                if (!Float.isNaN(x)) {
                    try {
                        FlyFanH.Companion.hitUp(x, y);
                    } catch (Throwable ignored) {
                    }
                }
                int sel;
                try {
                    sel = FlyFanH.Companion.sel();
                } catch (Throwable t) {
                    sel = -1;
                }
                // A value of -1, which is also used when sel() throws, means nothing is selected.
                if (sel >= 0) {
                    SLog.r("r-cg-end",
                            "CornerGesture: " + how + " → 启动选中项", 300L);
                    FlyFanH.Companion.release();
                } else {
                    boolean stayOff;
                    try {
                        stayOff = Cfg.flyStayOff();
                    } catch (Throwable t) {
                        stayOff = false;
                    }
                    SLog.r("r-cg-end",
                            "CornerGesture: " + how + " → "
                                    + (stayOff ? "收起" : "停留"), 300L);
                    if (stayOff) FlyFanH.Companion.hide(true);
                    else FlyFanH.Companion.stay();
                }
            }
        } catch (Throwable t) {
            SLog.e("CornerGesture: 收尾异常", t);
        } finally {
            // This runs on every path, including a thrown exception. The open flag is cleared and
            // the state reset, so the next DOWN starts from PHASE_IDLE.
            try {
                FlyState.setOpen(false);
            } catch (Throwable ignored) {
            }
            reset();
        }
    }

    private void onCancel() {
        if (phase == PHASE_BLOCKED || phase == PHASE_IDLE) {
            reset();
            return;
        }
        // PHASE_TRACK also reaches this point, so hide(true) is called even when the fan was never
        // shown.
        try {
            FlyFanH.Companion.hide(true);
        } catch (Throwable t) {
            SLog.e("CornerGesture: 取消异常", t);
        } finally {
            try {
                FlyState.setOpen(false);
            } catch (Throwable ignored) {
            }
            reset();
        }
    }

    private void onDown(float x, float y) {
        // This is set before any gate check, so fingerStillDown reports true even for a blocked
        // gesture.
        fingerDown = true;
        // 扇形已显示且未处于停留状态：直接进入菜单阶段
        boolean menuOpen;
        try {
            FlyFanH.Companion companion = FlyFanH.Companion;
            menuOpen = companion.alive() && !companion.staying();
        } catch (Throwable t) {
            menuOpen = false;
        }
        if (menuOpen) {
            phase = PHASE_MENU;
            // Setting moved makes onMove skip the opening threshold and go straight to updating
            // the selection.
            moved = true;
            lastSel = -1;
            downX = x;
            downY = y;
            return;
        }
        // The per-gesture fields are cleared before the gate checks. A blocked DOWN therefore
        // leaves no state from the previous gesture.
        phase = PHASE_IDLE;
        side = 0;
        moved = false;
        lastSel = -1;
        downX = x;
        downY = y;

        // 扇形停留中：本次手势不处理
        boolean staying;
        try {
            staying = FlyFanH.Companion.staying();
        } catch (Throwable t) {
            staying = false;
        }
        if (staying) {
            phase = PHASE_BLOCKED;
            return;
        }

        if (blocked()) {
            phase = PHASE_BLOCKED;
            SLog.r("r-cg-gate",
                    "CornerGesture: 门禁拦下（输入法/游戏/锁屏）", 1000L);
            return;
        }

        Context ctx = Cfg.sysContext();
        if (ctx == null) {
            phase = PHASE_BLOCKED;
            return;
        }
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int radius = FlyS.Companion.radiusNow();
        int lr = FlyS.Companion.lrNow();
        // A hot zone cannot be computed without a positive radius and a nonzero lr.
        if (radius <= 0 || lr == 0) {
            phase = PHASE_BLOCKED;
            return;
        }
        // This local side hides the field of the same name. The field is set explicitly through
        // CornerGesture.side below.
        int side = FlyGeom.side(x, y,
                dm.widthPixels, dm.heightPixels, radius, lr);
        if (side == 0) {
            // 落点不在角部热区
            phase = PHASE_BLOCKED;
            return;
        }

        // 角部落指：开始跟踪，等待 MOVE 越过阈值再呼出菜单
        phase = PHASE_TRACK;
        CornerGesture.side = side;
        lastCornerSide = side;
        SLog.r("r-cg-down",
                "CornerGesture: DOWN side=" + side + " "
                        + (int) x + "," + (int) y, 500L);
    }

    private synchronized void onEvent(int action, float x, float y) {
        // The stamp is taken before dispatch, so a MOVE that returns early still keeps
        // fingerStillDown fresh.
        lastEventAt = SystemClock.uptimeMillis();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                onUp(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancel();
                break;
        }
    }

    private void onMove(float x, float y) {
        // A MOVE in these phases neither sets fingerDown nor opens the menu.
        if (phase == PHASE_IDLE || phase == PHASE_BLOCKED) return;
        fingerDown = true;
        if (phase == PHASE_TRACK && !moved) {
            // 侧向拖动或上滑越过阈值时才呼出扇形菜单
            Context ctx = Cfg.sysContext();
            if (ctx == null) return;
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // The density-based value is the fallback. For example, density 2.75 gives 22 px,
            // which the system touch slop replaces when it is available.
            float slop = dm.density * 8f;
            try {
                slop = ViewConfiguration.get(ctx).getScaledTouchSlop();
            } catch (Throwable ignored) {
            }
            boolean sideDrag = FlyGeom.claimed(side, downX, downY, x, y,
                    slop, dm.density);
            float dUp = downY - y;
            float upThr = FlyGeom.upwardThreshold(slop, dm.density);
            // Example: DOWN at (500,2000) and MOVE at (520,1900) give dUp 100 and dx 20. The move
            // counts as upward if the threshold is at most 100, since 100 is at least 2 × 20.
            boolean upward = dUp >= upThr && dUp >= 2f * Math.abs(x - downX);
            if (!sideDrag && !upward) return;

            // 拖动过程中可能出现新的拦截条件，再检查一次
            if (blocked()) {
                phase = PHASE_BLOCKED;
                return;
            }
            // moved is set before show. If show fails, the phase becomes blocked and later moves
            // do not retry it.
            moved = true;
            try {
                FlyFanH.Companion.show(ctx, side, x, y);
            } catch (Throwable ignored) {
            }
            boolean alive;
            try {
                alive = FlyFanH.Companion.alive();
            } catch (Throwable t) {
                alive = false;
            }
            if (!alive) {
                // 扇形未能显示，放弃本次手势
                phase = PHASE_BLOCKED;
                return;
            }
            phase = PHASE_MENU;
            lastSel = -1;
            try {
                FlyH.Companion.buzz();
            } catch (Throwable ignored) {
            }
            SLog.r("r-cg-show",
                    "CornerGesture: 呼出菜单 side=" + side, 500L);
        }

        // The same MOVE that opened the menu falls through to this block and sets the first
        // selection at once.
        if (phase == PHASE_MENU) {
            boolean alive;
            try {
                alive = FlyFanH.Companion.alive();
            } catch (Throwable t) {
                alive = false;
            }
            if (!alive) {
                reset();
                return;
            }
            // 更新选中项，选中新项时振动反馈
            try {
                FlyFanH.Companion.move(x, y, true);
                int sel = FlyFanH.Companion.sel();
                if (sel != lastSel) {
                    lastSel = sel;
                    // Haptic feedback fires only when the selection moves to an item. Moving off
                    // all items back to -1 stays silent.
                    if (sel >= 0) FlyH.Companion.buzz();
                }
            } catch (Throwable t) {
                SLog.e("CornerGesture: move 异常", t);
            }
        }
    }

    private void onUp(float x, float y) {
        if (phase == PHASE_BLOCKED || phase == PHASE_IDLE) {
            reset();
            return;
        }
        finish(x, y, "松手");
    }

    // 将触摸事件投递到主线程处理；action 为 MotionEvent 的 0..3
    public static void post(int action, float x, float y) {
        // MotionEvent uses 0 to 3 for DOWN, UP, MOVE and CANCEL. Any other action, for example 4,
        // is dropped.
        if (action < 0 || action > 3) return;
        Handler h;
        try {
            h = Hooks.Companion.main();
        } catch (Throwable t) {
            h = null;
        }
        // Without a main handler the event is silently dropped. The lambda carries the action and
        // the coordinates to the main thread.
        if (h != null) h.post(() -> postEvent(action, x, y));
    }

    private static void postEvent(int action, float x, float y) {
        try {
            INSTANCE.onEvent(action, x, y);
        } catch (Throwable t) {
            SLog.e("CornerGesture: 事件异常", t);
        }
    }

    /**
     * downX, downY and lastCornerSide are left unchanged. Only the phase, the selection and the
     * finger flags go back to idle.
     */
    private void reset() {
        phase = PHASE_IDLE;
        side = 0;
        moved = false;
        lastSel = -1;
        fingerDown = false;
    }
}
