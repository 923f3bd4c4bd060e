/*
 * Intercepts a system side-gesture detector so corner swipes go to the fly fan instead of the side
 * gesture. `install` hooks every declared method of that class whose first parameter is a
 * `MotionEvent`, each with a `Watch`. Before each call, a DOWN inside a corner zone sets
 * `suppress`, and until UP or CANCEL the call is cut short with a default result. After each call
 * the event goes to `feed`, which uses `FlyState` geometry to show, move, release, keep or hide
 * the `FlyFanH` fan. Gesture state is shared through static volatile fields.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public final class FlySideHook {

    /**
     * Set only when at least one method was hooked, so a failed `install` can be tried again.
     */
    private static volatile boolean done;

    /**
     * Set by `feed` when a gesture starts in a corner; separate from `suppress`, which `inCorner`
     * computes from `FlyS` geometry and system display metrics.
     */
    private static volatile boolean downIn;

    private static final String CLS = "com.oplus.systemui.navigationbar.gesture.sidegesture.SideGestureDetector";
    private static final String TAG = "ExampleFlySide";

    public static final FlySideHook INSTANCE = new FlySideHook();

    private static volatile long lastLog;

    /**
     * True from a corner DOWN until the UP or CANCEL of the same gesture, and shared by every
     * hooked method.
     */
    private static volatile boolean suppress;

    public static final class Watch extends XMH {

        private final Method m;

        /**
         * The method is kept so that `beforeHookedMethod` can choose a default result of its
         * return type.
         */
        public Watch(Method m) {
            this.m = m;
        }

        // On a DOWN inside a corner zone, the side gesture detector skips the whole gesture.
        @Override
        public void beforeHookedMethod(XMP param) {
            MotionEvent motionEvent;
            try {
                Object argAt = param.args.length > 0 ? param.args[0] : null;
                if (argAt instanceof MotionEvent) {
                    motionEvent = (MotionEvent) argAt;
                } else {
                    motionEvent = null;
                }
                if (motionEvent == null) {
                    return;
                }
                // Action 0 is `ACTION_DOWN`; 1 and 3, used below, are `ACTION_UP` and
                // `ACTION_CANCEL`.
                int actionMasked = motionEvent.getActionMasked();
                if (actionMasked == 0) {
                    FlySideHook.suppress = FlySideHook.INSTANCE.inCorner(motionEvent);
                    if (FlySideHook.suppress) {
                        SLog.r("r-sidegate", "FlySideHook: 角区 DOWN → 侧滑检测器整条不处理 " + ((int) motionEvent.getRawX()) + "," + ((int) motionEvent.getRawY()), 300L);
                    }
                }
                if (!FlySideHook.suppress) {
                    return;
                }
                // The closing UP or CANCEL is still suppressed; only the next gesture starts
                // clear.
                if (actionMasked == 1 || actionMasked == 3) {
                    FlySideHook.suppress = false;
                }
                // Void, boolean and int methods get null, false or 0. For any other return type no
                // result is set.
                Class<?> returnType = this.m.getReturnType();
                if (returnType == Void.TYPE) {
                    param.setResult(null);
                } else if (returnType == Boolean.TYPE) {
                    param.setResult(Boolean.FALSE);
                } else if (returnType == Integer.TYPE) {
                    param.setResult(0);
                }
            } catch (Throwable e) {
            }
        }

        @Override
        public void afterHookedMethod(XMP param) {
            try {
                // `feed` gets a Context only when the hooked instance is one; otherwise it has no
                // display size and skips the action handling.
                Object argAt = param.args.length > 0 ? param.args[0] : null;
                MotionEvent motionEvent = null;
                if (argAt instanceof MotionEvent) {
                    motionEvent = (MotionEvent) argAt;
                }
                if (motionEvent == null) {
                    return;
                }
                FlySideHook.INSTANCE.feed(motionEvent, param.thisObject instanceof Context ? (Context) param.thisObject : null);
            } catch (Throwable e) {
            }
        }
    }

    private FlySideHook() {
    }

    /**
     * Drives the fan from raw screen coordinates. It needs non-empty `FlyState` geometry and the
     * display size of the gesture context, otherwise it returns without changing `downIn`.
     */
    private final void feed(MotionEvent ev, Context gesCtx) {
        try {
            NavPill.registerWith(gesCtx);
        } catch (Throwable e) {
        }
        float rawX = ev.getRawX();
        float rawY = ev.getRawY();
        int act = ev.getActionMasked();
        logOnce("ev a=" + act + " x=" + ((int) rawX) + " y=" + ((int) rawY) + " in=" + downIn);
        int lr = FlyState.lr();
        int rx = FlyState.radius();
        if (lr == 0 || rx <= 0) {
            return;
        }
        DisplayMetrics display = null;
        if (gesCtx != null) {
            Resources resources = gesCtx.getResources();
            if (resources != null) {
                display = resources.getDisplayMetrics();
            }
        }
        if (display != null) {
            // `side` is 0 outside any enabled corner zone; a non-zero value is passed to `show` to
            // pick the corner.
            int side = FlyGeom.side(rawX, rawY, display.widthPixels, display.heightPixels, rx, lr);
            switch (ev.getActionMasked()) {
                case 0:
                    downIn = side != 0;
                    if (downIn) {
                        FlyFanH.Companion companion = FlyFanH.Companion;
                        companion.show(gesCtx, side);
                        companion.move(rawX, rawY, false);
                        logOnce("down x=" + ((int) rawX) + " y=" + ((int) rawY) + " side=" + side);
                    }
                    break;
                case 1:
                    if (downIn) {
                        FlyFanH.Companion companion = FlyFanH.Companion;
                        if (companion.alive()) {
                            // Progress of at least 0.999 counts as fully pulled out. That, plus a
                            // valid selection, triggers `release`.
                            if (companion.progressOf(rawX, rawY) >= 0.999f && companion.sel() >= 0) {
                                companion.release();
                            } else if (!companion.staying()) {
                                boolean stayOff;
                                try {
                                    stayOff = Cfg.flyStayOff();
                                } catch (Throwable e) {
                                    stayOff = false;
                                }
                                if (!stayOff) {
                                    companion.stay();
                                } else {
                                    companion.hide();
                                }
                            }
                        }
                    }
                    downIn = false;
                    break;
                case 2:
                    if (downIn) {
                        FlyFanH.Companion companion = FlyFanH.Companion;
                        if (companion.alive()) {
                            // The third argument tells `move` whether the pull has reached full
                            // progress.
                            companion.move(rawX, rawY, companion.progressOf(rawX, rawY) >= 0.999f);
                        }
                    }
                    break;
                // CANCEL hides the fan whether or not the gesture started in a corner.
                case 3:
                    downIn = false;
                    FlyFanH.Companion.hide();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns at once after a successful install. A null loader falls back to this class's own
     * loader, and the class is looked up without running its static initialisers.
     */
    public static final void install(ClassLoader cl) {
        Class<?> cls;
        ClassLoader classLoader;
        if (done) {
            return;
        }
        if (cl == null) {
            try {
                classLoader = FlySideHook.class.getClassLoader();
            } catch (Throwable e) {
                classLoader = null;
            }
        } else {
            classLoader = cl;
        }
        try {
            cls = Class.forName(CLS, false, classLoader);
        } catch (Throwable e) {
            cls = null;
        }
        if (cls == null) {
            SLog.i("FlySideHook: 找不到 SideGestureDetector，跳过（侧滑仲裁不可用）");
            return;
        }
        // Only methods declared on that class are scanned; inherited methods are not hooked.
        Method[] declaredMethods = cls.getDeclaredMethods();
        int i = 0;
        // Hook every method whose first parameter is a MotionEvent.
        for (Method method : declaredMethods) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 0 && parameterTypes[0] == MotionEvent.class && XBridge.hookMethod(method, new Watch(method)) != null) {
                i++;
            }
        }
        done = i > 0;
        SLog.i("FlySideHook: 已挂 " + i + " 个方法（侧滑仲裁 + 旁听）");
    }

    /**
     * Uses the `FlyS` fallbacks and the system display metrics, not the gesture context, so it
     * works even when the hooked instance is not a Context. Any exception is logged and counts as
     * "not in a corner".
     */
    private final boolean inCorner(MotionEvent ev) {
        int side;
        try {
            FlyS.Companion companion = FlyS.Companion;
            int rx = companion.radiusNow();
            int lr = companion.lrNow();
            if (rx <= 0 || lr == 0) {
                if (ev.getActionMasked() == 0) {
                    SLog.r("r-sidegate0", "FlySideHook: 几何为空 r=" + rx + " lr=" + lr, 5000L);
                }
                return false;
            }
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            float w = displayMetrics.widthPixels;
            float h = displayMetrics.heightPixels;
            side = FlyGeom.side(ev.getRawX(), ev.getRawY(), w, h, rx, lr);
            if (ev.getActionMasked() == 0) {
                SLog.r("r-sidegate-geo", "FlySideHook: DOWN " + ((int) ev.getRawX()) + "," + ((int) ev.getRawY()) + " wh=" + ((int) w) + "x" + ((int) h) + " r=" + rx + " lr=" + lr + " side=" + side, 300L);
            }
            return side != 0;
        } catch (Throwable th) {
            SLog.e("FlySideHook: inCorner 异常", th);
            return false;
        }
    }

    private final void log(String s) {
        try {
            Log.i(TAG, s);
        } catch (Throwable e) {
        }
    }

    // Logs at most once every 300 ms.
    private final void logOnce(String s) {
        long now = SystemClock.uptimeMillis();
        if (now - lastLog < 300) {
            return;
        }
        lastLog = now;
        log(s);
    }
}
