/*
 * Keeps a rectangle and derived button geometry, draws a dimmed panel with up to two circle
 * buttons, and turns touches and the back key into MiniUI calls. setMini must run first: it fills
 * geom through geo and copies those values into the fields btn draws with. setState decides which
 * buttons are enabled and which icon each shows. ACTION_DOWN records the pressed button in press,
 * and ACTION_UP compares against it, so a gesture's outcome depends on both ends. Companion holds
 * the pure geometry, hit-test and icon-path helpers.
 */
package com.calrira.wiz;

import android.content.Context;
import android.view.View;

/**
 * MiniView：小窗上的两个圆按钮（1=静音 2=大小切换）+ 触点响应。
 *   ·按下与抬起落在同一按钮 → MiniUI.act(按钮号)
 *   ·按在按钮外 / 抬起不在同一按钮 / 边缘横滑 / 返回键 → MiniUI.hide()
 *
 * 按钮几何只由 geo(mini, out) 算出 {d, cx1, cy1, cy2, rad, cx2}，绘制与 hit() 共用。
 *   ·按钮直径 = 短边 × 0.38（夹 80..180），圆角 = 宽 × 0.06。
 *   ·横版两按钮左右并排，竖版上下排列。
 */
public final class MiniView extends View {

    public static final Companion Companion = new Companion();

    private final android.graphics.Paint pDim;
    private final android.graphics.Paint pFill;
    private final android.graphics.Paint pIco;
    private final android.graphics.Paint pIco2;
    private final android.graphics.Paint.FontMetrics fm = new android.graphics.Paint.FontMetrics();
    /**
     * Filled by geo inside setMini as {diameter, x1, y1, y2, corner, x2}. hit reads it directly,
     * so until setMini runs it is all zeros and hitIn reports no button.
     */
    private final float[] geom  = new float[6];
    /**
     * Copies of geom taken in setMini for drawing: muteCX/muteCY are geom[1]/geom[2], and
     * sizeCX/sizeCY are geom[5]/geom[3].
     */
    private float diameter, muteCX, sizeCX, muteCY, sizeCY, cornerRadius;

    /**
     * muteOn and miniBig enable each button and are read from Cfg only in setState. Until it runs
     * both are false, so no button is drawn and every touch hides.
     */
    private boolean muted, muteOn, bigger, miniBig;
    private String  ico1 = "×";
    private String  ico2 = "+";

    private android.graphics.Rect mini  = new android.graphics.Rect();
    private int press    = 0;    // 按下中的按钮：1=静音 2=大小；0=无
    private float  downX, downY;  // 本次 ACTION_DOWN 触点

    /**
     * Static wrappers forward to the single Companion instance, so geometry and hit tests can be
     * computed without a MiniView.
     */
    public static final void geo(android.graphics.Rect m, float[] out) { Companion.geo(m, out); }
    public static final int   hitIn(float[] g, float x, float y) { return Companion.hitIn(g, x, y); }
    private static final String pick(android.graphics.Paint f, String a, String b) { return Companion.pick(f, a, b); }
    private static final void spkPath(android.graphics.Path pth) { Companion.spkPath(pth); }

    public MiniView(Context sys) {
        super(sys);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        press = 0;
        edgeBack = false;
        // Focus lets the view receive key events, which onKeyDown needs to see the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
        pDim = new android.graphics.Paint();
        pDim.setAntiAlias(true);
        // An alpha of 0x66 makes the panel about 40% opaque black.
        pDim.setColor(0x66000000);
        pFill = new android.graphics.Paint();
        pFill.setAntiAlias(true);
        // Alpha 0xEB is 235, the same unpressed value btn writes back before each circle.
        pFill.setColor(0xEBFFFFFF);
        pIco = new android.graphics.Paint();
        pIco.setAntiAlias(true);
        pIco.setFakeBoldText(true);
        pIco.setColor(0xFF333333);
        pIco.setTextAlign(android.graphics.Paint.Align.CENTER);
        pIco2 = new android.graphics.Paint();
        pIco2.setAntiAlias(true);
        pIco2.setStyle(android.graphics.Paint.Style.STROKE);
        pIco2.setColor(0xFF333333);
        pIco2.setStrokeWidth(0.16f);  // 图标路径按单位尺寸画，绘制时再缩放
        pIco2.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        pIco2.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        press = 0;
    }

    public void setMini(android.graphics.Rect m) {
        try {
            // Rect.set copies the values, so later changes to the caller's rect do not move the
            // buttons until setMini is called again.
            mini.set(m);
            float[] g = geom;
            Companion.geo(mini, g);
            diameter     = g[0];
            muteCX = g[1];
            sizeCX = g[5];
            muteCY      = g[2];
            sizeCY      = g[3];
            cornerRadius     = g[4];
            // Text size is half the diameter, for example 40 for an 80px button.
            pIco.setTextSize(g[0] * 0.5f);
            invalidate();
        } catch (Throwable t) { MiniUI.Companion.ex(t); }
    }

    public void setState(boolean muted_, boolean bigger_) {
        muted  = muted_;
        bigger = bigger_;
        // The enable flags are refreshed from Cfg only here, so a config change shows after the
        // next setState.
        muteOn = Cfg.muteDirect();
        miniBig = Cfg.miniBig();
        // 字体缺字形时退回普通字符
        String muteIco   = Companion.pick(pIco, "\uD83D\uDD07", "×");
        String unmuteIco = Companion.pick(pIco, "\uD83D\uDD0A", "♪");
        // The glyph names the action a tap would take: the unmute glyph while muted, and the mute
        // glyph otherwise.
        ico1 = muted ? unmuteIco : muteIco;
        String growIco   = Companion.pick(pIco, "⤢", "+");
        String shrinkIco = Companion.pick(pIco, "⤡", "-");
        ico2 = bigger ? shrinkIco : growIco;
        invalidate();
    }

    /** 触点 → 按钮号：1=静音 2=大小 0=无；对应按钮未启用时返回 0。 */
    public int hit(float x, float y) {
        int r;
        try {
            // hitIn tests button 1 first, so where the two enlarged hit circles overlap, button 1
            // wins.
            r = Companion.hitIn(geom, x, y);
        } catch (Throwable t) { MiniUI.Companion.ex(t); return 0; }
        // onDraw skips disabled buttons too, so a touch on an invisible one counts as a touch
        // outside.
        if (r == 2 && !miniBig) return 0;
        if (r == 1 && !muteOn) return 0;
        return r;
    }

    private void btn(android.graphics.Canvas cv, int which) {
        // pFill is shared by both buttons, so its alpha is set on every call: 153 while this
        // button is held, 235 otherwise.
        int a = (press == which) ? 153 : 235;   // 按下时更透明
        pFill.setAlpha(a);
        float cx = (which == 1) ? muteCX    : sizeCX,
               cy = (which == 1) ? muteCY    : sizeCY;
        cv.drawCircle(cx, cy, diameter * 0.5f, pFill);
        // Icon paths stay within about -0.5..0.6 in unit space, so scaling by 0.425·d keeps them
        // well inside the circle. For d=80, r=34, and the 0.16 stroke becomes about 5.4px.
        float r = diameter * 0.5f * 0.85f;
        android.graphics.Path pth = new android.graphics.Path();
        if (which != 1) {
            if (bigger) {
                // 已放大 → 两角向内的箭头
                pth.moveTo(-0.5f, -0.5f); pth.lineTo(-0.15f, -0.15f);
                pth.lineTo(-0.15f, -0.45f);
                pth.moveTo(-0.15f, -0.15f); pth.lineTo(-0.45f, -0.15f);
                pth.moveTo( 0.5f,  0.5f); pth.lineTo(0.15f, 0.15f);
                pth.lineTo(0.15f, 0.45f);
                pth.moveTo(0.15f, 0.15f); pth.lineTo(0.45f, 0.15f);
            } else {
                // 未放大 → 两角向外的箭头
                pth.moveTo(-0.15f, -0.15f); pth.lineTo(-0.5f, -0.5f);
                pth.lineTo(-0.5f, -0.15f);
                pth.moveTo(-0.5f, -0.5f); pth.lineTo(-0.15f, -0.5f);
                pth.moveTo( 0.15f,  0.15f); pth.lineTo(0.5f, 0.5f);
                pth.lineTo(0.5f,  0.15f);
                pth.moveTo(0.5f, 0.5f); pth.lineTo(0.15f, 0.5f);
            }
        } else {
            if (!muted) {
                // 未静音 → 喇叭 + 叉
                Companion.spkPath(pth);
                pth.moveTo(0.28f, -0.25f); pth.lineTo(0.58f,  0.28f);
                pth.moveTo(0.58f, -0.25f); pth.lineTo(0.28f,  0.28f);
            } else {
                // 已静音 → 喇叭 + 声波竖线
                Companion.spkPath(pth);
                pth.moveTo(0.20f, -0.20f); pth.lineTo(0.20f, 0.20f);
                pth.moveTo(0.40f, -0.40f); pth.lineTo(0.40f, 0.40f);
            }
        }
        // save/restore limit the translate and scale to this icon, so the second button and later
        // drawing use the unscaled canvas.
        cv.save();
        cv.translate(cx, cy);
        cv.scale(r, r);
        cv.drawPath(pth, pIco2);
        cv.restore();
    }

    @Override
    public void onDraw(android.graphics.Canvas cv) {
        // Nothing is drawn until setMini supplies a non-empty rect.
        if (mini.isEmpty()) return;
        // 半透明圆角底
        cv.drawRoundRect(mini.left, mini.top, mini.right, mini.bottom,
            cornerRadius, cornerRadius, pDim);
        if (muteOn) btn(cv, 1);   // 静音
        if (miniBig)  btn(cv, 2);   // 大小
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        try {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                // 返回键 → 收起
                MiniUI.Companion.hide();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Throwable t) { MiniUI.Companion.ex(t); return true; }
    }

    /**
     * Set once a move qualifies as an edge swipe, and reset on each ACTION_DOWN.
     */
    private boolean edgeBack;
    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        int act;
        float x, y;
        try {
            act = ev.getActionMasked();
            // The hit test compares these raw screen coordinates with geom, so the rect given to
            // setMini is treated as screen coordinates.
            x = ev.getRawX();
            y = ev.getRawY();
        } catch (Throwable t) { MiniUI.Companion.ex(t); return true; }
        switch (act) {
            case android.view.MotionEvent.ACTION_DOWN:
                downX = x; downY = y; edgeBack = false;
                int h = hit(x, y);
                press = h;
                MiniUI.Companion.lg2("MiniView: dn hit=", h, h);
                invalidate();
                // A press outside every enabled button hides at once. press stays 0, so the
                // matching ACTION_UP also goes to hide.
                if (h == 0) MiniUI.Companion.hide();
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                // 边缘返回：从左右边 30px 内起手且水平位移 > 60px → 收起
                if (Math.abs(x - downX) > 60) {
                    int w = getWidth();
                    if (w > 0) {
                        if (downX < 30 || downX >= w - 30) edgeBack = true;
                        if (edgeBack) { MiniUI.Companion.lg2("MiniView: edge-back", 0, 0); MiniUI.Companion.hide(); return true; }
                    }
                }
                break;
            case android.view.MotionEvent.ACTION_UP:
                int cur = hit(x, y);
                int pre = press;
                // press is cleared before acting, so the redraw shows both buttons unpressed.
                press = 0;
                invalidate();
                MiniUI.Companion.lg2("MiniView: up hit=", cur, pre);
                // Down on button 1 and up on button 2 gives cur=2 and pre=1, so the panel hides
                // instead of acting.
                if (cur == pre && cur != 0) MiniUI.Companion.act(cur);
                else MiniUI.Companion.hide();
                break;
            case android.view.MotionEvent.ACTION_CANCEL:
                // A cancel only clears the pressed look; it neither acts nor hides.
                press = 0; invalidate(); break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    public static final class Companion {
        private Companion() {}

        private final String pick(android.graphics.Paint f, String a, String b) {
            boolean has;
            try {
                // If hasGlyph throws, the first string is used as if the font had it.
                has = f.hasGlyph(a);
            } catch (Throwable t) { MiniUI.Companion.ex(t); return a; }
            return has ? a : b;
        }

        /** 喇叭轮廓（单位坐标）。 */
        private final void spkPath(android.graphics.Path pth) {
            // The outline sits in x -0.5..0, which leaves the right half of the unit box for the
            // cross or wave lines btn adds.
            pth.moveTo(-0.5f, -0.2f); pth.lineTo(-0.25f, -0.2f); pth.lineTo(0.0f, -0.5f); pth.lineTo(0.0f,  0.5f); pth.lineTo(-0.25f,  0.2f); pth.lineTo(-0.5f,  0.2f);
            try { pth.close(); } catch (Throwable ignore2) {}
        }

        /** out = {直径, 按钮1 x, 按钮1 y, 按钮2 y, 圆角, 按钮2 x}。 */
        public final void geo(android.graphics.Rect m, float[] out) {
            // With a null argument, out is left untouched; out needs at least six entries.
            if (m == null || out == null) return;
            int ew = m.width(), eh = m.height();
            int wS = (ew > eh) ? eh : ew;       // 短边定按钮直径
            float d = wS * 0.38f;
            float minS = 80f, maxS = 180f;    // 上下夹限
            // For example, a 400x200 rect gives 200·0.38=76, clamped up to 80. A 600x600 rect
            // gives 228, clamped down to 180.
            d = Math.max(minS, Math.min(maxS, d));
            out[0] = d;
            out[1] = m.centerX();
            out[5] = out[1];
            float side = m.centerY();
            // The default stacked layout shares one x and places the centers 0.85·d above and
            // below the middle, which is 68px each way for d=80.
            out[2]    = side - d * 0.85f;
            out[3]    = side + d * 0.85f;
            // The corner radius follows the width, not the short side: a width of 400 gives 24.
            out[4]     = m.width() * 0.06f;
            if (m.width() > m.height()) {     // 横版 → 两按钮左右排开，纵向居中
                // Each button moves 1.0625·d sideways, capped at half the width minus half a
                // button minus 6. For 400x200 at the origin: d=80, offset 85 against a cap of 154,
                // so x1=115, x2=285, and both y=100.
                float muteSide = out[0] * 1.0625f;
                float savedSide = m.width() * 0.5f - out[0] * 0.5f - 6;
                savedSide = Math.max(0, savedSide);
                if (muteSide > savedSide) muteSide = savedSide;
                out[1] -= muteSide;
                out[5] += muteSide;
                out[2] = out[3] = m.centerY();
            } else {
                // 竖版 → 上下间距不超出外框
                float savedSide = m.height() * 0.5f - out[0] * 0.5f - 6;
                savedSide = Math.max(0, savedSide);
                // For 100x200 at the origin: d=80, and the cap is 100-40-6=54. Since 68 > 54, the
                // centers land at y=46 and y=154.
                if (d * 0.85f > savedSide) { out[2] = side - savedSide; out[3] = side + savedSide; }
            }
        }

        /** 触点位于哪个圆按钮内（半径外扩 10px）；1/2，都不在为 0。 */
        public final int hitIn(float[] g, float x, float y) {
            // A zero or non-numeric diameter, as in a never-filled array, means no hit.
            if (g == null || !(g[0] > 0)) return 0;
            // The hit radius is 10px larger than the drawn one, 50px for an 80px button. Comparing
            // squared distances avoids a square root.
            float rr = g[0] * 0.5f + 10f;
            float rr2 = rr * rr;
            if (!(((x - g[1]) * (x - g[1]) + (y - g[2]) * (y - g[2])) >= rr2)) return 1;
            if (((x - g[5]) * (x - g[5]) + (y - g[3]) * (y - g[3])) < rr2) return 2;
            return 0;
        }
    }

}
