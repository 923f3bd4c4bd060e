/*
 * Adapts a ProgressController to AnimationController by forwarding animation state, delta
 * consumption and cancellation to it, while always reporting that movement is possible in both
 * directions.
 */
package unnamed;

public final class DelegatingLayoutModifier implements AnimationController {
    public final ProgressController delegate;

    public DelegatingLayoutModifier(ProgressController progressController) {
        this.delegate = progressController;
    }

    @Override // unnamed.AnimationController
    public final boolean isAnimating() {
        // Reads through to the delegate's state on every call, so nothing is cached here.
        return this.delegate.state.isAnimating();
    }

    @Override // unnamed.AnimationController
    public final boolean canMoveForward() {
        return true;
    }

    @Override // unnamed.AnimationController
    public final boolean canMoveBackward() {
        return true;
    }

    @Override // unnamed.AnimationController
    public final Object cancelAnimation(SuspendScope suspendScope, ComposeLambda composeLambda, ContinuationBase continuationBase) {
        return this.delegate.cancelAnimation(suspendScope, composeLambda, continuationBase);
    }

    @Override
    public final float consumeDelta(float f) {
        return this.delegate.state.consumeDelta(f);
    }
}
