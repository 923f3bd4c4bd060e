/*
 * Forwards stylus handwriting gestures to the HandwritingTarget kept by the base class, passing
 * the arguments through unchanged.
 */
package unnamed;

import android.os.CancellationSignal;
import android.view.inputmethod.HandwritingGesture;
import android.view.inputmethod.PreviewableHandwritingGesture;

import java.util.concurrent.Executor;
import java.util.function.IntConsumer;

public final class HandwritingInterceptor extends HandwritingBase {
    public HandwritingInterceptor(HandwritingTarget target, ContextSpec context) {
        super(target, context);
    }

    @Override
    public final void performHandwritingGesture(HandwritingGesture gesture, Executor executor, IntConsumer intConsumer) {
        // The field is read once, so the null check and the call use the same target; with no
        // target the gesture is dropped and intConsumer is not called.
        HandwritingTarget target = this.target;
        if (target != null) {
            target.performHandwritingGesture(gesture, executor, intConsumer);
        }
    }

    @Override
    public final boolean previewHandwritingGesture(PreviewableHandwritingGesture gesture, CancellationSignal signal) {
        // Without a target, the preview reports false.
        HandwritingTarget target = this.target;
        if (target != null) {
            return target.previewHandwritingGesture(gesture, signal);
        }
        return false;
    }
}
