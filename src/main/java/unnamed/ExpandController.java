/*
 * Mirrors a boolean open/closed state holder. It keeps two complementary opacity values, a
 * snapshot of the starting state, a `forced` flag and one spring each for expanding and
 * collapsing. `isChanged` reports a difference from the snapshot, or the forced flag. Both springs
 * report updates to this controller through listeners, and only the collapse spring also gets an
 * end callback.
 */
package unnamed;

import java.util.ArrayList;

public final class ExpandController {
    public final StateHolder2 stateFlow;
    public final MutableValue valueState;
    public final FloatState alphaShown;
    public final FloatState alphaHidden;
    public boolean initialValue;
    public final MutableValue forced;
    public SpringMotion expandSpring;
    public SpringMotion collapseSpring;

    public ExpandController(StateHolder2 stateHolder2) {
        this.stateFlow = stateHolder2;
        // Captured once here. `isChanged` compares against it, and nothing in this class updates
        // it afterwards.
        this.initialValue = ((Boolean) stateHolder2.getValue()).booleanValue();
        this.collapseSpring = createSpring(false);
        this.expandSpring = createSpring(true);
        this.valueState = StateFactory.mutableStateOf(stateHolder2.getValue());
        this.forced = StateFactory.mutableStateOf(Boolean.FALSE);
        // Opacities start complementary: open gives shown 1 and hidden 0; closed gives the
        // reverse.
        this.alphaShown = new FloatState(((Boolean) stateHolder2.getValue()).booleanValue() ? 1.0f : 0.0f);
        this.alphaHidden = new FloatState(!((Boolean) stateHolder2.getValue()).booleanValue() ? 1.0f : 0.0f);
        // The adapter is given this controller, and the created object is not kept in a field.
        new ListenerAdapter(this);
    }

    public final boolean isOpen() {
        return ((Boolean) this.stateFlow.getValue()).booleanValue();
    }

    public final boolean isChanged() {
        // True when the current state differs from the constructor snapshot, or when `forced` is
        // set even though the state matches.
        if (isOpen() != this.initialValue || ((Boolean) this.forced.getValue()).booleanValue()) {
            return true;
        }
        return false;
    }

    public final SpringMotion createSpring(boolean z) {
        SpringMotion springMotion = new SpringMotion(new FloatHolder());
        SpringSettings springSettings = new SpringSettings();
        // Each spring uses damping 0.8, stiffness about 130.5 and a minimum visible change of
        // 0.001.
        springSettings.setDampingRatio(0.8f);
        springSettings.setStiffness(130.50716f);
        springMotion.force = springSettings;
        springMotion.setMinimumVisibleChange(0.001f);
        springMotion.addUpdateListener(new ProgressAnimationListener(z, this));
        // Only the collapse spring (`z` false) gets an end callback. The `contains` check skips
        // adding it if an equal callback is already in the list.
        if (!z) {
            EndCallback runnable = new EndCallback(0, this);
            ArrayList arrayList = springMotion.endListeners;
            if (!arrayList.contains(runnable)) {
                arrayList.add(runnable);
            }
        }
        return springMotion;
    }
}
