/*
 * Detects a 480 ms long press. down records the target, arms the press and posts an Lp runnable on
 * the main handler. cancel clears the armed flag. fire, if still armed, resolves the task and
 * toggles mute for its uid and package. All state is static, so only one press is tracked at a
 * time.
 */
package com.calrira.wiz;

import android.os.Handler;

/** 小窗长按满 480ms 时切换该应用静音（仅 zoomState 为 2~3 时生效）。 */
public final class Tap {
    private static Object sCap;
    private static boolean sOn;
    private static Runnable sR;
    public static final Tap INSTANCE = new Tap();

    private Tap() {}

    public static void cancel() { sOn = false; }

    /** 按下时记下目标并安排长按任务。 */
    public static void down(Object task, float x, float y) {
        sCap = task;
        sOn = true;
        Handler h = Hooks.Companion.main();
        // Without a main handler the press is armed but nothing is scheduled.
        if (h != null) {
            // Removing the earlier runnable keeps a quick second press from firing the first
            // press's timer.
            if (sR != null) h.removeCallbacks(sR);
            sR = new Lp();
            h.postDelayed(sR, 480L);
        }
    }

    public static void fire() {
        // Once cancel has cleared sOn, fire does nothing, whenever it is called.
        if (sOn) {
            sOn = false;
            sR = null;
            if (Cfg.muteDirect()) {
                Win.Companion w = Win.Companion;
                Object t = w.capTask(sCap);
                if (t == null) t = Hooks.Companion.task();
                if (t != null) {
                    int zs = w.zoomState(t);
                    String pkg = w.taskPkg(t);
                    int uid = w.taskUid(t);
                    SLog.i("长按静音: state=" + zs + " pkg=" + pkg);
                    // For example, zoomState 3 with a package and uid 10123 toggles mute; state 1
                    // or 4, a null package or uid -1 does not.
                    if (zs >= 2 && zs < 4 && pkg != null && uid >= 0) {
                        Mute.toggle(uid, pkg);
                    }
                }
            }
        }
    }

    public static Object cap() { return sCap; }
}
