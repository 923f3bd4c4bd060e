/*
 * A single full-size overlay that previews fan size. With no live icon value it fills quarter
 * sectors at the enabled bottom corners; with one, it outlines circles where the pinned icons
 * would sit on the arc. setLive and setLiveIcon store a live percentage and call show. show
 * attaches or moves the instance onto the current activity's decor view, or MainActivity.pageBox,
 * and raises it. clear zeroes both values and hides, and hide detaches the view and drops the
 * instance. Non-zero live values override Cfg, and the two static Paints are configured once.
 */
package com.calrira.wiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Objects;

/*
 * 扇形 / 图标圆圈的尺寸预览覆盖层 (单例)。
 */
public final class FlyPrev extends View {
    public static final int $stable = 8;
    public static final Companion Companion = new Companion();
    /**
     * The instance that show reuses; hide sets it back to null.
     */
    public static FlyPrev one;
    public static int lvScale;   // 实时扇形 %(0 = 用配置的 flyScale)
    public static int lvIcon;    // 实时图标 %(0 = 用配置的 iconSize)
    private static final Paint FILL = new Paint();
    private static final Paint STROKE = new Paint();
    /**
     * Set on the first constructor call; the static paints are shared by every instance.
     */
    private static boolean paintsReady = false;

    public FlyPrev(Context c) {
        super(c);
        setFocusable(false);
        // Not clickable, so the default touch handling returns false and taps reach the views
        // beneath.
        setClickable(false);
        ensurePaints();
    }

    private static final void ensurePaints() {
        Companion.ensurePaints();
    }

    public static final void setLive(int scale) {
        Companion.setLive(scale);
    }

    public static final void setLiveIcon(int ico) {
        Companion.setLiveIcon(ico);
    }

    public static final void show() {
        Companion.show();
    }

    public static final void hide() {
        Companion.hide();
    }

    public static final void clear() {
        Companion.clear();
    }

    private static final String[] pinnedIcons(Context c) {
        return Companion.pinnedIcons(c);
    }

    private static final void sector(Canvas cv, float cx, float cy, float r) {
        Companion.sector(cv, cx, cy, r);
    }

    @Override public void onDraw(Canvas cv) {
        try {
            Context c = getContext();
            int sc = lvScale != 0 ? lvScale : Cfg.flyScale();
            int ico = lvIcon != 0 ? lvIcon : Cfg.iconSize();
            // The choice rests only on lvIcon, so after setLiveIcon the circles stay until clear,
            // even if setLive is called later.
            boolean previewN = lvIcon != 0;   // 有实时图标值 → 画圆圈, 否则画扇形
            float sD = c.getResources().getDisplayMetrics().density;
            float r = FlyFanH.Companion.fanRadiusPx(c, sc);
            int w = getWidth(), h = getHeight();
            // Before layout the size is 0 and nothing is drawn.
            if (w <= 0 || h <= 0) return;
            if (previewN) {
                String[] paths = Companion.pinnedIcons(c);
                int arr = 0;
                if (paths != null) arr = paths.length;
                int n = arr;            // 图标数
                // Icon i uses slot i+1 of n+1 passed to FlyFan.ang; for example, 3 icons give
                // total 4 and slots 1, 2 and 3.
                int total = n + 1;      // 分角总数
                float dia = FlyFanH.Companion.fanIconPx(c, ico);
                // The stroke is 2 dp with a floor of 2 px.
                float sz = Math.max(2.0f, 2 * sD);
                SLog.i("FlyPrev: 圆线 n=" + n + "/" + total + " scale=" + sc + "% icon=" + ico + "% r=" + (int)r + " dia=" + (int)dia + " view=" + w + "x" + h);
                STROKE.setStrokeWidth(sz);
                boolean leftS = Cfg.flyLeft();
                boolean rightS = Cfg.flyRight();
                // A disabled side stores 0 and is skipped below.
                int[] sides = new int[] { leftS ? 1 : 0, rightS ? 2 : 0 };
                for (int s = 0; s < 2; s++) {
                    int side = sides[s];
                    if (side == 0) continue;
                    for (int i = 0; i < n; i++) {
                        double a = Math.toRadians(FlyFan.Companion.ang(i + 1, total));
                        float dx = (float)(r * Math.cos(a));
                        float dy = (float)(r * Math.sin(a));
                        // On the right, the offset is taken from the right edge, mirroring the
                        // left layout.
                        float px = side == 1 ? dx : w - dx;   // 右侧镜像
                        // Offsets are measured up from the bottom edge, matching the sector
                        // centres at (0, h) and (w, h).
                        float py = h - dy;
                        cv.drawCircle(px, py, dia / 2f, STROKE);
                    }
                }
            } else {
                SLog.i("FlyPrev: 扇形 scale=" + sc + "% r=" + (int)r + " view=" + w + "x" + h);
                if (Cfg.flyLeft()) Companion.sector(cv, 0, h, r);
                if (Cfg.flyRight()) Companion.sector(cv, w, h, r);
            }
        } catch (Throwable t) { SLog.i("FlyPrev: " + t); }
    }

    public static final class Companion {
        private Companion() {}

        private final void ensurePaints() {
            if (FlyPrev.paintsReady) return;
            FlyPrev.paintsReady = true;
            FlyPrev.FILL.setAntiAlias(true);
            FlyPrev.FILL.setStyle(Paint.Style.FILL);
            FlyPrev.FILL.setColor(0x4D7C4DFF);
            FlyPrev.STROKE.setAntiAlias(true);
            FlyPrev.STROKE.setStyle(Paint.Style.STROKE);
            FlyPrev.STROKE.setColor(0x997C4DFF);
        }

        /** 已固定的图标 (优先取快照, 否则取配置), 去掉 @more 后经 Pins.cap5 截取。 */
        private final String[] pinnedIcons(Context c) {
            ArrayList seen = new ArrayList();
            try {
                String snap = Cfg.ggetC(c, "fan_pins_snapshot");
                // The snapshot under fan_pins_snapshot wins; configured pins are read only when it
                // yields nothing or fails.
                if (snap != null && snap.length() > 0) seen.addAll(Pins.Companion.parse(snap));
            } catch (Throwable t) { /* skip; fallback */ }
            if (seen.isEmpty()) {
                try { seen.addAll(Pins.Companion.parse(Cfg.fanPins())); } catch (Throwable t) { /* skip */ }
            }
            ArrayList arrEn = new ArrayList();
            int arrN = seen.size();
            // Entries whose package part is "@more" are left out of the preview.
            for (int arrI = 0; arrI < arrN; arrI++) if (!"@more".equals(FlyFan.Companion.pkgOf((String)seen.get(arrI)))) arrEn.add(seen.get(arrI));
            ArrayList out = Pins.Companion.cap5(arrEn, arrEn.size());
            return (String[])out.toArray(new String[0]);
        }

        private final void sector(Canvas cv, float cx, float cy, float r) {
            Path p = new Path();
            p.moveTo(cx, cy);
            // Android angles run clockwise from 3 o'clock. At the right corner the arc goes from
            // 180° to 270°, left to up; at the left corner it goes from −90° to 0°, up to right.
            // Either way it draws the quarter that lies inside the view.
            p.arcTo(new RectF(cx - r, cy - r, cx + r, cy + r),
                    cx > 0 ? 180f : -90f, 90f);
            p.close();                          // 心 → 弧 → 心
            cv.drawPath(p, FlyPrev.FILL);
            // STROKE is shared with the circle branch, so its width is set here on every sector.
            FlyPrev.STROKE.setStrokeWidth(6f);
            cv.drawPath(p, FlyPrev.STROKE);
        }

        /** 清空实时值并隐藏。 */
        public final void clear() {
            FlyPrev.lvScale = 0;
            FlyPrev.lvIcon = 0;
            hide();
        }

        public final void hide() {
            View v;
            try {
                v = FlyPrev.one;
                if (v == null) return;
            } catch (Throwable t) { return; }
            // The view goes GONE and is detached and released; show creates it again.
            v.setVisibility(View.GONE);
            if (v.getParent() instanceof ViewGroup)
                ((ViewGroup)v.getParent()).removeView(v);
            FlyPrev.one = null;
        }

        public final void setLive(int scale) {
            FlyPrev.lvScale = scale;
            show();
        }

        public final void setLiveIcon(int ico) {
            FlyPrev.lvIcon = ico;
            show();
        }

        /** 置顶显示预览: 复用单例, 挂到当前 Activity 的 DecorView (否则 pageBox)。 */
        public final void show() {
            ViewGroup root = null;
            try {
                // The running MainActivity's decor view is preferred, so the overlay sits above
                // the whole window.
                Activity a = MainActivity.inst;
                if (a != null && a.getWindow() != null) {
                    View dv = a.getWindow().getDecorView();
                    if (dv instanceof ViewGroup) root = (ViewGroup)dv;
                }
            } catch (Throwable t) { /* skip; fallback */ }
            // Falls back to pageBox when there is no activity window.
            if (root == null) {
                try { root = MainActivity.pageBox; } catch (Throwable t) {
                    SLog.i(String.valueOf(t));
                    return;
                }
            }
            if (root == null) return;
            FlyPrev v = FlyPrev.one;
            // A view built with a different context than the chosen root is detached and replaced.
            if (v != null && v.getContext() != root.getContext()) {
                if (v.getParent() instanceof ViewGroup)
                    ((ViewGroup)v.getParent()).removeView(v);
                v = null;
            }
            if (v == null) {
                // The view is created with the current root's context; later shows with the same
                // context move this same instance.
                v = new FlyPrev(Objects.requireNonNull(root.getContext()));
                FlyPrev.one = v;
            }
            // The view is reattached only when the parent differs, so repeated shows during live
            // updates keep the same view in place.
            if (v.getParent() != root) {
                if (v.getParent() instanceof ViewGroup)
                    ((ViewGroup)v.getParent()).removeView(v);
                // MATCH_PARENT, so the overlay covers the whole root.
                root.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            v.setVisibility(View.VISIBLE);
            // Raised z and bringToFront keep it drawn over the root's other children.
            v.setTranslationZ(100f);
            v.setElevation(100f);
            v.bringToFront();
            // Forces onDraw so new live values appear even when nothing else changed.
            v.invalidate();
        }
    }
}
