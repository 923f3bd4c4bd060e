/*
 * Draws a fan of app and tool icons that radiates up from a bottom screen corner on the chosen
 * side, with optional inner and outer ring groups whose hit indices are offset by 1000 and 2000.
 * Callers set the public fields and invalidate; onDraw derives per-icon scales and alphas and
 * passes them to Companion.drawFan, which places each icon with ang and centerOf and draws a
 * cached bitmap from ensureBmp, a "more" button or a "?" placeholder. hit reuses the same centre
 * geometry to find the nearest icon. Paints and the bitmap and drawable caches are static and
 * shared by every instance. Touches go to FlyFanH only while it reports the staying state.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Ref;

/**
 * FlyFan：自屏幕底角向上放射展开的图标扇形视图。
 *
 * <p>主扇之外可叠加内环 / 外环两组条目，命中索引分别加 1000 / 2000。
 * 由 [p] 0→1 驱动展开；外部赋值 [pkgs]/[side] 等后 invalidate()。
 */
public final class FlyFan extends View {

    /** 图标缩放下限（相对原尺寸）。 */
    public static final float ICON_SCALE_MIN = 0.72f;

    /**
     * Single shared instance holding the drawing and geometry logic; every static wrapper below
     * delegates to it.
     */
    public static final Companion Companion = new Companion();

    /**
     * Set by ensurePaints before it configures the shared Paints, so the configuration runs once
     * per class load.
     */
    private static boolean paintsReady;
    /**
     * Fill paint for the placeholder circle; onDraw recolours it for the current dark or light
     * mode on every frame.
     */
    private static final Paint DOT = new Paint();
    /**
     * Centred text paint for the "?" placeholder glyph.
     */
    private static final Paint TXT = new Paint();
    /**
     * Filtered paint used to draw icon bitmaps; drawBmp scales its alpha per icon and then
     * restores it.
     */
    private static final Paint SHADER = new Paint();
    /**
     * Reusable destination rectangle that drawBmp overwrites on each call.
     */
    private static final RectF TMP = new RectF();
    /** 位图缓存：键 = 条目@边长@侧@明暗。 */
    private static final HashMap<String, Bitmap> BMP = new HashMap<>();
    /** 图标缓存。 */
    private static final HashMap<String, Drawable> ICONS = new HashMap<>();
    /**
     * Circle background of the "more" button; drawMore recolours it on each call.
     */
    private static final Paint MORE_BG = new Paint();
    /**
     * White dots of the "more" button.
     */
    private static final Paint MORE_DOT = new Paint();
    /**
     * Receives a new RadialGradient shader on each dark-mode frame in onDraw.
     */
    private static final Paint FANBG = new Paint();

    /** 圆弧起始角（度）。 */
    public static float arcStartDeg = 8f;
    /** 圆弧跨度（度）。 */
    public static float arcSpanDeg = 74f;

    /** 所在侧：1=左，其余=右。 */
    public int side = 2;
    /** 主扇条目（包名，可带 # 后缀）。 */
    public String[] pkgs;
    /** 展开进度 0 → 1(完全展开)。 */
    public float p = 1f;
    /** 选中态索引（选中项放大）。 */
    public int sel = -1;
    /** 背景压暗程度。 */
    public float dim = 1f;
    /** 半径整体倍率。 */
    public float rMul = 1f;
    /** 逐图标半径；缺省用统一半径。 */
    public float[] iconR;
    /** 逐图标缩放系数。 */
    public float[] iconScale;
    /** 逐图标目标半径；与 iconScale 等长且 rMax>0 时按 targetR/rMax 修正缩放。 */
    public float[] targetR;
    /** 图标整体缩放倍率。 */
    public float gscale = 1f;
    /** 图标边长(px)。 */
    public float iconPx;
    /** 半径范围：rDraw = rMin + (rMax-rMin)*p。 */
    public float rMin, rMax;
    /** 逐图标透明度；null ⇒ 全实。 */
    public float[] iconAlpha;
    /** true 时主扇不参与命中与选中，其透明度随 moreFade 淡化。 */
    public boolean overlayOnly;
    /** overlayOnly 时主扇淡出量：alpha × (1 - 0.8·moreFade)。 */
    public float moreFade;
    /** 内环条目及半径。 */
    public String[] innerPkgs;
    /**
     * Target radius the inner ring grows toward from rMin as p goes from 0 to 1.
     */
    public float innerR;
    /** 外环条目及半径。 */
    public String[] outerPkgs;
    /**
     * Target radius the outer ring grows toward from rMin, interpolated the same way as innerR.
     */
    public float outerR;
    /** 逐图标在所属环内的序号；空→按数组下标。 */
    public int[] ringIdx;
    /** 逐图标所属环的槽数（用于等角步进）；空→按条目总数。 */
    public int[] ringN;

    /**
     * Configures the shared paints and clears the will-not-draw flag so onDraw is invoked for this
     * view.
     */
    public FlyFan(Context ctx) {
        super(ctx);
        Companion.ensurePaints();
        setWillNotDraw(false);
    }

    private boolean darkMode() {
        return Dark.isNight();
    }

    /**
     * Linear interpolation by the unclamped p; for example rMin=100, rMax=300, p=0.5 gives 200.
     */
    private float rDraw() {
        return rMin + (rMax - rMin) * p;
    }

    /** 命中索引（按当前 pkgs/rMax/iconPx）。 */
    public int hit(float x, float y) {
        return hit(x, y, false);
    }

    /** 悬停命中：不跳过近透明图标。 */
    public int hitHover(float x, float y) {
        return hit(x, y, true);
    }

    /**
     * Checks the main fan (unless overlayOnly), then the inner and the outer ring, sharing the
     * best distance and index, so the nearest icon across all groups wins. A later group replaces
     * an earlier match only with a strictly smaller distance. Returns -1 when nothing is in range.
     */
    private int hit(float x, float y, boolean hover) {
        Context ctx = getContext();
        float[] c = new float[2];
        Ref.IntRef best = new Ref.IntRef();
        best.element = -1;
        Ref.FloatRef bd = new Ref.FloatRef();
        bd.element = Float.MAX_VALUE;
        if (!overlayOnly) hitCheck(this, hover, ctx, c, x, y, bd, best, pkgs, 0f, true, 0, true);
        hitCheck(this, hover, ctx, c, x, y, bd, best, innerPkgs, innerR, false, 1000, false);
        hitCheck(this, hover, ctx, c, x, y, bd, best, outerPkgs, outerR, false, 2000, false);
        return best.element;
    }

    /**
     * usePerIcon selects the main-fan rules: iconR or the shared radius, plus skipping faded
     * icons. Otherwise the ring radius is interpolated from rMin to fixedR by p clamped to [0,1].
     * gidx enables the ringIdx and ringN remapping, and iBase is added to the returned index.
     */
    private static void hitCheck(FlyFan self, boolean hover, Context ctx, float[] c, float x, float y,
                                  Ref.FloatRef bd, Ref.IntRef best, String[] pkgs, float fixedR,
                                  boolean usePerIcon, int iBase, boolean gidx) {
        if (pkgs == null || pkgs.length == 0) return;
        int n = pkgs.length;
        float baseR = self.rDraw();
        float pc = Math.max(0f, Math.min(1f, self.p));
        for (int i = 0; i < n; i++) {
            // A normal hit ignores main icons with alpha below 0.12, so a fading icon cannot be
            // tapped; hover checks keep them.
            if (!hover && usePerIcon && self.iconAlpha != null && i < self.iconAlpha.length && self.iconAlpha[i] < 0.12f) {
                continue;
            }
            float r = usePerIcon
                    ? (self.iconR != null && i < self.iconR.length ? self.iconR[i] : baseR) * self.rMul
                    : (self.rMin + (fixedR - self.rMin) * pc) * self.rMul;
            // Same cutoff drawFan uses, so icons that are not drawn cannot be hit.
            if (r <= 0.5f) continue;
            float s = Companion.iconScaleOf(r, self.rMax);
            // The hit radius is 0.85 of the scaled full icon edge, with a 56 px floor. For
            // iconPx=96 and s=1 it is 81.6 px, so hs is about 6659, and a touch 80 px from the
            // centre hits.
            float bs = Math.max(self.iconPx * s * 0.85f, 56f);
            float hs = bs * bs;
            // Main icons may sit in a slot other than their array position. For example
            // ringIdx[i]=2 with ringN[i]=5 places the icon on the third of five equal angles.
            int ci = gidx && self.ringIdx != null && i < self.ringIdx.length ? self.ringIdx[i] : i;
            int cn = gidx && self.ringN != null && i < self.ringN.length ? self.ringN[i] : n;
            Companion.centerOf(ctx, self.side, ci, cn, r, c);
            float dx = x - c[0];
            float dy = y - c[1];
            float d = dx * dx + dy * dy;
            // The icon must lie inside its own hit circle and be closer than any earlier
            // candidate.
            if (d < hs && d < bd.element) {
                bd.element = d;
                best.element = iBase + i;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The paints are static and shared, so their colours are reset each frame to match the
        // current mode.
        boolean dark = darkMode();
        DOT.setColor(dark ? 0x2EFFFFFF : 0x66FFFFFF);
        TXT.setColor(dark ? 0xFFFFFFFF : 0xE6000000);
        // 暗色下在扇区后铺一层径向渐变底
        if (dark && pkgs != null && p > 0.01f) {
            // Gradient centre is the bottom corner of the canvas on the fan's side.
            float cx = side == 1 ? 0f : canvas.getWidth();
            float cy = canvas.getHeight();
            // Extends past the icon centres by 0.75 of an icon edge so the glow covers whole
            // icons.
            float rr = (rMin + (rMax - rMin) * p) * rMul + iconPx * 0.75f;
            FANBG.setShader(new RadialGradient(cx, cy, rr, Dark.menuColor(), 0x1A1A1A, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, rr, FANBG);
        }
        int selIdx = -1;
        // Only a valid main-fan index is passed as the selection; ring selections (1000 and 2000)
        // are handled further below.
        if (!overlayOnly && pkgs != null && sel >= 0 && sel < pkgs.length) selIdx = sel;
        float[] scales = iconScale;
        // When targetR matches iconScale in length, each scale gets a factor k from targetR/rMax:
        // 1.15 when the ratio is below 0.999, 1+(ratio-1)*0.45 capped at 1.18 when above 1.001,
        // else 1. For example 360/300=1.2 gives k=1.09, and a ratio of 1.5 is capped at 1.18. A
        // new array is built so iconScale is left unchanged; otherwise iconScale is passed through
        // as is.
        if (iconScale != null && targetR != null && iconScale.length == targetR.length && rMax > 0f) {
            scales = new float[iconScale.length];
            for (int i = 0; i < scales.length; i++) {
                float ratio = targetR[i] / rMax;
                float k = ratio < 0.999f ? 1.15f : ratio > 1.001f ? Math.min(1.18f, 1f + (ratio - 1f) * 0.45f) : 1f;
                scales[i] = iconScale[i] * k;
            }
        }
        float[] alphas;
        // overlayOnly fades the main fan by 1-0.8*moreFade into a copy, so moreFade=1 leaves 20%
        // of each alpha.
        if (overlayOnly && iconAlpha != null) {
            float k = 1f - moreFade * 0.8f;
            alphas = new float[iconAlpha.length];
            for (int i = 0; i < alphas.length; i++) {
                alphas[i] = iconAlpha[i] * k;
            }
        } else {
            alphas = iconAlpha;
        }
        // Only this main-fan call passes dim; the ring calls pass 0, so the background is darkened
        // at most once per frame.
        Companion.drawFan(canvas, getContext(), side, pkgs, rMin, rMax, iconPx, p, selIdx, scales, gscale,
                alphas, dim, rMul, iconR, ringN, ringIdx);
        String[] inner = innerPkgs;
        if (inner != null || outerPkgs != null) {
            // Clamped copy of p drives the ring animation; the main fan above uses p as is.
            float pc = p;
            if (pc < 0f) {
                pc = 0f;
            } else if (pc > 1f) {
                pc = 1f;
            }
            // Ring alpha rises quadratically and is full from p=0.62 on; at p=0.31, t=0.5 and
            // alpha=0.25. Ring scale grows linearly from 0.55 to 1.0.
            float t = pc / 0.62f;
            if (t > 1f) t = 1f;
            float ringAlpha = t * t;
            float ringScale = 0.55f + pc * 0.45f;
            if (inner != null && inner.length != 0 && innerR > 0f) {
                int n = inner.length;
                float[] rs = new float[n];
                for (int i = 0; i < n; i++) rs[i] = ringScale;
                // hit reports ring items as 1000+i, and only sel==1000 is matched here, so only
                // the first inner item is enlarged by 1.28.
                if (sel == 1000 && n != 0) rs[0] = ringScale * 1.28f;
                float[] ra = new float[inner.length];
                for (int i = 0; i < ra.length; i++) ra[i] = ringAlpha;
                // Rings pass no selection, radii or ring arrays, so every item shares one radius
                // and is spread evenly over the arc. Passing innerR as rMax makes iconScaleOf
                // measure against the ring's own radius.
                Companion.drawFan(canvas, getContext(), side, inner, rMin, innerR, iconPx, pc, -1, rs, gscale,
                        ra, 0f, rMul, null, null, null);
            }
            String[] outer = outerPkgs;
            if (outer != null && outer.length != 0 && outerR > 0f) {
                int n = outer.length;
                float[] rs = new float[n];
                for (int i = 0; i < n; i++) rs[i] = ringScale;
                if (sel == 2000 && n != 0) rs[0] = ringScale * 1.28f;
                float[] ra = new float[outer.length];
                for (int i = 0; i < ra.length; i++) ra[i] = ringAlpha;
                Companion.drawFan(canvas, getContext(), side, outer, rMin, outerR, iconPx, pc, -1, rs, gscale,
                        ra, 0f, rMul, null, null, null);
            }
        }
    }

    /** 无缩放参数的简化版本。 */
    public static void drawFan(Canvas cv, Context ctx, int side, String[] pkgs,
                                float rMin, float rMax, float iconPx, float progress, int sel) {
        // Delegates to the companion overload, which uses default scales, alpha, dim and radius
        // multiplier.
        Companion.drawFan(cv, ctx, side, pkgs, rMin, rMax, iconPx, progress, sel);
    }

    /** 无透明度/压暗/逐图标半径参数的简化版本。 */
    public static void drawFan(Canvas cv, Context ctx, int side, String[] pkgs,
                                float rMin, float rMax, float iconPx, float progress, int sel,
                                float[] scales, float gscale) {
        // Delegates to the companion overload, which fills in no alphas, dim 1, rMul 1 and no
        // per-icon radii or ring arrays.
        Companion.drawFan(cv, ctx, side, pkgs, rMin, rMax, iconPx, progress, sel, scales, gscale);
    }

    /**
     * Full static entry point for drawing a fan onto any canvas without a FlyFan instance.
     */
    public static void drawFan(Canvas cv, Context ctx, int side, String[] pkgs,
                                float rMin, float rMax, float iconPx, float progress, int sel,
                                float[] scales, float gscale, float[] alphas, float dim, float rMul,
                                float[] radii, int[] ringNArr, int[] ringIdxArr) {
        Companion.drawFan(cv, ctx, side, pkgs, rMin, rMax, iconPx, progress, sel, scales, gscale,
                alphas, dim, rMul, radii, ringNArr, ringIdxArr);
    }

    /**
     * Static access to the slot angle in degrees used by both drawing and hit testing.
     */
    public static float ang(int index, int n) {
        return Companion.ang(index, n);
    }

    /**
     * Static access to the icon-centre computation, which writes x and y into out[0] and out[1].
     */
    public static void centerOf(Context ctx, int side, int index, int n, float r, float[] out) {
        Companion.centerOf(ctx, side, index, n, r, out);
    }

    public static Drawable darkIcon(Drawable d) {
        return Companion.darkIcon(d);
    }

    /**
     * Static access to the shared, mode-aware icon bitmap cache.
     */
    public static Bitmap ensureBmp(Context ctx, String key, int side, int size) {
        return Companion.ensureBmp(ctx, key, side, size);
    }

    public static float iconScaleOf(float r, float rMax) {
        return Companion.iconScaleOf(r, rMax);
    }

    public static String pkgOf(String key) {
        return Companion.pkgOf(key);
    }

    // ---- 触摸 ----
    private float tDownX, tDownY, tLastX, tLastY;

    /**
     * The down position and the last move position are kept in the fields above, so UP and CANCEL
     * can measure the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 仅在停留态处理触摸。
        if (!FlyFanH.Companion.staying()) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tDownX = e.getX();
                tDownY = e.getY();
                tLastX = tDownX;
                tLastY = tDownY;
                // Forwards the down position to an active sub-fan at once, so it tracks from the
                // first point.
                if (FlyFanH.Companion.subFanActive()) FlyFanH.Companion.subMove(tDownX, tDownY);
                return true;
            case MotionEvent.ACTION_MOVE:
                tLastX = e.getX();
                tLastY = e.getY();
                if (FlyFanH.Companion.subFanActive()) FlyFanH.Companion.subMove(tLastX, tLastY);
                else FlyFanH.Companion.hoverMove(tLastX, tLastY);
                return true;
            case MotionEvent.ACTION_UP: {
                // 明显上滑（竖向位移 ≥60px 且大于横向 1.5 倍）→ 收起；否则按点击处理。
                float dyi = tDownY - e.getY();
                float dxi = Math.abs(e.getX() - tDownX);
                // While a sub-fan is active, a swipe never collapses; every release is passed on
                // as a tap.
                if (!FlyFanH.Companion.subFanActive() && dyi >= 60f && dyi > dxi * 1.5f) {
                    SLog.i("FlyFan: 上滑 → 收起停留中的菜单");
                    FlyFanH.Companion.hide();
                    return true;
                }
                FlyFanH.Companion.tap(e.getX(), e.getY());
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // 手势被系统接管时收到 CANCEL：若此前已明显上滑则收起。
                if (FlyFanH.Companion.subFanActive()) return true;
                // Uses the last MOVE position rather than the CANCEL event's coordinates, with
                // looser thresholds (40 px and 1.2×) than on UP.
                float dyc = tDownY - tLastY;
                float dxc = Math.abs(tLastX - tDownX);
                if (dyc >= 40f && dyc > dxc * 1.2f) {
                    SLog.i("FlyFan: 系统手势接管(CANCEL 上滑 " + (int) dyc + "px) → 收起");
                    FlyFanH.Companion.hide();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Holds the stateless drawing, icon-loading and geometry helpers, working on the static paints
     * and caches.
     */
    public static final class Companion {

        private Companion() {}

        /**
         * Overload chain defaults: no scales, gscale 1, then no alphas, dim 1, rMul 1 and no radii
         * or ring arrays.
         */
        public void drawFan(Canvas cv, Context ctx, int side, String[] pkgs,
                            float rMin, float rMax, float iconPx, float progress, int sel) {
            drawFan(cv, ctx, side, pkgs, rMin, rMax, iconPx, progress, sel, null, 1f);
        }

        public void drawFan(Canvas cv, Context ctx, int side, String[] pkgs,
                            float rMin, float rMax, float iconPx, float progress, int sel,
                            float[] scales, float gscale) {
            drawFan(cv, ctx, side, pkgs, rMin, rMax, iconPx, progress, sel, scales, gscale,
                    null, 1f, 1f, null, null, null);
        }

        /** 绘制一组扇形图标。 */
        public void drawFan(Canvas cv, Context ctx, int side, String[] pkgs,
                            float rMin, float rMax, float iconPx, float progress, int sel,
                            float[] scales, float gscale, float[] alphas, float dim, float rMul,
                            float[] radii, int[] ringNArr, int[] ringIdxArr) {
            // Draws nothing for an empty list or at a progress of 0.02 or less.
            if (pkgs == null || pkgs.length == 0) return;
            if (progress <= 0.02f) return;   // 几乎未展开时不画
            ensurePaints();
            // 1. 背景压暗。
            if (dim > 0.001f) cv.drawColor((int) (Math.min(1f, dim) * 0.25f * 255) << 24);
            // 2. 每图标中心与半径。
            int n = pkgs.length;
            // Before this, dim darkens the whole canvas with black at alpha dim×0.25×255; dim=1
            // gives 63. The shared radius already includes rMul.
            float rDrawShared = rMin + (rMax - rMin) * progress;
            rDrawShared *= rMul;                                  // 半径整体倍率
            // The bitmap edge is rounded up to a multiple of 16, with a minimum of 24, so nearby
            // sizes share cache entries. iconPx=100 gives 112 and iconPx=10 gives 24. The bitmap
            // is then scaled into the drawn rectangle.
            int dotBase = Math.max(24, ((int) iconPx + 15) / 16 * 16);   // 位图边长按 16 对齐，便于缓存
            float[] c = new float[2];
            for (int i = 0; i < n; i++) {
                // A missing alpha entry means fully opaque.
                float a = (alphas != null && i < alphas.length) ? alphas[i] : 1f;
                if (a <= 0.004f) continue;   // 近透明不画
                // Per-icon radii are multiplied by rMul here, while the shared radius was
                // multiplied above.
                float rEff = (radii != null && i < radii.length) ? radii[i] * rMul : rDrawShared;
                if (rEff <= 0.5f) continue;  // 半径过小不画
                // Icons inside rMax shrink in proportion to their radius, but never below
                // ICON_SCALE_MIN.
                float iconPxEff = iconPx * iconScaleOf(rEff, rMax);   // 按半径缩放图标
                // Ring arrays remap the slot index and slot count; without them icons spread
                // evenly over n slots.
                int ci = (ringIdxArr != null && i < ringIdxArr.length) ? ringIdxArr[i] : i;
                int cn = (ringNArr != null && i < ringNArr.length) ? ringNArr[i] : n;
                centerOf(ctx, side, ci, cn, rEff, c);
                // Starts at half the scaled edge, then applies the per-icon scale and gscale.
                float r = iconPxEff / 2f;
                boolean isSel = i == sel;
                final Bitmap bmp = ensureBmp(ctx, pkgs[i], side, dotBase);
                // 给定 scales 时按其缩放，否则选中项放大 1.28。
                float s = (scales != null && i < scales.length) ? scales[i] : (isSel ? 1.28f : 1.0f);
                // When scales covers this index, it replaces the 1.28 selection enlargement, so
                // sel has no effect there.
                r = r * s * gscale;
                // Without a bitmap, a "@more" key draws the dots button and any other key draws a
                // circle with "?".
                if (bmp == null) {
                    if ("@more".equals(pkgOf(pkgs[i]))) {
                        drawMore(cv, c[0], c[1], r, a);
                    } else {
                        // Shared paint alpha is saved and restored so one icon's fade does not
                        // carry over to the next.
                        int dotA = DOT.getAlpha();
                        int txtA = TXT.getAlpha();
                        DOT.setAlpha((int) (dotA * a));
                        TXT.setAlpha((int) (txtA * a));
                        cv.drawCircle(c[0], c[1], r, DOT);
                        TXT.setTextSize(Math.max(20f, r * 1.1f));
                        // Shifts the baseline down by 0.38r so the centred glyph sits roughly in
                        // the middle of the circle.
                        cv.drawText("?", c[0], c[1] + r * 0.38f, TXT);
                        DOT.setAlpha(dotA);
                        TXT.setAlpha(txtA);
                    }
                } else {
                    drawBmp(cv, bmp, c[0], c[1], r, a);
                }
            }
        }

        /**
         * Builds the user's handle from a uid in that user's range (Android maps uid/100000 to the
         * user id) and returns the badged icon of the first launcher activity. Returns null when
         * the service, activity list or icon is missing, or when any exception is thrown.
         */
        private Drawable badgedIcon(Context ctx, String pkg, int user) {
            try {
                LauncherApps la = (LauncherApps) ctx.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if (la == null) return null;
                List<LauncherActivityInfo> list = la.getActivityList(pkg,
                        UserHandle.getUserHandleForUid(100000 * user));
                if (list == null || list.isEmpty()) return null;
                int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
                Drawable icon = list.get(0).getBadgedIcon(dpi);
                SLog.i("FlyFan: 分身图标 pkg=" + pkg + " user=" + user + " ok=" + (icon != null));
                return icon;
            } catch (Throwable e) {
                SLog.e("FlyFan: 分身图标异常", e);
                return null;
            }
        }

        /**
         * Renders the drawable into a square ARGB bitmap clipped to an inscribed circle. Returns
         * null on size ≤ 0, on any exception, or when Sug.Companion.opaque reports less than 2.
         */
        private Bitmap circleClip(Drawable d, int size) {
            if (d == null || size <= 0) return null;
            Bitmap bmp;
            int opaque;
            try {
                bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(bmp);
                Path path = new Path();
                float half = size / 2f;
                path.addCircle(half, half, half, Path.Direction.CW);
                cv.clipPath(path);
                d.setBounds(0, 0, size, size);
                d.draw(cv);
                opaque = Sug.Companion.opaque(bmp);
            } catch (Throwable e) {
                return null;
            }
            // 几乎全透明视为无效图标
            if (opaque < 2) return null;
            return bmp;
        }

        /**
         * Left side (1) anchors at x=0; any other value anchors at the full display width.
         */
        private float cxOf(Context ctx, int side) {
            if (side == 1) return 0f;
            return ctx.getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * The fan origin is at the display's bottom edge; centerOf then insets it by its margin.
         */
        private float cyOf(Context ctx) {
            return ctx.getResources().getDisplayMetrics().heightPixels;
        }

        private boolean darkMode() {
            return Dark.isNight();
        }

        /**
         * Draws the bitmap into a square of side 2r centred on the point, with the paint alpha
         * scaled by a and then restored.
         */
        private void drawBmp(Canvas cv, Bitmap bmp, float cx, float cy, float r, float a) {
            TMP.set(cx - r, cy - r, cx + r, cy + r);
            int old = SHADER.getAlpha();
            SHADER.setAlpha((int) (old * a));
            cv.drawBitmap(bmp, null, TMP, SHADER);
            SHADER.setAlpha(old);
        }

        /** 「更多」按钮：圆底 + 三个横排圆点。 */
        private void drawMore(Canvas cv, float cx, float cy, float r, float a) {
            // The dot is one eighth of the diameter (min 6), and the rest is split into four gaps
            // (min 4). For r=40: d=80, dot=10, gap=12.5, and the dots fall at cx-22.5, cx and
            // cx+22.5.
            float d = r * 2f;
            float dot = 0.125f * d;
            if (dot < 6f) dot = 6f;
            float dotsW = 3f * dot;
            float gap = (d - dotsW) / 4f;
            if (gap < 4f) gap = 4f;
            boolean night;
            // A failing night-mode query falls back to the light colour.
            try {
                night = Dark.isNight();
            } catch (Throwable e) {
                night = false;
            }
            MORE_BG.setColor(night ? Dark.cardColor() : 0xFF3482FF);
            // setColor also resets the alpha, so bgA is the new colour's own alpha, which is
            // restored after drawing.
            int bgA = MORE_BG.getAlpha();
            int dotA = MORE_DOT.getAlpha();
            MORE_BG.setAlpha((int) (bgA * a));
            MORE_DOT.setAlpha((int) (dotA * a));
            cv.drawCircle(cx, cy, r, MORE_BG);
            float dr = dot / 2f;
            float x = cx - (gap * 2f + dotsW) / 2f + dr;
            for (int i = 0; i < 3; i++) {
                cv.drawCircle(x, cy, dr, MORE_DOT);
                x += dot + gap;
            }
            MORE_BG.setAlpha(bgA);
            MORE_DOT.setAlpha(dotA);
        }

        /**
         * Safe to call repeatedly; the flag makes later calls return at once.
         */
        private void ensurePaints() {
            if (paintsReady) return;
            paintsReady = true;
            TXT.setAntiAlias(true);
            TXT.setColor(0xFFFFFFFF);
            DOT.setAntiAlias(true);
            DOT.setStyle(Paint.Style.FILL);
            DOT.setColor(0x66FFFFFF);
            SHADER.setAntiAlias(true);
            SHADER.setFilterBitmap(true);
            MORE_BG.setAntiAlias(true);
            MORE_BG.setStyle(Paint.Style.FILL);
            MORE_BG.setColor(0xFF3482FF);
            FANBG.setAntiAlias(true);
            MORE_DOT.setAntiAlias(true);
            MORE_DOT.setStyle(Paint.Style.FILL);
            MORE_DOT.setColor(0xFFFFFFFF);
            TXT.setTextAlign(Paint.Align.CENTER);
            TXT.setTextSize(28f);
        }

        /** 条目图标：tool# 工具、分身应用（包名#…#用户号）或普通应用。 */
        private Drawable iconOf(Context ctx, String key, int side) {
            // "tool#" keys are cached under the full key and load from Pay when Pay.uidOf gives a
            // positive id, otherwise from Tools. A null result is not cached, so loading is
            // retried on later calls.
            if (key == null) return null;
            if (key.startsWith("tool#")) {
                Drawable cached = ICONS.get(key);
                if (cached != null) return cached;
                String id = key.substring(5);
                Drawable d = null;
                try {
                    d = Pay.uidOf(id) > 0 ? Pay.icon(ctx, id, 336) : Tools.drawable(ctx, key);
                } catch (Throwable ignored) {
                }
                if (d != null) ICONS.put(key, d);
                SLog.i("FlyFan: 工具图标 " + key + " -> " + (d != null));
                return d;
            }
            // Clone keys get a cache key with user, side and mode, because the composite differs
            // by side and theme; "com.x#a#10" on the right in light mode becomes "com.x#10RN".
            // Plain keys cache under the package alone.
            String pkg = pkgOf(key);
            if (pkg == null || "@more".equals(pkg)) return null;
            int user = userOf(key);
            boolean left = side == 1;
            boolean dark = darkMode();
            String cacheKey = user > 0 ? pkg + "#" + user + (left ? "L" : "R") + (dark ? "D" : "N") : pkg;
            Drawable cached = ICONS.get(cacheKey);
            if (cached != null) return cached;
            // If compositing returns null or throws, the plain application icon is loaded instead
            // and cached under the clone key.
            if (user > 0) {
                try {
                    Bitmap bmp = Sug.Companion.cloneIconCircle(pkg, user, 336, left, dark);
                    if (bmp != null) {
                        BitmapDrawable bd = new BitmapDrawable(ctx.getResources(), bmp);
                        ICONS.put(cacheKey, bd);
                        SLog.i("FlyFan: 分身图标 pkg=" + pkg + " user=" + user + " left=" + left + " ok=true");
                        return bd;
                    }
                    SLog.i("FlyFan: 分身图标合成失败 pkg=" + pkg + " user=" + user);
                } catch (Throwable e) {
                    SLog.e("FlyFan: 分身角标异常", e);
                }
            }
            try {
                // An unknown package throws from the package manager; that case returns null and
                // is not cached.
                Drawable icon = ctx.getPackageManager().getApplicationIcon(pkg);
                ICONS.put(cacheKey, icon);
                return icon;
            } catch (Throwable e) {
                return null;
            }
        }

        /* =============== 包名工具 =============== */

        /** 条目第三段（# 分隔）为用户号；无或解析失败为 0。 */
        private int userOf(String key) {
            // split with -1 keeps empty segments, so positions stay fixed. "a#b#10" gives 10,
            // "a#b" gives 0, and a non-numeric third segment gives 0.
            int user = 0;
            if (key != null) {
                try {
                    String[] parts = key.split("#", -1);
                    if (parts.length >= 3) {
                        user = Integer.parseInt(parts[2].trim());
                    }
                } catch (Throwable ignored) {
                }
            }
            return user;
        }

        /** 第 index 个（共 n 个）图标的角度（度）；单个时居中。 */
        public float ang(int index, int n) {
            // A single icon sits at 8+37=45°. With n=3 the step is 37°, giving 8°, 45° and 82°.
            if (n <= 1) {
                return arcStartDeg + arcSpanDeg * 0.5f;
            }
            return arcStartDeg + arcSpanDeg / (n - 1) * index;
        }

        public void centerOf(Context ctx, int side, int index, int n, float r, float[] out) {
            // Angles are measured from the horizontal: x grows away from the anchored side and y
            // grows upward.
            double rad = Math.toRadians(ang(index, n));
            float dx = (float) (Math.cos(rad) * r);
            float dy = (float) (Math.sin(rad) * r);
            // The origin is inset 12 dp from both the side edge and the bottom. At density 2 this
            // is 24 px: a right-side icon at r=200 and 45° on a 1080×2400 display lands near
            // (914.6, 2234.6).
            float margin = ctx.getResources().getDisplayMetrics().density * 12f;
            float cx = cxOf(ctx, side);
            float cy = cyOf(ctx) - margin;
            out[0] = side == 1 ? cx + margin + dx : cx - margin - dx;
            out[1] = cy - dy;
        }

        public Drawable darkIcon(Drawable d) {
            // Falls back to the original drawable when no dark variant is produced.
            Drawable dark = Dark.icon(d);
            if (dark == null) return d;
            return dark;
        }

        public Bitmap ensureBmp(Context ctx, String key, int side, int size) {
            if (key == null || size <= 0) return null;
            boolean dark = darkMode();
            // The key combines entry, edge length, side and mode, e.g. "com.x@112@2@L". Null
            // results are not cached, so failed icons are retried on every draw.
            String cacheKey = key + "@" + size + "@" + side + (dark ? "@D" : "@L");
            Bitmap cached = BMP.get(cacheKey);
            if (cached != null) return cached;
            Drawable d = iconOf(ctx, key, side);
            if (d == null) return null;
            if (dark) d = darkIcon(d);
            Bitmap bmp = null;
            try {
                // For clones and paid tools, a bitmap drawable is scaled directly; other icons go
                // through circleFitIcon, then circleClip as the fallback.
                boolean payTool = key.startsWith("tool#") && Pay.uidOf(key.substring(5)) > 0;
                // 分身 / 付费工具图标：直接缩放现成位图
                if ((userOf(key) > 0 || payTool) && d instanceof BitmapDrawable) {
                    Bitmap src = ((BitmapDrawable) d).getBitmap();
                    if (src != null) {
                        bmp = Bitmap.createScaledBitmap(src, size, size, true);
                    }
                }
                if (bmp == null) {
                    bmp = Sug.Companion.circleFitIcon(d, size);
                    if (bmp == null) {
                        bmp = circleClip(d, size);
                    }
                }
                // Once more than 160 entries are stored, the whole cache is cleared, including the
                // bitmap just added, which is still returned.
                if (bmp != null) {
                    BMP.put(cacheKey, bmp);
                    // 缓存过大时整体清空
                    if (BMP.size() > 160) BMP.clear();
                }
                return bmp;
            } catch (Throwable e) {
                SLog.e("FlyFan: 图标位图异常", e);
                return bmp;
            }
        }

        /** r/rMax，限制在 [ICON_SCALE_MIN, 1]。 */
        public float iconScaleOf(float r, float rMax) {
            // A non-positive rMax means no scaling. For rMax=300: r=150 gives 0.5, raised to 0.72;
            // r=270 gives 0.9; r=330 gives 1.
            float s;
            if (rMax > 0f) {
                s = r / rMax;
            } else {
                s = 1f;
            }
            if (s < ICON_SCALE_MIN) s = ICON_SCALE_MIN;
            if (s > 1f) return 1f;
            return s;
        }

        /** 条目中第一个 # 之前的包名。 */
        public String pkgOf(String key) {
            // "com.x#a#10" gives "com.x"; a key without '#' is returned whole.
            if (key == null) return null;
            int i = key.indexOf('#');
            if (i < 0) return key;
            return key.substring(0, i);
        }
    }
}
