/*
 * Runs one of several small UI actions chosen by variant, each acting on the stored subject under
 * the isVisible flag. The actions include toggling an Effect, firing a dialog click, retuning two
 * springs, setting system bar appearance, or returning a computed value. run returns that value,
 * or the unit value for side-effect-only cases. The subject must have the type that the chosen
 * variant casts it to.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

import com.calrira.wiz.PagesKt;
import com.calrira.wiz.RowSpec;

public final class MultiActionRunnable implements ThunkAction {
    public final int variant;
    public final Object subject;
    public final boolean isVisible;

    /**
     * Both constructors store the same three fields and differ only in parameter order.
     */
    public MultiActionRunnable(final boolean isVisible, final Object subject, final int variant) {
        this.variant = variant;
        this.isVisible = isVisible;
        this.subject = subject;
    }

    public MultiActionRunnable(final Object subject, final boolean isVisible, final int variant) {
        this.variant = variant;
        this.subject = subject;
        this.isVisible = isVisible;
    }

    @Override
    public final Object run() {
        switch (this.variant) {
            default: {
                // The packed value holds two ints; a collapsed range counts as empty.
                final long packed = ((ValueHolder) ((StateHolder2) this.subject).getValue()).packed;
                boolean result = false;
                if (ValueHolder.packedEquals(packed, 0L)) {
                    result = this.isVisible;
                }
                else if ((int) (packed >> 32) != (int) (packed & 0xffffffffL)) {
                    result = true;
                }
                return result;
            }
            case 7: {
                ((Effect) this.subject).setEnabled(!this.isVisible);
                break;
            }
            case 6: {
                return PagesKt.rowState(this.isVisible, (RowSpec) this.subject);
            }
            case 5: {
                final DialogAction dialogAction = (DialogAction) this.subject;
                // The click fires only when isVisible is set and the action is enabled.
                if (this.isVisible && dialogAction.enabled) {
                    dialogAction.onClick.invoke();
                }
                break;
            }
            case 4: {
                final ExpandController provider = ((AnimatedSlot) this.subject).provider;
                // Nothing changes unless visibility actually flips, so repeated calls with the
                // same flag do not restart the springs.
                if (provider.visible != this.isVisible) {
                    provider.visible = this.isVisible;
                    provider.valueState.setValue(Boolean.TRUE);
                    provider.forced.setValue(Boolean.TRUE);
                    final Animatable animatable = provider.collapseSpring.animatable;
                    animatable.setDamping(0.8f);
                    // Stiffness is (2π / period) squared: about 130.5 for the 0.55 showing period
                    // and about 195.0 for the 0.45 hiding period.
                    final double stiffness = 6.283185307179586 / (this.isVisible ? 0.55f : 0.45f);
                    animatable.setStiffness((float) (stiffness * stiffness));
                    final Animatable animatable2 = provider.expandSpring.animatable;
                    // Damping is 0.7 when showing and 0.8 when hiding. Stiffness below comes to
                    // about 246.7 for period 0.4 and about 157.9 for period 0.5.
                    animatable2.setDamping(1.0f - (this.isVisible ? 0.3f : 0.2f));
                    final double stiffness2 = 6.283185307179586 / (this.isVisible ? 0.4f : 0.5f);
                    animatable2.setStiffness((float) (stiffness2 * stiffness2));
                    // A spring still running restarts from the current alpha on the 0 to 1000
                    // scale, so the motion continues instead of jumping. The expand spring uses
                    // one minus alphaHidden.
                    if (!provider.collapseSpring.finished) {
                        provider.collapseSpring.setStartValue(provider.alphaShown.get() * 1000.0f);
                    }
                    if (!provider.expandSpring.finished) {
                        provider.expandSpring.setStartValue((1.0f - provider.alphaHidden.get()) * 1000.0f);
                    }
                    provider.collapseSpring.setEndValue(this.isVisible ? 1000.0f : 0.0f);
                    provider.expandSpring.setEndValue(this.isVisible ? 1000.0f : 0.0f);
                }
                break;
            }
            case 3: {
                Animations.animate((Animations) this.subject, this.isVisible, 6);
                break;
            }
            case 2: {
                final AnimatedValue animatedValue = (AnimatedValue) this.subject;
                // When hidden, this returns a fixed 1.0f instead of the animated value.
                return this.isVisible ? ((Number) animatedValue.state.getValue()).floatValue() : 1.0f;
            }
            case 1: {
                final ContentHolder contentHolder = (ContentHolder) this.subject;
                if (this.isVisible) {
                    // Only reached when isVisible is set, and nothing happens if scope returns
                    // null.
                    final ActionTarget target = contentHolder.scope();
                    if (target != null) {
                        ((ActionChannel) target).invokeAction(UnitValue.INSTANCE);
                    }
                }
                break;
            }
            case 0: {
                final WindowInsetsController insetsController = ((Window) this.subject).getInsetsController();
                if (insetsController != null) {
                    // Showing clears the appearance bits in mask 24, and hiding sets them.
                    insetsController.setSystemBarsAppearance(this.isVisible ? 0 : 24, 24);
                }
                break;
            }
        }
        return UnitValue.INSTANCE;
    }
}
