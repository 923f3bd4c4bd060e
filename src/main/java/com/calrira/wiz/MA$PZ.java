/*
 * Runnable that sizes the page container from its screen position. It stretches the box's minimum
 * height down to the screen bottom. When the device reports a rounded screen corner, it also
 * builds the page background drawable with that radius into MainActivity.rdDraw. It reads the
 * shared pageBox and Cfg.ctx, and does nothing if pageBox is null.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MA$PZ implements Runnable {
    public static final /* synthetic */ int $stable = 0;
    public static final Companion Companion = new Companion(null);

    public MA$PZ() {
        super();
    }

    public void run() {
        FrameLayout fl;
        try {
            SLog.i("run-start");
            fl = MainActivity.pageBox;
            if (fl == null) return;
        } catch (Throwable ignored) {
            return;
        }
        int[] loc = new int[2];
        // loc[1] receives the box's top edge in screen pixels.
        fl.getLocationOnScreen(loc);
        Context c1 = Cfg.ctx;
        if (c1 != null) {
            int sh2 = c1.getResources().getDisplayMetrics().heightPixels;
            // Stretch the page box down to the bottom of the screen.
            int h = sh2 - loc[1];
            // Example: heightPixels 2400 with the box top at 300 gives a minimum height of 2100. A
            // box whose top is at or below the screen bottom gives h <= 0 and skips the rest,
            // including the corner lookup.
            if (h > 0) {
                fl.setMinimumHeight(h);
                Context c2 = Cfg.ctx;
                if (c2 != null) {
                    Companion companion = Companion;
                    Resources res = c2.getResources();
                    int s = companion.cornerRadiusOf(res, "rounded_corner_radius");
                    if (s > 0) {
                        SLog.i("calrira: screen corner radius=" + s);
                        if (Cfg.ctx != null) {
                            MainActivity.rdDraw = Ui.bg(Ui.pageBg(), s);
                        }
                    }
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Looks up the system's screen corner radius, falling back to the top and then the bottom variant; 0 if none exists.
        private final int cornerRadiusOf(Resources res, String name) {
            // getIdentifier returns 0 when the framework has no such dimen, which the <= 0 checks
            // rely on.
            int id = res.getIdentifier(name, "dimen", "android");
            if (id <= 0) {
                id = res.getIdentifier("rounded_corner_radius_top", "dimen", "android");
                if (id <= 0) {
                    id = res.getIdentifier("rounded_corner_radius_bottom", "dimen", "android");
                    if (id <= 0) {
                        return 0;
                    }
                }
            }
            // The dimension is converted to whole pixels for the current display density.
            return res.getDimensionPixelSize(id);
        }
    }
}
