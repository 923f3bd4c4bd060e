/*
 * Carries the corner side of a fly gesture over to the window manager. `armSide` records side 1 or
 * 2 with a timestamp, only in landscape and only with the master switch on. `install` hooks a
 * layout-policy method `offsetSingleFlexibleBounds` that takes four arguments. Before each call,
 * `rewriteFlag` takes the armed side through `consume`, which clears it, and writes `FLAG_LEFT` or
 * `FLAG_RIGHT` into argument index 3. Arming is one-shot, so at most the first such call within
 * `VALID_MS` is rewritten.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

import kotlin.Unit;

public final class FlySideLaunch {

    public static final FlySideLaunch INSTANCE = new FlySideLaunch();

    /**
     * 0 means nothing is armed, 1 left, 2 right.
     */
    private static volatile int armedSide;

    private static volatile long armedAt;

    private static final int FLAG_LEFT = 13;

    private static final int FLAG_RIGHT = 14;

    // How long an armed side stays valid.
    private static final long VALID_MS = 4000L;

    private FlySideLaunch() {
    }

    // Rewrites the side flag argument of offsetSingleFlexibleBounds with the armed side.
    private static final Unit rewriteFlag(FlySideLaunch launch, XMP it) {
        // Side 1 maps to `FLAG_LEFT` and any other non-zero side to `FLAG_RIGHT`; with nothing
        // armed the arguments are left unchanged. It returns `Unit` for the lambda either way.
        int flag;
        int consume = launch.consume();
        Unit unit = Unit.INSTANCE;
        if (consume != 0) {
            if (consume == 1) {
                flag = FLAG_LEFT;
            } else {
                flag = FLAG_RIGHT;
            }
            it.setArg(3, flag);
            SLog.r("FlySideLaunch", "改写开窗侧 flag=" + flag, 1000L);
            return unit;
        }
        return unit;
    }

    /**
     * Portrait or square displays and the master switch being off clear any armed side. In
     * landscape, values other than 1 or 2 leave the previous arming as it is, and a missing
     * context or metrics changes nothing.
     */
    public static final void armSide(int side) {
        try {
            if (!Cfg.flyMaster()) {
                armedSide = 0;
                return;
            }
            Context sysContext = Cfg.sysContext();
            if (sysContext != null) {
                Resources resources = sysContext.getResources();
                if (resources != null) {
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    if (dm != null) {
                        // Only armed in landscape.
                        if (dm.widthPixels <= dm.heightPixels) {
                            armedSide = 0;
                        } else if (side == 1 || side == 2) {
                            armedSide = side;
                            armedAt = SystemClock.uptimeMillis();
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Returns the armed side once and clears it. Expired entries are cleared too, e.g. armed at
     * 10000 ms and read at 14500 ms gives 4500 > 4000, so the result is 0.
     */
    private final int consume() {
        int side = armedSide;
        if (side == 0) {
            return 0;
        }
        if (SystemClock.uptimeMillis() - armedAt > VALID_MS) {
            armedSide = 0;
            return 0;
        }
        armedSide = 0;
        return side;
    }

    /**
     * The method is found by name and argument count of 4. Any failure is logged and leaves the
     * policy unhooked.
     */
    public static final void install(ClassLoader cl) {
        FlySideLaunch flySideLaunch = INSTANCE;
        try {
            Class<?> cls = Rt.cls(cl, "com.android.server.wm.OplusFlexibleTaskLayoutPolicy");
            if (cls == null) {
                SLog.i("FlySideLaunch: 未找到 OplusFlexibleTaskLayoutPolicy");
                return;
            }
            Method methodByName = Rt.methodByName(cls, "offsetSingleFlexibleBounds", 4);
            if (methodByName == null) {
                SLog.i("FlySideLaunch: 未找到 offsetSingleFlexibleBounds");
                return;
            }
            XBridge.hookMethod(methodByName, XMH.Companion.before(xmp -> rewriteFlag(flySideLaunch, xmp)));
            SLog.i("FlySideLaunch: offsetSingleFlexibleBounds 已挂钩");
        } catch (Throwable th) {
            SLog.e("FlySideLaunch: 挂钩失败", th);
        }
    }
}
