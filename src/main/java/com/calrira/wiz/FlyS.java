/*
 * Holds the shared static state of the corner hot-zone feature: the chosen Context, its
 * WindowManager, the zone size `zs`, the zone mode, and the last published radius and corner mask.
 * The static methods only forward to `Companion`, which does the work. `boot` or `start` finds a
 * Context and WindowManager, then schedules `FlyZ` on the main handler after a delay. `sync` moves
 * onto the main thread, through `FlyC` or by calling `syncMain` directly. `syncMain` then sizes
 * the zone from `Cfg` and publishes geometry to `FlyState`. `lrNow` and `radiusNow` read
 * `FlyState` first and fall back to the `pubLr` and `pubR` copies.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.lang.reflect.Field;

public final class FlyS {

    /**
     * Written by `tryCtx`, `start`, `syncWith`, `syncMain` and `boot`, and by each of these except
     * `syncMain` into `FlyH.ctx` as well, so the two copies normally move together.
     */
    public static Context ctx;

    /**
     * Fallback copy of the corner mask, read by `lrNow` when `FlyState.lr()` returns 0 or throws;
     * volatile so hook threads see writes made on the main thread.
     */
    public static volatile int pubLr;

    /**
     * Fallback copy of the radius in pixels, read by `radiusNow` when `FlyState.radius()` is not
     * positive or throws.
     */
    public static volatile int pubR;

    public static WindowManager wm;

    /**
     * Zone size in pixels, set by `syncMain` (at least 160) and reset to 0 by `kill`.
     */
    public static int zs;

    public static final Companion Companion = new Companion();

    /**
     * Stays -1 until the first `syncMain` that gets far enough to copy `Cfg.flyZoneMode()`.
     */
    public static int zoneMode = -1;

    public static final void boot() {
        Companion.boot();
    }

    public static final void install(ClassLoader loader) {
        Companion.install(loader);
    }

    public static final void kill() {
        Companion.kill();
    }

    public static final void lg(String s) {
        Companion.lg(s);
    }

    public static final int lrNow() {
        return Companion.lrNow();
    }

    public static final Context pick() {
        return Companion.pick();
    }

    public static final void publishGeometry(Context context) {
        Companion.publishGeometry(context);
    }

    public static final int radiusNow() {
        return Companion.radiusNow();
    }

    public static final void setGameBlocked(boolean blocked) {
        Companion.setGameBlocked(blocked);
    }

    public static final void start(Context context) {
        Companion.start(context);
    }

    public static final void sync() {
        Companion.sync();
    }

    public static final void syncMain() {
        Companion.syncMain();
    }

    public static final void syncWith(Context context) {
        Companion.syncWith(context);
    }

    public static final void trust(WindowManager.LayoutParams params) {
        Companion.trust(params);
    }

    public static final void trust2(WindowManager.LayoutParams params) {
        Companion.trust2(params);
    }

    public static final boolean tryCtx(Context context) {
        return Companion.tryCtx(context);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Unblocking changes no state here and only logs; a failure while hiding is swallowed so
         * the log line still runs.
         */
        private final void applyGameBlocked(boolean blocked) {
            if (blocked) {
                try {
                    FlyFanH.Companion.hide();
                    FlyState.setOpen(false);
                } catch (Throwable e) {
                }
            }
            SLog.r("r-fly-game", "FlyS: 游戏模式 blocked=" + blocked, 2000L);
        }

        /**
         * Tries candidates in a fixed order: current `ctx`, then `Cfg.sysContext()`, then
         * `Sug.ctx`, then the window manager service's `mContext`. The first one that `tryCtx`
         * accepts is returned and, as a side effect, becomes the shared context; returns null when
         * none yields a window service.
         */
        public final Context pick() {
            Context context;
            try {
                context = FlyS.ctx;
            } catch (Throwable e) {
                return null;
            }
            if (tryCtx(context)) {
                return context;
            }
            context = Cfg.sysContext();
            if (tryCtx(context)) {
                return context;
            }
            context = Sug.ctx;
            if (tryCtx(context)) {
                return context;
            }
            // Last resort: reads the private `mContext` field reflectively from `FlyH.wms`.
            Object wms = FlyH.wms;
            if (wms != null) {
                Context read = (Context) Rt.get(wms, "mContext");
                if (tryCtx(read)) {
                    return read;
                }
            }
            return null;
        }

        /**
         * Acceptance has side effects: on success it overwrites `FlyS.ctx`, `FlyH.ctx` and
         * `FlyS.wm` together; on null, a missing service or an exception, shared state is left as
         * it was.
         */
        public final boolean tryCtx(Context c) {
            boolean found = false;
            if (c != null) {
                try {
                    WindowManager windowManager = (WindowManager) c.getSystemService("window");
                    if (windowManager != null) {
                        FlyS.ctx = c;
                        FlyH.ctx = c;
                        FlyS.wm = windowManager;
                        found = true;
                    }
                } catch (Throwable e) {
                }
            }
            return found;
        }

        public final void install(ClassLoader cl) {
            UiInit.Companion.install(cl);
        }

        public final void lg(String s) {
            try {
                SLog.i(s);
            } catch (Throwable e) {
            }
        }

        /**
         * A mask of 0 from `FlyState` counts as "not available", so the published copy is used
         * instead.
         */
        public final int lrNow() {
            try {
                int lr = FlyState.lr();
                if (lr != 0) {
                    return lr;
                }
            } catch (Throwable e) {
            }
            return FlyS.pubLr;
        }

        /**
         * Only a positive radius is taken from `FlyState`; 0 or a negative value falls through to
         * `pubR`.
         */
        public final int radiusNow() {
            try {
                int radius = FlyState.radius();
                if (radius > 0) {
                    return radius;
                }
            } catch (Throwable e) {
            }
            return FlyS.pubR;
        }

        /**
         * Writes the same radius and mask both to `FlyState` and to the local fallback fields.
         * With the master switch off, zeros are written so every reader sees empty geometry.
         */
        public final void publishGeometry(Context context) {
            try {
                if (!Cfg.flyMaster()) {
                    FlyState.publish(0, 0);
                    FlyS.pubR = 0;
                    FlyS.pubLr = 0;
                    return;
                }
                // A null context, as passed by `syncMain` when the feature is off, falls back to
                // the system display density.
                float density = context != null ? context.getResources().getDisplayMetrics().density
                        : Resources.getSystem().getDisplayMetrics().density;
                // `flyRange` is scaled by density and truncated, e.g. 48 × 2.75 = 132 px.
                int radius = (int) (Cfg.flyRange() * density);
                // A positive test radius from the system property overrides the configured one.
                try {
                    // The override is taken as pixels and is not scaled; a missing or non-numeric
                    // value throws and keeps the computed radius.
                    int testRadius = Integer.parseInt(FlyState.raw("sys.calrira.fly.test_r").trim());
                    if (testRadius > 0) {
                        radius = testRadius;
                    }
                } catch (Throwable e) {
                }
                // Bit 1: left corner, bit 2: right corner.
                int lr = Cfg.flyLeft() ? 1 : 0;
                if (Cfg.flyRight()) {
                    lr |= 2;
                }
                FlyState.publish(radius, lr);
                FlyS.pubR = radius;
                FlyS.pubLr = lr;
            } catch (Throwable e) {
            }
        }

        /**
         * Off the main thread the work is posted to the main handler. On the main thread, with no
         * handler, or if the handler lookup throws, it runs inline on the current thread.
         */
        public final void setGameBlocked(boolean blocked) {
            try {
                Handler handler = Hooks.Companion.main();
                if (handler != null && Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(() -> applyGameBlocked(blocked));
                    return;
                }
            } catch (Throwable e) {
            }
            applyGameBlocked(blocked);
        }

        // Marks the overlay as trusted and adds input feature flag 4.
        public final void trust(WindowManager.LayoutParams p) {
            try {
                // If `setTrustedOverlay` is not found, the exception skips the `inputFeatures`
                // update as well, so either both changes apply or neither does.
                p.getClass().getMethod("setTrustedOverlay").invoke(p);
                Field declaredField = p.getClass().getField("inputFeatures");
                declaredField.setAccessible(true);
                declaredField.setInt(p, declaredField.getInt(p) | 4);
            } catch (Throwable e) {
            }
        }

        // Marks the overlay as trusted and clears all input feature flags.
        public final void trust2(WindowManager.LayoutParams p) {
            try {
                p.getClass().getMethod("setTrustedOverlay").invoke(p);
                Field declaredField = p.getClass().getField("inputFeatures");
                declaredField.setAccessible(true);
                declaredField.setInt(p, 0);
            } catch (Throwable e) {
            }
        }

        /**
         * Stores the context and schedules `FlyZ` after 10 s. A null context or a failing lookup
         * throws inside the try and returns without scheduling anything.
         */
        public final void start(Context c) {
            Handler handler;
            try {
                FlyS.ctx = c;
                FlyH.ctx = c;
                FlyS.wm = (WindowManager) c.getSystemService("window");
                SLog.i("FlyS: start() 拿到 ctx");
                handler = Hooks.Companion.main();
                if (handler == null) {
                    return;
                }
            } catch (Throwable e) {
                return;
            }
            handler.postDelayed(new FlyZ(), 10000L);
            SLog.i("FlyS: SystemUI 就绪，10 秒后建角落热区");
        }

        /**
         * Unlike `pick`, takes the given context as-is without checking it first, and runs `sync`
         * only when a WindowManager was obtained.
         */
        public final void syncWith(Context c) {
            if (c == null) {
                return;
            }
            try {
                FlyS.ctx = c;
                FlyH.ctx = c;
                FlyS.wm = (WindowManager) c.getSystemService("window");
                if (FlyS.wm != null) {
                    SLog.r("r-fly-syncwith", "FlyS: syncWith 拿到 wm", 5000L);
                    sync();
                }
            } catch (Throwable e) {
            }
        }

        /**
         * If the thread check or handler lookup throws, the method returns without syncing at all.
         * With no main handler, it falls back to running `syncMain` on the current thread.
         */
        public final void sync() {
            try {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Handler handler = Hooks.Companion.main();
                    if (handler != null) {
                        handler.post(new FlyC());
                        SLog.i("FlyS: sync -> main");
                        return;
                    }
                }
            } catch (Throwable e) {
                return;
            }
            syncMain();
        }

        /**
         * Expected to run on the main thread. With the master switch off, it clears the published
         * geometry and calls `kill`. Otherwise it resolves a context, computes the zone size,
         * publishes geometry, then records diagnostics.
         */
        public final void syncMain() {
            Context context;
            try {
                if (!Cfg.flyMaster()) {
                    publishGeometry(null);
                    kill();
                    return;
                }
                SLog.r("r-fly-sync-in", "FlyS: sync 进入", 5000L);
                context = pick();
                // Falls back to the existing `ctx` even when `tryCtx` rejected it, as long as it
                // is non-null.
                if (context == null) {
                    context = FlyS.ctx;
                    if (context == null) {
                        SLog.i("FlyS: sync no ctx");
                        return;
                    }
                }
                FlyS.ctx = context;
                // An existing WindowManager is kept; one is fetched only when none is stored.
                if (FlyS.wm == null) {
                    FlyS.wm = (WindowManager) context.getSystemService("window");
                }
                // Zone size is twice the scaled range with a floor of 160 px, e.g. range 48 at
                // density 3 gives 144 × 2 = 288, while range 20 at density 2 gives 80 and is
                // raised to 160.
                int zoneSize = Math.max(((int) (Cfg.flyRange() * context.getResources().getDisplayMetrics().density)) * 2, 160);
                int flyZoneMode = Cfg.flyZoneMode();
                try {
                    publishGeometry(context);
                    // Clears a stale open flag when neither the `win` nor the `cat` window exists.
                    if (FlyH.win == null && FlyH.cat == null && FlyState.open()) {
                        FlyState.setOpen(false);
                    }
                } catch (Throwable e) {
                }
                // Logged before the assignment so the line shows both the old and new size.
                SLog.r("r-fly-sync", "FlyS: sync zs=" + FlyS.zs + " new=" + zoneSize, 3000L);
                FlyS.zs = zoneSize;
                FlyS.zoneMode = flyZoneMode;
            } catch (Throwable e) {
                SLog.i(String.valueOf(e));
                return;
            }
            // The diagnostics radius prefers `FlyH.den` when positive, so it can differ from the
            // radius computed with the context density.
            Float density;
            try {
                float den = FlyH.den;
                density = den > 0.0F ? den : context.getResources().getDisplayMetrics().density;
            } catch (Throwable e) {
                density = null;
            }
            try {
                float fallback = context.getResources().getDisplayMetrics().density;
                int flyRange = (int) (Cfg.flyRange() * (density != null ? density : fallback));
                Diag.Companion.put("FlyM", (Cfg.flyMaster() ? "1" : "0") + "/L" + (Cfg.flyLeft() ? "1" : "0") + "R" + (Cfg.flyRight() ? "1" : "0"));
                Diag.Companion.put("FlyR", String.valueOf(flyRange));
                SLog.i("FlyS: 状态 fly=" + (Cfg.flyMaster() ? 1 : 0) + " L" + (Cfg.flyLeft() ? 1 : 0) + "R"
                        + (Cfg.flyRight() ? 1 : 0) + " r=" + flyRange + " zs=" + FlyS.zs);
            } catch (Throwable e) {
            }
        }

        /**
         * Only the zone size is reset, and only when a WindowManager is stored.
         */
        public final void kill() {
            if (FlyS.wm == null) {
                return;
            }
            FlyS.zs = 0;
        }

        /**
         * Clears `wm` first, then tries the system context and then the window manager service's
         * `mContext`. `FlyZ` is scheduled 15 s later only when a WindowManager was found and a
         * main handler exists.
         */
        public final void boot() {
            Context sysContext;
            try {
                sysContext = Cfg.sysContext();
                FlyS.ctx = sysContext;
                FlyH.ctx = sysContext;
                FlyS.wm = null;
            } catch (Throwable e) {
                return;
            }
            if (sysContext != null) {
                FlyS.wm = (WindowManager) sysContext.getSystemService("window");
            }
            if (FlyS.wm == null) {
                Object wms = FlyH.wms;
                if (wms != null) {
                    Object obj = Rt.get(wms, "mContext");
                    if (obj != null) {
                        Context it = (Context) obj;
                        FlyS.ctx = it;
                        FlyH.ctx = it;
                        FlyS.wm = (WindowManager) it.getSystemService("window");
                    }
                }
            }
            if (FlyS.wm == null) {
                SLog.i("FlyS: 拿不到 WindowManager（热区无法建）");
                return;
            }
            Handler handler = Hooks.Companion.main();
            if (handler != null) {
                handler.postDelayed(new FlyZ(), 15000L);
                SLog.i("FlyS: 热区已安排（15 秒后）");
            }
        }
    }
}
