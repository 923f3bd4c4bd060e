/*
 * Stateless helpers for a corner swipe. side() picks which enabled bottom corner a press lands in.
 * claimed() and reversed() then judge later points against that press, using thresholds scaled
 * from touch slop and density.
 */
package com.calrira.wiz;

/*
 * 侧边手势的几何判定 (纯函数): 按下点是否落在左/右底角、滑动是否足够向内向上、是否明显反向。
 */
public final class FlyGeom {
    public static final FlyGeom INSTANCE = new FlyGeom();

    /** 侧: 0 无, 1 左, 2 右 (也用作启用掩码) */
    public static final int SIDE_NONE = 0;
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_RIGHT = 2;

    private static final float INWARD_DP = 14f;          // 向内至少滑 14dp
    private static final float INWARD_SLOP_MUL = 1.75f;  // 向内≥1.75×slop
    private static final float REVERSE_TOL_DP = 8f;      // 反向晃容忍 8dp
    private static final float UPWARD_DP = 4f;           // 向上至少滑 4dp
    private static final float UPWARD_SLOP_MUL = 0.5f;   // 向上≥0.5×slop

    private FlyGeom() {}

    /**
     * 从按下点 (downX, downY) 滑到 (x, y) 是否算认领该侧:
     * 任一方向反向超过容忍 → 否; 向内与向上都达到阈值 → 是。
     */
    public static final boolean claimed(int side, float downX, float downY, float x, float y, float slop, float density) {
        if (side == SIDE_NONE) return false;
        // The sign flips for the right side, so inward is positive toward the screen centre on
        // either side.
        float inward = side == SIDE_LEFT ? x - downX : downX - x;
        // Screen y grows downward, so a finger moving up gives a positive value.
        float upward = downY - y;
        float reverseTol = -reverseTolerance(slop, density);
        // Reversal fails the claim before the thresholds are checked; reversed() applies the same
        // test without the thresholds.
        if (inward < reverseTol || upward < reverseTol) return false;   // 任一方向反向 → 不合格
        return inward >= inwardThreshold(slop, density) && upward >= upwardThreshold(slop, density);
    }

    /**
     * 向内阈值: max(1.75×slop, 14dp); density 非有限正数时按 1 算。
     */
    public static final float inwardThreshold(float slopPx, float density) {
        // Example: slop 16 px and density 2.75 give max(28, 38.5) = 38.5 px. A density that is
        // zero, negative, NaN or infinite falls back to 1.
        return Math.max(slopPx * INWARD_SLOP_MUL, (density > 0f && density <= 3.4028235E38f ? density : 1f) * INWARD_DP);
    }

    /**
     * 反向容忍 = max(slop, 8dp)。
     */
    public static final float reverseTolerance(float slopPx, float density) {
        // Example: slop 16 and density 3 give max(16, 24) = 24 px, so inward or upward movement
        // below -24 counts as reversed.
        return Math.max(slopPx, (density > 0f && density <= 3.4028235E38f ? density : 1f) * REVERSE_TOL_DP);
    }

    /**
     * 是否明显反向: 向内或向上任一分量低于 -反向容忍。
     */
    public static final boolean reversed(int side, float downX, float downY, float x, float y, float slop, float density) {
        if (side == SIDE_NONE) return false;
        float inward = side == SIDE_LEFT ? x - downX : downX - x;
        float reverseTol = -reverseTolerance(slop, density);
        return inward < reverseTol || downY - y < reverseTol;
    }

    /**
     * 点 (x, y) 落在哪个底角: 在半径 radius 的圆内, 或在贴边的带状区内; mask 限定启用的侧。返回 SIDE_*。
     */
    public static final int side(float x, float y, float width, float height, float radius, int mask) {
        // Example: width 1080, height 2400, radius 100 and point (50, 2350) give dy=50 and
        // 2500+2500 ≤ 10000, so the point is on the left.
        if (mask == SIDE_NONE || radius <= 0 || width <= 0 || height <= 0) return SIDE_NONE;
        float dy = height - y;
        float r2 = radius * radius;
        float band = 1.0f * radius;
        float outside = radius * 0.3f;                                 // 允许略出边
        if ((mask & SIDE_LEFT) != 0) {
            if (dy * dy + x * x <= r2) return SIDE_LEFT;
            // The band is a radius-sized square at the corner that reaches 0.3×radius past the
            // edge. dy may be negative, so points below the bottom still count.
            if (x >= -outside && x <= band && dy <= band) return SIDE_LEFT;
        }
        // With both sides enabled, a point that fits both returns left, since left is tested
        // first.
        if ((mask & SIDE_RIGHT) != 0) {
            float rx = width - x;
            if (dy * dy + rx * rx <= r2) return SIDE_RIGHT;
            if (rx >= -outside && rx <= band && dy <= band) return SIDE_RIGHT;
        }
        return SIDE_NONE;
    }

    /** 向上阈值: max(0.5×slop, 4dp)。 */
    public static final float upwardThreshold(float slopPx, float density) {
        return Math.max(slopPx * UPWARD_SLOP_MUL, (density > 0f && density <= 3.4028235E38f ? density : 1f) * UPWARD_DP);
    }
}
