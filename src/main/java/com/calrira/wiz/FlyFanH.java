/*
 * Drives a fan-shaped overlay menu that opens from a bottom screen corner as a finger drags away
 * from it, eases its icons frame by frame on the main thread, and launches the entry under the
 * finger on release or tap. show() builds a FlyFan view with its entry list and ring radii and
 * adds it through WindowManager; move() feeds finger positions that set opening progress,
 * selection and speed; tick() runs per frame through Choreographer to ease appear, scale, fade,
 * radius and a spring bounce, and stops itself when idle. All state lives in static fields shared
 * by these methods and by delayed Runnables on the main-thread handler AH: HANG_WD decides stay or
 * hide once moves stop, STAY_WATCH closes a staying fan when system UI appears, and hold timers
 * open the payment sub-fan or the "more" rings. hide() resets that state and hands the old view to
 * a short fade before it is removed.
 */
package com.calrira.wiz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Never instantiated; every field is static and the public static methods forward to Companion, so
 * all callers share one fan at a time.
 */
public final class FlyFanH {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);
    /**
     * The open fan view, or null when closed; most methods check it first, and hide() nulls it and
     * passes the old view to aClosing.
     */
    public static FlyFan fan;
    /**
     * Layout params the fan was added with; setTouchable() edits their flags in place and
     * reapplies them to the same view.
     */
    public static WindowManager.LayoutParams lp;
    public static WindowManager wm;
    /**
     * Context from the last show(); move() reads its density for the sub-fan arm slop and
     * enterSubFan() uses it to size icons.
     */
    public static Context ctx;
    /**
     * Corner that progressOf() measures from, set in show(): x is 0 for side 1 and the screen
     * width otherwise, y is always the screen height.
     */
    public static float cornerX;
    public static float cornerY;
    public static String lastPinsSnap;
    /**
     * Icon radii in pixels, computed in show() from the scale setting and copied into the FlyFan.
     */
    public static float rMin;
    public static float rMax;
    /**
     * Uptime at which the fan view was added; selectableNow() refuses selection during the first
     * 120 ms after it.
     */
    public static volatile long showAt;
    public static volatile long hideAt;
    /**
     * True when the last move() lowered progress by more than 0.002; it blocks selection in
     * selectableNow() until progress rises again.
     */
    public static boolean retracting;
    /**
     * While true the fan shows the payment sub-entries from subTags() instead of the pinned
     * entries, and tick() uses tickSubFan().
     */
    public static boolean subFan;
    /**
     * Set while the finger rests on the aggregate payment entry; hangWatchBody() keeps waiting
     * instead of deciding stay or hide while it is set.
     */
    public static boolean subHover;
    /**
     * After the sub-fan opens, the finger has to travel this many dp from (subArmX, subArmY)
     * before move() selects sub-entries, so the finger resting on the entry that opened it does
     * not pick something at once.
     */
    public static final float SUB_ARM_SLOP_DP = 12.0f;
    public static float subArmX;
    public static float subArmY;
    public static boolean subArmed;
    /**
     * How long the finger must hover the aggregate payment entry before SUB_HOLD opens the
     * sub-fan.
     */
    public static final long SUB_HOLD_MS = 300L;
    public static final String SUB_AGG = "tool#aggregate_payment";
    /**
     * Keeps SUB_HOLD posted at most once per hover; holdAgg(), tap(), stay(), show() and hide()
     * clear it together with the callback.
     */
    public static boolean subHoldQueued;
    /**
     * Fan stays open after the gesture stalls or ends; input then arrives through hoverMove(),
     * subMove() and tap(), and move() ignores events.
     */
    public static boolean staying;
    public static final long MORE_HOLD_MS = 700L;
    public static boolean moreHoldQueued;
    public static final Runnable MORE_HOLD;
    public static final Runnable SUB_HOLD;
    /**
     * Pending fade task from animateMoreFade(); kept so a new fade or hide() can cancel it.
     */
    static Runnable moreFadeRun;
    /**
     * Set by stay() to the pending TOUCH_ON; hide() removes it so a late run cannot make a closed
     * overlay touchable.
     */
    private static volatile Runnable touchOnRun;
    /**
     * Counts TOUCH_ON attempts since the last stay(); reset to 0 there.
     */
    private static volatile int touchTries;
    /**
     * Per-entry animation arrays whose length must equal fan.pkgs.length; tick() rebuilds them
     * through animInit() when it differs. aScale eases the selection scale, aFade the selection
     * alpha factor, aAppear the staggered appearance 0..1, aTravel the rate-limited travel from
     * start radius to target radius.
     */
    public static float[] aScale;
    public static float[] aFade;
    public static float[] aAppear;
    public static float[] aTravel;
    /**
     * Small extra view scale from finger speed: move() sets the target, capped at 0.02, and tick()
     * eases aLean toward it.
     */
    public static float aLean;
    public static float aLeanTarget;
    /**
     * Smoothed finger speed in pixels per second, updated in move() and read by tick() to speed up
     * appearance and scale the bounce.
     */
    public static float aSpeed;
    /**
     * Uptime of the previous tick; 0 makes the next tick assume a 16 ms step instead of a long
     * gap.
     */
    public static long aLastFrame;
    /**
     * Uptime of the last move(); tick() keeps the frame loop running for 400 ms after it, and the
     * pause-triggered bounce waits 180 ms after it.
     */
    public static long aLastMove;
    public static float aLastX;
    public static float aLastY;
    /**
     * Progress latched on the first tick with progress above zero, capped at 0.75, or -1 until
     * then; the staggered appearance is measured from it.
     */
    public static float aBaseP;
    public static long aShowAt;
    /**
     * Uptime at which stay() ran; the hide() guard and stayWatchBody() compare against it.
     */
    public static long aStayAt;
    /**
     * Spring displacement and velocity of the overshoot at full open; the displacement is added to
     * the radius and view scale multipliers.
     */
    public static float aBounceX;
    public static float aBounceV;
    /**
     * Lets the bounce fire once per opening; cleared again when the normalised progress falls
     * below 0.9.
     */
    public static boolean aBounceDone;
    public static float aDim;
    /**
     * Previous fan view fading out after hide(); tick() animates it and removeClosing() takes it
     * off screen after CLOSE_MS.
     */
    public static FlyFan aClosing;
    /**
     * Icon alphas captured at hide(); the fade multiplies these rather than values tick() writes
     * each frame.
     */
    public static float[] aCloseAlpha;
    public static long aCloseAt;
    /**
     * True while the frame loop is scheduled; kick() starts a new loop only when it is false, so
     * at most one chain runs.
     */
    public static boolean aTicking;
    /**
     * Tap waiting for TAP_GO: the fan it was made on and the chosen entry; both are cleared when
     * consumed or on hide().
     */
    public static FlyFan aTapFan;
    public static String aTapPkg;
    /**
     * Copied from Cfg.flyStayOff() in animInit(); when true tick() adds an extra bump to the
     * opening curve.
     */
    public static boolean aFastOpen;
    /**
     * Whether recents were already open when stay() ran, so stayWatchBody() does not close the fan
     * for recents that were open before.
     */
    public static boolean aRecAtStay;
    /**
     * When true tick() jumps every value straight to its target and hide() removes the view
     * without fading.
     */
    public static boolean aNoAnim;
    /**
     * Rates per second for exponential easing of the form 1 - exp(-k * dt); at dt 0.016 and k 11
     * one frame covers about 16 % of the remaining distance.
     */
    public static final float APPEAR_K = 11.0f;
    public static final float APPEAR_K_OUT = 24.0f;
    /**
     * Each entry's appearance window covers half of the normalised progress; the other half is
     * spread over the staggered starts.
     */
    public static final float APPEAR_SPAN = 0.5f;
    /**
     * Icons begin travelling from a quarter of rMin.
     */
    public static final float APPEAR_R_FROM = 0.25f;
    /**
     * Stiffness and damping of the overshoot spring integrated in tick().
     */
    public static final float BOUNCE_K = 220.0f;
    public static final float BOUNCE_C = 13.0f;
    /**
     * Start velocity of the bounce before it is multiplied by a strength between 0.28 and 0.40
     * that grows with finger speed.
     */
    public static final float BOUNCE_V0 = 2.0f;
    public static final float FAST_MID_BOOST = 0.45f;
    public static final float FAST_TAIL_GAIN = 0.25f;
    /**
     * Finger speed that counts as 1.0 in tick(); 1600 px/s gives sp01 = 1, and the ratio is
     * clamped to 0.55..2.
     */
    public static final float SPEED_REF = 1600.0f;
    /**
     * Icon scale at zero appearance; it grows linearly to 1 as appearance reaches 1.
     */
    public static final float BLOOM_FROM = 0.34f;
    /**
     * Icons stay at their start radius until appearance passes 0.15, then travel outward.
     */
    public static final float RADIUS_DWELL = 0.15f;
    public static final float DIM_K = 14.0f;
    /**
     * Closing fade length in milliseconds and the radius multiplier the closing view shrinks to.
     */
    public static final float CLOSE_MS = 150.0f;
    public static final float CLOSE_TO = 0.94f;
    /**
     * Easing rates for the selection scale and the selection fade.
     */
    public static final float SEL_K = 55.0f;
    public static final float FOCUS_K = 45.0f;
    /**
     * Main-looper handler; every delayed Runnable here is posted to it, so the shared statics are
     * touched from the main thread.
     */
    public static final Handler AH;
    public static final Runnable TICK;
    /**
     * Choreographer callback that runs tick(); tick() reposts it through scheduleNextFrame() while
     * anything still moves.
     */
    public static final Choreographer.FrameCallback FRAME;
    /**
     * Base sizes in dp, multiplied by screen density and the percentage scale settings.
     */
    public static final float R_BASE_DP = 176.0f;
    public static final float R_MIN_DP = 19.8f;
    public static final float ICON_BASE_DP = 35.97f;
    /**
     * If no move() arrives for this long HANG_WD runs; move() cancels and reposts it on every
     * event.
     */
    public static final long HANG_MS = 450L;
    public static final Runnable HANG_WD;
    /**
     * Delay between highlighting a tapped entry and launching it, so the enlarged selection can
     * draw first.
     */
    public static final long TAP_MS = 110L;
    public static final Runnable TAP_GO;
    public static final Runnable STAY_WATCH;
    /**
     * Poll interval of STAY_WATCH while the fan stays open.
     */
    public static final long STAY_MS = 250L;
    public static final Runnable TOUCH_ON;

    static {
        // Handler callbacks are method references to the private bodies below.
        MORE_HOLD = FlyFanH::runMoreHold;
        SUB_HOLD = FlyFanH::runSubHold;
        AH = new Handler(Looper.getMainLooper());
        TICK = FlyFanH::runTick;
        // Frame callback path; scheduleNextFrame() uses it when Choreographer is available and
        // falls back to TICK otherwise.
        FRAME = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                FlyFanH.Companion.tick();
            }
        };
        HANG_WD = FlyFanH::runHangWatch;
        TAP_GO = FlyFanH::runTapGo;
        STAY_WATCH = FlyFanH::runStayWatch;
        // Retries until the fan view exists (up to 4 tries), then makes the overlay touchable.
        TOUCH_ON = new Runnable() {
            @Override
            public void run() {
                try {
                    // If hide() ran in the meantime staying is false and the run does nothing.
                    if (FlyFanH.staying) {
                        FlyFanH.touchTries = FlyFanH.touchTries + 1;
                        // Waits 80 ms per retry for the view; on the fourth try it goes ahead even
                        // if fan is still null, and setTouchable() then does nothing.
                        if (FlyFanH.fan == null && FlyFanH.touchTries < 4) {
                            FlyFanH.AH.postDelayed(this, 80L);
                            return;
                        }
                        FlyFanH.Companion.setTouchable(true);
                        SLog.r("r-fan-touchon", "FlyFanH: 停留 → 已开触摸 tries=" + FlyFanH.touchTries, 500L);
                    }
                } catch (Throwable e) {
                }
            }
        };
    }

    /**
     * Runs after HANG_MS without a move, or 4 s after the sub-fan opens, and only acts for an open
     * fan that is not yet staying. While the finger is still down or rests on the aggregate entry
     * it re-arms itself; otherwise Cfg.flyStayOff() picks between hiding and staying, with staying
     * chosen if the setting cannot be read.
     */
    private static final void hangWatchBody() {
        boolean off;
        try {
            if (fan != null && !staying) {
                // A finger held still produces no moves, so this keeps the fan open instead of
                // treating the pause as the end of the gesture.
                if (CornerGesture.fingerStillDown()) {
                    AH.postDelayed(HANG_WD, HANG_MS);
                } else if (subHover) {
                    AH.postDelayed(HANG_WD, HANG_MS);
                } else if (subFan) {
                    try {
                        off = Cfg.flyStayOff();
                    } catch (Throwable th) {
                        off = false;
                    }
                    SLog.i("FlyFanH: 二级菜单 4s 无 MOVE → " + (off ? "收起" : "停留"));
                    if (off) {
                        // staying is false here, so hide() and hide(true) both skip the guard in
                        // hide(boolean) and act the same.
                        hide();
                    } else {
                        stay();
                    }
                } else {
                    try {
                        off = Cfg.flyStayOff();
                    } catch (Throwable th2) {
                        off = false;
                    }
                    SLog.i("FlyFanH: 手势断流 → " + (off ? "收起" : "停留"));
                    if (off) {
                        hide(true);
                    } else {
                        stay();
                    }
                }
            }
        } catch (Throwable th3) {
        }
    }

    private static final void moreHoldBody() {
        FlyFan now = fan;
        // Cleared first so a later hover on "@more" can queue the timer again.
        moreHoldQueued = false;
        if (now != null && !subFan && now.pkgs != null) {
            int h = now.hitHover(aLastX, aLastY);
            if (h >= 0 && h < now.pkgs.length) {
                if ("@more".equals(FlyFan.Companion.pkgOf(now.pkgs[h]))) {
                    now.innerPkgs = new String[] { "@more#in" };
                    now.outerPkgs = new String[] { "@more#out" };
                    // Falls back to fixed ring radii when show() left them unset; with rMax 500
                    // these become 290 and 660.
                    if (now.innerR <= 0.0f) {
                        now.innerR = now.rMax * 0.58f;
                    }
                    if (now.outerR <= 0.0f) {
                        now.outerR = now.rMax * 1.32f;
                    }
                    now.overlayOnly = true;
                    // Clears the highlight so the next hit test chooses from the new entries.
                    now.sel = -1;
                    now.invalidate();
                    Companion.animateMoreFade(now, 1.0f);
                    SLog.i("FlyFanH: 长按更多 → 展开内/外环更多入口");
                }
            }
        }
    }

    // While the fan stays open, closes it once recents, the home gesture or the notification shade shows up.
    private static final void stayWatchBody() {
        try {
            // Returning here without reposting ends the polling loop once the fan stops staying or
            // is gone.
            if (!staying || fan == null) {
                return;
            }
            Hooks.Companion hooks = Hooks.Companion;
            String reason;
            // Recents toggled after the stay began and less than 2.5 s ago.
            if (hooks.recentsAtMs() >= aStayAt && hooks.recentsAgeMs() < 2500L) {
                reason = "多任务(toggle)";
            } else {
                reason = null;
            }
            // Recents open now, but only when they were not already open at stay time.
            if (reason == null && !aRecAtStay && Sug.Companion.recentsOpen()) {
                reason = "多任务";
            }
            if (reason == null) {
                Context context = Cfg.sysContext();
                if (context != null) {
                    // A stored uptime in milliseconds; it counts when set after the stay began and
                    // less than 3 s old, and an unparseable value is ignored.
                    String awayAt = Cfg.ggetC(context, "calrira_away_at");
                    if (awayAt != null && awayAt.length() > 0) {
                        try {
                            long at = Long.parseLong(awayAt);
                            long age = SystemClock.uptimeMillis() - at;
                            if (at >= aStayAt && age >= 0L && age < 3000L) {
                                reason = "桌面底部手势";
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            }
            if (reason == null) {
                String title = Sug.Companion.fgWinTitle();
                // Case-sensitive match on the foreground window title.
                if (title != null && StringsKt.contains(title, "NotificationShade", false)) {
                    reason = "通知中心/控制中心";
                }
            }
            if (reason == null) {
                Context context = Cfg.sysContext();
                if (context != null && "1".equals(Cfg.ggetC(context, "calrira_shade_open"))) {
                    reason = "通知中心/控制中心(标志位)";
                }
            }
            if (reason != null) {
                SLog.i("FlyFanH: 停留中 → " + reason + "打开，收起菜单");
                // The first run comes STAY_MS after stay(), past hide()'s 200 ms guard, so this
                // non-forced hide is not ignored.
                Companion.hide();
                return;
            }
        } catch (Throwable e) {
        }
        // Reposts every 250 ms, also after an exception in the checks.
        AH.postDelayed(STAY_WATCH, STAY_MS);
    }

    /**
     * Runs SUB_HOLD_MS after the finger settled on the aggregate payment entry. If the last
     * position still hits it, the sub-fan opens; when CornerGesture reports side 0 it also decides
     * at once between hiding and staying from Cfg.flyStayOff(). If the finger moved off, the hover
     * flags are cleared so HANG_WD stops waiting.
     */
    private static final void subHoldBody() {
        FlyFan now = fan;
        if (now != null && !subFan && now.pkgs != null) {
            int h = now.hitHover(aLastX, aLastY);
            boolean off = false;
            if (h >= 0 && h < now.pkgs.length && Intrinsics.areEqual(SUB_AGG, now.pkgs[h])) {
                subHoldQueued = false;
                now.sel = h;
                // enterSubFan() needs sel set to the entry so it can start from that entry's
                // current radius.
                Companion.enterSubFan(now);
                if (CornerGesture.INSTANCE.getSide() == 0) {
                    try {
                        off = Cfg.flyStayOff();
                    } catch (Throwable ignored) {
                    }
                    if (off) {
                        Companion.hide();
                        return;
                    }
                    Companion.stay();
                }
                return;
            }
            subHover = false;
            subHoldQueued = false;
        }
    }

    /**
     * Consumes the pending tap exactly once: the fields are cleared before use, and the launch
     * only happens if the tapped fan is still the current one. When the tap found no entry,
     * aTapPkg is null and the fan stays open.
     */
    private static final void tapGoBody() {
        try {
            FlyFan tapFan = FlyFanH.aTapFan;
            String tapPkg = FlyFanH.aTapPkg;
            FlyFanH.aTapFan = null;
            FlyFanH.aTapPkg = null;
            if (tapFan != null && tapPkg != null && fan == tapFan) {
                SLog.i("FlyFanH: 点击启动 " + tapPkg);
                Companion.launch(tapFan, tapPkg);
                // Non-forced hide, so it is ignored if the fan entered stay less than 200 ms ago.
                Companion.hide();
            }
        } catch (Throwable e) {
        }
    }

    private static final void tickBody() {
        Companion.tick();
    }

    /**
     * Targets of the method references built in the static block.
     */
    public static void runTick() {
        tickBody();
    }

    public static void runStayWatch() {
        stayWatchBody();
    }

    public static void runHangWatch() {
        hangWatchBody();
    }

    public static void runMoreHold() {
        moreHoldBody();
    }

    public static void runTapGo() {
        tapGoBody();
    }

    public static void runSubHold() {
        subHoldBody();
    }

    /**
     * The static methods from here on forward to Companion so callers can use either form.
     */
    public static final void hide(boolean z) {
        Companion.hide(z);
    }

    public static final void show(Context context, int i, float f, float f2) {
        Companion.show(context, i, f, f2);
    }

    public static final float fanRadiusPx(Context context, int i) {
        return Companion.fanRadiusPx(context, i);
    }

    private FlyFanH() {
    }

    public static final boolean alive() {
        return Companion.alive();
    }

    private static final boolean animDisabled() {
        return Companion.animDisabled();
    }

    private static final void animInit(FlyFan f) {
        Companion.animInit(f);
    }

    private static final void enterSubFan(FlyFan f) {
        Companion.enterSubFan(f);
    }

    private static final String entryAt(FlyFan f, int i) {
        return Companion.entryAt(f, i);
    }

    public static final float fanIconPx(Context context, int i) {
        return Companion.fanIconPx(context, i);
    }

    public static final float fanRadiusPx(Context context) {
        return Companion.fanRadiusPx(context);
    }

    public static final boolean fullyAppeared() {
        return Companion.fullyAppeared();
    }

    public static final void hide() {
        Companion.hide();
    }

    public static final boolean hitUp(float x, float y) {
        return Companion.hitUp(x, y);
    }

    private static final void holdAgg(boolean on) {
        Companion.holdAgg(on);
    }

    private static final void holdMore(boolean on) {
        Companion.holdMore(on);
    }

    public static final void hoverMove(float x, float y) {
        Companion.hoverMove(x, y);
    }

    private static final void kick() {
        Companion.kick();
    }

    private static final void launch(FlyFan f, String pkg) {
        Companion.launch(f, pkg);
    }

    public static final void move(float x, float y, boolean side) {
        Companion.move(x, y, side);
    }

    public static final String[] pins(Context context) {
        return Companion.pins(context);
    }

    public static final void prewarmAsync() {
        Companion.prewarmAsync();
    }

    public static final float progressOf(float px, float py) {
        return Companion.progressOf(px, py);
    }

    public static final void release() {
        Companion.release();
    }

    private static final void removeClosing() {
        Companion.removeClosing();
    }

    private static final void scheduleNextFrame() {
        Companion.scheduleNextFrame();
    }

    public static final int sel() {
        return Companion.sel();
    }

    public static final boolean selectableNow() {
        return Companion.selectableNow();
    }

    private static final void setTouchable(boolean on) {
        Companion.setTouchable(on);
    }

    public static final void show(Context context, int i) {
        Companion.show(context, i);
    }

    public static final void stay() {
        Companion.stay();
    }

    public static final boolean staying() {
        return Companion.staying();
    }

    public static final boolean subFanActive() {
        return Companion.subFanActive();
    }

    public static final void subMove(float x, float y) {
        Companion.subMove(x, y);
    }

    private static final String[] subTags() {
        return Companion.subTags();
    }

    public static final void tap(float x, float y) {
        Companion.tap(x, y);
    }

    private static final void tick() {
        Companion.tick();
    }

    private static final void tickSubFan(FlyFan f) {
        Companion.tickSubFan(f);
    }

    /**
     * Holds the logic; its only instance is FlyFanH.Companion, and it keeps no state of its own,
     * working only on FlyFanH's static fields.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Uses 100 % when the scale setting cannot be read; the two-argument overload also
         * replaces values below 10 with 100.
         */
        public final float fanRadiusPx(Context context) {
            int scale = 100;
            try {
                scale = Cfg.flyScale();
            } catch (Throwable e) {
            }
            return fanRadiusPx(context, scale);
        }

        /**
         * Non-forced, so it is subject to the 200 ms guard after stay().
         */
        public final void hide() {
            hide(false);
        }

        /**
         * Passes NaN for both centre coordinates.
         */
        public final void show(Context context, int side) {
            show(context, side, Float.NaN, Float.NaN);
        }

        /**
         * Entry point for the prewarm thread started in prewarmAsync().
         */
        public static void runPrewarm() {
            prewarmBody();
        }

        public final boolean alive() {
            return FlyFanH.fan != null;
        }

        // Waits for boot, then pre-renders the fan icons on the main thread.
        private static void prewarmBody() {
            try {
                int w = 0;
                // Polls the boot property every 500 ms, at most 120 times or about 60 s, and
                // continues even if boot never reports complete.
                while (w < 120 && !"1".equals(FlyState.raw("sys.boot_completed"))) {
                    Thread.sleep(500);
                    w++;
                }
                Thread.sleep(2500);
                Context c0 = Cfg.sysContext();
                if (c0 != null && Cfg.flyMaster()) {
                    String[] base = FlyFanH.Companion.pins(c0);
                    // Adds the five payment tool entries to the pinned ones so their icons are
                    // prepared as well.
                    String[] pn = new String[(base.length + 5)];
                    System.arraycopy(base, 0, pn, 0, base.length);
                    pn[base.length] = "tool#aggregate_payment";
                    pn[base.length + 1] = "tool#wechat_paycode";
                    pn[base.length + 2] = "tool#wechat_scan";
                    pn[base.length + 3] = "tool#alipay_paycode";
                    pn[base.length + 4] = "tool#alipay_scan";
                    int icon = 100;
                    try {
                        icon = Cfg.iconSize();
                    } catch (Throwable th) {
                    }
                    if (icon < 10) {
                        icon = 100;
                    }
                    // Rounds the icon size up to a multiple of 16 with a minimum of 24; 35.97 dp
                    // at density 3 is 107 px after truncation, and (107 + 15) / 16 * 16 gives 112.
                    int sz = Math.max(24, (((int) FlyFanH.Companion.fanIconPx(c0, icon)) + 15) / 16 * 16);
                    // Posted to AH so the prewarm task runs on the main thread while this thread
                    // only waits.
                    FlyFanH.AH.post(new FlyFanPrewarmTask(pn, c0, sz));
                }
            } catch (Throwable th2) {
            }
        }

        /**
         * Resets all per-entry arrays to the length of f.pkgs (0 when null) and clears motion,
         * bounce and baseline state, so a new or rebuilt entry list starts its appearance from
         * scratch. It also reads the fast-open setting and whether system animations are off for
         * this opening.
         */
        private final void animInit(FlyFan f) {
            int n = 0;
            if (f != null && f.pkgs != null) {
                n = f.pkgs.length;
            }
            FlyFanH.aScale = new float[n];
            FlyFanH.aFade = new float[n];
            FlyFanH.aAppear = new float[n];
            FlyFanH.aTravel = new float[n];
            for (int i = 0; i < n; i++) {
                FlyFanH.aScale[i] = 1.0f;
                FlyFanH.aFade[i] = 1.0f;
                // aTravel is left at the Java default of zero, like aAppear.
                FlyFanH.aAppear[i] = 0.0f;
            }
            FlyFanH.aLean = 0.0f;
            FlyFanH.aLeanTarget = 0.0f;
            FlyFanH.aSpeed = 0.0f;
            FlyFanH.aLastFrame = 0;
            FlyFanH.aLastMove = 0;
            // -1 tells tick() to latch the baseline on the first frame with progress above zero.
            FlyFanH.aBaseP = -1.0f;
            FlyFanH.aShowAt = 0;
            FlyFanH.aBounceX = 0.0f;
            FlyFanH.aBounceV = 0.0f;
            FlyFanH.aBounceDone = false;
            try {
                FlyFanH.aFastOpen = Cfg.flyStayOff();
            } catch (Throwable th) {
                FlyFanH.aFastOpen = false;
            }
            FlyFanH.aNoAnim = animDisabled();
            // The view's iconScale is the same array object as aScale, so tick() writes through
            // both names.
            f.iconScale = FlyFanH.aScale;
            f.iconAlpha = new float[n];
            f.iconR = new float[n];
            for (int i2 = 0; i2 < n; i2++) {
                // Icons start at the inner radius and tick() moves them out.
                f.iconR[i2] = f.rMin;
            }
            FlyFanH.aDim = 0.0f;
            // With animations off the dim starts at full strength; otherwise tick() eases it up
            // with progress.
            f.dim = FlyFanH.aNoAnim ? 1.0f : 0.0f;
            f.rMul = 1.0f;
            f.gscale = 1.0f;
        }

        /**
         * Choreographer.getInstance() throws on a thread without a Looper; the fallback posts TICK
         * on AH after 16 ms.
         */
        private final void scheduleNextFrame() {
            try {
                Choreographer.getInstance().postFrameCallback(FlyFanH.FRAME);
            } catch (Throwable th) {
                FlyFanH.AH.postDelayed(FlyFanH.TICK, 16);
            }
        }

        /**
         * Starts the frame loop only when none is running; aLastFrame = 0 makes the first step 16
         * ms instead of the time since the last loop ended.
         */
        private final void kick() {
            if (!FlyFanH.aTicking) {
                FlyFanH.aTicking = true;
                FlyFanH.aLastFrame = 0;
                FlyFanH.AH.post(FlyFanH.TICK);
            }
        }

        /**
         * Reads the system animator duration scale; values at or below 0.01 count as animations
         * off, and a missing context or failed read counts as on.
         */
        private final boolean animDisabled() {
            try {
                Context c0 = Cfg.sysContext();
                if (c0 == null) {
                    return false;
                }
                return Settings.Global.getFloat(c0.getContentResolver(), "animator_duration_scale", 1.0f) <= 0.01f;
            } catch (Throwable th) {
                return false;
            }
        }

        /**
         * Clears the closing state before removing the view, so tick() stops animating it even if
         * the removal throws.
         */
        private final void removeClosing() {
            FlyFan closing = FlyFanH.aClosing;
            FlyFanH.aClosing = null;
            FlyFanH.aCloseAlpha = null;
            FlyFanH.aCloseAt = 0;
            if (closing != null) {
                WindowManager windowManager = FlyFanH.wm;
                if (windowManager != null) {
                    try {
                        windowManager.removeView(closing);
                    } catch (Throwable th) {
                    }
                }
            }
            try {
                // Called after the fan is gone; show() requests the opposite when it adds the fan.
                NavPill.requestShow();
            } catch (Throwable th2) {
            }
        }

        /**
         * True only when progress is at least 0.995 and each entry's appearance is at least 0.98,
         * with arrays sized to the current entries.
         */
        public final boolean fullyAppeared() {
            FlyFan now = FlyFanH.fan;
            if (now == null || now.pkgs == null || FlyFanH.aAppear == null || FlyFanH.aAppear.length != now.pkgs.length || now.p < 0.995f) {
                return false;
            }
            int n = FlyFanH.aAppear.length;
            for (int k = 0; k < n; k++) {
                if (FlyFanH.aAppear[k] < 0.98f) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A staying fan is always selectable, and a retracting one never is. Otherwise selection
         * waits for 120 ms after show, progress of at least 0.95 and each entry at least 0.55
         * appeared, so an entry is not picked before it is visible.
         */
        public final boolean selectableNow() {
            if (FlyFanH.retracting) {
                return false;
            }
            if (FlyFanH.staying) {
                return true;
            }
            FlyFan now = FlyFanH.fan;
            if (now == null || now.pkgs == null || SystemClock.uptimeMillis() - FlyFanH.showAt < 120 || now.p < 0.95f || FlyFanH.aAppear == null || FlyFanH.aAppear.length != now.pkgs.length) {
                return false;
            }
            int n = FlyFanH.aAppear.length;
            for (int k = 0; k < n; k++) {
                if (FlyFanH.aAppear[k] < 0.55f) {
                    return false;
                }
            }
            return true;
        }

        // Maps the distance from the screen corner to the opening progress 0.12..1.
        public final float progressOf(float px, float py) {
            float dx = Math.abs(px - FlyFanH.cornerX);
            float dy = Math.abs(py - FlyFanH.cornerY);
            float d = (float) Math.sqrt(dy * dy + dx * dx);
            // Full progress is reached at half of rMax from the corner; with rMax 528 a finger 264
            // px away gives 1.0 and 132 px gives 0.12 + 0.5 * 0.88 = 0.56. The max(1, ...) avoids
            // division by zero when rMax is unset.
            float t = d / Math.max(1.0f, FlyFanH.rMax * 0.5f);
            if (t < 0.0f) {
                t = 0.0f;
            }
            if (t > 1.0f) {
                t = 1.0f;
            }
            return (t * 0.88f) + 0.12f;
        }

        /**
         * Used on finger up in the main fan: selects and redraws the hit entry and returns true
         * only when it maps to a real entry through entryAt(), which also covers indices from the
         * more rings.
         */
        public final boolean hitUp(float x, float y) {
            FlyFan now = FlyFanH.fan;
            if (now != null && !FlyFanH.subFan && now.pkgs != null) {
                if (!selectableNow()) {
                    return false;
                }
                try {
                    int hit = now.hit(x, y);
                    if (hit >= 0 && entryAt(now, hit) != null) {
                        now.sel = hit;
                        now.invalidate();
                        return true;
                    }
                } catch (Throwable th) {
                }
            }
            return false;
        }

        public final void hoverMove(float x, float y) {
            FlyFan now = FlyFanH.fan;
            if (now != null && FlyFanH.staying) {
                FlyFanH.aLastX = x;
                FlyFanH.aLastY = y;
                try {
                    now.sel = now.hit(x, y);
                    now.invalidate();
                    if (!FlyFanH.subFan && now.pkgs != null) {
                        int h = now.hitHover(x, y);
                        boolean z = false;
                        boolean z2 = h >= 0 && h < now.pkgs.length;
                        holdAgg(z2 && Intrinsics.areEqual(FlyFanH.SUB_AGG, now.pkgs[h]));
                        if (z2 && "@more".equals(FlyFan.Companion.pkgOf(now.pkgs[h]))) {
                            z = true;
                        }
                        holdMore(z);
                    }
                } catch (Throwable th) {
                }
            }
        }

        /**
         * Hover inside a staying sub-fan; pins progress at 1 and lets the frame loop redraw.
         */
        public final void subMove(float x, float y) {
            FlyFan now = FlyFanH.fan;
            if (now != null && FlyFanH.subFan && FlyFanH.staying) {
                now.p = 1.0f;
                now.sel = now.hit(x, y);
                now.invalidate();
                kick();
            }
        }

        /**
         * Drag handler while the finger is down; it ignores events once the fan stays. Each event
         * re-arms HANG_WD, sets progress from distance to the corner (1 in the sub-fan), updates
         * selection and hover timers, and feeds speed and lean for tick().
         */
        public final void move(float x, float y, boolean side) {
            int sel;
            FlyFan now = FlyFanH.fan;
            if (now != null) {
                try {
                    if (!FlyFanH.staying) {
                        FlyFanH.AH.removeCallbacks(FlyFanH.HANG_WD);
                        FlyFanH.AH.postDelayed(FlyFanH.HANG_WD, FlyFanH.HANG_MS);
                        // The 0.002 dead band keeps jitter from flipping retracting on and off.
                        float np = FlyFanH.subFan ? 1.0f : progressOf(x, y);
                        if (np < now.p - 0.002f) {
                            FlyFanH.retracting = true;
                        } else if (np > now.p + 0.002f) {
                            FlyFanH.retracting = false;
                        }
                        now.p = np;
                        if (FlyFanH.subFan && !FlyFanH.subArmed) {
                            float dx = x - FlyFanH.subArmX;
                            float dy = y - FlyFanH.subArmY;
                            Context context = FlyFanH.ctx;
                            // Density falls back to 3 without a context; 12 dp then gives a 36 px
                            // arm radius.
                            float d = context != null ? context.getResources().getDisplayMetrics().density : 3.0f;
                            float a = FlyFanH.SUB_ARM_SLOP_DP * d;
                            if ((dy * dy) + (dx * dx) >= a * a) {
                                FlyFanH.subArmed = true;
                            }
                        }
                        // Selection needs the side flag or an open sub-fan, selectableNow(), and,
                        // in the sub-fan, the arm slop crossed; otherwise the highlight is
                        // cleared.
                        if ((side || FlyFanH.subFan) && selectableNow() && !(FlyFanH.subFan && !FlyFanH.subArmed)) {
                            sel = now.hit(x, y);
                        } else {
                            sel = -1;
                        }
                        now.sel = sel;
                        if (!FlyFanH.subFan && now.pkgs != null) {
                            boolean z = true;
                            int h = now.hitHover(x, y);
                            boolean z2 = h >= 0 && h < now.pkgs.length;
                            holdAgg(z2 && Intrinsics.areEqual(FlyFanH.SUB_AGG, now.pkgs[h]));
                            if (!z2 || !"@more".equals(FlyFan.Companion.pkgOf(now.pkgs[h]))) {
                                z = false;
                            }
                            holdMore(z);
                        } else if (FlyFanH.subFan) {
                            FlyFanH.subHover = false;
                            holdMore(false);
                        }
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Time since the last move in seconds; only gaps between 1 ms and 200 ms
                        // update speed, so the first event and long pauses do not produce spikes.
                        float dt = FlyFanH.aLastMove == 0 ? 0.016f : ((float) (uptimeMillis - FlyFanH.aLastMove)) / 1000.0f;
                        if (dt > 0.001f && dt < 0.2f) {
                            float ddx = x - FlyFanH.aLastX;
                            float ddy = y - FlyFanH.aLastY;
                            float instant = ((float) Math.sqrt(ddy * ddy + ddx * ddx)) / dt;
                            // Lean grows 2e-5 per px/s and caps at 0.02, reached at 1000 px/s.
                            FlyFanH.aLeanTarget = Math.min(0.02f, 2.0E-5f * instant);
                            float speed = FlyFanH.aSpeed;
                            // Exponential smoothing at 10 per second; with dt 0.016 about 15 % of
                            // the gap closes, so from 0 an instant 1600 px/s gives about 237.
                            FlyFanH.aSpeed = (1.0f - ((float) Math.exp(dt * -10.0d))) * (instant - speed) + speed;
                        }
                        FlyFanH.aLastX = x;
                        FlyFanH.aLastY = y;
                        FlyFanH.aLastMove = uptimeMillis;
                        FlyFanH.AH.removeCallbacks(FlyFanH.HANG_WD);
                        FlyFanH.AH.postDelayed(FlyFanH.HANG_WD, FlyFanH.HANG_MS);
                        // Applies the current lean at once; tick() keeps easing it and overwrites
                        // gscale with the bounce included.
                        now.gscale = FlyFanH.aLean + 1.0f;
                        now.invalidate();
                        kick();
                    }
                } catch (Throwable th) {
                }
            }
        }

        /**
         * Tap on a staying fan: cancels both hold timers, uses the current highlight or hit-tests
         * when selection is allowed, and hides when nothing is hit. A normal entry is highlighted
         * and launched TAP_MS later through TAP_GO; the aggregate entry in the main fan opens the
         * sub-fan instead.
         */
        public final void tap(float x, float y) {
            FlyFan now = FlyFanH.fan;
            if (now != null) {
                FlyFanH.AH.removeCallbacks(FlyFanH.SUB_HOLD);
                FlyFanH.subHoldQueued = false;
                FlyFanH.moreHoldQueued = false;
                FlyFanH.AH.removeCallbacks(FlyFanH.MORE_HOLD);
                try {
                    now.p = 1.0f;
                    int s = now.sel;
                    if (s < 0 && (FlyFanH.subFan || selectableNow())) {
                        s = now.hit(x, y);
                    }
                    if (s < 0) {
                        hide();
                        return;
                    }
                    now.sel = s;
                    now.invalidate();
                    kick();
                    try {
                        FlyH.Companion.buzz();
                    } catch (Throwable th) {
                    }
                    // Inside the sub-fan each entry, including one with the same tag, is launched
                    // rather than reopening the sub-fan.
                    if (FlyFanH.subFan || now.pkgs == null || s >= now.pkgs.length || !Intrinsics.areEqual(FlyFanH.SUB_AGG, now.pkgs[s])) {
                        FlyFanH.aTapFan = now;
                        FlyFanH.aTapPkg = entryAt(now, s);
                        FlyFanH.AH.removeCallbacks(FlyFanH.TAP_GO);
                        FlyFanH.AH.postDelayed(FlyFanH.TAP_GO, FlyFanH.TAP_MS);
                        return;
                    }
                    enterSubFan(now);
                } catch (Throwable th2) {
                    // Any failure while handling the tap closes the fan.
                    hide();
                }
            }
        }

        /**
         * Queues MORE_HOLD once when hovering starts and cancels it when hovering ends; ignored
         * while the sub-fan is open.
         */
        private final void holdMore(boolean on) {
            if (!FlyFanH.subFan) {
                if (on) {
                    if (!FlyFanH.moreHoldQueued) {
                        FlyFanH.moreHoldQueued = true;
                        FlyFanH.AH.postDelayed(FlyFanH.MORE_HOLD, FlyFanH.MORE_HOLD_MS);
                    }
                } else if (FlyFanH.moreHoldQueued) {
                    FlyFanH.moreHoldQueued = false;
                    FlyFanH.AH.removeCallbacks(FlyFanH.MORE_HOLD);
                }
            }
        }

        /**
         * Same scheme as holdMore() for SUB_HOLD, also keeping subHover in step; subHover is only
         * cleared here if a timer was queued.
         */
        private final void holdAgg(boolean z) {
            if (!FlyFanH.subFan) {
                if (z) {
                    FlyFanH.subHover = true;
                    if (!FlyFanH.subHoldQueued) {
                        FlyFanH.subHoldQueued = true;
                        FlyFanH.AH.postDelayed(FlyFanH.SUB_HOLD, FlyFanH.SUB_HOLD_MS);
                    }
                } else if (FlyFanH.subHoldQueued) {
                    FlyFanH.subHoldQueued = false;
                    FlyFanH.subHover = false;
                    FlyFanH.AH.removeCallbacks(FlyFanH.SUB_HOLD);
                }
            }
        }

        /**
         * Replaces the fan's entries with the payment tags and shows them fully at once, skipping
         * the staggered appearance and bounce. Nothing changes when subTags() is empty. It clears
         * the ring layout and more-ring data and re-arms HANG_WD with a 4 s delay instead of
         * HANG_MS.
         */
        private final void enterSubFan(FlyFan f) {
            float baseR;
            String[] subs = subTags();
            if (subs.length != 0) {
                int sc = f.sel;
                float[] fArr = f.iconR;
                if (fArr != null && sc >= 0 && sc < fArr.length) {
                    baseR = f.iconR[sc];
                } else {
                    baseR = f.rMax;
                }
                // The sub ring sits at least at 0.72 of rMax: with rMax 500 a selected entry at
                // radius 300 gives 360, one at 500 keeps 500.
                float aggR = Math.max(baseR, f.rMax * 0.72f);
                FlyFanH.subFan = true;
                FlyFanH.subHover = false;
                FlyFanH.subArmed = false;
                // Arm point is the last finger position; move() measures the slop from here.
                FlyFanH.subArmX = FlyFanH.aLastX;
                FlyFanH.subArmY = FlyFanH.aLastY;
                FlyFanH.subHoldQueued = false;
                FlyFanH.AH.removeCallbacks(FlyFanH.SUB_HOLD);
                f.pkgs = subs;
                f.ringN = null;
                f.ringIdx = null;
                f.targetR = null;
                f.overlayOnly = false;
                f.innerPkgs = null;
                f.outerPkgs = null;
                f.sel = -1;
                f.p = 1.0f;
                try {
                    int pct = Cfg.iconSize();
                    if (pct < 10) {
                        pct = 100;
                    }
                    f.iconPx = fanIconPx(FlyFanH.ctx, pct);
                } catch (Throwable th) {
                }
                int n = subs.length;
                FlyFanH.aScale = new float[n];
                FlyFanH.aFade = new float[n];
                FlyFanH.aAppear = new float[n];
                FlyFanH.aTravel = new float[n];
                f.iconAlpha = new float[n];
                f.iconR = new float[n];
                for (int i = 0; i < n; i++) {
                    FlyFanH.aScale[i] = 1.0f;
                    FlyFanH.aFade[i] = 1.0f;
                    // Appearance and travel start at 1 so no staggered entry plays, and
                    // aBounceDone = true skips the overshoot.
                    FlyFanH.aAppear[i] = 1.0f;
                    FlyFanH.aTravel[i] = 1.0f;
                    f.iconAlpha[i] = 1.0f;
                    f.iconR[i] = aggR;
                }
                f.iconScale = FlyFanH.aScale;
                FlyFanH.aBaseP = 1.0f;
                FlyFanH.aShowAt = SystemClock.uptimeMillis();
                FlyFanH.aBounceX = 0.0f;
                FlyFanH.aBounceV = 0.0f;
                FlyFanH.aBounceDone = true;
                f.dim = 1.0f;
                f.rMul = 1.0f;
                f.gscale = 1.0f;
                FlyFanH.aLastMove = SystemClock.uptimeMillis();
                FlyFanH.AH.removeCallbacks(FlyFanH.HANG_WD);
                FlyFanH.AH.postDelayed(FlyFanH.HANG_WD, 4000L);
                f.invalidate();
                kick();
                SLog.i("FlyFanH: 聚合支付二级菜单 n=" + n + " ring=" + ((int) aggR));
            }
        }

        /**
         * Prefixes each payment tag with "tool#", the form SUB_AGG and the pinned entries use.
         */
        private final String[] subTags() {
            String[] tags = Pay.tags();
            String[] names = new String[tags.length];
            for (int j = 0; j < tags.length; j++) {
                names[j] = "";
            }
            for (int j = 0; j < tags.length; j++) {
                names[j] = "tool#" + tags[j];
            }
            return names;
        }

        // Indices from 1000 address the inner "more" ring, from 2000 the outer one.
        private final String entryAt(FlyFan f, int i) {
            if (i < 0) {
                return null;
            }
            if (i >= 2000) {
                return f.outerPkgs != null ? (String) ArraysKt.getOrNull(f.outerPkgs, i - 2000) : null;
            }
            if (i >= 1000) {
                return f.innerPkgs != null ? (String) ArraysKt.getOrNull(f.innerPkgs, i - 1000) : null;
            }
            return f.pkgs != null ? (String) ArraysKt.getOrNull(f.pkgs, i) : null;
        }

        /**
         * -1 when no fan is open.
         */
        public final int sel() {
            FlyFan now = FlyFanH.fan;
            return now == null ? -1 : now.sel;
        }

        /**
         * One animation frame, run from the frame callback or TICK. dt is clamped to 33 ms so a
         * stalled frame does not jump. The sub-fan gets tickSubFan(); the main fan eases dim,
         * appearance, selection scale and fade, radius travel, lean and the bounce spring, then a
         * closing view fades. The loop stops when nothing moves and the last move is at least 400
         * ms old.
         */
        private final void tick() {
            long uptimeMillis = SystemClock.uptimeMillis();
            float dt = FlyFanH.aLastFrame == 0 ? 0.016f : ((float) (uptimeMillis - FlyFanH.aLastFrame)) / 1000.0f;
            if (dt > 0.033f) {
                dt = 0.033f;
            }
            FlyFanH.aLastFrame = uptimeMillis;
            FlyFan f = FlyFanH.fan;
            boolean busy = false;
            if (FlyFanH.subFan && f != null) {
                tickSubFan(f);
            } else if (f != null && f.pkgs != null) {
                int n = f.pkgs.length;
                if (FlyFanH.aScale == null || FlyFanH.aScale.length != n) {
                    animInit(f);
                }
                if (f.iconAlpha == null || f.iconAlpha.length != n) {
                    f.iconAlpha = new float[n];
                }
                // The dim target rises 15 % faster than progress and is full at about 0.87.
                float np = FlyFanH.aNoAnim ? 1.0f : Math.min(1.0f, f.p * 1.15f);
                float dim = FlyFanH.aDim;
                FlyFanH.aDim = (np - dim) * (FlyFanH.aNoAnim ? 1.0f : 1.0f - ((float) Math.exp(-(double) FlyFanH.DIM_K * dt))) + dim;
                f.dim = FlyFanH.aDim;
                float ks = FlyFanH.aNoAnim ? 1.0f : 1.0f - ((float) Math.exp(-(double) FlyFanH.SEL_K * dt));
                float ka = FlyFanH.aNoAnim ? 1.0f : 1.0f - ((float) Math.exp(-(double) FlyFanH.FOCUS_K * dt));
                if (FlyFanH.aBaseP < 0.0f && f.p > 0.0f) {
                    FlyFanH.aBaseP = Math.min(f.p, 0.75f);
                    FlyFanH.aShowAt = uptimeMillis;
                }
                // The part of progress left after the baseline, at least 0.02, so the division
                // below stays bounded.
                float rem = 1.0f - Math.max(FlyFanH.aBaseP, 0.0f);
                if (rem < 0.02f) {
                    rem = 0.02f;
                }
                // Normalised progress from baseline to full; baseline 0.3 and progress 0.65 give
                // 0.35 / 0.7 = 0.5.
                float ns = FlyFanH.aBaseP < 0.0f ? 0.0f : (f.p - FlyFanH.aBaseP) / rem;
                if (ns < 0.0f) {
                    ns = 0.0f;
                } else if (ns > 1.0f) {
                    ns = 1.0f;
                }
                if (FlyFanH.aShowAt > 0) {
                    // A floor that grows 1 per second up to 0.15, so icons start to appear even
                    // before the finger moves; 100 ms after the baseline ns is at least 0.1.
                    float minS = (uptimeMillis - FlyFanH.aShowAt) * 0.001f;
                    if (minS > 0.15f) {
                        minS = 0.15f;
                    }
                    if (ns < minS) {
                        ns = minS;
                    }
                }
                float sp01 = FlyFanH.aSpeed / FlyFanH.SPEED_REF;
                if (sp01 < 0.55f) {
                    sp01 = 0.55f;
                } else if (sp01 > 2.0f) {
                    sp01 = 2.0f;
                }
                if (ns > 0.0f && ns < 1.0f && sp01 > 1.05f) {
                    // Above 1.05 speed ratio progress is stretched; at 1.5 it is multiplied by
                    // 1.1.
                    ns = Math.min(1.0f, ns * ((sp01 - 1.0f) * 0.2f + 1.0f));
                }
                if (FlyFanH.aFastOpen && ns > 0.0f && ns < 1.0f) {
                    float u = 1.0f - ns;
                    // A hump peaking at ns 0.5 plus a smoothstep gain from ns 0.25 to 0.8; with ns
                    // 0.5 and sp01 1, mid is 0.1125, smooth is about 0.432, and ns becomes 1.108 *
                    // 0.6125, about 0.679.
                    float mid = FlyFanH.FAST_MID_BOOST * sp01 * 4.0f * ns * ns * u * u;
                    float a = (ns - 0.25f) / 0.55f;
                    if (a < 0.0f) {
                        a = 0.0f;
                    } else if (a > 1.0f) {
                        a = 1.0f;
                    }
                    float smooth = (3.0f - a * 2.0f) * (a * a);
                    ns = (FlyFanH.FAST_TAIL_GAIN * sp01 * smooth + 1.0f) * (ns + mid);
                    if (ns > 1.0f) {
                        ns = 1.0f;
                    }
                }
                float minA = 1.0f;
                for (int i = 0; i < n; i++) {
                    if (FlyFanH.aAppear[i] < minA) {
                        minA = FlyFanH.aAppear[i];
                    }
                }
                // Speed from 600 to 1500 px/s maps to 0..1, giving a bounce strength from 0.28 to
                // 0.40.
                float speedT = (FlyFanH.aSpeed - 600.0f) / 900.0f;
                if (speedT < 0.0f) {
                    speedT = 0.0f;
                } else if (speedT > 1.0f) {
                    speedT = 1.0f;
                }
                float bStrength = speedT * 0.12f + 0.28f;
                // The bounce fires once at full progress when every entry is at least 0.95
                // appeared; the next branch fires it at 0.94 if the finger has paused 180 ms, and
                // dropping below 0.9 re-arms it, leaving a hysteresis band between.
                if (ns >= 0.99f) {
                    if (!FlyFanH.aBounceDone && minA >= 0.95f) {
                        FlyFanH.aBounceDone = true;
                        FlyFanH.aBounceV = FlyFanH.BOUNCE_V0 * bStrength;
                        float tS = Math.round(ns * 1000.0f) / 1000.0f;
                        float minAppear = Math.round(minA * 100.0f) / 100.0f;
                        int sp = (int) FlyFanH.aSpeed;
                        float b = Math.round(bStrength * 100.0f) / 100.0f;
                        SLog.i(new StringBuilder("FlyFanH: 触顶回弹 tS=").append(tS).append(" minAppear=").append(minAppear).append(" sp=")
                                .append(sp).append(" b=").append(b).toString());
                    }
                } else if (ns >= 0.94f && minA >= 0.95f && uptimeMillis - FlyFanH.aLastMove > 180 && !FlyFanH.aBounceDone) {
                    FlyFanH.aBounceDone = true;
                    FlyFanH.aBounceV = FlyFanH.BOUNCE_V0 * bStrength;
                    float tS = Math.round(ns * 1000.0f) / 1000.0f;
                    float minAppear = Math.round(minA * 100.0f) / 100.0f;
                    int sp = (int) FlyFanH.aSpeed;
                    float b = Math.round(bStrength * 100.0f) / 100.0f;
                    SLog.i(new StringBuilder("FlyFanH: 触顶回弹(停住) tS=").append(tS).append(" minAppear=").append(minAppear).append(" sp=")
                            .append(sp).append(" b=").append(b).toString());
                } else if (ns < 0.9f) {
                    FlyFanH.aBounceDone = false;
                    FlyFanH.aBounceX = 0.0f;
                    FlyFanH.aBounceV = 0.0f;
                }
                if (FlyFanH.aBounceX != 0.0f || FlyFanH.aBounceV != 0.0f) {
                    if (FlyFanH.aNoAnim) {
                        FlyFanH.aBounceX = 0.0f;
                        FlyFanH.aBounceV = 0.0f;
                    } else {
                        // Damped spring for the overshoot at full open.
                        float prevV = FlyFanH.aBounceV;
                        // Semi-implicit Euler: velocity is updated from spring and damping first,
                        // then position uses the new velocity.
                        FlyFanH.aBounceV = ((-FlyFanH.BOUNCE_K) * FlyFanH.aBounceX - FlyFanH.BOUNCE_C * FlyFanH.aBounceV) * dt + prevV;
                        FlyFanH.aBounceX = FlyFanH.aBounceV * dt + FlyFanH.aBounceX;
                        if (prevV > 0.0f && FlyFanH.aBounceV <= 0.0f) {
                            SLog.i("FlyFanH: 回弹峰值 x=" + Math.round(FlyFanH.aBounceX * 1000.0f) / 1000.0f);
                        }
                        // The spring settles to exactly zero once displacement is below 0.0008 and
                        // velocity below 0.01; until then it keeps the loop running.
                        if (!(Math.abs(FlyFanH.aBounceX) < 8.0E-4f) || !(Math.abs(FlyFanH.aBounceV) < 0.01f)) {
                            busy = true;
                        } else {
                            FlyFanH.aBounceX = 0.0f;
                            FlyFanH.aBounceV = 0.0f;
                        }
                    }
                }
                // Radius multiplier from the bounce; a displacement of 0.05 pushes icons 5 %
                // outward.
                float scaleTail = FlyFanH.aBounceX + 1.0f;
                // Two rates for appearance: the value approaches its target with exitA when it is
                // rising and enterA when it is falling, and both grow with finger speed.
                float enterA = FlyFanH.aNoAnim ? 1.0f : 1.0f - ((float) Math.exp(-(double) ((0.3f * sp01 + 0.7f) * FlyFanH.APPEAR_K) * dt));
                float exitA = FlyFanH.aNoAnim ? 1.0f : 1.0f - ((float) Math.exp(-(double) ((sp01 * 0.2f + 0.8f) * FlyFanH.APPEAR_K_OUT) * dt));
                int selIdx = f.sel;
                // Staggers the start of each entry; with 5 entries gap is 0.125, the last index
                // starts at ns 0 and is full at 0.5, index 0 starts at 0.5 and is full at 1.0.
                float gap = n > 1 ? (1.0f - FlyFanH.APPEAR_SPAN) / (n - 1) : 0.0f;
                for (int i2 = 0; i2 < n; i2++) {
                    float ts = (ns - (n - 1 - i2) * gap) / FlyFanH.APPEAR_SPAN;
                    if (ts < 0.0f) {
                        ts = 0.0f;
                    } else if (ts > 1.0f) {
                        ts = 1.0f;
                    }
                    float cur = FlyFanH.aAppear[i2];
                    FlyFanH.aAppear[i2] = (ts - cur) * (ts > cur ? exitA : enterA) + cur;
                    // Values within 0.003 of the target snap to it so the loop can go idle.
                    if (Math.abs(ts - FlyFanH.aAppear[i2]) > 0.003f) {
                        busy = true;
                    } else {
                        FlyFanH.aAppear[i2] = ts;
                    }
                    // With a highlight the chosen entry grows to 1.28 and the others shrink to
                    // 0.96; without one all return to 1.
                    float sTarget = selIdx < 0 ? 1.0f : i2 == selIdx ? 1.28f : 0.96f;
                    FlyFanH.aScale[i2] = (sTarget - FlyFanH.aScale[i2]) * ks + FlyFanH.aScale[i2];
                    if (Math.abs(sTarget - FlyFanH.aScale[i2]) > 0.003f) {
                        busy = true;
                    } else {
                        FlyFanH.aScale[i2] = sTarget;
                    }
                    float fTarget = (selIdx < 0 || i2 == selIdx) ? 1.0f : 0.92f;
                    FlyFanH.aFade[i2] = (fTarget - FlyFanH.aFade[i2]) * ka + FlyFanH.aFade[i2];
                    if (Math.abs(fTarget - FlyFanH.aFade[i2]) > 0.003f) {
                        busy = true;
                    } else {
                        FlyFanH.aFade[i2] = fTarget;
                    }
                    // Bloom from 0.34 to full size as appearance goes from 0 to 1, multiplied by
                    // the selection scale.
                    f.iconScale[i2] = ((1.0f - FlyFanH.BLOOM_FROM) * FlyFanH.aAppear[i2] + FlyFanH.BLOOM_FROM) * FlyFanH.aScale[i2];
                    if (f.iconR == null || f.iconR.length != n) {
                        f.iconR = new float[n];
                    }
                    // Each entry heads for its own ring radius from show(), or rMax when there is
                    // no per-entry target.
                    float rto = (f.targetR != null && i2 < f.targetR.length) ? f.targetR[i2] : f.rMax;
                    float rn = (rto - f.rMin) * ns + f.rMin;
                    float rf = f.rMin * FlyFanH.APPEAR_R_FROM;
                    // Travel starts once appearance passes 0.15; appearance 0.575 gives 0.5.
                    float travelT = (FlyFanH.aAppear[i2] - FlyFanH.RADIUS_DWELL) / (1.0f - FlyFanH.RADIUS_DWELL);
                    if (travelT < 0.0f) {
                        travelT = 0.0f;
                    } else if (travelT > 1.0f) {
                        travelT = 1.0f;
                    }
                    if (FlyFanH.aTravel == null || FlyFanH.aTravel.length != n) {
                        FlyFanH.aTravel = new float[n];
                    }
                    float step = travelT - FlyFanH.aTravel[i2];
                    // Outward travel rises at most 10 per second and 0.5 per frame, 0.16 at a 16
                    // ms step; inward steps are not limited.
                    float maxStep = FlyFanH.aNoAnim ? 1.0f : Math.min(0.5f, dt * 10.0f);
                    if (step > maxStep) {
                        step = maxStep;
                    }
                    FlyFanH.aTravel[i2] += step;
                    if (Math.abs(travelT - FlyFanH.aTravel[i2]) > 0.004f) {
                        busy = true;
                    }
                    float at = FlyFanH.aTravel[i2];
                    // Radius runs from a quarter of rMin to the progress-based target as travel
                    // goes from 0 to 1, then the bounce multiplier applies.
                    f.iconR[i2] = (rn - rf) * at + rf;
                    f.iconR[i2] *= scaleTail;
                    // Alpha grows quadratically and is full once travel reaches 0.62, then the
                    // selection fade multiplies it.
                    float t = at / 0.62f;
                    if (t > 1.0f) {
                        t = 1.0f;
                    }
                    f.iconAlpha[i2] = t * t * FlyFanH.aFade[i2];
                }
                float leanK = 1.0f - ((float) Math.exp(dt * -12.0d));
                FlyFanH.aLean = (FlyFanH.aLeanTarget - FlyFanH.aLean) * leanK + FlyFanH.aLean;
                if (Math.abs(FlyFanH.aLeanTarget - FlyFanH.aLean) > 0.0015f) {
                    busy = true;
                }
                // The bounce affects view scale at 70 % of its radius effect, multiplied by the
                // lean.
                f.gscale = (FlyFanH.aBounceX * 0.7f + 1.0f) * (FlyFanH.aLean + 1.0f);
                f.invalidate();
            }
            FlyFan closing = FlyFanH.aClosing;
            if (closing != null) {
                if (FlyFanH.aNoAnim) {
                    removeClosing();
                } else {
                    // Closing runs CLOSE_MS with ease-in ke = ct squared; at 75 ms ke is 0.25,
                    // alphas are 75 % of the snapshot and the radius multiplier is 0.985.
                    float ct = ((float) (uptimeMillis - FlyFanH.aCloseAt)) / FlyFanH.CLOSE_MS;
                    if (ct >= 1.0f) {
                        removeClosing();
                    } else {
                        float ke = ct * ct;
                        if (closing.iconAlpha != null && FlyFanH.aCloseAlpha != null) {
                            int n2 = Math.min(closing.iconAlpha.length, FlyFanH.aCloseAlpha.length);
                            for (int i4 = 0; i4 < n2; i4++) {
                                closing.iconAlpha[i4] = (1.0f - ke) * FlyFanH.aCloseAlpha[i4];
                            }
                        }
                        closing.dim = 1.0f - ke;
                        closing.rMul = 1.0f - ((1.0f - FlyFanH.CLOSE_TO) * ke);
                        closing.invalidate();
                        busy = true;
                    }
                }
            }
            // After hide() aLastMove is 0, so only a running animation keeps the loop alive.
            if (!busy && SystemClock.uptimeMillis() - FlyFanH.aLastMove >= 400) {
                FlyFanH.aTicking = false;
                try {
                    Choreographer.getInstance().removeFrameCallback(FlyFanH.FRAME);
                } catch (Throwable th) {
                }
                return;
            }
            scheduleNextFrame();
        }

        /**
         * No easing in the sub-fan: scales jump to 1.28 and 0.96 around the highlight and every
         * alpha is 1.
         */
        private final void tickSubFan(FlyFan f) {
            int n = f.pkgs == null ? 0 : f.pkgs.length;
            if (n > 0) {
                if (f.iconScale == null || f.iconScale.length != n) {
                    f.iconScale = new float[n];
                }
                if (f.iconAlpha == null || f.iconAlpha.length != n) {
                    f.iconAlpha = new float[n];
                }
                int sel = f.sel;
                int i = 0;
                while (i < n) {
                    f.iconScale[i] = sel < 0 ? 1.0f : i == sel ? 1.28f : 0.96f;
                    f.iconAlpha[i] = 1.0f;
                    i++;
                }
                f.dim = 1.0f;
                f.gscale = 1.0f;
                f.invalidate();
            }
        }

        /**
         * Closes the fan: cancels every pending runnable tied to it, clears sub-fan, stay, tap and
         * animation state, and either hands the view to the closing fade driven by tick() or
         * removes it at once when animations are off. A non-forced call within 200 ms after stay()
         * is ignored.
         */
        public final void hide(boolean force) {
            try {
                long sinceStay = SystemClock.uptimeMillis() - FlyFanH.aStayAt;
                // Ignore a hide that arrives right after entering the stay state.
                if (!force && FlyFanH.staying && FlyFanH.aStayAt > 0L && 0L <= sinceStay && sinceStay < 201L) {
                    SLog.i("FlyFanH: hide 被护栏忽略（停留后 " + sinceStay + "ms）");
                    return;
                }
            } catch (Throwable th) {
            }
            // A pending TOUCH_ON would otherwise run after the fan is gone.
            Runnable touchOn = FlyFanH.touchOnRun;
            if (touchOn != null) {
                FlyFanH.AH.removeCallbacks(touchOn);
            }
            FlyFanH.touchOnRun = null;
            boolean noAnim = true;
            try {
                // Logs up to four callers, skipping frames of FlyFanH's own hide methods so the
                // real caller shows.
                StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                StringBuilder callers = new StringBuilder();
                int count = 0;
                for (StackTraceElement element : stackTrace) {
                    String className = element.getClassName();
                    if (!StringsKt.contains(className, "FlyFanH", false) || !Intrinsics.areEqual(element.getMethodName(), "hide")) {
                        callers.append(StringsKt.substringAfterLast(className, '.', className));
                        callers.append('.');
                        callers.append(element.getMethodName());
                        callers.append(" <- ");
                        if (++count >= 4) {
                            break;
                        }
                    }
                }
                SLog.i("FlyFanH: hide staying=" + FlyFanH.staying + " alive=" + (FlyFanH.fan != null) + " by " + callers);
            } catch (Throwable th) {
            }
            Runnable fadeRun = FlyFanH.moreFadeRun;
            if (fadeRun != null) {
                FlyFanH.AH.removeCallbacks(fadeRun);
            }
            FlyFanH.moreFadeRun = null;
            try {
                FlyState.setOpen(false);
            } catch (Throwable th) {
            }
            FlyFanH.subFan = false;
            FlyFanH.subHover = false;
            FlyFanH.subArmed = false;
            FlyFanH.subHoldQueued = false;
            Handler handler = FlyFanH.AH;
            handler.removeCallbacks(FlyFanH.SUB_HOLD);
            FlyFanH.hideAt = SystemClock.uptimeMillis();
            FlyFanH.staying = false;
            handler.removeCallbacks(FlyFanH.TAP_GO);
            FlyFanH.aTapFan = null;
            FlyFanH.aTapPkg = null;
            handler.removeCallbacks(FlyFanH.HANG_WD);
            FlyFan old = FlyFanH.fan;
            // Runs before fan is nulled, because setTouchable() needs the current view.
            setTouchable(false);
            FlyFanH.fan = null;
            FlyFanH.aScale = null;
            FlyFanH.aFade = null;
            FlyFanH.aAppear = null;
            FlyFanH.aTravel = null;
            FlyFanH.aLean = 0.0f;
            FlyFanH.aLeanTarget = 0.0f;
            FlyFanH.aLastMove = 0L;
            if (old != null) {
                // Fades only when animations were on for this opening and are still on
                // system-wide.
                if (!FlyFanH.aNoAnim && !animDisabled()) {
                    noAnim = false;
                }
                FlyFanH.aNoAnim = noAnim;
                if (!noAnim) {
                    // Keep the old view for a short fade-out driven by tick().
                    if (FlyFanH.aClosing != null) {
                        // Only one closing view is tracked; an older one is removed immediately.
                        removeClosing();
                    }
                    FlyFanH.aClosing = old;
                    FlyFanH.aCloseAt = SystemClock.uptimeMillis();
                    float[] iconAlpha = old.iconAlpha;
                    if (iconAlpha != null) {
                        // Snapshot taken because the fade multiplies these starting alphas each
                        // frame.
                        float[] copy = FlyFanH.aCloseAlpha = new float[iconAlpha.length];
                        System.arraycopy(iconAlpha, 0, copy, 0, iconAlpha.length);
                    } else {
                        FlyFanH.aCloseAlpha = null;
                    }
                    // Stops any running loop and restarts it with kick(), so exactly one chain
                    // drives the fade. In the other branch STAY_WATCH stays queued but returns at
                    // once, since staying is now false.
                    FlyFanH.aTicking = false;
                    handler.removeCallbacks(FlyFanH.TICK);
                    try {
                        Choreographer.getInstance().removeFrameCallback(FlyFanH.FRAME);
                    } catch (Throwable th) {
                    }
                    FlyFanH.AH.removeCallbacks(FlyFanH.STAY_WATCH);
                    kick();
                    return;
                }
                try {
                    WindowManager windowManager = FlyFanH.wm;
                    if (windowManager != null) {
                        windowManager.removeView(old);
                    }
                } catch (Throwable th) {
                }
                try {
                    NavPill.requestShow();
                } catch (Throwable th) {
                }
            }
        }

        public final String[] pins(Context context) {
            try {
                List<String> list = new ArrayList<>();
                list.addAll(Pins.Companion.parse(Cfg.fanPins()));
                if (!Cfg.payOn()) {
                    // Removes only the first occurrence.
                    list.remove("tool#aggregate_payment");
                }
                boolean hasAgg = list.contains("tool#aggregate_payment");
                int cap = hasAgg ? 6 : 5;
                List<String> picked = new ArrayList<>();
                for (int i = 0; i < list.size() && i < cap; i++) {
                    picked.add(list.get(i));
                }
                if (hasAgg && !picked.contains("tool#aggregate_payment")) {
                    if (picked.size() >= cap) {
                        picked.remove(picked.size() - 1);
                    }
                    picked.add("tool#aggregate_payment");
                }
                int total = picked.size() + 1;
                String[] ss = new String[total];
                for (int i = 0; i < total; i++) {
                    ss[i] = "";
                }
                ss[0] = "@more";
                int size = picked.size();
                for (int i = 0; i < size; i++) {
                    ss[i + 1] = picked.get(i);
                }
                SLog.r("r-fanpins", "FlyFanH: pins=" + Arrays.toString(ss) + " raw=" + Cfg.fanPins(), 2000L);
                return ss;
            } catch (Throwable t) {
                SLog.e("FlyFanH: 取固定应用失败", t);
                return new String[0];
            }
        }

        /**
         * Opens the fan unless the keyguard is locked or the input method is shown. If a fan
         * already exists and is not staying, it is only switched to the non-touchable flag state
         * and no new view is built. Otherwise it computes radii and arc, assembles inner, main and
         * outer entries with per-entry ring data, adds a full-size overlay, and starts the frame
         * loop and HANG_WD.
         */
        public final void show(Context c, int side, float showCx, float showCy) {
            try {
                if (Guard.keyguardLocked()) {
                    SLog.r("r-fan-kg", "FlyFanH: 锁屏中 不呼出", 1000L);
                } else if (Hooks.Companion.imeShown$app()) {
                    SLog.r("r-fan-ime", "FlyFanH: 输入法打开 不呼出", 1000L);
                } else if (FlyFanH.fan != null) {
                    if (!FlyFanH.staying) {
                        setTouchable(false);
                    }
                } else {
                    // Finishes a still-fading previous view so two fans never overlap.
                    if (FlyFanH.aClosing != null) {
                        removeClosing();
                    }
                    FlyFanH.subFan = false;
                    FlyFanH.subHover = false;
                    FlyFanH.subArmed = false;
                    FlyFanH.subHoldQueued = false;
                    FlyFanH.AH.removeCallbacks(FlyFanH.SUB_HOLD);
                    FlyFanH.moreHoldQueued = false;
                    FlyFanH.AH.removeCallbacks(FlyFanH.MORE_HOLD);
                    FlyFanH.retracting = false;
                    FlyFanH.ctx = c;
                    FlyFanH.wm = (WindowManager) c.getSystemService("window");
                    DisplayMetrics dm = c.getResources().getDisplayMetrics();
                    float density = dm.density;
                    int s0 = 100;
                    try {
                        s0 = Cfg.flyScale();
                    } catch (Throwable th) {
                    }
                    if (s0 < 10) {
                        s0 = 100;
                    }
                    // At 120 % and density 3, rMin is 19.8 * 3 * 1.2 = 71.28 px and rMax 176 * 3 *
                    // 1.2 = 633.6 px before the cap in fanRadiusPx().
                    float rm = ((float) s0) / 100.0f;
                    FlyFanH.rMin = FlyFanH.R_MIN_DP * density * rm;
                    FlyFanH.rMax = fanRadiusPx(c, s0);
                    try {
                        int ap = Cfg.flyAngleDeg();
                        int dd = Cfg.flyDirDeg();
                        FlyFan.arcSpanDeg = (float) ap;
                        // The arc is centred on 45 degrees and shifted by the direction setting;
                        // span 90 and direction 0 give a start of 0 degrees.
                        FlyFan.arcStartDeg = 45.0f - ((float) ap) * 0.5f + ((float) dd);
                    } catch (Throwable th2) {
                    }
                    try {
                        if (FlyH.win != null) {
                            FlyH.Companion.hide();
                        }
                    } catch (Throwable th3) {
                    }
                    FlyFan flyFan = new FlyFan(c);
                    flyFan.side = side;
                    FlySideLaunch.armSide(side);
                    flyFan.rMin = FlyFanH.rMin;
                    flyFan.rMax = FlyFanH.rMax;
                    int pct = 100;
                    try {
                        pct = Cfg.iconSize();
                    } catch (Throwable th4) {
                    }
                    if (pct < 10) {
                        pct = 100;
                    }
                    int flyAngleDeg = Cfg.flyAngleDeg();
                    int mainCap = Cfg.fanRingCap(0, flyAngleDeg);
                    String[] pp = pins(c);
                    // At 70 degrees or more, with aggregate payment present, the main ring holds
                    // up to seven entries.
                    if (flyAngleDeg >= 70 && ArraysKt.contains(pp, "tool#aggregate_payment")) {
                        mainCap = 7;
                    }
                    if (pp.length > mainCap) {
                        pp = (String[]) ArraysKt.take(pp, mainCap).toArray(new String[0]);
                    }
                    int mainN = pp.length;
                    float baseIconPx = flyFan.iconPx = fanIconPx(c, pct);
                    // Above six entries icons shrink proportionally; eight entries give 6 / 8 =
                    // 0.75 of the base size.
                    if (mainN > 6) {
                        flyFan.iconPx = 6.0f / mainN * baseIconPx;
                    }
                    try {
                        // Gap settings are percentages of rMax; rMax 500 with a 20 % inner gap
                        // puts the inner ring at 400, never below rMin.
                        float inPx = Cfg.flyGapInPct() / 100.0f * FlyFanH.rMax;
                        float outPx = Cfg.flyGapOutPct() / 100.0f * FlyFanH.rMax;
                        float innerR = FlyFanH.rMax - inPx;
                        if (innerR < FlyFanH.rMin) {
                            innerR = FlyFanH.rMin;
                        }
                        float outerR = FlyFanH.rMax + outPx;
                        boolean montage = Intrinsics.areEqual(Cfg.flyRingContentIn(), "recent");
                        boolean outerMontage = Intrinsics.areEqual(Cfg.flyRingContentOut(), "recent");
                        // Each ring shows either recent apps or its own pinned list for this side.
                        List<String> inCand = montage ? Pins.Companion.recents(c) : Pins.Companion.parse(Cfg.ringPins(1, side));
                        List<String> outCand = outerMontage ? Pins.Companion.recents(c) : Pins.Companion.parse(Cfg.ringPins(2, side));
                        List<String> iner = CollectionsKt.take(inCand, Cfg.fanRingCap(1, flyAngleDeg));
                        List<String> outer = CollectionsKt.take(outCand, Cfg.fanRingCap(2, flyAngleDeg));
                        // pkgs is ordered inner ring, main ring, outer ring; for each entry ringN
                        // holds its ring's size, ringIdx its position in that ring and targetR the
                        // radius tick() moves it to.
                        ArrayList<String> arrayList = new ArrayList<>(iner.size() + pp.length + outer.size());
                        arrayList.addAll(iner);
                        arrayList.addAll(Arrays.asList(pp));
                        arrayList.addAll(outer);
                        flyFan.pkgs = arrayList.toArray(new String[0]);
                        int total = arrayList.size();
                        int[] iArr = new int[total];
                        int[] iArr2 = new int[total];
                        float[] fArr = new float[total];
                        int pos = 0;
                        int innerN = iner.size();
                        for (int i = 0; i < innerN; i++) {
                            iArr[pos] = iner.size();
                            iArr2[pos] = i;
                            fArr[pos] = innerR;
                            pos++;
                        }
                        int mainLen = pp.length;
                        for (int i2 = 0; i2 < mainLen; i2++) {
                            iArr[pos] = mainN;
                            iArr2[pos] = i2;
                            fArr[pos] = FlyFanH.rMax;
                            pos++;
                        }
                        int outerN = outer.size();
                        for (int i3 = 0; i3 < outerN; i3++) {
                            iArr[pos] = outer.size();
                            iArr2[pos] = i3;
                            fArr[pos] = outerR;
                            pos++;
                        }
                        flyFan.ringN = iArr;
                        flyFan.ringIdx = iArr2;
                        flyFan.targetR = fArr;
                        flyFan.innerR = innerR;
                        flyFan.outerR = outerR;
                        flyFan.innerPkgs = null;
                        flyFan.outerPkgs = null;
                    } catch (Throwable th5) {
                        // Without ring data tick() sends every entry to rMax.
                        flyFan.pkgs = pp;
                    }
                    SLog.i("FlyFanH: iconPx=" + ((int) flyFan.iconPx) + " rMax=" + ((int) FlyFanH.rMax) + " rMin=" + ((int) FlyFanH.rMin) + " scale=" + s0 + "% icon=" + pct + "%");
                    animInit(flyFan);
                    try {
                        // Saves the visible entries except "@more", joined by ';', only when they
                        // differ from the last saved list.
                        StringBuilder snap = new StringBuilder();
                        for (int pi = 0; pi < flyFan.pkgs.length; pi++) {
                            if (!"@more".equals(FlyFan.Companion.pkgOf(flyFan.pkgs[pi]))) {
                                if (snap.length() > 0) {
                                    snap.append(';');
                                }
                                snap.append(flyFan.pkgs[pi]);
                            }
                        }
                        String s = snap.toString();
                        if (!s.equals(FlyFanH.lastPinsSnap)) {
                            FlyFanH.lastPinsSnap = s;
                            Cfg.gset("fan_pins_snapshot", s);
                        }
                    } catch (Throwable th6) {
                    }
                    flyFan.p = 0.0f;
                    flyFan.sel = -1;
                    // Full-size window (-1 is MATCH_PARENT) that starts with flag bit 16 set, the
                    // same state setTouchable(false) produces; fitting no inset types lets it
                    // cover the system bars.
                    WindowManager.LayoutParams lpFs = new WindowManager.LayoutParams();
                    lpFs.type = 2003;
                    lpFs.flags = 280;
                    lpFs.width = -1;
                    lpFs.height = -1;
                    lpFs.format = -3;
                    lpFs.setFitInsetsTypes(0);
                    FlyS.Companion.trust2(lpFs);
                    // fan is assigned only after addView succeeds; if anything throws the catch
                    // leaves fan null.
                    FlyFanH.wm.addView(flyFan, lpFs);
                    FlyFanH.fan = flyFan;
                    FlyFanH.showAt = SystemClock.uptimeMillis();
                    try {
                        NavPill.requestHide();
                    } catch (Throwable th7) {
                    }
                    try {
                        FlyState.setOpen(true);
                    } catch (Throwable th8) {
                    }
                    FlyFanH.lp = lpFs;
                    FlyFanH.staying = false;
                    FlyFanH.cornerX = side != 1 ? (float) dm.widthPixels : 0.0f;
                    FlyFanH.cornerY = (float) dm.heightPixels;
                    kick();
                    FlyFanH.AH.removeCallbacks(FlyFanH.HANG_WD);
                    FlyFanH.AH.postDelayed(FlyFanH.HANG_WD, FlyFanH.HANG_MS);
                    SLog.i("FlyFanH: 自绘菜单已建 side=" + side + " n=" + (flyFan.pkgs == null ? 0 : flyFan.pkgs.length));
                }
            } catch (Throwable t) {
                SLog.e("FlyFanH: 建立失败", t);
                FlyFanH.fan = null;
            }
        }

        /**
         * Keeps the fan open for a later choice: full progress, no highlight, staying set with its
         * start time and recents state. TOUCH_ON runs after 120 ms and STAY_WATCH after STAY_MS,
         * so hover and taps can be taken and system UI closes the fan. Even if this setup throws,
         * STAY_WATCH is still scheduled.
         */
        public final void stay() {
            FlyFan f = FlyFanH.fan;
            if (f != null) {
                try {
                    f.p = 1.0f;
                    f.sel = -1;
                    FlyFanH.retracting = false;
                    FlyFanH.subHoldQueued = false;
                    FlyFanH.AH.removeCallbacks(FlyFanH.SUB_HOLD);
                    f.invalidate();
                    FlyFanH.staying = true;
                    FlyFanH.aStayAt = SystemClock.uptimeMillis();
                    try {
                        FlyFanH.aRecAtStay = Sug.Companion.recentsOpen();
                    } catch (Throwable th) {
                        FlyFanH.aRecAtStay = false;
                    }
                    FlyFanH.touchTries = 0;
                    FlyFanH.AH.removeCallbacks(FlyFanH.TOUCH_ON);
                    FlyFanH.touchOnRun = FlyFanH.TOUCH_ON;
                    FlyFanH.AH.postDelayed(FlyFanH.TOUCH_ON, 120L);
                    kick();
                    SLog.i("FlyFanH: 停留等选择");
                } catch (Throwable th2) {
                    FlyFanH.AH.removeCallbacks(FlyFanH.STAY_WATCH);
                    FlyFanH.AH.postDelayed(FlyFanH.STAY_WATCH, FlyFanH.STAY_MS);
                    return;
                }
                FlyFanH.AH.removeCallbacks(FlyFanH.STAY_WATCH);
                FlyFanH.AH.postDelayed(FlyFanH.STAY_WATCH, FlyFanH.STAY_MS);
            }
        }

        /**
         * Clears flag bit 16 (-17 is every bit except 16) for true and sets it for false, then
         * reapplies the params; nothing happens without params, view or window manager.
         */
        private final void setTouchable(boolean on) {
            WindowManager.LayoutParams p = FlyFanH.lp;
            FlyFan base = FlyFanH.fan;
            if (p != null && base != null) {
                WindowManager windowManager = FlyFanH.wm;
                if (windowManager != null) {
                    int oldF = p.flags;
                    try {
                        if (on) {
                            p.flags = oldF & -17;
                        } else {
                            p.flags = oldF | 16;
                        }
                        windowManager.updateViewLayout(base, p);
                    } catch (Throwable th) {
                    }
                }
            }
        }

        public final boolean staying() {
            return FlyFanH.staying && FlyFanH.fan != null;
        }

        public final boolean subFanActive() {
            return FlyFanH.subFan && FlyFanH.fan != null;
        }

        /**
         * Finger up during the drag. The pick is the highlight or, if selection is allowed, the
         * hit at the last position. Aggregate payment in the main fan opens the sub-fan and stays,
         * or hides when the stay-off setting is on; another entry is launched. Every other path
         * ends in hide(), also after a launch failure.
         */
        public final void release() {
            String pick;
            FlyFan now = FlyFanH.fan;
            boolean stayOff = false;
            FlyFanH.moreHoldQueued = false;
            FlyFanH.AH.removeCallbacks(FlyFanH.MORE_HOLD);
            if (now != null) {
                try {
                    int idx = now.sel;
                    if (idx < 0 && selectableNow()) {
                        idx = now.hit(FlyFanH.aLastX, FlyFanH.aLastY);
                    }
                    if (idx >= 0) {
                        pick = entryAt(now, idx);
                    } else {
                        pick = null;
                    }
                    if (pick != null) {
                        if (!FlyFanH.subFan && Intrinsics.areEqual(FlyFanH.SUB_AGG, pick)) {
                            try {
                                stayOff = Cfg.flyStayOff();
                            } catch (Throwable th) {
                            }
                            if (!stayOff) {
                                now.sel = idx;
                                enterSubFan(now);
                                stay();
                            } else {
                                hide();
                            }
                            return;
                        }
                        now.sel = idx;
                        launch(now, pick);
                    }
                } catch (Throwable t) {
                    SLog.e("FlyFanH: 启动失败", t);
                }
            }
            hide();
        }

        /**
         * The two "more" placeholders open MorePanel for ring 2 (outer) or ring 1 (inner); any
         * other entry goes to FlyH. A null entry is ignored.
         */
        private final void launch(FlyFan f, String pkg) {
            if (pkg != null) {
                if (pkg.equals("@more#in") || pkg.equals("@more#out")) {
                    try {
                        MorePanel.pendingRing = pkg.equals("@more#out") ? 2 : 1;
                        MorePanel.show();
                        SLog.i("FlyFanH: 打开" + (pkg.equals("@more#out") ? "外环" : "内环") + "更多应用");
                    } catch (Throwable t) {
                        SLog.e("FlyFanH: 打开环更多失败", t);
                    }
                    return;
                }
                FlyH.Companion.launch(pkg);
                SLog.i("FlyFanH: FlyH.launch " + pkg);
            }
        }

        /**
         * Cancels an older fade and posts a task with the start time, a 300 ms length, the current
         * moreFade value and the target.
         */
        private final void animateMoreFade(FlyFan f, float to) {
            Runnable runnable = FlyFanH.moreFadeRun;
            if (runnable != null) {
                FlyFanH.AH.removeCallbacks(runnable);
            }
            float startA = f.moreFade;
            long t0 = SystemClock.uptimeMillis();
            FlyFanMoreFadeTask r = new FlyFanMoreFadeTask(f, t0, 300L, startA, to);
            FlyFanH.moreFadeRun = r;
            FlyFanH.AH.post(r);
        }

        /**
         * Runs prewarmBody() on a daemon thread, because it sleeps while waiting for boot.
         */
        public final void prewarmAsync() {
            Thread t = new Thread(() -> runPrewarm(), "Lumo-FanWarm");
            t.setDaemon(true);
            t.start();
        }

        /**
         * Values below 10 count as 100 %; at 100 % and density 2.75 the icon is about 98.9 px.
         */
        public final float fanIconPx(Context c, int scalePct) {
            int pct = scalePct < 10 ? 100 : scalePct;
            float density = c.getResources().getDisplayMetrics().density;
            return (((float) pct) / 100.0f) * (FlyFanH.ICON_BASE_DP * density);
        }

        /**
         * Scaled base radius capped at 95 % of the shorter screen side; 100 % at density 3 gives
         * 528 px, below a cap of 1026 on a 1080 px wide screen.
         */
        public final float fanRadiusPx(Context c, int scalePct) {
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            float fromDpToPx = ((float) (scalePct < 10 ? 100 : scalePct)) / 100.0f * (FlyFanH.R_BASE_DP * dm.density);
            float cap = Math.min((float) dm.widthPixels, (float) dm.heightPixels) * 0.95f;
            if (fromDpToPx > cap) {
                return cap;
            }
            return fromDpToPx;
        }
    }
}
