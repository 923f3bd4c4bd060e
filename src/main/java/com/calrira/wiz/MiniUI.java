/*
 * Manages a floating button overlay for a task in a mini zoom state (zoomState 2 or 3). arm
 * records the captured window and task. show adds a full-screen MiniView and fades it in once its
 * position settles, and step, syncNow and the drag handlers keep it aligned with the task's
 * bounds. act runs one of two actions, a mute toggle for the task's app or an enlarge/restore
 * toggle through size, then hides the overlay. All state is in static fields shared by the
 * Companion methods and by MiniR runnables posted on the Hooks.Companion.main() handler; MiniUI's
 * static methods forward to Companion.
 */
package com.calrira.wiz;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MiniUI {
    public static final int $stable = 0;
    /**
     * Scale that Hooks.Companion.scaleOf$app reported for the task when size first enlarged it.
     */
    public static float bScale;
    /**
     * Task id that miniOrg belongs to; isBig trusts miniOrg only while this equals tid.
     */
    public static int bTid;
    public static boolean bigger;
    /**
     * Captured window object stored by arm and cleared by hide; show does nothing while it is
     * null.
     */
    public static Object cap;
    /**
     * Read as a controller source by pin, where it is tried first, and by rstPoll, where it is
     * tried last.
     */
    public static Object capKeep;
    public static MiniR hideR;
    public static MiniR hold;
    /**
     * Activity counter: act, arm, show and syncNow reset it to 0, and step raises it when all four
     * sides of the rect moved.
     */
    public static int idle;
    /**
     * Uptime of the last size toggle or restore; restore refuses to act within 1500 ms of it.
     */
    public static long lastAct;
    public static long lastBuzzAt;
    public static long lastDragAt;
    public static Rect lastShownRect;
    /**
     * Signature of the last rect seen by syncNow; stableCnt counts how many readings in a row
     * matched it.
     */
    public static long lastSig;
    /**
     * The mem fields (memAff, memOrg, memScale, memTask, memTid, memW) record one enlargement made
     * by size: package, rect before enlarging, scale, task, id and enlarged width. clearMem
     * empties them.
     */
    public static String memAff;
    public static Rect memOrg;
    public static float memScale;
    public static Object memTask;
    public static int memTid;
    public static int memW;
    /**
     * Visible rect before the first enlargement, written by size and read by isBig; clearMem
     * leaves it in place.
     */
    public static Rect miniOrg;
    /**
     * A single flag for all tasks, flipped by mute and passed to the view through setState.
     */
    public static boolean muted;
    /**
     * Uptime at which the system's visible rect last changed; a prediction counts only while
     * predAt is later than this.
     */
    public static long obsAt;
    /**
     * Last system visible rect seen by dragDown or rectBest, used to detect when obsAt must move.
     */
    public static Rect obsLast;
    /**
     * True from the addView in show until hide or hideKeepTrack clears it; rm removes the view
     * only while it is false.
     */
    public static boolean on;
    /**
     * The pend fields hold the controller, rect, scale and task staged by size for commit to
     * apply.
     */
    public static Object pendCtrl;
    public static Rect pendR;
    public static float pendS;
    public static Object pendTask;
    /**
     * Uptime of the last apply by pin, for its 25 ms throttle.
     */
    public static long pinAt;
    public static MiniR pnd;
    /**
     * Keeps the rstPoll loop running; size sets it and clearMem clears it.
     */
    public static boolean poll;
    public static MiniR pollR;
    /**
     * The pred fields hold a drag prediction: time, base rect at drag start, predicted rect, task
     * id and the finger origin of the offset.
     */
    public static long predAt;
    public static Rect predBase;
    public static Rect predRect;
    public static int predTid;
    public static float predX;
    public static float predY;
    /**
     * Rect from the previous step or syncNow, compared by step to update idle.
     */
    public static Rect prev;
    /**
     * Set once the overlay has faded in, by syncNow or by the fallback revealView; show resets it
     * on each add.
     */
    public static boolean revealed;
    public static MiniR rmR;
    /**
     * Uptime of the last addView in show; syncNow waits a minimum time after it before revealing.
     */
    public static long showAt;
    public static int stableCnt;
    public static Object task;
    public static MiniR tick;
    public static int tid;
    /**
     * Shared rect buffer created together with v in build; rectBest fills it in show, step and
     * syncNow, and rstPoll also writes into it.
     */
    public static Rect tmp;
    /**
     * Result of fit: the enlarged rect in trR and its scale against the controller width in trS.
     */
    public static Rect trR;
    public static float trS;
    public static MiniView v;
    public static WindowManager wm;
    public static final Companion Companion = new Companion(null);
    /**
     * Down point of the current touch; -1 on either axis means none, and hitOK then accepts any
     * rect.
     */
    public static float dnX = -1.0F;
    public static float dnY = -1.0F;
    /**
     * Minimum time after showAt before syncNow may reveal; it starts at 200, but show sets it to
     * 100 before the first reveal check.
     */
    public static long revealMinMs = 200L;
    /**
     * Remembered mini positions keyed by task id, written by rememberPos, read by posOf and pruned
     * by posOf and clearPos.
     */
    public static final HashMap<Integer, Rect> miniPos = new HashMap<>();
    /**
     * Open side per task id, holding only 1 or 2, written by setOpenSide.
     */
    public static final HashMap<Integer, Integer> openSides = new HashMap<>();

    /**
     * Each static method below passes its arguments unchanged to the Companion method of the same
     * name and returns its result.
     */
    public static final void abort() {
        Companion.abort();
    }

    public static final void act(int i) {
        Companion.act(i);
    }

    public static final Rect anchor(Rect rect, Rect rect1) {
        return Companion.anchor(rect, rect1);
    }

    public static final void arm(Object o) {
        Companion.arm(o);
    }

    public static final void build() {
        Companion.build();
    }

    public static final void buzz() {
        Companion.buzz();
    }

    private static final Rect capRect() {
        return Companion.capRect();
    }

    public static final void clearMem() {
        Companion.clearMem();
    }

    public static final void clearPos(Object o) {
        Companion.clearPos(o);
    }

    public static final void commit() {
        Companion.commit();
    }

    public static final boolean dockNow() {
        return Companion.dockNow();
    }

    public static final boolean dockTask(Object o, Object o1, int i) {
        return Companion.dockTask(o, o1, i);
    }

    public static final void dragDown(float f, float f1) {
        Companion.dragDown(f, f1);
    }

    public static final void dragMove(float f, float f1) {
        Companion.dragMove(f, f1);
    }

    public static final void ex(Throwable e) {
        Companion.ex(e);
    }

    public static final boolean fit(Rect rect, Object o) {
        return Companion.fit(rect, o);
    }

    public static final void hide() {
        Companion.hide();
    }

    private static final void hideKeepTrack() {
        Companion.hideKeepTrack();
    }

    public static final boolean hitOK(Rect rect) {
        return Companion.hitOK(rect);
    }

    public static final boolean isBig() {
        return Companion.isBig();
    }

    public static final boolean isMini(Object o) {
        return Companion.isMini(o);
    }

    public static final void lg(String s) {
        Companion.lg(s);
    }

    public static final void lg2(String s, int i, int i1) {
        Companion.lg2(s, i, i1);
    }

    public static final boolean lp() {
        return Companion.lp();
    }

    public static final WindowManager.LayoutParams mkLp() {
        return Companion.mkLp();
    }

    public static final void mute() {
        Companion.mute();
    }

    public static final int openSideOf(Object o) {
        return Companion.openSideOf(o);
    }

    public static final void pin() {
        Companion.pin();
    }

    public static final String pkgOf(Object o) {
        return Companion.pkgOf(o);
    }

    public static final Rect posOf(Object o) {
        return Companion.posOf(o);
    }

    public static final boolean rectBest(Object o, Rect rect) {
        return Companion.rectBest(o, rect);
    }

    public static final boolean rectOf(Object o, Rect rect) {
        return Companion.rectOf(o, rect);
    }

    public static final void rememberPos(Object o, Rect rect) {
        Companion.rememberPos(o, rect);
    }

    public static final void restore(Object o, Object o1) {
        Companion.restore(o, o1);
    }

    public static final void resync(long l) {
        Companion.resync(l);
    }

    public static final void rm() {
        Companion.rm();
    }

    public static final void rstPoll() {
        Companion.rstPoll();
    }

    public static final void setOpenSide(int i, int i1) {
        Companion.setOpenSide(i, i1);
    }

    public static final void show() {
        Companion.show();
    }

    public static final void size() {
        Companion.size();
    }

    public static final void step() {
        Companion.step();
    }

    public static final void syncNow() {
        Companion.syncNow();
    }

    public static final int uidOf(String s) {
        return Companion.uidOf(s);
    }

    /**
     * Every method reads and writes MiniUI's static fields rather than its own state, and most
     * catch every Throwable and log it through ex, so a failing lookup ends the call quietly
     * instead of propagating.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the captured window's rectangle in screen coordinates. It returns null when cap
         * is not a View, is detached or has zero size, is under 120 px on either side, or, with
         * task set, differs too much in scale from the task's getBounds. Example: a 540×1200 view
         * against bounds of 1080×2400 gives sx = sy = 0.5, below 0.6, so null; a 1000×2300 view
         * gives about 0.93 and 0.96 and is returned.
         */
        private final Rect capRect() {
            try {
                Object capObj = MiniUI.cap;
                if (!(capObj instanceof View)) {
                    return null;
                }
                View view = (View) capObj;
                if (view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0) {
                    int[] loc = new int[2];
                    view.getLocationOnScreen(loc);
                    Rect r = new Rect(loc[0], loc[1], view.getWidth() + loc[0], loc[1] + view.getHeight());
                    if (r.width() >= 120 && r.height() >= 120) {
                        Object taskObj = MiniUI.task;
                        if (taskObj != null) {
                            Object bounds = Rt.callNoArg(taskObj, "getBounds");
                            // If the task's bounds are not a non-empty Rect, the scale check is
                            // skipped and the view rect is accepted as it is.
                            if (bounds instanceof Rect && ((Rect) bounds).width() > 0 && ((Rect) bounds).height() > 0) {
                                float sx = (float) r.width() / ((Rect) bounds).width();
                                float sy = (float) r.height() / ((Rect) bounds).height();
                                // the captured view must roughly match the task's own bounds
                                if (sx < 0.6F || sx > 1.8F || sy < 0.6F || sy > 1.8F) {
                                    return null;
                                }
                            }
                        }
                        return r;
                    }
                }
            } catch (Throwable e) {
            }
            return null;
        }

        /**
         * Target of the method reference that hide posts when it is called off the main looper; it
         * runs hide again from the posted callback.
         */
        private final void hideNow() {
            MiniUI.Companion.hide();
        }

        /**
         * Drag-time form of hide. It clears on at once, so step and syncNow stop acting and
         * dragMove stops calling it, but leaves cap, task, the down point and the prediction
         * fields alone, so dragDown, dragMove and rectBest keep following the same task. Timer
         * cleanup and the fade are posted to the main handler.
         */
        private final void hideKeepTrack() {
            if (MiniUI.on) {
                MiniUI.on = false;
                Handler handler = Hooks.Companion.main();
                if (handler != null) {
                    handler.post(() -> clearTimers(handler));
                }
            }
        }

        /**
         * Cancels the pending tick and auto-hide runnables, fades the view out over 150 ms and
         * queues the shared removal runnable 200 ms later, just after the fade ends.
         */
        private static void clearTimers(Handler h) {
            MiniR tickRunnable = MiniUI.tick;
            if (tickRunnable != null) {
                h.removeCallbacks(tickRunnable);
            }
            MiniR hideRunnable = MiniUI.hideR;
            if (hideRunnable != null) {
                h.removeCallbacks(hideRunnable);
            }
            View view = MiniUI.v;
            // With no view built there is nothing to fade or remove, so only the timers are
            // cancelled.
            if (view == null) {
                return;
            }
            MiniUI.Companion.lg("MiniUI: 拖动 → 收起按钮(保留跟随)");
            view.animate().alpha(0.0F).setDuration(150L).setInterpolator(new AccelerateInterpolator()).start();
            MiniR removeRunnable = MiniUI.rmR;
            if (removeRunnable == null) {
                // The MiniR(5) instance is created once and reused, so removeCallbacks finds an
                // earlier posting and the removal is never queued twice.
                removeRunnable = new MiniR(5);
                MiniUI.rmR = removeRunnable;
            }
            h.removeCallbacks(removeRunnable);
            h.postDelayed(removeRunnable, 200L);
        }

        // Fallback reveal when the position never settled in time.
        private static void revealView(MiniView view) {
            // Runs 800 ms after show. It does nothing if syncNow has already revealed the view or
            // the buttons are no longer on.
            if (!MiniUI.revealed && MiniUI.on) {
                // tmp holds the rect that show, step or syncNow last wrote; if the down point lies
                // outside it, grown by 12 px, the overlay is hidden instead of revealed.
                Rect tmp = MiniUI.tmp;
                Companion companion = MiniUI.Companion;
                if (!companion.hitOK(tmp)) {
                    companion.lg("MiniUI: 兜底位置不成立 → 放弃本次露面");
                    companion.hide();
                    return;
                }
                MiniUI.revealed = true;
                // A null tmp still reveals the view, only without moving the pivot.
                if (tmp != null) {
                    try {
                        view.setPivotX(tmp.centerX());
                        view.setPivotY(tmp.centerY());
                    } catch (Throwable e) {
                    }
                }
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                view.animate().alpha(1.0F).setDuration(120L).start();
                MiniUI.Companion.lg("MiniUI: 超时强制露面");
            }
        }

        /**
         * Cancels the hold runnable posted by arm and clears hold, so the next arm starts a fresh
         * 400 ms wait; with no hold pending it does nothing.
         */
        public final void abort() {
            MiniR hold;
            try {
                hold = MiniUI.hold;
            } catch (Throwable e) {
                ex(e);
                return;
            }
            if (hold != null) {
                lg("MiniUI: abort");
                Handler main = Hooks.Companion.main();
                MiniUI.hold = null;
                if (main != null) {
                    main.removeCallbacks(hold);
                }
            }
        }

        /**
         * Handles a button press: code 1 toggles mute, code 2 toggles the enlarged size and other
         * codes do nothing. The overlay is hidden afterwards in every case, also when the action
         * throws.
         */
        public final void act(int i) {
            // A press counts as activity, so the idle counter starts again from zero.
            MiniUI.idle = 0;
            try {
                if (i == 1) {
                    mute();
                } else if (i == 2) {
                    size();
                }
            } catch (Throwable e) {
                ex(e);
                hide();
                return;
            }
            lg("MiniUI: act " + i);
            hide();
        }

        /**
         * Moves target, keeping its size, so its left edge follows the bubble's left edge when the
         * bubble's center is on the left half, or its right edge follows the bubble's right edge
         * otherwise. The top follows the bubble, and the result is pushed back on screen. Example:
         * screen 1080×2400, target 600×800, bubble (600,300,900,700) with center x 750 > 540 gives
         * left 900 - 600 = 300 and result (300,300,900,1100). Returns target unchanged on null
         * input, unknown screen size or a throw.
         */
        public final Rect anchor(Rect target, Rect bubble) {
            if (target != null && bubble != null) {
                try {
                    FlyH.Companion.dims();
                    int sw = FlyH.sw;
                    int sh = FlyH.sh;
                    if (sw > 0 && sh > 0) {
                        int tw = target.width();
                        int th = target.height();
                        int l = bubble.left;
                        // align to the right edge when the bubble sits on the right half
                        if (bubble.centerX() > sw / 2) {
                            l = bubble.right - tw;
                        }
                        int t = bubble.top;
                        // top stays 0 when the target is taller than the screen, so the rect then
                        // starts at the top edge and runs past the bottom.
                        int top = 0;
                        if (l < 0) {
                            l = 0;
                        }
                        // A target wider than the screen ends with l at 0 and runs past the right
                        // edge.
                        if (l + tw > sw) {
                            l = sw - tw;
                            if (l < 0) {
                                l = 0;
                            }
                        }
                        if (t < 0) {
                            t = 0;
                        }
                        if (t + th > sh) {
                            int t2 = sh - th;
                            if (t2 >= 0) {
                                top = t2;
                            }
                        } else {
                            top = t;
                        }
                        Rect final_ = new Rect(l, top, tw + l, th + top);
                        lg("MiniUI: anc " + bubble + " -> " + final_);
                        return final_;
                    }
                } catch (Throwable e) {
                }
            }
            return target;
        }

        /**
         * Acts only when the mini-big or direct-mute option is on. It prefers the window's own
         * isMiniZoomState answer and falls back to isMini on its task when that call does not
         * return a Boolean. On success it stores cap, task and tid, then posts a new hold runnable
         * 400 ms later after abort cancels any earlier one; without a main handler the fields are
         * stored but nothing is posted.
         */
        public final void arm(Object attachObj) {
            MiniUI.idle = 0;
            try {
                if ((Cfg.miniBig() || Cfg.muteDirect()) && attachObj != null) {
                    Win.Companion winObj = Win.Companion;
                    Object target = winObj.capTask(attachObj);
                    Object q = Rt.callNoArgQ(attachObj, "isMiniZoomState");
                    boolean isMini = q instanceof Boolean ? ((Boolean) q).booleanValue() : isMini(target);
                    if (target != null && isMini) {
                        MiniUI.cap = attachObj;
                        MiniUI.task = target;
                        MiniUI.tid = winObj.taskId(target);
                        Handler main = Hooks.Companion.main();
                        if (main != null) {
                            abort();
                            MiniUI.hold = new MiniR(1);
                            main.postDelayed(MiniUI.hold, 400L);
                            lg("MiniUI: arm");
                        }
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Lazily creates the overlay view, the shared tmp rect and the window manager they use,
         * and runs again whenever v or tmp is null. The context comes from Cfg.sysContext with
         * FlyH.ctx as fallback; the window manager comes from that context with FlyH.wm as
         * fallback. With neither, nothing is created and show stops at its v check.
         */
        public final void build() {
            try {
                if (MiniUI.v == null || MiniUI.tmp == null) {
                    Context context = Cfg.sysContext();
                    if (context == null) {
                        context = FlyH.ctx;
                    }
                    if (context != null) {
                        WindowManager windowManager = (WindowManager) context.getSystemService("window");
                        if (windowManager == null) {
                            windowManager = FlyH.wm;
                        }
                        if (windowManager != null) {
                            // wm is set before the view is constructed, so if the MiniView
                            // constructor throws, wm keeps its new value while v and tmp stay
                            // null, and the next build tries again.
                            MiniUI.wm = windowManager;
                            MiniUI.v = new MiniView(context);
                            MiniUI.tmp = new Rect();
                        }
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Vibrates at most once per 250 ms of uptime. The timestamp is taken before the vibration
         * option is checked, so a buzz suppressed by that option still starts a 250 ms window.
         * Duration comes from the configured level and amplitude from the system haptic setting.
         */
        public final void buzz() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (uptimeMillis - MiniUI.lastBuzzAt >= 250L) {
                    MiniUI.lastBuzzAt = uptimeMillis;
                    SLog.i("MiniUI: buzz");
                    if (Cfg.vibOn()) {
                        Context context = Cfg.sysContext();
                        if (context != null) {
                            Object systemService = context.getSystemService("vibrator");
                            if (systemService instanceof Vibrator) {
                                ((Vibrator) systemService).vibrate(VibrationEffect.createOneShot(
                                        Sug.Companion.vibDurMs(Cfg.vibLevel()), Cfg.sysHapticAmp()));
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }

        /**
         * Forgets the enlargement recorded by size. Setting poll to false ends the rstPoll loop at
         * its next run, because rstPoll reposts itself only while poll is true. miniOrg, bTid and
         * the pend fields are left as they are.
         */
        public final void clearMem() {
            MiniUI.poll = false;
            MiniUI.memTid = 0;
            MiniUI.memTask = null;
            MiniUI.memAff = null;
            MiniUI.memOrg = null;
            MiniUI.memW = 0;
            lg("MiniUI: 记忆已清");
        }

        /**
         * Drops the remembered mini position and open side for the task's id; null tasks, ids of
         * zero or below and failed lookups are ignored.
         */
        public final void clearPos(Object t) {
            if (t == null) {
                return;
            }
            try {
                int tid = Win.Companion.taskId(t);
                if (tid > 0) {
                    MiniUI.miniPos.remove(Integer.valueOf(tid));
                    MiniUI.openSides.remove(Integer.valueOf(tid));
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Applies the rect that size staged in pendR, with its scale and controller, then clears
         * pendTask, so a second commit does nothing until size stages another. If pendR is null
         * the call does nothing and pendTask stays set.
         */
        public final void commit() {
            Object pendTask;
            try {
                pendTask = MiniUI.pendTask;
            } catch (Throwable e) {
                ex(e);
                return;
            }
            if (pendTask != null) {
                Rect r = MiniUI.pendR;
                if (r != null) {
                    Hooks.Companion.applyMiniRect(r, pendTask, MiniUI.pendCtrl, MiniUI.pendS);
                    MiniUI.pendTask = null;
                    lg("MiniUI: commit " + r);
                }
            }
        }

        /**
         * Docks the current task to the side its visible rect already leans toward, by passing
         * preference 0.
         */
        public final boolean dockNow() {
            return dockTask(MiniUI.task, MiniUI.cap, 0);
        }

        /**
         * Moves a task so its visible rect touches the left or right screen edge at the same
         * height. A positive preferLeft picks the right edge, a negative one the left, and zero
         * picks the side holding the rect's center. The layout rect passed to applyMiniRect is the
         * visible size divided by the scale, centered where a flush visible rect would have its
         * center. Example: sw 1080, visible 400×600 centered at x 800, scale 0.5: right side,
         * layout 800×1200, cx = (1080 - 200) - 400 = 480, center x 880.
         */
        public final boolean dockTask(Object task, Object cap, int preferLeft) {
            if (task == null) {
                return false;
            }
            try {
                FlyH.Companion.dims();
                int sw = FlyH.sw;
                Rect vis = new Rect();
                if (!rectOf(task, vis)) {
                    return false;
                }
                // With the screen width unknown, vis.right stands in for it, both for choosing the
                // side and for placing the rect.
                if (sw <= 0) {
                    sw = vis.right;
                }
                boolean right = preferLeft > 0 || (preferLeft >= 0 && vis.centerX() > sw / 2);
                Hooks.Companion h = Hooks.Companion;
                float s = h.scaleOf$app(task);
                // Scales outside (0, 1] are treated as 1, so the layout rect then has the visible
                // rect's size.
                if (s <= 0.0F || s > 1.0F) {
                    s = 1.0F;
                }
                int lw = Math.round(vis.width() / s);
                int lh = Math.round(vis.height() / s);
                int cx = (right ? sw - vis.width() / 2 : vis.width() / 2) - lw / 2;
                int cy = vis.centerY() - lh / 2;
                Rect exp = new Rect(cx, cy, lw + cx, lh + cy);
                // The controller comes from the cap's mFlexibleTaskController field; without a
                // cap, null is passed.
                h.applyMiniRect(exp, task, cap != null ? Rt.get(cap, "mFlexibleTaskController") : null, s);
                lg("MiniUI: dock vis=" + vis + " bounds=" + exp + " sw=" + sw + " sc=" + s);
                return true;
            } catch (Throwable e) {
                ex(e);
                return false;
            }
        }

        /**
         * Records the finger's down point and prepares a drag prediction for the current task. A
         * prediction for this task that is newer than the last observed rect change and under 3 s
         * old becomes the new base, so a second drag continues from the predicted position.
         * Otherwise the base is the system rect and the old prediction is dropped.
         */
        public final void dragDown(float x, float y) {
            try {
                MiniUI.dnX = x;
                MiniUI.dnY = y;
                Object task = MiniUI.task;
                if (task != null) {
                    Rect rect = new Rect();
                    if (rectOf(task, rect)) {
                        long now = SystemClock.uptimeMillis();
                        Rect obsLast = MiniUI.obsLast;
                        // On the first observation obsAt is set to 0, so any earlier prediction
                        // for this task counts as newer than it.
                        if (obsLast == null) {
                            MiniUI.obsLast = new Rect(rect);
                            MiniUI.obsAt = 0L;
                        } else if (!Intrinsics.areEqual(obsLast, rect)) {
                            MiniUI.obsLast = new Rect(rect);
                            MiniUI.obsAt = now;
                        }
                        int tid = MiniUI.tid;
                        // keep using a recent drag prediction while the system bounds lag behind
                        if (MiniUI.predRect != null && MiniUI.predTid == tid && MiniUI.predAt > MiniUI.obsAt
                                && now - MiniUI.predAt < 3000L) {
                            MiniUI.predBase = new Rect(MiniUI.predRect);
                            MiniUI.predAt = now;
                            lg("MiniUI: 长按续用拖动预测 " + MiniUI.predBase);
                        } else {
                            MiniUI.predBase = rect;
                            MiniUI.predRect = null;
                        }
                        // This finger position is the origin that dragMove measures its offsets
                        // from.
                        MiniUI.predX = x;
                        MiniUI.predY = y;
                        MiniUI.predTid = tid;
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Does two things per move event. While the overlay is on, moving more than 6 px on either
         * axis from the down point hides it through hideKeepTrack. Separately, once the finger is
         * 6 px or more from the prediction origin on either axis, predRect becomes predBase
         * shifted by that offset and clamped, and predAt is stamped so rectBest prefers it.
         * Example: base (100,200,500,800), origin (300,900), finger (340,880): offset (40,-20)
         * gives (140,180,540,780) before clamping.
         */
        public final void dragMove(float x, float y) {
            try {
                if (MiniUI.on) {
                    float dx = x - MiniUI.dnX;
                    float dy = y - MiniUI.dnY;
                    if (Math.abs(dx) > 6.0F || Math.abs(dy) > 6.0F) {
                        hideKeepTrack();
                    }
                }
                if (MiniUI.predBase != null && MiniUI.task != null && MiniUI.tid == MiniUI.predTid) {
                    float dx2 = x - MiniUI.predX;
                    float dy2 = y - MiniUI.predY;
                    if (!(Math.abs(dx2) < 6.0F) || !(Math.abs(dy2) < 6.0F)) {
                        // The down point follows the finger, so the hide test above and hitOK then
                        // compare against the latest position rather than the first touch.
                        MiniUI.dnX = x;
                        MiniUI.dnY = y;
                        Rect rect = new Rect(MiniUI.predBase);
                        rect.offset(Math.round(dx2), Math.round(dy2));
                        Rect clamped = Hooks.Companion.clampRect$app(rect);
                        // If clampRect$app returns null, the unclamped shifted rect is kept as the
                        // prediction.
                        MiniUI.predRect = clamped != null ? clamped : rect;
                        MiniUI.predAt = SystemClock.uptimeMillis();
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Logs the throwable as text; anything the logger throws is swallowed, so error reporting
         * cannot itself fail.
         */
        public final void ex(Throwable e) {
            try {
                SLog.i("MiniUI: EX " + e);
            } catch (Throwable th) {
            }
        }

        /**
         * Computes the enlarged rect for base through miniRect$app, clampRect$app and anchor to
         * base. It stores the result in trR and its width over the controller's getBounds width in
         * trS. Example: anchored width 540 and controller width 1080 give trS 0.5. Returns false
         * and leaves trR and trS untouched if any step yields null, the width is not positive, or
         * a call throws.
         */
        public final boolean fit(Rect base, Object ctrl) {
            boolean z = false;
            if (base != null && ctrl != null) {
                try {
                    Hooks.Companion h = Hooks.Companion;
                    Rect mr = h.miniRect$app(base);
                    if (mr != null) {
                        Rect clamped = h.clampRect$app(mr);
                        if (clamped != null) {
                            Rect anchored = anchor(clamped, base);
                            if (anchored != null) {
                                Object obj = Rt.callNoArg(ctrl, "getBounds");
                                if (obj instanceof Rect) {
                                    int width = ((Rect) obj).width();
                                    if (width > 0) {
                                        float sc = (float) anchored.width() / width;
                                        MiniUI.trR = anchored;
                                        MiniUI.trS = sc;
                                        z = true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                }
            }
            return z;
        }

        /**
         * Hides the overlay and ends tracking. Off the main looper it re-posts itself and returns.
         * On it, it cancels the tick and auto-hide runnables; if the overlay is on, it also clears
         * on, fades the view over 150 ms and queues removal 200 ms later. cap, task and the down
         * point are cleared even when the overlay was not on, so arm must store a new cap before
         * show can succeed.
         */
        public final void hide() {
            if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                try {
                    Handler main = Hooks.Companion.main();
                    if (main != null) {
                        main.post(this::hideNow);
                    }
                    return;
                } catch (Throwable e) {
                    ex(e);
                    return;
                }
            }
            Hooks.Companion companion;
            Handler h3;
            try {
                companion = Hooks.Companion;
                h3 = companion.main();
            } catch (Throwable e) {
                ex(e);
                return;
            }
            if (h3 != null) {
                MiniR tickRunner = MiniUI.tick;
                if (tickRunner != null) {
                    h3.removeCallbacks(tickRunner);
                }
            }
            if (h3 != null) {
                MiniR hideRunnable = MiniUI.hideR;
                if (hideRunnable != null) {
                    h3.removeCallbacks(hideRunnable);
                }
            }
            View view = MiniUI.v;
            if (view != null && MiniUI.on) {
                MiniUI.on = false;
                lg("MiniUI: hide");
                view.animate().alpha(0.0F).setDuration(150L).setInterpolator(new AccelerateInterpolator()).start();
                Handler main3 = companion.main();
                if (main3 != null) {
                    MiniR removeRunnable = MiniUI.rmR;
                    if (removeRunnable == null) {
                        removeRunnable = new MiniR(5);
                        MiniUI.rmR = removeRunnable;
                    }
                    main3.removeCallbacks(removeRunnable);
                    main3.postDelayed(removeRunnable, 200L);
                }
            }
            MiniUI.cap = null;
            MiniUI.task = null;
            MiniUI.dnX = -1.0F;
            MiniUI.dnY = -1.0F;
        }

        /**
         * Checks that the down point lies in rect grown by 12 px on each side. It returns true
         * when no down point is recorded (either coordinate negative), when rect is null, or when
         * the check throws. Example: rect (100,200,400,600) grows to (88,188,412,612), so a down
         * point at (95,610) gives true and one at (80,610) gives false.
         */
        public final boolean hitOK(Rect rect) {
            boolean z = true;
            try {
                if (!(MiniUI.dnX < 0.0F) && !(MiniUI.dnY < 0.0F) && rect != null) {
                    z = new Rect(rect.left - 12, rect.top - 12, rect.right + 12, rect.bottom + 12)
                            .contains((int) MiniUI.dnX, (int) MiniUI.dnY);
                }
            } catch (Throwable th) {
            }
            return z;
        }

        /**
         * Reports whether the current task is at the enlarged size. It needs miniOrg from a size
         * call for the same task id, then compares the current visible width with the width
         * miniRect$app gives for miniOrg, allowing 4 px either way. Example: expected 600 with
         * current 597 gives true, 590 gives false.
         */
        public final boolean isBig() {
            boolean z = false;
            Rect miniOrg;
            try {
                miniOrg = MiniUI.miniOrg;
            } catch (Throwable e) {
                ex(e);
                return false;
            }
            if (miniOrg != null && MiniUI.bTid == MiniUI.tid) {
                Rect cur = new Rect();
                if (cur != null) {
                    Object task = MiniUI.task;
                    // The current rect is read into a local rect, so the shared MiniUI.tmp keeps
                    // what the caller had there.
                    if (task != null && rectOf(task, cur)) {
                        Rect expected = Hooks.Companion.miniRect$app(miniOrg);
                        if (expected != null && Math.abs(cur.width() - expected.width()) <= 4) {
                            z = true;
                        }
                    }
                }
            }
            return z;
        }

        /**
         * A task counts as mini when Win.Companion.zoomState returns 2 or 3; null tasks and failed
         * lookups count as not mini.
         */
        public final boolean isMini(Object task) {
            if (task == null) {
                return false;
            }
            int zs;
            try {
                zs = Win.Companion.zoomState(task);
            } catch (Throwable e) {
                ex(e);
                return false;
            }
            return zs == 2 || zs == 3;
        }

        /**
         * Verbose log line; a null message is logged as the text null, and a failing logger is
         * reported through ex.
         */
        public final void lg(String s) {
            try {
                SLog.v(s == null ? "null" : s);
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Appends left, a slash and right to prefix, so ("w=", 5, 9) logs w=5/9; failures are
         * swallowed.
         */
        public final void lg2(String prefix, int left, int right) {
            try {
                SLog.v(prefix + left + "/" + right);
            } catch (Throwable th) {
            }
        }

        /**
         * True when Tap.cap() yields an object whose task from Win.Companion.capTask is mini;
         * false when either lookup gives null or Tap.cap() throws.
         */
        public final boolean lp() {
            boolean z = false;
            Object capObj;
            try {
                capObj = Tap.cap();
            } catch (Throwable e) {
                ex(e);
                return false;
            }
            if (capObj != null) {
                Object win = Win.Companion.capTask(capObj);
                if (win != null && isMini(win)) {
                    z = true;
                }
            }
            return z;
        }

        /**
         * Builds the overlay's window parameters, translucent, fitting no insets and with a fixed
         * title. Any failure returns null, and show then skips adding the view.
         */
        public final WindowManager.LayoutParams mkLp() {
            try {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.type = 2024;
                lp.flags = 1312;
                // MATCH_PARENT, so the overlay covers the whole screen and setMini positions
                // the buttons inside it.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.format = PixelFormat.TRANSLUCENT;
                lp.setFitInsetsTypes(0);
                lp.setTitle("wiz_mini_ui");
                FlyS.Companion.trust2(lp);
                return lp;
            } catch (Throwable e) {
                return null;
            }
        }

        /**
         * Toggles muting for the current task's app when the direct-mute option is on. The package
         * comes from pkgOf, and the uid from the task with uidOf on the package as fallback; a
         * missing package or a negative uid ends the call with a log line. muted flips only after
         * Mute.toggle returns without throwing.
         */
        public final void mute() {
            try {
                if (Cfg.muteDirect()) {
                    Object task = MiniUI.task;
                    if (task != null) {
                        String pkg = pkgOf(task);
                        if (pkg == null) {
                            lg("MiniUI: mute bail: 无包名");
                            return;
                        }
                        int uid = Win.Companion.taskUid(task);
                        if (uid < 0) {
                            uid = uidOf(pkg);
                        }
                        if (uid < 0) {
                            lg("MiniUI: mute bail 无 uid pkg=" + pkg + " u=" + uid);
                            return;
                        }
                        lg("MiniUI: mute uid=" + uid + " pkg=" + pkg);
                        Mute.toggle(uid, pkg);
                        MiniUI.muted ^= true;
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Returns the side stored by setOpenSide for the task's id, or 0 for a null task, an id of
         * zero or below, a failed lookup, or no entry.
         */
        public final int openSideOf(Object t) {
            if (t == null) {
                return 0;
            }
            int tid;
            try {
                tid = Win.Companion.taskId(t);
            } catch (Throwable e) {
                tid = 0;
            }
            if (tid <= 0) {
                return 0;
            }
            Integer num = MiniUI.openSides.get(tid);
            return num != null ? num.intValue() : 0;
        }

        /**
         * Keeps an enlarged window enlarged. When the remembered task is still mini under the same
         * id and its visible width is more than 16 px below memW, it recomputes the enlarged rect
         * from the current one and applies it again. Example: memW 600 and width 570 gives 570 <
         * 584, so it re-applies; 590 is left alone. Applies are at least 25 ms apart, and pinAt
         * moves only when an apply happens.
         */
        public final void pin() {
            try {
                if (Cfg.miniBig()) {
                    Object mt = MiniUI.memTask;
                    if (mt != null) {
                        int exp = MiniUI.memW;
                        int mid = MiniUI.memTid;
                        if (exp != 0 && mid != 0 && Win.Companion.taskId(mt) == mid && isMini(mt)) {
                            long now = SystemClock.uptimeMillis();
                            if (now - MiniUI.pinAt >= 25L) {
                                Rect buf = new Rect();
                                if (rectOf(mt, buf)) {
                                    if (buf.width() < exp - 16) {
                                        // The controller owner is looked up in order: capKeep,
                                        // then the captured window for memTid, then Tap.cap();
                                        // with none the call ends.
                                        Object ldr = MiniUI.capKeep;
                                        if (ldr == null) {
                                            ldr = CapR.byTid(mid);
                                            if (ldr == null) {
                                                ldr = Tap.cap();
                                                if (ldr == null) {
                                                    return;
                                                }
                                            }
                                        }
                                        Object ctrl = Rt.get(ldr, "mFlexibleTaskController");
                                        if (ctrl != null) {
                                            Object obj2 = Rt.callNoArg(mt, "getBounds");
                                            Rect br = obj2 instanceof Rect ? (Rect) obj2 : null;
                                            if (br != null) {
                                                int rawW = br.width();
                                                if (rawW > 0) {
                                                    Hooks.Companion h = Hooks.Companion;
                                                    Rect mr = h.miniRect$app(buf);
                                                    if (mr != null) {
                                                        Rect final_ = anchor(h.clampRect$app(mr), buf);
                                                        if (final_ != null) {
                                                            MiniUI.pinAt = now;
                                                            // The scale is the new width over the task's layout
                                                            // width, for example 600 / 1200 = 0.5.
                                                            h.applyMiniRect(final_, mt, ctrl,
                                                                    (float) final_.width() / rawW);
                                                            lg("MiniUI: pin " + final_);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Finds a package name for a task by trying, in order, Win.Companion.taskPkg, the affinity
         * field, the package of the base intent's component and the base intent's own package. The
         * first String found is returned, and null when all fail or obj is null.
         */
        public final String pkgOf(Object obj) {
            String pd = null;
            if (obj != null) {
                String s = Win.Companion.taskPkg(obj);
                if (s != null) {
                    lg("MiniUI: pkgOf by taskPkg");
                    return s;
                }
                Object affObj = Rt.get(obj, "affinity");
                String str = affObj instanceof String ? (String) affObj : null;
                if (str != null) {
                    lg("MiniUI: pkgOf by affinity");
                    return str;
                }
                Object bi = Rt.callNoArg(obj, "getBaseIntent");
                if (bi != null) {
                    Object cmp = Rt.callNoArg(bi, "getComponent");
                    if (cmp != null) {
                        Object name = Rt.callNoArg(cmp, "getPackageName");
                        if (name instanceof String) {
                            pd = (String) name;
                        }
                    } else {
                        lg("MiniUI: pkgOf cmp=null");
                    }
                    if (pd == null) {
                        lg("MiniUI: pkgOf 用 baseIntent.getPackage");
                        Object obj3 = Rt.callNoArg(bi, "getPackage");
                        if (obj3 instanceof String) {
                            pd = (String) obj3;
                        }
                    }
                } else {
                    lg("MiniUI: pkgOf bi=null");
                }
            }
            return pd;
        }

        /**
         * Returns a copy of the remembered mini rect for the task when position keeping is on,
         * otherwise null. A remembered rect wider than 45% of the task's layout width, or reaching
         * outside the square from 0 to the larger screen dimension, is deleted and null is
         * returned. Example: layout width 1080 allows up to 486 px, so a 500 px rect is discarded.
         * Without a context the rect is returned after the width check only.
         */
        public final Rect posOf(Object target) {
            if (Cfg.miniKeepPos() && target != null) {
                int tid = Win.Companion.taskId(target);
                Rect rect;
                try {
                    rect = MiniUI.miniPos.get(tid);
                } catch (Throwable th) {
                    rect = null;
                }
                if (rect == null) {
                    return null;
                }
                Object obj = Rt.callNoArg(target, "getBounds");
                Rect bounds = obj instanceof Rect ? (Rect) obj : null;
                int fw = bounds != null ? bounds.width() : 0;
                // a remembered mini rect larger than 45% of the full width is stale
                if (fw > 0 && rect.width() > fw * 0.45F) {
                    if (tid > 0) {
                        MiniUI.miniPos.remove(Integer.valueOf(tid));
                    }
                    return null;
                }
                Context context = Cfg.sysContext();
                if (context == null) {
                    return new Rect(rect);
                }
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int maxScreen = Math.max(dm.widthPixels, dm.heightPixels);
                if (maxScreen <= 0) {
                    return new Rect(rect);
                }
                if (rect.left >= 0 && rect.top >= 0 && rect.right <= maxScreen && rect.bottom <= maxScreen) {
                    return new Rect(rect);
                }
                if (tid > 0) {
                    MiniUI.miniPos.remove(Integer.valueOf(tid));
                }
            }
            return null;
        }

        /**
         * Reads the task's visible rect into buf and replaces it with the drag prediction when
         * that prediction is for this task, newer than the last observed rect change and under 3 s
         * old. A change in the system value restamps obsAt and so retires the prediction. Example:
         * predAt 10000, obsAt 9500, now 11000 uses the prediction; a system change at 11200 sets
         * obsAt to 11200 and the system value wins. Returns false only when rectOf fails or a call
         * throws.
         */
        public final boolean rectBest(Object task, Rect buf) {
            try {
                if (!rectOf(task, buf)) {
                    return false;
                }
                long now = SystemClock.uptimeMillis();
                Rect obsLast = MiniUI.obsLast;
                if (obsLast == null || !Intrinsics.areEqual(obsLast, buf)) {
                    MiniUI.obsLast = new Rect(buf);
                    MiniUI.obsAt = now;
                }
                if (MiniUI.predRect != null && MiniUI.predTid == Win.Companion.taskId(task)
                        && MiniUI.predAt > MiniUI.obsAt && now - MiniUI.predAt < 3000L) {
                    buf.set(MiniUI.predRect);
                    lg("MiniUI: rectBest 用预测 " + buf + " (系统值还停在拖动前)");
                }
                return true;
            } catch (Throwable e) {
                ex(e);
                return false;
            }
        }

        /**
         * Writes the task's visible rect into buf: the getBounds rect unchanged for scales outside
         * (0, 1), otherwise that rect shrunk by the scale through shrinkTo$app. Returns false
         * without setting buf for a null argument, a non-Rect bounds value, a null shrink result
         * or a thrown call.
         */
        public final boolean rectOf(Object target, Rect buf) {
            boolean z = false;
            if (target != null && buf != null) {
                try {
                    Object obj = Rt.callNoArg(target, "getBounds");
                    if (obj instanceof Rect) {
                        Hooks.Companion h = Hooks.Companion;
                        float s = h.scaleOf$app(target);
                        if (s > 0.0F && s < 1.0F) {
                            Rect shrunk = h.shrinkTo$app((Rect) obj, s);
                            if (shrunk == null) {
                                return z;
                            }
                            buf.set(shrunk);
                        } else {
                            buf.set((Rect) obj);
                        }
                        z = true;
                    }
                } catch (Throwable e) {
                    ex(e);
                }
            }
            return z;
        }

        /**
         * Saves a copy of rect as the task's mini position when position keeping is on and the
         * rect is non-empty. The rect must be no wider than 45% of the layout width and lie within
         * the square from 0 to the larger screen dimension, and the zoom state must be 2, 5 or 8.
         * Any failure is ignored.
         */
        public final void rememberPos(Object target, Rect rect) {
            try {
                if (Cfg.miniKeepPos() && target != null && rect != null && rect.width() > 0 && rect.height() > 0) {
                    Object obj = Rt.callNoArg(target, "getBounds");
                    Rect bounds = obj instanceof Rect ? (Rect) obj : null;
                    int fw = bounds != null ? bounds.width() : 0;
                    if (fw > 0 && !(rect.width() > fw * 0.45F)) {
                        Win.Companion win = Win.Companion;
                        int zoomState = win.zoomState(target);
                        if (zoomState == 2 || zoomState == 5 || zoomState == 8) {
                            Context context = Cfg.sysContext();
                            if (context != null) {
                                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                                int maxScreen = Math.max(dm.widthPixels, dm.heightPixels);
                                if (maxScreen > 0 && rect.left >= 0 && rect.top >= 0 && rect.right <= maxScreen
                                        && rect.bottom <= maxScreen) {
                                    int tid = win.taskId(target);
                                    if (tid > 0) {
                                        HashMap<Integer, Rect> positions = MiniUI.miniPos;
                                        // The map is emptied when it holds more than 32 entries,
                                        // before the put, so it never exceeds 33: at 32 entries
                                        // the put makes 33, and the next put clears first and
                                        // leaves 1.
                                        if (positions.size() > 32) {
                                            positions.clear();
                                        }
                                        positions.put(tid, new Rect(rect));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Re-applies the enlarged size to a remembered task that has shrunk back. A task with
         * zoomState 0 and the remembered id clears the memory first. Otherwise the task must be
         * memTask itself, carry memAff as its package, be past the 1500 ms cooldown, be mini, and
         * be narrower than memW - 16. The enlarged rect is then rebuilt from its visible rect and
         * applied with scale new width / layout width, such as 600 / 1200 = 0.5.
         */
        public final void restore(Object capObj, Object winObj) {
            try {
                if (capObj == null) {
                    lg("rst: cap=null");
                    return;
                }
                if (winObj == null) {
                    lg("rst: task=null");
                    return;
                }
                Win.Companion winObjectHandle = Win.Companion;
                if (winObjectHandle.zoomState(winObj) == 0) {
                    int memTid = MiniUI.memTid;
                    if (memTid != 0 && winObjectHandle.taskId(winObj) == memTid) {
                        clearMem();
                    }
                }
                // == compares references, so only the very object that size stored in memTask
                // passes.
                if (MiniUI.memTask == winObj) {
                    String memAff = MiniUI.memAff;
                    if (memAff != null) {
                        String pkg = pkgOf(winObj);
                        if (pkg != null) {
                            if (!memAff.equals(pkg)) {
                                lg("rst: 包名不匹配");
                                return;
                            }
                            if ((int) SystemClock.uptimeMillis() - (int) MiniUI.lastAct < 1500) {
                                lg("rst: 冷却中");
                                return;
                            }
                            if (!isMini(winObj)) {
                                lg("rst: 非迷你态");
                                return;
                            }
                            Rect br = new Rect();
                            if (!rectOf(winObj, br)) {
                                lg("rst: 取不到可见矩形");
                                return;
                            }
                            // 16 px of slack: a window within 16 px of memW counts as already
                            // enlarged and is left alone.
                            if (br.width() >= MiniUI.memW - 16) {
                                lg("rst: 已是大号");
                                return;
                            }
                            Object obj = Rt.callNoArg(winObj, "getBounds");
                            if (!(obj instanceof Rect)) {
                                lg("rst: 布局矩形异常");
                                return;
                            }
                            int bw = ((Rect) obj).width();
                            if (bw <= 0) {
                                lg("rst: 布局宽为0");
                                return;
                            }
                            Object ctrl = Rt.get(capObj, "mFlexibleTaskController");
                            if (ctrl == null) {
                                lg("rst: 无 ctrl");
                                return;
                            }
                            Hooks.Companion h = Hooks.Companion;
                            Rect mr = h.miniRect$app(br);
                            if (mr == null) {
                                lg("rst: 目标矩形为空");
                                return;
                            }
                            Rect final_ = anchor(h.clampRect$app(mr), br);
                            if (final_ == null) {
                                return;
                            }
                            h.applyMiniRect(final_, winObj, ctrl, (float) final_.width() / bw);
                            MiniUI.lastAct = SystemClock.uptimeMillis();
                            lg("MiniUI: rst big ✔ " + final_);
                            return;
                        }
                    }
                    int memTid = MiniUI.memTid;
                    if (memTid == 0) {
                        lg("rst: 无记忆");
                        return;
                    }
                    if (winObjectHandle.taskId(winObj) == memTid) {
                        lg("rst: tid 不匹配");
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Posts a new MiniR(7) after delay ms. Each call creates its own runnable, so repeated
         * calls queue independent runs, and removing any single instance does not cancel the
         * others.
         */
        public final void resync(long delay) {
            try {
                Handler main = Hooks.Companion.main();
                if (main == null) {
                    return;
                }
                main.postDelayed(new MiniR(7), delay);
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Removes the overlay view from the window manager but skips it while on is true, so a
         * removal queued by hide does nothing once the overlay has been shown again.
         */
        public final void rm() {
            MiniView view;
            try {
                view = MiniUI.v;
            } catch (Throwable e) {
                ex(e);
                return;
            }
            if (view != null && !MiniUI.on) {
                WindowManager windowManager = MiniUI.wm;
                if (windowManager != null) {
                    windowManager.removeView(view);
                    lg("MiniUI: rm");
                }
            }
        }

        /**
         * Polling loop started by size. Every 150 ms, while poll is true, memAff is set and memTid
         * is non-zero, it finds a captured window (CapR.byTid, then Tap.cap(), then capKeep) and
         * its task (CapR.task, then Hooks.Companion.task()). It calls restore when that task is
         * mini and narrower than memW - 16. clearMem sets poll false and memTid 0, which ends the
         * loop because the repost happens only inside these checks.
         */
        public final void rstPoll() {
            try {
                if (MiniUI.poll && MiniUI.memAff != null) {
                    int mtid = MiniUI.memTid;
                    if (mtid != 0) {
                        Object ldr = CapR.byTid(mtid);
                        if (ldr == null) {
                            ldr = Tap.cap();
                            if (ldr == null) {
                                ldr = MiniUI.capKeep;
                            }
                        }
                        if (ldr != null) {
                            Object ldrT = CapR.task(ldr);
                            if (ldrT == null) {
                                ldrT = Hooks.Companion.task();
                            }
                            if (ldrT != null && isMini(ldrT)) {
                                // Writes into the shared tmp buffer; show, step and syncNow refill
                                // it through rectBest before they read it.
                                Rect tmp = MiniUI.tmp;
                                if (tmp != null && rectOf(ldrT, tmp) && tmp.width() < MiniUI.memW - 16) {
                                    lg("MiniUI: poll rst");
                                    restore(ldr, ldrT);
                                }
                            }
                        }
                        Handler h2 = Hooks.Companion.main();
                        if (h2 != null) {
                            MiniR pollR = MiniUI.pollR;
                            if (pollR == null) {
                                pollR = new MiniR(6);
                                MiniUI.pollR = pollR;
                            }
                            h2.postDelayed(pollR, 150L);
                        }
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Stores side 1 or 2 for a positive task id and ignores other values; the map is cleared
         * once it holds more than 32 entries, so it never holds more than 33.
         */
        public final void setOpenSide(int tid, int side) {
            if (tid > 0 && (side == 1 || side == 2)) {
                HashMap<Integer, Integer> w = MiniUI.openSides;
                if (w.size() > 32) {
                    w.clear();
                }
                w.put(tid, side);
            }
        }

        /**
         * Shows or refreshes the overlay for the armed task. It needs cap, a mini task, a built
         * view, tmp and a readable rect, and stops silently at the first missing one. The view
         * state and position come from the best rect on every call. On the first show it adds the
         * window hidden at 86% scale, buzzes, resets the reveal state and queues eleven resync
         * runs from 0 to 1100 ms plus a fallback reveal at 800 ms.
         */
        public final void show() {
            try {
                if (MiniUI.cap != null) {
                    Object obj = MiniUI.task;
                    if (obj != null && isMini(obj)) {
                        lg("show: 3mini ok");
                        build();
                        MiniView miniView2 = MiniUI.v;
                        if (miniView2 != null) {
                            lg("show: 4build ok");
                            Rect tmp = MiniUI.tmp;
                            if (tmp != null) {
                                lg("show: 5tmp ok");
                                if (rectBest(MiniUI.task, tmp)) {
                                    lg("show: 6rect ok");
                                    // isBig reads the unpredicted rect into its own buffer, so
                                    // tmp keeps the rect that setMini reads.
                                    MiniUI.bigger = isBig();
                                    miniView2.setState(MiniUI.muted, MiniUI.bigger);
                                    miniView2.setMini(tmp);
                                    // Already on: the view is made fully visible at full scale at
                                    // once, without the fade-in.
                                    if (MiniUI.on) {
                                        miniView2.setAlpha(1.0F);
                                        miniView2.setScaleX(1.0F);
                                        miniView2.setScaleY(1.0F);
                                        lg("MiniUI: show keep");
                                    } else {
                                        lg("show: 7isBig ok");
                                        WindowManager wm2 = MiniUI.wm;
                                        if (wm2 != null) {
                                            lg("show: 8wm ok");
                                            WindowManager.LayoutParams lp2 = mkLp();
                                            if (lp2 != null) {
                                                lg("show: 9lp ok");
                                                wm2.addView(miniView2, lp2);
                                                MiniUI.on = true;
                                                buzz();
                                                // start hidden and slightly shrunk; revealed once the position settles
                                                miniView2.setAlpha(0.0F);
                                                miniView2.setScaleX(0.86F);
                                                miniView2.setScaleY(0.86F);
                                                miniView2.setPivotX(tmp.centerX());
                                                miniView2.setPivotY(tmp.centerY());
                                                MiniUI.revealed = false;
                                                MiniUI.stableCnt = 0;
                                                MiniUI.lastSig = 0L;
                                                MiniUI.showAt = SystemClock.uptimeMillis();
                                                // Lowered to 100 ms, so syncNow may fade in 100 ms
                                                // after showAt once two equal readings arrive, or
                                                // after 48 ms while a fresh drag prediction is in
                                                // use.
                                                MiniUI.revealMinMs = 100L;
                                                MiniUI.lastShownRect = new Rect(tmp);
                                                lg("MiniUI: revealMin=" + MiniUI.revealMinMs + " rect=" + tmp);
                                                lg("MiniUI: show add");
                                                MiniUI.prev = null;
                                                MiniUI.idle = 0;
                                                // The values are offsets from now, not gaps between
                                                // runs, so the runs land at 0, 50, 100 and so on up
                                                // to 1100 ms after the add.
                                                long[] t = {0L, 50L, 100L, 160L, 240L, 340L, 460L, 600L, 780L, 1000L,
                                                        1100L};
                                                for (int i = 0; i < t.length; i++) {
                                                    resync(t[i]);
                                                }
                                                // Posted through the view rather than the main
                                                // handler, so the removeCallbacks calls in hide and
                                                // clearTimers do not cancel it; revealView checks on
                                                // and revealed itself.
                                                miniView2.postDelayed(() -> revealView(miniView2), 800L);
                                            }
                                        }
                                    }
                                    // The tick and auto-hide below are restarted on every call,
                                    // whether the overlay was just added or kept.
                                    miniView2.invalidate();
                                    Handler h3 = Hooks.Companion.main();
                                    if (h3 != null) {
                                        MiniR tickRunnable = MiniUI.tick;
                                        if (tickRunnable == null) {
                                            tickRunnable = new MiniR(2);
                                            MiniUI.tick = tickRunnable;
                                        }
                                        // Removing before posting keeps a single tick chain when
                                        // show runs repeatedly.
                                        h3.removeCallbacks(tickRunnable);
                                        h3.postDelayed(tickRunnable, 32L);
                                        MiniR hideRunnable = MiniUI.hideR;
                                        if (hideRunnable == null) {
                                            hideRunnable = new MiniR(3);
                                            MiniUI.hideR = hideRunnable;
                                        }
                                        h3.removeCallbacks(hideRunnable);
                                        // Each show call moves the automatic hide to 5 s from now.
                                        h3.postDelayed(hideRunnable, 5000L);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Toggles the task between its mini size and an enlarged size. With no memory, or memory
         * for another task id, it records the current visible rect in miniOrg and memOrg, computes
         * the enlarged rect (miniRect$app, clampRect$app, anchor), fills the mem fields and starts
         * rstPoll. If the visible width is already within 16 px of memW, the target is memOrg and
         * the memory is cleared. A target is animated through the controller's animator, staged in
         * the pend fields, and a MiniR(4) is posted 450 ms later.
         */
        public final void size() {
            Integer zero = 0;
            Object task;
            try {
                task = MiniUI.task;
            } catch (Throwable e) {
                ex(e);
                return;
            }
            if (task != null) {
                Object capObj = MiniUI.cap;
                if (capObj != null) {
                    Object ctrl = Rt.get(capObj, "mFlexibleTaskController");
                    if (ctrl != null) {
                        Object obj2 = Rt.callNoArg(task, "getBounds");
                        if (obj2 instanceof Rect) {
                            int bw = ((Rect) obj2).width();
                            if (bw > 0) {
                                Rect v = new Rect();
                                if (rectOf(task, v)) {
                                    Rect memOrg = MiniUI.memOrg;
                                    float sc;
                                    Rect target;
                                    if (memOrg == null || MiniUI.memTid != MiniUI.tid) {
                                        // first press: enlarge and remember the original mini rect
                                        MiniUI.miniOrg = new Rect(v);
                                        MiniUI.memOrg = new Rect(v);
                                        Hooks.Companion h3 = Hooks.Companion;
                                        MiniUI.bScale = h3.scaleOf$app(task);
                                        MiniUI.bTid = MiniUI.tid;
                                        Rect mG2 = h3.miniRect$app(v);
                                        if (mG2 == null) {
                                            return;
                                        }
                                        target = anchor(h3.clampRect$app(mG2), v);
                                        if (target == null) {
                                            return;
                                        }
                                        // Example: enlarged width 600 and layout width 1200 give
                                        // sc 0.5 and memW 600; a later press with visible width
                                        // 598 is at least 584, so it returns to memOrg.
                                        sc = (float) target.width() / bw;
                                        MiniUI.memTid = MiniUI.tid;
                                        MiniUI.memTask = MiniUI.task;
                                        MiniUI.memAff = pkgOf(MiniUI.memTask);
                                        MiniUI.memScale = sc;
                                        MiniUI.memW = target.width();
                                        MiniUI.lastAct = SystemClock.uptimeMillis();
                                        MiniUI.poll = true;
                                        lg("MiniUI: poll on");
                                        Handler h4 = h3.main();
                                        if (h4 != null) {
                                            MiniR pollR = MiniUI.pollR;
                                            if (pollR == null) {
                                                pollR = new MiniR(6);
                                                MiniUI.pollR = pollR;
                                            }
                                            h4.postDelayed(pollR, 150L);
                                        }
                                    } else if (v.width() >= MiniUI.memW - 16) {
                                        // already enlarged: go back to the remembered rect
                                        if (MiniUI.memTask == task && MiniUI.memTid != 0) {
                                            Win.Companion.taskId(task);
                                        }
                                        target = new Rect(memOrg);
                                        sc = (float) target.width() / bw;
                                        clearMem();
                                        MiniUI.lastAct = SystemClock.uptimeMillis();
                                    } else {
                                        // A width more than 16 px under memW while memory exists
                                        // for this task leaves target null, and the call ends with
                                        // nothing staged.
                                        sc = 0.0F;
                                        target = null;
                                    }
                                    if (target != null) {
                                        lg("MiniUI: size cur=" + v + " tgt=" + target + " sc=" + sc);
                                        Object anim = Rt.callNoArg(ctrl, "getAnimator");
                                        if (anim != null) {
                                            // The current visible rect, the target, the task, the
                                            // scale and two zero integers go to the animator;
                                            // without an animator the animation is skipped but the
                                            // target is still staged.
                                            Rt.callLoose(anim, "startBottomHandleReboundTaskSpringAnim",
                                                    new Object[]{v, target, task, sc, zero, zero});
                                        }
                                        MiniUI.pendR = target;
                                        MiniUI.pendS = sc;
                                        MiniUI.pendTask = task;
                                        MiniUI.pendCtrl = ctrl;
                                        Handler h5 = Hooks.Companion.main();
                                        if (h5 != null) {
                                            MiniR pendA = MiniUI.pnd;
                                            if (pendA == null) {
                                                pendA = new MiniR(4);
                                                MiniUI.pnd = pendA;
                                            }
                                            // Removing first means a quick second press restarts
                                            // the 450 ms wait instead of adding a second run.
                                            h5.removeCallbacks(pendA);
                                            h5.postDelayed(pendA, 450L);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Tick body while the overlay is on. Until the view is revealed it runs syncNow first;
         * then it moves the view to the best rect and reposts tick 32 ms later. If on is false,
         * task or v is null, or rectBest fails, nothing is reposted, so the loop stops until show
         * posts it again.
         */
        public final void step() {
            try {
                if (MiniUI.on) {
                    if (!MiniUI.revealed) {
                        syncNow();
                    }
                    Object task = MiniUI.task;
                    if (task != null) {
                        MiniView view = MiniUI.v;
                        if (view != null) {
                            Rect current = MiniUI.tmp;
                            if (current != null && rectBest(task, current)) {
                                view.setMini(current);
                                Rect prev = MiniUI.prev;
                                // All four sides must differ: a purely horizontal move changes
                                // left and right but not top and bottom, so it counts as false and
                                // resets idle.
                                boolean changedAllSides = prev != null && current.left != prev.left
                                        && current.top != prev.top && current.right != prev.right
                                        && current.bottom != prev.bottom;
                                if (prev == null) {
                                    MiniUI.prev = new Rect(current);
                                } else {
                                    prev.set(current);
                                }
                                if (changedAllSides) {
                                    MiniUI.idle++;
                                } else {
                                    MiniUI.idle = 0;
                                }
                                Handler h3Var = Hooks.Companion.main();
                                if (h3Var != null) {
                                    MiniR tickRunnable = MiniUI.tick;
                                    if (tickRunnable != null) {
                                        h3Var.postDelayed(tickRunnable, 32L);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Aligns the view with the best rect and decides when to fade it in. A repeat of the
         * previous signature raises stableCnt, and the first repeat, giving 1, is enough.
         * Revealing also needs hitOK to pass and at least minMs since showAt: 48 ms while a fresh
         * drag prediction is in use, otherwise revealMinMs. Example: matching readings at 0 and 50
         * ms with revealMinMs 100 wait for a matching reading at 100 ms or later.
         */
        public final void syncNow() {
            try {
                if (MiniUI.on) {
                    Object task = MiniUI.task;
                    MiniView view = MiniUI.v;
                    Rect tmp = MiniUI.tmp;
                    if (task != null && view != null && tmp != null && rectBest(task, tmp)) {
                        view.setMini(tmp);
                        Rect prev = MiniUI.prev;
                        if (prev == null) {
                            MiniUI.prev = new Rect(tmp);
                        } else {
                            prev.set(tmp);
                        }
                        MiniUI.idle = 0;
                        // signature of the rect, used to detect that the position stopped changing
                        long sig = (long) tmp.left << 48 ^ (long) tmp.top << 32 ^ (long) tmp.right << 16 ^ tmp.bottom;
                        // The signature is compared only for equality with lastSig; any change in
                        // it restarts the count from 0.
                        if (sig == MiniUI.lastSig) {
                            MiniUI.stableCnt++;
                        } else {
                            MiniUI.stableCnt = 0;
                            MiniUI.lastSig = sig;
                        }
                        long minMs = MiniUI.predRect != null && MiniUI.predTid == MiniUI.tid
                                && MiniUI.predAt > MiniUI.obsAt ? 48L : MiniUI.revealMinMs;
                        if (!MiniUI.revealed && MiniUI.stableCnt >= 1 && hitOK(tmp)
                                && SystemClock.uptimeMillis() - MiniUI.showAt >= minMs) {
                            MiniUI.revealed = true;
                            view.setScaleX(1.0F);
                            view.setScaleY(1.0F);
                            view.setPivotX(tmp.centerX());
                            view.setPivotY(tmp.centerY());
                            view.animate().alpha(1.0F).setDuration(120L).start();
                            lg("MiniUI: 位置稳定 → 淡入 " + tmp);
                        }
                    }
                }
            } catch (Throwable e) {
                ex(e);
            }
        }

        /**
         * Looks up a package's uid. With a context (FlyH.ctx first, then Cfg.sysContext) it tries
         * pmUid and then aiUid; without one it tries procUid and then uidFromList, moving to the
         * second helper while the result is negative. Returns 0 for a null package and -1 when a
         * lookup throws; a negative helper result is returned as is, and mute treats it as
         * failure.
         */
        public final int uidOf(String pkg) {
            if (pkg != null) {
                try {
                    Context usable = FlyH.ctx;
                    if (usable == null) {
                        usable = Cfg.sysContext();
                    }
                    int u;
                    if (usable == null) {
                        UChk.Companion companion = UChk.Companion;
                        u = companion.procUid(pkg);
                        if (u < 0) {
                            u = companion.uidFromList(pkg);
                        }
                    } else {
                        UChk.Companion companion2 = UChk.Companion;
                        u = companion2.pmUid(usable, pkg);
                        if (u < 0) {
                            u = companion2.aiUid(usable, pkg);
                        }
                    }
                    lg("MiniUI: uidOf " + pkg + " -> " + u);
                    return u;
                } catch (Throwable th) {
                    lg("MiniUI: uidOf EX");
                    return -1;
                }
            }
            return 0;
        }
    }
}
