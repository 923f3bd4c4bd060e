/*
 * A self-reposting animation step. Each run maps elapsed time to an eased value in fan.moreFade,
 * redraws the fan and reposts on FlyFanH.AH until done. It clears FlyFanH.moreFadeRun when it
 * finishes or when the fan has been replaced.
 */
package com.calrira.wiz;

import android.os.SystemClock;

import kotlin.ranges.RangesKt;

/**
 * FlyFan「更多」渐变动画(ease-out)。由 FlyFanH.AH 每 16ms 调度;
 * 扇形被更替 → 自终止(不摸被收掉的旧扇)。
 */
public final class FlyFanMoreFadeTask implements Runnable {
    final long startTime;
    final long duration;
    final FlyFan fan;
    final float start;
    final float target;

    public FlyFanMoreFadeTask(FlyFan fan, long startTime, long duration, float start, float target) {
        this.fan = fan;
        this.startTime = startTime;
        this.duration = duration;
        this.start = start;
        this.target = target;
    }

    @Override public void run() {
        if (FlyFanH.fan != fan) { FlyFanH.moreFadeRun = null; return; }   // 扇被更替 → 静默停
        // Example: duration 200 and 100 ms elapsed give t=0.5 and e=0.75, so a fade from 0 to 1
        // sets moreFade to 0.75.
        float t = RangesKt.coerceIn((float)(SystemClock.uptimeMillis() - startTime) / duration, 0f, 1f);
        float e = 1f - (1f - t) * (1f - t);                               // ease-out
        fan.moreFade = start + (target - start) * e;
        fan.invalidate();                                                    // 重绘
        if (t < 1f) FlyFanH.AH.postDelayed(this, 16);                       // ~60fps
        else FlyFanH.moreFadeRun = null;
    }
}
