/*
 * Turns progress values into alpha fractions for an ExpandController by dividing by 1000. Forward
 * progress sets alphaShown and reversed progress sets alphaHidden.
 */
package unnamed;

public final class ProgressAnimationListener implements ProgressCallback {
    public final ExpandController animators;
    public final boolean isReversed;

    public ProgressAnimationListener(boolean isReversed, ExpandController animators) {
        this.isReversed = isReversed;
        this.animators = animators;
    }

    @Override // unnamed.ProgressCallback
    public final void onProgress(float value, float extra) {
        boolean reversed = this.isReversed;
        ExpandController expandController = this.animators;
        float fraction = value / 1000.0f;
        if (reversed) {
            // Only the reversed branch clamps: value 250 gives 1 - 0.25 = 0.75, and values above
            // 1000 give 0.
            float clamped = ClampKt.q(1.0f - fraction, 0.0f, 1.0f);
            expandController.alphaHidden.h(clamped);
            return;
        }
        // The forward fraction is passed unclamped, so 1500 yields 1.5.
        expandController.alphaShown.h(fraction);
    }
}
