/*
 * Places a 4×40 dp white rounded bar on one vertical edge of a ViewGroup, first removing any
 * earlier bars so only one stays. sideOf chooses the edge: it prefers the root view's
 * mCurrentSide, read via Rt, and otherwise uses the container's screen position. add also logs
 * geometry through probe$app. The static methods only forward to Companion.
 */
package com.calrira.wiz;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 一根白线 4×40dp, 垂直居中贴在容器一侧 (按 sideOf 选边)。
 */
public final class FlyLine extends View {
    public static final Companion Companion = new Companion();
    public static final int $stable = 8;

    public FlyLine(Context c) { super(c); }

    /** 当前侧: 0 / 1 */
    public static final int sideOf(ViewGroup g) { return Companion.sideOf(g); }

    /** 加到 g; 已有的先移除 */
    public static final void add(ViewGroup g) { Companion.add(g); }

    /** 从 g 移除线 */
    public static final void remove(ViewGroup g) { Companion.remove(g); }

    public static final class Companion {
        private Companion() {}

        /** 先 rm 旧线, 再在 g 上 addView 一根新线。 */
        public final void add(ViewGroup g) {
            if (g == null) return;
            try {
                // Without this, repeated calls would stack bars on g.
                remove(g);   // 每次先 rm 后 add
                Context ctx = g.getContext();
                if (ctx == null) return;
                int side = sideOf(g);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0xFFFFFFFF);
                bg.setCornerRadius(2f);
                FlyLine v = new FlyLine(ctx);
                v.setBackground(bg);
                // 宽 4dp / 高 40dp
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        Ui.dp(ctx, 4), Ui.dp(ctx, 40));
                // A non-zero side puts the bar on the left edge and side 0 on the right; the
                // gravity takes effect where g lays children out as a FrameLayout does.
                lp.gravity = side != 0 ? (Gravity.LEFT | Gravity.CENTER_VERTICAL)
                        : (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                g.addView(v, lp);
                probe$app(g, side);   // 打印位置诊断
            } catch (Throwable ignored) {}
        }

        /**
         * Diagnostics only: logs g's size, its screen location, the display width, and the root's
         * class, mCurrentMode and mCurrentSide; any failure is ignored.
         */
        public final void probe$app(ViewGroup g, int side) {
            try {
                SLog.i("FlyLine side=" + side + " w=" + g.getWidth() + " h=" + g.getHeight());
                int[] xy = new int[2];
                g.getLocationOnScreen(xy);
                int sw = g.getContext().getResources().getDisplayMetrics().widthPixels;
                SLog.i("FlyLine loc=" + xy[0] + "," + xy[1] + " dm=" + sw);
                View root = g.getRootView();
                String cls = root.getClass().getName();
                Object mode = Rt.get(root, "mCurrentMode");
                Object rootSide = Rt.get(root, "mCurrentSide");
                SLog.i("FlyLine root=" + cls + " mode=" + mode + " side=" + rootSide);
            } catch (Throwable ignored) {}
        }

        /** 移除 g 上的所有 FlyLine。 */
        public final void remove(ViewGroup g) {
            if (g == null) return;
            try {
                int i = 0;
                // The index stays put after a removal, since the following children shift down
                // into that slot.
                while (i < g.getChildCount()) {
                    View c = g.getChildAt(i);
                    if (c instanceof FlyLine) g.removeView(c);
                    else i++;
                }
            } catch (Throwable ignored) {}
        }

        /** 根视图的 mCurrentSide 取到 0/1 直接用; 否则中心点 ≥ 屏半 → 1, 否则 0。 */
        public final int sideOf(ViewGroup g) {
            View root;
            try {
                // If the root view can't be read, including when g is null, side 1 is returned.
                root = g.getRootView();
            } catch (Throwable ignored) { return 1; }
            if (root != null) {
                Object s = Rt.get(root, "mCurrentSide");
                // Only an Integer 0 or 1 is taken from the field; anything else falls through to
                // the position test.
                if (s instanceof Integer && ((Number)s).intValue() >= 0 && ((Number)s).intValue() < 2) return ((Number)s).intValue();
            }
            int[] xy = new int[2];
            g.getLocationOnScreen(xy);
            int cx = xy[0] + g.getWidth() / 2;
            int sw = g.getContext().getResources().getDisplayMetrics().widthPixels;
            // Example: left edge at 600 and width 400 give a centre of 800; on a 1080 px display
            // 800 ≥ 540, so the result is 1. These position reads sit outside the try, so their
            // failures reach the caller.
            return cx >= sw / 2 ? 1 : 0;
        }
    }
}
