/*
 * Fills the drawing area with up to two rectangles per call. Each colour is interpolated from 0
 * toward a stored target colour, using the progress of its own animation object. Drawing happens
 * only when `reversed` is false; in every case the void result is returned.
 */
package unnamed;

import android.animation.ArgbEvaluator;

public final class ColorAnimationUpdater implements Effect {
    public final Animations endProgress;
    public final boolean reversed;
    public final Animations startProgress;
    public final ArgbEvaluator colorEvaluator;
    public final int startColor;
    public final int endColor;

    public ColorAnimationUpdater(boolean z, ArgbEvaluator argbEvaluator, Animations animations, int i, Animations animations2, int i2) {
        this.reversed = z;
        this.colorEvaluator = argbEvaluator;
        this.startProgress = animations;
        this.startColor = i;
        this.endProgress = animations2;
        this.endColor = i2;
    }

    @Override
    public final Object invoke(Object obj) {
        PainterScope painterScope = (PainterScope) obj;
        if (!this.reversed) {
            float c = this.startProgress.getProgress();
            // Progress is clamped to 0..1 before interpolation, so an overshooting animation
            // cannot push the colour past its target. At progress 0 the evaluator returns the int
            // 0.
            int intValue = ((Integer) this.colorEvaluator.evaluate(Math.max(0.0f, Math.min(1.0f, c)), 0, Integer.valueOf(this.startColor))).intValue();
            // The ARGB value sits in the upper 32 bits of the packed color
            PainterScope.drawRectDefault(painterScope, ((long) intValue) << 32, 0L, 0L, 0.0f, null, 0, 126);
            // The second rectangle is drawn after the first, using the end animation's progress
            // and the end colour with the same clamp.
            int intValue2 = ((Integer) this.colorEvaluator.evaluate(Math.max(0.0f, Math.min(1.0f, this.endProgress.getProgress())), 0, Integer.valueOf(this.endColor))).intValue();
            PainterScope.drawRectDefault(painterScope, ((long) intValue2) << 32, 0L, 0L, 0.0f, null, 0, 126);
        }
        return VoidResult.INSTANCE;
    }
}
