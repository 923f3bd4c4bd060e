/*
 * Keeps static timing counters based on SystemClock.uptimeMillis. enter and exit wrap a call to
 * count it and add its duration. mark sets a start point, and log writes the time elapsed since
 * mark with the totals.
 */
package com.calrira.wiz;

import android.os.SystemClock;

/** 计时：mark 设定 dt 起点；enter/exit 累计调用次数与耗时，由 log 一并输出。 */
public final class Tm {
    public static long aS, aT;
    public static int aN;
    public static long t0;
    public static final Tm INSTANCE = new Tm();

    private Tm() {}

    public static void enter() {
        aS = SystemClock.uptimeMillis();
        aN++;
    }

    public static void exit() {
        // enter and exit must alternate, because aS holds a single start time.
        aT += SystemClock.uptimeMillis() - aS;
    }

    /** 设定 dt 的起点 */
    public static void mark() { t0 = SystemClock.uptimeMillis(); }

    /** 打 dt 耗时与累计统计日志 */
    public static void log(String name) {
        try {
            long dt = SystemClock.uptimeMillis() - t0;
            MainActivity.Companion.dlog(name + " dt=" + dt + "ms appsN=" + aN + " appsT=" + aT);
        } catch (Throwable ignore) {}
    }

    public static void reset() { aT = 0; aN = 0; }
}
